/*
 * Shows a ten-second prompt that asks the driver to take a new ride request, then reports the
 * answer to the fragment set as its target. The result code is 200 for yes and 100 for no or for
 * letting the timer run out. The caller creates it with onNewInstance, then calls setEsDeDespacho
 * and SolicitudP before showing it, because onCreateView reads the message and colour and
 * onViewCreated reads the request. onCreateView resets the counter and the loock flag, and
 * onViewCreated fills the texts and starts the timer. onStop cancels the timer and clears loock,
 * so a later click only closes the dialog.
 */
package com.renrirex.alo452.taxista.body;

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

import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.parsers.SolicitudPequenia;

public class DialogSolicitudNueva extends DialogFragment implements View.OnClickListener {
    TextView tvContador;
    TextView tvNombre;
    TextView tvDireccion;
    TextView tvZona;

    View RootView;
    SolicitudPequenia SP;
    Button btnSi;
    Button btnNo;
    /**
     * While true, a button click is passed on to the target fragment; onStop sets it false and
     * onCreateView sets it true again.
     */
    boolean loock=true;
    MediaPlayer player;
    MediaPlayer player2;
    /**
     * Black for requests from a client and red for ones sent by the central; setEsDeDespacho
     * chooses it and onCreateView applies it to the counter text.
     */
    int colorcontador=Color.rgb(0, 0, 0);
    String mensaje = "Nueva SOLICITUD DE SERVICIO estas DISPONIBLE?";

    /**
     * Seconds shown on screen; onCreateView sets it to 10, and it drops by one on each tick and
     * once more on finish.
     */
    int contador;

    /**
     * Callers must also call SolicitudP before the view is created, since onViewCreated reads SP
     * without a null check; it keeps the request in the arguments for a rebuilt dialog.
     */
    public static DialogSolicitudNueva onNewInstance(Bundle b){
        DialogSolicitudNueva DTV=new DialogSolicitudNueva();
        DTV.setArguments(b);
        return DTV;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,0);
        // When the system rebuilds the dialog the field is null, so the request is read back from
        // the arguments that SolicitudP wrote.
        if (SP==null) SP=(SolicitudPequenia)getArguments().getSerializable("sp");
    }
    public void SolicitudP(SolicitudPequenia sp){
        this.SP=sp;
        // The arguments bundle must exist, as it does for dialogs made through onNewInstance;
        // storing the request there lets onCreate recover it.
        getArguments().putSerializable("sp",sp);
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        RootView=inflater.inflate(R.layout.tc_dialog_solicitudservicio,null);
        RootView.findViewById(R.id.btnSi).setOnClickListener(this);
        RootView.findViewById(R.id.btnNo).setOnClickListener(this);
        tvContador=(TextView) RootView.findViewById(R.id.tvContador);
        tvNombre=(TextView) RootView.findViewById(R.id.tvNombre);
        tvDireccion=(TextView) RootView.findViewById(R.id.tvDireccion);
        tvZona=(TextView) RootView.findViewById(R.id.tvZona);

        // Reset on every view creation, so a reused dialog counts down from 10 again.
        contador=10;
        player = MediaPlayer.create(getActivity(),
                Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.alarma));
        player2 = MediaPlayer.create(getActivity(),
                Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.correo));



        ((TextView)RootView.findViewById(R.id.tvMensaje)).setText(mensaje);


        tvContador.setTextColor(colorcontador);
        loock=true;
        return RootView;
    }
    /**
     * Only sets fields, so the change shows the next time onCreateView runs; true gives the
     * central's message and a red counter.
     */
    public void setEsDeDespacho(boolean b){

        if (b) {
            mensaje = "Nueva SOLICITUD desde la central ACEPTAS?";
            colorcontador=Color.rgb(255, 0, 0);
        } else{
            mensaje = "Nueva SOLICITUD DE SERVICIO estas DISPONIBLE?";
            colorcontador=Color.rgb(0, 0, 0);
        }

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvNombre.setText(SP.cliente);
        tvDireccion.setText(SP.direccion);
        tvZona.setText(SP.zona);
        CDT.start();

    }

    @Override
    public void onStop() {
        // Once loock is cleared, a click that still arrives dismisses the dialog without sending
        // an answer, and the yes button is hidden.
        loock=false;
        CDT.cancel();
        RootView.findViewById(R.id.btnSi).setVisibility(View.GONE);
        super.onStop();
    }

    /**
     * Runs for 10000 ms with a tick every 1000 ms; reaching the end counts as a rejection.
     */
    CountDownTimer CDT=new CountDownTimer(10000,1000){

        @Override
        public void onTick(long l) {
            contador--;
            tvContador.setText(""+contador);

        }

        @Override
        public void onFinish() {
            contador--;
            tvContador.setText(""+contador);
            // Code 100 is the same answer as the no button, so the target treats a timeout as a
            // refusal; FragEsperaServicio sets the target before showing.
            getTargetFragment().onActivityResult(getTargetRequestCode(),100,new Intent());
            dismiss();

        }
    };
    @Override
    public void onDestroyView() {
        // Nulling the players after release makes the null check in onClick skip calling stop on a
        // released player.
        if (player != null) player.release();
        if (player2 != null) player2.release();
        player = null;
        player2 = null;
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Cancelling here as well keeps onFinish from calling getTargetFragment and dismiss once
        // the dialog has left its activity.
        CDT.cancel();
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Stopped before either answer is handled, so a sound that is playing ends on both
        // buttons.
        if (player != null) {
            player.stop();
        }
        switch (view.getId()){
            case R.id.btnNo:
                if (loock) getTargetFragment().onActivityResult(getTargetRequestCode(),100,new Intent());
                dismiss();
                break;
            case R.id.btnSi:
                if (loock) getTargetFragment().onActivityResult(getTargetRequestCode(),200,new Intent());
                dismiss();

                break;
        }
    }

}
