/*
 * Incoming ride offer screen: it plays a looping alert and lets the driver accept or reject the
 * request from the "client" argument. Each button sends RESPUESTA_SOLICITUD to NODJS with
 * respuesta "1" or "0" and the client and driver ids, then waits with both buttons disabled.
 * onResponse then moves to FragEnCamino with the same request for "si", or back to
 * FragEsperaServicio for anything else. The MediaPlayer is created in onViewCreated, paused in
 * onStop, restarted in onResume and released in onDestroyView.
 */
package com.renrirex.taxihammer.taxista.body;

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

import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.renrirex.taxihammer.taxista.util.Tools;

public class FragSolicitudServicio extends Fragment implements View.OnClickListener {


    View ViewRoot;
    ProgressBar pbLoading;
    Button btnAceptar,btnRechazar;
    Solicitud SOL;
    MediaPlayer player;

    public static FragSolicitudServicio onNewInstance(Bundle args){
        FragSolicitudServicio  F= new FragSolicitudServicio ();
        F.setArguments(args);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewRoot=inflater.inflate(R.layout.solicitud_servicio,null);
        pbLoading=(ProgressBar)ViewRoot.findViewById(R.id.pbLoading);
        btnAceptar=(Button)ViewRoot.findViewById(R.id.btnAceptar);btnAceptar.setOnClickListener(this);
        btnRechazar=(Button)ViewRoot.findViewById(R.id.btnRechazar);btnRechazar.setOnClickListener(this);
        // Read here rather than in onViewCreated, so the request is available as soon as the view
        // exists.
        SOL=(Solicitud)getArguments().getSerializable("client");
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loads the alert from a raw resource through an android.resource URI built from the
        // package name.
        player = MediaPlayer.create(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.correo));
        // Looping keeps the alert sounding until a button is pressed; it pauses while the fragment
        // is stopped.
        player.setLooping(true);
        player.start();
    }

    /*
    * la respuesta puede ser si | no
    * */
    public void onResponse(String respuesta){
        Log.v("onResponse", ">" + respuesta);
        // Only the exact string "si" accepts; "no" or any other value returns to waiting.
        if(respuesta.equals("si")){
            Bundle B=new Bundle();
            // The same request is passed on as "client" with no "enservicio" flag, so FragEnCamino
            // starts in the pickup phase.
            B.putSerializable("client",SOL);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,FragEnCamino.onNewInstance(B),"iniciarservicio").commit();
        }else{
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container,FragEsperaServicio.onNewInstance(new Bundle()),"espera").commit();
        }
    }

    @Override
    public void onResume() {
        // Restarts the sound after onStop has paused it.
        if(player!=null) player.start();
        super.onResume();
    }

    @Override
    public void onStop() {
        if(player!=null)
            player.pause();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Nulling after release makes the null checks in onStop, onResume and onClick skip the
        // freed player.
        if(player!=null) player.release();
        player=null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnAceptar:

                // Both buttons are disabled at once so only one answer is sent per request; without
                // the bound service nothing is sent and they are enabled again.
                btnAceptar.setEnabled(false);btnRechazar.setEnabled(false);
                pbLoading.setVisibility(View.VISIBLE);

                Intent I=new Intent(getActivity(),_ServicioNodeJs.class);
                I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
                I.putExtra("respuesta","1");
                I.putExtra("idcliente",SOL.getIdCliente());
                I.putExtra("idconductor",new SPTaxista(getActivity()).getIdConductor());
                // Only acceptance sends the service id; the reject case omits it.
                I.putExtra("idServicio",SOL.getIdServicio());
                if(Tools.getActivity(getActivity()).NODJS!=null)
                Tools.getActivity(getActivity()).NODJS.doIntent(I);
                else {btnAceptar.setEnabled(true);btnRechazar.setEnabled(true);pbLoading.setVisibility(View.GONE);break;}
                // The alert stops only after the answer was handed to the service; the other
                // branch leaves the loop playing.
                if(player!=null)player.stop();
                break;
            case R.id.btnRechazar:
                btnAceptar.setEnabled(false);
                btnRechazar.setEnabled(false);
                pbLoading.setVisibility(View.VISIBLE);

                I=new Intent(getActivity(),_ServicioNodeJs.class);
                I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
                // "0" means rejection.
                I.putExtra("respuesta","0");
                I.putExtra("idcliente",SOL.getIdCliente());
                I.putExtra("idconductor",new SPTaxista(getActivity()).getIdConductor());
                if(Tools.getActivity(getActivity()).NODJS!=null)
                Tools.getActivity(getActivity()).NODJS.doIntent(I);
                else {btnAceptar.setEnabled(true);btnRechazar.setEnabled(true);pbLoading.setVisibility(View.GONE);break;}
                if(player!=null)player.stop();
                break;
        }
    }

}
