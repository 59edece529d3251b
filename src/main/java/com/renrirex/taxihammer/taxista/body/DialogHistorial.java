/*
 * Full-screen dialog listing the driver's trip history. On each resume it posts the stored driver
 * id to the history service. The reply is parsed with Gson into a HistorialResponse: its daily
 * total fills the header, and its servicio list feeds a MyAdapter. That adapter is given this
 * fragment as its IMyAdapter, and getView draws each row from the same list. A failed request
 * leaves the screen unchanged.
 */
package com.renrirex.taxihammer.taxista.body;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.util.Carrera;
import com.renrirex.taxihammer.taxista.util.IMyAdapter;
import com.renrirex.taxihammer.taxista.util.MyAdapter;
import com.renrirex.taxihammer.taxista.util.MyHttpRequest;
import com.renrirex.taxihammer.taxista.util.RawWebServiceResponse;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.renrirex.taxihammer.taxista.util.Urls;
import com.google.gson.Gson;

public class DialogHistorial extends DialogFragment implements IMyAdapter {
    View RootView;
    ListView LV;
    RawWebServiceResponse.HistorialResponse HR;
    MyAdapter<Carrera> AdapCarreras;
    TextView tvTotal;

    /**
     * Factory that attaches b as the fragment's arguments.
     */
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
        // onStart repeats this and also stretches the window to the full screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Inflated without a parent, so the root's layout size attributes are not applied; the
        // window size is set in onStart.
        RootView = inflater.inflate(R.layout.dialog_historial, null);
        LV = (ListView) RootView.findViewById(R.id.listView);
        tvTotal = (TextView) RootView.findViewById(R.id.tvTotal);
        return RootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog D = getDialog();
        // getDialog returns null when the fragment is shown as an embedded view instead of as a
        // dialog, and then there is no window to resize.
        if (D != null) {
            D.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            D.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to the dialog reloads the history and replaces the
        // adapter.
        Bundle B = new Bundle();
        B.putString("idConductor", new SPTaxista(getActivity()).getIdConductor());
        MHR_Historial.setParams(B);
        MHR_Historial.sendRequest();

    }

    MyHttpRequest MHR_Historial = new MyHttpRequest(Urls.HistorialServicio, MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {

            HR = new Gson().fromJson(responsebody, RawWebServiceResponse.HistorialResponse.class);
            // The total gets a currency prefix; a totalDia of 45.50 is shown as "S/. 45.50".
            tvTotal.setText("S/. " + HR.totalDia);
            // This fragment is passed as the IMyAdapter, and its getView reads the rows from
            // HR.servicio by position.
            AdapCarreras = new MyAdapter<Carrera>(DialogHistorial.this, HR.servicio);
            LV.setAdapter(AdapCarreras);
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {

        }
    };

    @Override
    public View getView(int ID, View V, ViewGroup VG) {
        ViewHolder VH;
        if (V == null) {
            V = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_historial_item, null);
            VH = new ViewHolder();
            VH.tvNombre = (TextView) V.findViewById(R.id.tvNombre);
            VH.tvTarifa = (TextView) V.findViewById(R.id.tvTarifa);
            VH.tvFecha = (TextView) V.findViewById(R.id.tvFecha);
            VH.tvOrigen = (TextView) V.findViewById(R.id.tvOrigen);
            VH.tvDestino = (TextView) V.findViewById(R.id.tvDestino);
            V.setTag(VH);

        } else {
            VH = (ViewHolder) V.getTag();
        }
        VH.tvNombre.setText(HR.servicio.get(ID).nombreCliente);
        VH.tvTarifa.setText(HR.servicio.get(ID).costo);
        VH.tvDestino.setText(HR.servicio.get(ID).destino);
        VH.tvOrigen.setText(HR.servicio.get(ID).origen);
        VH.tvFecha.setText(HR.servicio.get(ID).fecha);
        return V;
    }


    /**
     * Caches a row's five text views so a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView tvNombre;
        TextView tvTarifa;
        TextView tvOrigen;
        TextView tvDestino;
        TextView tvFecha;

    }

}
