/*
 * Home screen for a logged-in driver: it shows a greeting, the app version and the driver's
 * rating, and toggles availability. On view creation it reads the driver id and name from
 * SPTaxista, posts the id to fetch the rating and asks the activity to refresh its button. The
 * activar button switches between two states keyed on flLogout visibility: visible means idle, so
 * it sends START to NODJS; gone means switching, so a tap cancels by starting the service with
 * "DETENER_TODO". ServicioNodeJsConectado replaces this screen with FragEsperaServicio.
 */
package com.renrirex.taxihammer.taxista.body;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.auth.RootLogin;
import com.renrirex.taxihammer.taxista.parsers.ResponseCalificacion;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;
import com.renrirex.taxihammer.taxista.util.MyHttpRequest;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.renrirex.taxihammer.taxista.util.Tools;
import com.google.gson.Gson;

public class FragInicio extends Fragment implements View.OnClickListener {
    View RootView;
    Button btnActivar,btnLogout,btnHistorial;
    FrameLayout flLogout;
    TextView tvBienvenido;
    RatingBar rbPuntuacion;
    ProgressBar pbLoading;
    DialogHistorial DH;

    public static FragInicio onNewInstance(Bundle args){
        FragInicio F=new FragInicio();
        F.setArguments(args);
        return F;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RootView=inflater.inflate(R.layout.inicio,null);
        flLogout=(FrameLayout)RootView.findViewById(R.id.flLogut);
        tvBienvenido=(TextView)RootView.findViewById(R.id.tvBienvenido);
        rbPuntuacion=(RatingBar)RootView.findViewById(R.id.ratingBar);
        pbLoading=(ProgressBar)RootView.findViewById(R.id.pbLoading);
        btnHistorial=(Button)RootView.findViewById(R.id.btnHistorial) ;btnHistorial.setOnClickListener(this);
        btnLogout=(Button)RootView.findViewById(R.id.btnLogout);btnLogout.setOnClickListener(this);
        btnActivar=(Button)RootView. findViewById(R.id.btnActivar);btnActivar.setOnClickListener(this);
        return RootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Shown when the package lookup fails.
        String version = "1.0";
        try {
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);

            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
       TextView tvVersion=(TextView)RootView.findViewById(R.id.tvVersion);
        tvVersion.setText("version "+version);
        SPTaxista spTaxista=new SPTaxista(getActivity());
        Bundle B=new Bundle();
        // The driver id is the only request parameter.
        B.putString("idConductor" , spTaxista.getIdConductor());
        tvBienvenido.setText("Bienvenido " + spTaxista.getNombres());
            // Sent on every view creation, so the rating is fetched again each time the screen is
            // rebuilt.
            MHR_getCalificacion.setParams(B);
            MHR_getCalificacion.sendRequest();
        ((_RootServicio)getActivity()).refreshBoton();
    }

    public void ServicioNodeJsConectado() {
        // Replaces this screen in fl_container, so this fragment is detached once the commit runs.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()),"espero").commit();
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btnLogout:
                // Logs out through SPTaxista, opens RootLogin and finishes this activity so Back
                // cannot return here.
                SPTaxista.logout(getActivity().getApplicationContext());
                getActivity().startActivity(new Intent(getActivity(),RootLogin.class));
                getActivity().finish();
                break;
            case R.id.btnActivar:
                // A visible logout row means idle: it is hidden, loading shows and START is sent.
                if(flLogout.getVisibility()==View.VISIBLE){
                    flLogout.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.VISIBLE);
                    btnActivar.setText("Cambiando a disponible... Tocar para cancelar.");
                    if(Tools.getActivity(getActivity()).NODJS!=null){
                        Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                        I.setAction(ActionService.START.toString());
                        Tools.getActivity(getActivity()).NODJS.doIntent(I);
                    }

                }else  if(flLogout.getVisibility()==View.GONE){
                    pbLoading.setVisibility(View.GONE);
                    flLogout.setVisibility(View.VISIBLE);
                    btnActivar.setText("Cambiando a disponible");
                    // The cancel goes through startService with a raw action string rather than
                    // NODJS, so the intent reaches the service even when it is not bound.
                    Intent I=new Intent(getActivity(), _ServicioNodeJs.class);
                    I.setAction("DETENER_TODO");
                    getActivity().startService(I);
                }
                break;
            case R.id.btnHistorial:
                // Created on first use and reused; the isAdded check prevents showing it twice.
                if(DH==null)DH=DialogHistorial.onNewInstance(new Bundle());
                if(!DH.isAdded())DH.show(getFragmentManager(),"dialog_his");
                break;
        }
    }



    /**
     * Posts the driver id and parses the body with Gson; a non-null result sets calificacion on
     * the rating bar, and failures leave the bar unchanged.
     */
    MyHttpRequest MHR_getCalificacion = new MyHttpRequest("http://dispatch.example/ws/ws_cond_obtenerCalificacion.php", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            ResponseCalificacion RC = new Gson().fromJson(responsebody, ResponseCalificacion.class);
            if (RC != null){
                rbPuntuacion.setRating(RC.calificacion);
            }
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
        }
    };
}
