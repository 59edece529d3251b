/*
 * Payment screen: it prefills the fare from the bound service's current request and, on accept,
 * records the payment through MyAplication.registrarTipoPago. A checked voucher radio sends type
 * "1" with the voucher text, and any other choice sends type "0" with voucher "0". Both paths then
 * replace fl_container with the waiting screen. It must be hosted by _RootServicio, whose NODJS
 * field it reads.
 */
package com.renrirex.taxihammer.taxista.body;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.renrirex.taxihammer.taxista.MyAplication;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.util.Tools;

public class FragTipoDePago extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    EditText etTarifa, etDetalle, etVale;
    View ViewRoot;
    Button btnAceptar;
    RadioGroup rgOpciones;

    public FragTipoDePago() {
    }

    /**
     * The bundle is attached as arguments; this fragment never reads them.
     */
    public static FragTipoDePago onNewInstance(Bundle B) {
        FragTipoDePago F = new FragTipoDePago();
        F.setArguments(B);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root layout parameters of frag_tipopago are not
        // applied against the container.
        ViewRoot = inflater.inflate(R.layout.frag_tipopago, null);
        etDetalle = (EditText) ViewRoot.findViewById(R.id.etDetalle);
        etTarifa = (EditText) ViewRoot.findViewById(R.id.etTarifa);
        btnAceptar = (Button) ViewRoot.findViewById(R.id.btnAceptar);
        rgOpciones = (RadioGroup) ViewRoot.findViewById(R.id.rgOpciones);
        etVale = (EditText) ViewRoot.findViewById(R.id.etVale);
        btnAceptar.setOnClickListener(this);
        rgOpciones.setOnCheckedChangeListener(this);
        return ViewRoot;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The service may not be bound yet; the fare field then keeps its layout text.
        if (((_RootServicio) getActivity()).NODJS != null) {
            etTarifa.setText(((_RootServicio) getActivity()).NODJS.SolicitudVigente.costo);
        }

    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        etVale.setEnabled(true);
    }

    @Override
    public void onClick(View view) {

        // A voucher payment needs non-empty voucher text; otherwise a toast asks for it and the
        // screen stays.
        if (rgOpciones.getCheckedRadioButtonId() == R.id.rbVale) {
            if (etVale.getText().toString().length() > 0) {

                String monto = etTarifa.getText().toString();
                // An empty fare is sent as "0.00".
                if (monto == null || monto.length() == 0) monto = "0.00";
                String comentario = etDetalle.getText().toString();
                if (comentario == null) comentario = "";
                // Arguments go as service id, type, voucher, comment and fare. Without a bound
                // service nothing is recorded, but the screen still moves on.
                if (Tools.getActivity(getActivity()).NODJS != null)
                    ((MyAplication) getActivity().getApplication()).registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio(), "1", etVale.getText().toString(), comentario, monto);
                // Tag "espera" with no back-stack entry, so back does not return here.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espera").commit();
            } else {
                Toast.makeText(getActivity(), "Ingrese el vale por favor.", Toast.LENGTH_SHORT).show();
            }
        } else {

            // Also taken when no radio is checked, since the checked id is then -1.
            String monto = etTarifa.getText().toString();
            if (monto == null || monto.length() == 0) monto = "0.00";
            String comentario = etDetalle.getText().toString();
            if (comentario == null) comentario = "";
            if (Tools.getActivity(getActivity()).NODJS != null)
                ((MyAplication) getActivity().getApplication()).registrarTipoPago(Tools.getActivity(getActivity()).NODJS.SolicitudVigente.getIdServicio(), "0", "0", comentario, monto);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espera").commit();
        }
    }


}
