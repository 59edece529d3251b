/*
 * Home screen for a signed-in driver. It greets the driver by the name stored in SPTaxista, shows
 * the app version, and posts the driver id to fetch a rating for the rating bar. Its buttons log
 * out, open the history and message dialogs, and toggle availability. The toggle sends START
 * through the host's NODJS reference, or a DETENER_TODO intent to _ServicioNodeJs, and the
 * visibility of flLogout holds the toggle's state. The host activity must be a _RootServicio,
 * because onViewCreated casts it to call refreshBoton.
 */
package com.renrirex.alo452.taxista.body;

import android.content.Intent;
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

import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.auth.RootLogin;
import com.renrirex.alo452.taxista.parsers.ResponseCalificacion;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.MyHttpRequest;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.alo452.taxista.util.Tools;
import com.renrirex.alo452.taxista.util.Urls;
import com.google.gson.Gson;

public class FragInicio extends Fragment implements View.OnClickListener {

    FrameLayout flLogout;
    Button btnHistorial,btnLogout,btnActivar;
    /**
     * Created on the first history click and kept, so later clicks reuse the same dialog instance.
     */
    DialogHistorial DH;
    View RootView;
    TextView tvBienvenido;
    /**
     * Lazily created and reused like DH, for the messages dialog.
     */
    DialogMensajes DM;
    RatingBar rbPuntuacion;
    ProgressBar pbLoading;

    public static FragInicio onNewInstance(Bundle B) {
        FragInicio F = new FragInicio();
        F.setArguments(B);
        return F;
    }

    /**
     * Built together with the fragment, so one request object serves each onViewCreated; the
     * driver id is attached as params just before each send.
     */
    MyHttpRequest MHR_getCalificacion = new MyHttpRequest(Urls.consultarPuntuacion, MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
            // Only the calificacion value of the parsed reply is used.
            ResponseCalificacion RC = new Gson().fromJson(responsebody, ResponseCalificacion.class);
            // When parsing yields no object, no rating is set and the bar keeps its layout value.
            if (RC != null) {
                rbPuntuacion.setRating(RC.calificacion);
            }
        }
    
        // A failed request leaves the rating bar unchanged.
        @Override
        public void onResponseFailed(ResponseWork responsework) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up once here and kept in fields so the click handler can change them
        // later.
        RootView = inflater.inflate(R.layout.inicio, null);
        RootView.findViewById(R.id.btnUltimosMensajes).setOnClickListener(this);
        flLogout = (FrameLayout) RootView.findViewById(R.id.flLogut);
        tvBienvenido = (TextView) RootView.findViewById(R.id.tvBienvenido);
        rbPuntuacion = (RatingBar) RootView.findViewById(R.id.ratingBar);
        pbLoading = (ProgressBar) RootView.findViewById(R.id.pbLoading);
        btnHistorial = (Button) RootView.findViewById(R.id.btnHistorial);
        btnHistorial.setOnClickListener(this);
        btnLogout = (Button) RootView.findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(this);
        btnActivar = (Button) RootView.findViewById(R.id.btnActivar);
        btnActivar.setOnClickListener(this);
        return RootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Shown when the package lookup throws NameNotFoundException.
        String versionName = "1.0";
        try {
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
    
        ((TextView) RootView.findViewById(R.id.tvVersion)).setText("version " + versionName);
    
        SPTaxista spTaxista = new SPTaxista(getActivity());
        // The id goes out under the key idConductor; setParams comes before sendRequest so this
        // request carries it.
        Bundle B = new Bundle();
        B.putString("idConductor", spTaxista.getIdConductor());
        tvBienvenido.setText("Bienvenido " + spTaxista.getNombres());
        MHR_getCalificacion.setParams(B);
        MHR_getCalificacion.sendRequest();
        ((_RootServicio) getActivity()).refreshBoton();
    }

    /**
     * Replaces this screen in fl_container with a new FragEsperaServicio tagged "espero"; commit()
     * is asynchronous, so the swap happens on a later pass of the main thread.
     */
    public void ServicioNodeJsConectado() {
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, FragEsperaServicio.onNewInstance(new Bundle()), "espero").commit();
    }

    @Override
    public void onClick(View view) {
    
        switch (view.getId()) {
        
            case R.id.btnLogout:
                // Clears the stored driver data, opens login, and finishes this activity so Back
                // does not return to it.
                SPTaxista.logout(getActivity().getApplicationContext());
                getActivity().startActivity(new Intent(getActivity(), RootLogin.class));
                getActivity().finish();
                break;
        
            case R.id.btnActivar:
                // Toggles between requesting availability and cancelling it
                if (flLogout.getVisibility() == View.VISIBLE) {
                    // A visible logout area means idle: hide it, show the spinner, and relabel the
                    // button so the next tap cancels.
                    flLogout.setVisibility(View.GONE);
                    pbLoading.setVisibility(View.VISIBLE);
                    btnActivar.setText("Cambiando a disponible... Tocar para cancelar.");
                    // The START intent is sent only when the activity holds a service reference;
                    // the screen enters the pending state either way.
                    if (Tools.getActivity(getActivity()).NODJS != null) {
                        Intent I = new Intent(getActivity(), _ServicioNodeJs.class);
                        I.setAction(ActionService.START.toString());
                        Tools.getActivity(getActivity()).NODJS.doIntent(I);
                    }
                } else if (flLogout.getVisibility() == View.GONE) {
                    // A hidden logout area means a request is pending: restore the idle layout and
                    // stop the service through startService, which does not need the bound
                    // reference.
                    pbLoading.setVisibility(View.GONE);
                    flLogout.setVisibility(View.VISIBLE);
                    btnActivar.setText("Cambiando a disponible");
                    Intent I = new Intent(getActivity(), _ServicioNodeJs.class);
                    I.setAction("DETENER_TODO");
                    getActivity().startService(I);
                }
                break;
        
            case R.id.btnHistorial:
                if (DH == null) {
                    DH = DialogHistorial.onNewInstance(new Bundle());
                }
                // isAdded keeps an already shown dialog from being added to the fragment manager a
                // second time.
                if (!DH.isAdded()) DH.show(getFragmentManager(), "dialog_his");
                break;
        
            case R.id.btnUltimosMensajes:
                if (DM == null) {
                    DM = new DialogMensajes();
                }
                // Same guard as the history dialog, under the tag "mensajes".
                if (!DM.isAdded()) DM.show(getFragmentManager(), "mensajes");
                break;
        }
    }
}
