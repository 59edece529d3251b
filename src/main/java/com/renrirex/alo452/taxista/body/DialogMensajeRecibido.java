/*
 * Dialog that shows one received Mensaje and lets the driver answer it. The message comes from the
 * "mensaje" argument or from setMensaje. The reply text is typed by the driver or filled in
 * through setTexto. The Responder button sends the reply through MyAplication.EnviarRespuesta and
 * closes the dialog. Checking the predefined-answer radio button asks the hosting _RootServicio to
 * show its options.
 */
package com.renrirex.alo452.taxista.body;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrirex.alo452.taxista.MyAplication;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.parsers.Mensaje;

public class DialogMensajeRecibido extends DialogFragment implements View.OnClickListener {

    View RootView;

    public static DialogMensajeRecibido onNewInstance(Bundle b) {
        DialogMensajeRecibido DMR = new DialogMensajeRecibido();
        DMR.setArguments(b);
        return DMR;
    }

    TextView tvMensaje;
    EditText etRespuesta;
    RadioGroup rgOpcion;

    Mensaje M;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // A message already set by setMensaje is kept. Otherwise the arguments must hold a
        // "mensaje" entry, as built by onNewInstance.
        if (M == null) M = (Mensaje) getArguments().getSerializable("mensaje");
    }

    /**
     * Kept in the arguments too, for a rebuilt dialog; a dialog already on screen shows the new
     * text at once.
     */
    public void setMensaje(Mensaje mm) {
        M = mm;
        // Requires arguments to exist, which onNewInstance guarantees.
        getArguments().putSerializable("mensaje", mm);
        // tvMensaje is null until onCreateView runs; in that case onViewCreated shows M later.
        if (tvMensaje != null) tvMensaje.setText(M.message);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RootView = inflater.inflate(R.layout.dialog_mensajes, null);

        RootView.findViewById(R.id.btnResponder).setOnClickListener(this);

        etRespuesta = (EditText) RootView.findViewById(R.id.etRespuesta);
        tvMensaje = (TextView) RootView.findViewById(R.id.tvMensaje);

        rgOpcion = (RadioGroup) RootView.findViewById(R.id.rgOpcion);
        rgOpcion.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    // The cast requires the hosting activity to be a _RootServicio.
                    case R.id.rbPredeterminado:

                        ((_RootServicio) getActivity()).showOpciones();

                        break;
                }
            }
        });

        return RootView;
    }

    /**
     * Works only after onCreateView, since etRespuesta is null before then.
     */
    public void setTexto(String texto) {
        etRespuesta.setText(texto);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvMensaje.setText(M.message);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnResponder:
                ((MyAplication) getActivity().getApplication()).EnviarRespuesta(etRespuesta.getText().toString());
                dismiss();
                break;
        }
    }
}
