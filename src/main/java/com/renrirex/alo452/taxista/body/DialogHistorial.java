/*
 * Full-screen dialog listing the driver's service history. Each onResume posts the stored driver
 * id to the history endpoint. The success callback parses the JSON into HistorialResponse, shows
 * the day's total and binds the list through MyAdapter, which calls back into getView for each
 * row. HR is shared between the callback and getView, so rows always read the most recent
 * response.
 */
package com.renrirex.alo452.taxista.body;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.util.Carrera;
import com.renrirex.alo452.taxista.util.IMyAdapter;
import com.renrirex.alo452.taxista.util.MyAdapter;
import com.renrirex.alo452.taxista.util.MyHttpRequest;
import com.renrirex.alo452.taxista.util.RawWebServiceResponse;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.google.gson.Gson;

public class DialogHistorial extends DialogFragment implements IMyAdapter {


    View RootView;
    ListView LV;

    MyAdapter<Carrera> AdapCarreras;

    TextView tvTotal;

    /**
     * Written only by the success callback. getView reads its servicio list by position, so it
     * must match the list the adapter was built from.
     */
    RawWebServiceResponse.HistorialResponse HR;

    // historial de servicios del conductor
    MyHttpRequest MHR_Historial = new MyHttpRequest("http://taxi-backend.example:8081/historyService", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {


            // The total is shown with an "S/. " prefix and otherwise exactly as received; a
            // totalDia that prints as 45.5 displays "S/. 45.5".
            HR = new Gson().fromJson(responsebody, RawWebServiceResponse.HistorialResponse.class);
            tvTotal.setText("S/. " + HR.totalDia);
            // A new adapter is made for every response, with this dialog as the IMyAdapter that
            // renders the rows.
            AdapCarreras = new MyAdapter<Carrera>(DialogHistorial.this, HR.servicio);
            LV.setAdapter(AdapCarreras);

        }

        // On failure the list keeps whatever the previous response showed, or stays empty.
        @Override
        public void onResponseFailed(ResponseWork responsework) {

        }
    };

    public static DialogHistorial onNewInstance(Bundle b) {
        DialogHistorial DH = new DialogHistorial();
        DH.setArguments(b);
        return DH;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.MY_DIALOG);


    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Cleared here, and again in onStart once the window is laid out, so no default frame
        // shows around the layout.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RootView = inflater.inflate(R.layout.dialog_historial, null);

        LV = (ListView) RootView.findViewById(R.id.listView);

        tvTotal = (TextView) RootView.findViewById(R.id.tvTotal);

        return RootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            // Setting the layout in onStart, after the dialog window exists, stretches it to fill
            // the screen.
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The request is sent again on every resume, so the list refreshes each time the dialog
        // comes back.
        Bundle b = new Bundle();
        b.putString("idConductor", new SPTaxista(getActivity()).getIdConductor());
        MHR_Historial.setParams(b);
        MHR_Historial.sendRequest();

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Rows are recycled: a new row is inflated only when none is offered, and its views are
        // cached in the tag. A reused row reaches its TextViews through that tag without another
        // lookup.
        View row = null;
        ViewHolder VH = null;
        if (view == null) {
            row = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_historial_item, null);

            VH = new ViewHolder();
            VH.tvNombre = (TextView) row.findViewById(R.id.tvNombre);
            VH.tvTarifa = (TextView) row.findViewById(R.id.tvTarifa);

            VH.tvFecha = (TextView) row.findViewById(R.id.tvFecha);
            VH.tvOrigen = (TextView) row.findViewById(R.id.tvOrigen);
            VH.tvDestino = (TextView) row.findViewById(R.id.tvDestino);

            row.setTag(VH);

        } else {
            row = view;
            VH = (ViewHolder) row.getTag();
        }


        // Every field is set on every call, so a recycled row never keeps text from its previous
        // position.
        VH.tvNombre.setText(HR.servicio.get(i).nombreCliente);
        VH.tvTarifa.setText(HR.servicio.get(i).costo);
        VH.tvDestino.setText(HR.servicio.get(i).destino);
        VH.tvOrigen.setText(HR.servicio.get(i).origen);
        VH.tvFecha.setText(HR.servicio.get(i).fecha);


        return row;
    }

    /**
     * Caches one row's TextViews.
     */
    static class ViewHolder {
        TextView tvOrigen, tvDestino, tvFecha, tvNombre, tvTarifa;
    }

}
