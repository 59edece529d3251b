/*
 * Waiting screen while the driver is available: it lets the driver stop the socket service and
 * shows each incoming request in a DialogSolicitudNueva. showDialogSolicitud stores the request,
 * marks it as dispatch when it has no client socket, and shows the dialog with this fragment as
 * target under request code 1111. The dialog's answer comes back through onActivityResult, which
 * sends accept or reject to NODJS. Attaching and detaching switch the activity's emergency control
 * on and off.
 */
package com.renrirex.taxihammer.taxista.body;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.parsers.SolicitudPequenia;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;
import com.renrirex.taxihammer.taxista.util.Tools;

public class FragEsperaServicio extends Fragment implements View.OnClickListener {

    View RootView;
    DialogSolicitudNueva DZ;
    SolicitudPequenia SP;
    public static FragEsperaServicio onNewInstance(Bundle args){
        FragEsperaServicio F=new FragEsperaServicio();
        F.setArguments(args);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RootView=inflater.inflate(R.layout.espera_servicio,null);
        RootView.findViewById(R.id.btnSalir).setOnClickListener(this);
        return RootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        ((_RootServicio)getActivity()).refreshBoton();
    }

    public void showDialogSolicitud(SolicitudPequenia sp) {
        SP=sp;
        // Kept in the arguments too, so the answer finds it after the screen is rebuilt.
        getArguments().putSerializable("sp",SP);
        // One dialog instance is kept and reused for later requests.
        if(DZ==null){
            DZ=DialogSolicitudNueva.onNewInstance(new Bundle());
        }
        // A null or empty socket id marks the request as dispatch; for example "" gives true and a
        // non-empty id gives false.
        if(SP.socketCliente!=null && SP.socketCliente.length()>0)
        DZ.setEsDeDespacho(false);
        else  DZ.setEsDeDespacho(true);

        // The isAdded check keeps a second request from showing the dialog twice; its dispatch
        // flag is still updated above.
        if(!DZ.isAdded()) {
            DZ.setTargetFragment(this,1111);
            DZ.show(getFragmentManager(), "dialog_solicitud");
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
        // Salir only sends STOP; this screen stays until something else replaces it, and nothing
        // happens when NODJS is null.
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
                // SP is null when this fragment was recreated, so the copy saved in the arguments
                // is used.
                if(SP==null) SP=(SolicitudPequenia)getArguments().getSerializable("sp");
                // 200 means accept and 100 means reject; SP is cleared only when NODJS exists,
                // since the socket id must be read before it is cleared. A dialog kept through a
                // rebuilt activity answers a screen that was replaced, which has no activity.
                if(resultCode==200){//click aceptar solicitud
                        if(Tools.getActivity(getActivity())!=null && Tools.getActivity(getActivity()).NODJS!=null){
                            Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                            I.setAction(ActionService.ACEPTA_SOLICITUDTAXI.toString());
                            // The client socket id under "scli" tells the service which client is
                            // being accepted.
                            I.putExtra("scli",SP.socketCliente);
                            SP=null;
                            Tools.getActivity(getActivity()).NODJS.doIntent(I);
                        }
                }else if(resultCode==100){
                    if(Tools.getActivity(getActivity())!=null && Tools.getActivity(getActivity()).NODJS!=null){
                        Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                        I.setAction(ActionService.RECHAZO_SOLICITUDTAXI.toString());
                        SP=null;
                        Tools.getActivity(getActivity()).NODJS.doIntent(I);
                    }
                }
                break;
        }
    }
}
