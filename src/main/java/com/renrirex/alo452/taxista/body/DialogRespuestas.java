/*
 * Dialog offering predefined replies as radio buttons. The checked button's view id is tracked in
 * idescogido. Escoger passes that button's label to the hosting _RootServicio through
 * setTextoDialog and closes the dialog, or shows a toast when nothing is chosen.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renrirex.alo452.taxista.R;

public class DialogRespuestas extends DialogFragment implements View.OnClickListener {

    View RootView;

    RadioGroup rgRespuestas;

    public static DialogRespuestas onNewInstance(Bundle b) {
        DialogRespuestas dr = new DialogRespuestas();
        dr.setArguments(b);
        return dr;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, 0);

    }

    /**
     * The id of the checked radio button; 0 marks that no choice has been made yet.
     */
    int idescogido = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RootView = inflater.inflate(R.layout.dialog_respuestas, null);

        RootView.findViewById(R.id.btnEscoger).setOnClickListener(this);
        // Reset on each view creation, so a rebuilt view starts with no choice instead of an id
        // from the old one.
        idescogido=0;
        rgRespuestas = (RadioGroup) RootView.findViewById(R.id.rgRespuestas);
        rgRespuestas.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // i is the checked button's view id, used later to find the button and read its
                // label.
                idescogido = i;
            }
        });


        return RootView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnEscoger:

                if (idescogido != 0) {
                    // The id is looked up inside this dialog's own view, where the radio buttons
                    // live.
                    RadioButton rb =(RadioButton) RootView.findViewById(idescogido);
                    String msg = rb.getText().toString();
                    ((_RootServicio)getActivity()).setTextoDialog( msg);

                    dismiss();
                } else {
                    Toast.makeText(getActivity(), "Escoger una opcion por favor.", Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }
}
