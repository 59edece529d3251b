/*
 * Full-screen dialog showing the driver's message history as chat bubbles. Each onResume posts the
 * stored driver id to the history endpoint. The success callback parses the reply into
 * HistorialMensaje and binds a MyAdapter that calls getView for each row, and getView styles each
 * row by its sender. HM is shared between the callback and getView, so rows always read the latest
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.TextView;

import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.util.IMyAdapter;
import com.renrirex.alo452.taxista.util.MyAdapter;
import com.renrirex.alo452.taxista.util.MyHttpRequest;
import com.renrirex.alo452.taxista.util.RawWebServiceResponse;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.google.gson.Gson;

public class DialogMensajes extends DialogFragment implements IMyAdapter {


    View RootView;
    ListView LV;


    MyAdapter<RawWebServiceResponse.MensajeItem> AdapMensajes;

    /**
     * Replaced by every successful response; getView indexes its mensajes list by position.
     */
    RawWebServiceResponse.HistorialMensaje HM;
    //cargar historial de mensajes
    MyHttpRequest MHR_Historial = new MyHttpRequest("https://taxi-backend.example/ws/ws_cond_historialMensajes.php", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {

            // The whole history is parsed again on every resume; nothing is merged with earlier
            // results.
            HM = new Gson().fromJson(responsebody, RawWebServiceResponse.HistorialMensaje.class);

            // A fresh adapter per response, with this dialog supplying the row views.
            AdapMensajes = new MyAdapter<RawWebServiceResponse.MensajeItem>(DialogMensajes.this, HM.mensajes);
            LV.setAdapter(AdapMensajes);
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            // The response can arrive after the dialog has been detached, when getActivity is
            // null, so the toast is shown only while attached.
            if (getActivity() != null) Toast.makeText(getActivity(), "No se pudo cargar los mensajes", Toast.LENGTH_SHORT).show();
        }
    };


    public static DialogMensajes onNewInstance(Bundle b) {
        DialogMensajes DH = new DialogMensajes();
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

        // Cleared here and again in onStart, where the window is also stretched to full screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RootView = inflater.inflate(R.layout.dialog_historialmensajes, null);

        LV = (ListView) RootView.findViewById(R.id.listView);


        return RootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog d = getDialog();
        if (d != null) {
            d.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Sent on every resume, so reopening the dialog reloads the history.
        Bundle b = new Bundle();
        b.putString("idConductor", new SPTaxista(getActivity()).getIdConductor());


        MHR_Historial.setParams(b);

        MHR_Historial.sendRequest();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View row = null;
        ViewHolder VH = null;
        // A row is inflated and its views cached in a ViewHolder only when no recycled row is
        // offered.
        if (view == null) {
            row = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_mensajes_item, null);

            VH = new ViewHolder();
            VH.llContenedor = (LinearLayout) row.findViewById(R.id.llContenedor);

            VH.tvMensaje = (TextView) row.findViewById(R.id.tvMensaje);

            VH.tvFecha = (TextView) row.findViewById(R.id.tvFecha);
            VH.tvLeft = (TextView) row.findViewById(R.id.tvLeft);
            VH.tvRight = (TextView) row.findViewById(R.id.tvRight);

            row.setTag(VH);

        } else {
            row = view;
            VH = (ViewHolder) row.getTag();
        }

        // Rows whose sender is "CP" get the green bubble, with four spaces in tvRight and nothing
        // in tvLeft. Every other sender gets the plain bubble with the spacing on the left, so the
        // two sides sit apart.
        if(HM.mensajes.get(i).remite.equals("CP")){

            // Both branches set the background and both spacers, so a recycled row never keeps the
            // style of its previous message.
            VH.llContenedor.setBackgroundResource(R.drawable.bg_border_roundverde);
            VH.tvRight.setText("    ");
            VH.tvLeft.setText("");

        }else{
            VH.llContenedor.setBackgroundResource(R.drawable.bg_border_round);
            VH.tvRight.setText("");
            VH.tvLeft.setText("    ");
        }

        VH.tvMensaje.setText(HM.mensajes.get(i).mensaje);

        VH.tvFecha.setText(HM.mensajes.get(i).diahora);


        return row;
    }

    /**
     * Caches one message row's views, including the two spacer texts that shift the bubble.
     */
    static class ViewHolder {
        TextView tvFecha, tvMensaje,tvLeft,tvRight;
        LinearLayout llContenedor;
    }

}
