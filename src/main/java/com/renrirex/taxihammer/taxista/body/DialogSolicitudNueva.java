/*
 * Prompt for a new service request that plays a looping alarm and counts down from 10. The answer
 * goes to the target fragment's onActivityResult: 200 for yes, and 100 for no or for the timer
 * running out. The loock flag is set when the view is built and cleared in onStop; while it is
 * cleared, a button tap closes the dialog without sending a result. setEsDeDespacho must be called
 * before the view is built to change the message and counter colour. The timer and sound stop on
 * stop and on detach, and the player is released when the view is destroyed.
 */
package com.renrirex.taxihammer.taxista.body;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrirex.taxihammer.taxista.R;

public class DialogSolicitudNueva extends DialogFragment implements View.OnClickListener {
    String mensaje = "Nueva SOLICITUD DE SERVICIO estas DISPONIBLE?";
    View RootView;
    TextView tvContador;
    /**
     * True from view creation until onStop; while false, a button tap only dismisses the dialog.
     */
    boolean loock = true;
    /**
     * Set to 10 in onCreateView and lowered by one on each tick and once more on finish.
     */
    int contador;
    MediaPlayer player;
    int colorcontador = Color.rgb(0, 0, 0);
    Button btnSi, btnNo;
    // after 10 seconds without an answer the request is treated as rejected
    CountDownTimer CDT = new CountDownTimer(10000, 1000) {

        public void onTick(long millisUntilFinished) {
            contador--;
            tvContador.setText("" + contador);
        }

        public void onFinish() {
            contador--;
            tvContador.setText("" + contador);
            // The timeout sends code 100, the same as No, without checking loock; a target
            // fragment must have been set before showing.
            getTargetFragment().onActivityResult(getTargetRequestCode(), 100, new Intent());
            dismiss();
        }
    };

    public static DialogSolicitudNueva onNewInstance(Bundle b) {
        DialogSolicitudNueva DTV = new DialogSolicitudNueva();
        DTV.setArguments(b);
        return DTV;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView = inflater.inflate(R.layout.tc_dialog_solicitudservicio, null);
        RootView.findViewById(R.id.btnSi).setOnClickListener(this);
        RootView.findViewById(R.id.btnNo).setOnClickListener(this);
        tvContador = (TextView) RootView.findViewById(R.id.tvContador);
        contador = 10;
        player = MediaPlayer.create(getActivity(), Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.alarma));
        // Looped so the alarm keeps sounding until a button, onStop or onDetach stops it.
        player.setLooping(true);
        ((TextView) RootView.findViewById(R.id.tvMensaje)).setText(mensaje);
        // The message and colour come from fields that setEsDeDespacho may have changed before
        // this point.
        tvContador.setTextColor(colorcontador);
        loock = true;

        return RootView;
    }

    /**
     * true selects the dispatch wording with a red counter and false restores the default wording
     * in black; only onCreateView reads these fields.
     */
    public void setEsDeDespacho(boolean b) {
        if (b) {
            mensaje = "Nueva SOLICITUD desde la central ACEPTAS?";
            colorcontador = Color.rgb(255, 0, 0);
        } else {
            mensaje = "Nueva SOLICITUD DE SERVICIO estas DISPONIBLE?";
            colorcontador = Color.rgb(0, 0, 0);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (player != null) player.start();
        // The sound and countdown start only once the view exists, because onTick writes to
        // tvContador.
        CDT.start();
    }

    @Override
    public void onStop() {
        loock = false;
        CDT.cancel();
        if (player != null)
            player.stop();
        // The Yes button is hidden, so if the dialog is shown again only No remains.
        RootView.findViewById(R.id.btnSi).setVisibility(View.GONE);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        if (player != null)
            player.release();
        // Nulled after release so that later stop calls, such as the one in onDetach, skip the
        // released player.
        player = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        CDT.cancel();
        if (player != null)
            player.stop();
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Either button silences the alarm before the answer is sent.
        if (player != null)
            player.stop();
        switch (view.getId()) {
            case R.id.btnNo:
                // Result code 100 means declined.
                if (loock)
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 100, new Intent());
                dismiss();
                break;
            case R.id.btnSi:
                // Result code 200 means accepted.
                if (loock)
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 200, new Intent());
                dismiss();
                break;
        }
    }
}
