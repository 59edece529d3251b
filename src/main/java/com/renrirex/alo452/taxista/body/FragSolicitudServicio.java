/*
 * Incoming ride request screen. It reads a Solicitud from the arguments under "client", plays a
 * looping alert, and lets the driver accept or reject. The answer goes as a RESPUESTA_SOLICITUD
 * intent through the host's NODJS reference, with respuesta "1" or "0". onResponse then receives
 * the outcome: "si" moves to FragEnCamino with the same Solicitud, and any other value moves to
 * FragEsperaServicio. The player starts in onViewCreated, pauses in onStop, restarts in onResume
 * and is released in onDestroyView.
 */
package com.renrirex.alo452.taxista.body;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.alo452.taxista.util.Tools;

public class FragSolicitudServicio extends Fragment implements View.OnClickListener {


    public static FragSolicitudServicio onNewInstance(Bundle B) {
        FragSolicitudServicio F = new FragSolicitudServicio();
        F.setArguments(B);
        return F;
    }

    View ViewRoot;
    ProgressBar pbLoading;
    Button btnAceptar, btnRechazar;
    /**
     * Set in onCreateView; the arguments must hold a Solicitud under "client", since both answers
     * read its ids.
     */
    Solicitud SOL;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot = inflater.inflate(R.layout.solicitud_servicio, null);
        pbLoading = (ProgressBar) ViewRoot.findViewById(R.id.pbLoading);
        btnAceptar = (Button) ViewRoot.findViewById(R.id.btnAceptar);
        btnAceptar.setOnClickListener(this);
        btnRechazar = (Button) ViewRoot.findViewById(R.id.btnRechazar);
        btnRechazar.setOnClickListener(this);
        SOL = (Solicitud) getArguments().getSerializable("client");
        return ViewRoot;
    }

    /**
     * Null once onDestroyView runs, so every lifecycle and click use checks it first.
     */
    MediaPlayer player;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Looping alert sound until the request is answered
        player = MediaPlayer.create(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.sonido_servicio));
        // Loops until stopped by a button or paused by onStop; MediaPlayer.create returns null on
        // failure, which this line does not guard.
        player.setLooping(true);
        player.start();
    }

    /**
     * Only the exact string "si" counts as acceptance; any other reply, such as "no" or "",
     * returns to the waiting screen. The request is passed on under the same "client" key this
     * fragment reads.
     */
    public void onResponse(String response) {
        Log.v("onResponse", ">" + response);
        if (response.equals("si")) {
            Bundle B = new Bundle();
            B.putSerializable("client", SOL);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEnCamino.onNewInstance(B), "iniciarservicio").commit();
        } else {

            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espera").commit();
        }
    }

    @Override
    public void onResume() {
        // onStop only pauses the sound, so resuming plays it again.
        if (player != null)player.start();
        super.onResume();
    }

    @Override
    public void onStop() {
        // Pausing keeps the playback position so onResume can continue the same player.
        if (player!=null)player.pause();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Frees the player's resources; nulling it makes the other callbacks skip it.
        if (player != null) player.release();
        player = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btnRechazar:
                // Both buttons are disabled so only one answer is sent per request; without the
                // bound service nothing is sent and they are enabled again.
                btnAceptar.setEnabled(false);
                btnRechazar.setEnabled(false);
                pbLoading.setVisibility(View.VISIBLE);
              {
                  Intent I = new Intent(getActivity(), _ServicioNodeJs.class);
                  I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
                  I.putExtra("respuesta", "0");
                  // A rejection carries only the client and driver ids, with no service id.
                  I.putExtra("idcliente", SOL.getIdCliente());
                  I.putExtra("idconductor", new SPTaxista(getActivity()).getIdConductor());
                  if (Tools.getActivity(getActivity()).NODJS != null) {
                      Tools.getActivity(getActivity()).NODJS.doIntent(I);
                  } else {
                      btnAceptar.setEnabled(true);
                      btnRechazar.setEnabled(true);
                      pbLoading.setVisibility(View.GONE);
                      break;
                  }
              }
                // Reached only after the answer was handed to the service; when the buttons were
                // re-enabled, the alert keeps looping.
                if (player != null){
                  player.stop();
                }
                break;
            case R.id.btnAceptar:
                // Same single-answer guard as rejection.
                btnAceptar.setEnabled(false);
                btnRechazar.setEnabled(false);
                pbLoading.setVisibility(View.VISIBLE);
                {
                    Intent I = new Intent(getActivity(), _ServicioNodeJs.class);
                    I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
                    I.putExtra("respuesta", "1");
                    I.putExtra("idcliente", SOL.getIdCliente());
                    I.putExtra("idconductor", new SPTaxista(getActivity()).getIdConductor());
                    // Unlike a rejection, an acceptance also sends the service id from the
                    // Solicitud.
                    I.putExtra("idServicio", SOL.getIdServicio());

                    if (Tools.getActivity(getActivity()).NODJS != null) {
                        Tools.getActivity(getActivity()).NODJS.doIntent(I);
                    } else {
                        btnAceptar.setEnabled(true);
                        btnRechazar.setEnabled(true);
                        pbLoading.setVisibility(View.GONE);
                        break;
                    }
                }
                // Stops the alert only once the acceptance reached the service.
                if (player!=null){player.stop();}
                break;

        }
    }
}
