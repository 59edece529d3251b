/*
 * Waiting screen for a driver with no trip. It toggles between available and busy, shows
 * DialogSolicitudNueva for an incoming request, and turns the dialog's answer into an accept or
 * reject action for the _ServicioNodeJs service. showDialogSolicitud stores the request in both
 * the SP field and the arguments and makes this fragment the dialog's target with request code
 * 1111; onActivityResult then reads the request back and sends the action. The host must be a
 * _RootServicio, since attaching calls its toogleEmergencia(true), detaching calls
 * toogleEmergencia(false), and each view creation calls refreshBoton.
 */
package com.renrirex.alo452.taxista.body;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.parsers.SolicitudPequenia;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.alo452.taxista.util.Tools;

public class FragEsperaServicio extends Fragment implements View.OnClickListener {
    View RootView;
    TextView tvOcupado;
    /**
     * Created for the first request and reused for later ones.
     */
    DialogSolicitudNueva DZ;
    Button btnSwitch;
    /**
     * The request being answered; it is cleared once an answer reaches the service.
     */
    SolicitudPequenia SP;
    public static FragEsperaServicio onNewInstance(Bundle b){
        FragEsperaServicio F=new FragEsperaServicio();
        F.setArguments(b);
        return F;

    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RootView=inflater.inflate(R.layout.espera_servicio,null);
        RootView.findViewById(R.id.btnSalir).setOnClickListener(this);
        tvOcupado=(TextView) RootView.findViewById(R.id.tvOcupado);
        btnSwitch=(Button) RootView.findViewById(R.id.btnSwitch);

        btnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text holds the state. "Ocupado" switches to "Disponible" and sends
                // OCUPADOTRANSITO with tipo "2", while "Disponible" switches back and sends tipo
                // "1". Any other text changes nothing, and the label and colour change even when
                // there is no service to send the action to.
                if (tvOcupado.getText().toString().equals("Ocupado")){
                    tvOcupado.setTextColor(Color.GREEN);
                    tvOcupado.setText("Disponible");
                    btnSwitch.setBackgroundColor(Color.GREEN);
                    //LibreServicio
                    Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                    I.setAction(ActionService.OCUPADOTRANSITO.toString());
                    I.putExtra("tipo","2");
                    I.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
                    if(Tools.getActivity(getActivity()).NODJS!=null) Tools.getActivity(getActivity()).NODJS.doIntent(I);
                }else if (tvOcupado.getText().toString().equals("Disponible")){
                    tvOcupado.setTextColor(Color.RED);
                    tvOcupado.setText("Ocupado");
                    btnSwitch.setBackgroundColor(Color.RED);
                    //OcupadoServicio
                    Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                    I.setAction(ActionService.OCUPADOTRANSITO.toString());
                    I.putExtra("tipo","1");
                    I.putExtra("idConductor",new SPTaxista(getActivity()).getIdConductor());
                    if(Tools.getActivity(getActivity()).NODJS!=null) Tools.getActivity(getActivity()).NODJS.doIntent(I);
                }
            }
        });

        return RootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((_RootServicio)getActivity()).refreshBoton();
    }

    public void showDialogSolicitud(SolicitudPequenia sp){
        // One dialog instance is reused; a request arriving while it is shown is left out, so the
        // answer goes to the request on screen.
        if (DZ!=null&&DZ.isAdded()) return;
        SP=sp;
        // Kept in the arguments too, so the answer finds it after the screen is rebuilt.
        getArguments().putSerializable("sp",SP);
        if (DZ==null)DZ=DialogSolicitudNueva.onNewInstance(new Bundle());
        // A request with a client socket comes from a client; a null or empty socket is treated as
        // sent by the central, which setEsDeDespacho(true) shows in red.
        if (SP.socketCliente!=null&&SP.socketCliente.length()>0)
            DZ.setEsDeDespacho(false);
        else DZ.setEsDeDespacho(true);
        DZ.SolicitudP(SP);
        if (!DZ.isAdded()){
            // 1111 is the request code that onActivityResult handles, and it ignores any other
            // code.
            DZ.setTargetFragment(this,1111);
            DZ.show(getFragmentManager(),"dialog_solicitud");
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ((_RootServicio)getActivity()).toogleEmergencia(true);
    }

    @Override
    public void onDetach() {
        ((_RootServicio)getActivity()).toogleEmergencia(false);
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // The exit button sends STOP only when the activity holds the service; otherwise the click
        // does nothing.
        if(Tools.getActivity(getActivity()).NODJS!=null){
            Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
            I.setAction(ActionService.STOP.toString());
            Tools.getActivity(getActivity()).NODJS.doIntent(I);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
 switch (requestCode){
     case 1111:
         // After a rebuild the field is null, so the request saved by showDialogSolicitud is read
         // back from the arguments.
         if (SP==null) SP=(SolicitudPequenia)getArguments().getSerializable("sp");
         // 200 is the dialog's yes, and 100 is its no or its timeout.
         if (resultCode==200){

             //ACEPTA; a dialog kept through a rebuilt activity answers a screen that was replaced
             if(Tools.getActivity(getActivity())!=null && Tools.getActivity(getActivity()).NODJS!=null){
                 Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                 I.setAction(ActionService.ACEPTA_SOLICITUDTAXI.toString());
                 // The accept carries the client socket id as "scli", while the reject sends no
                 // extras.
                 I.putExtra("scli",SP.socketCliente);
                 // The field is cleared only when the action is actually sent; without a service
                 // the request stays set.
                 SP=null;
                 Tools.getActivity(getActivity()).NODJS.doIntent(I);
             }
         }else if(resultCode==100){
             //RECHAZA
             if (Tools.getActivity(getActivity())!=null){
                 if (Tools.getActivity(getActivity()).NODJS!=null){
                     Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                     I.setAction(ActionService.RECHAZO_SOLICITUDTAXI.toString());
                     SP=null;
                     Tools.getActivity(getActivity()).NODJS.doIntent(I);
                 }

             }

         }
         break;
 }
    }
}
