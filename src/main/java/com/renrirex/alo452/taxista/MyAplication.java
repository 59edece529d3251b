/*
 * Sets up Crashlytics crash reporting when the app process starts and holds three HTTP senders
 * that screens reach through the application object: a one-shot location report, a payment
 * registration and a reply to a message. Each sender is a single MyHttpRequest per endpoint,
 * reused by replacing its parameters with setParams just before each sendRequest. Payments and
 * replies read the driver id from SPTaxista on every call, while the location report uses the id
 * passed to updateLoc.
 */
package com.renrirex.alo452.taxista;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.renrirex.alo452.taxista.servicio.GeoLocator;
import com.renrirex.alo452.taxista.servicio.IGeoLocator;
import com.renrirex.alo452.taxista.util.MyHttpRequest;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.api.Status;

import io.fabric.sdk.android.Fabric;

public class MyAplication extends Application {

    /**
     * Posts a payment record. Only failure gives feedback, as a short toast built from the
     * application context because no activity is at hand here.
     */
    MyHttpRequest MHR_REG_TIPOPAGO = new MyHttpRequest("https://taxi-backend.example/ws/ws_cond_registrarPago.php", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {

        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            Toast.makeText(getApplicationContext(), "No se pudo registrar el pago", Toast.LENGTH_SHORT).show();
        }
    };

    MyHttpRequest MHR_RESPONDER;

    /**
     * Built lazily by updateLoc and then reused. Every callback below disconnects it, so each
     * updateLoc call reconnects for a single reading.
     */
    GeoLocator G;
    // The driver whose position the next fix reports; the locator is built once.
    String IdConductorLoc;

    int EstadoServicio = 0;


    /**
     * Receives each location fix posted from the locator listener. Its responses are ignored on
     * both paths, so a lost update goes unnoticed.
     */
    MyHttpRequest MHR = new MyHttpRequest("http://taxi-backend.example:8081/setUpdateGeoConductor", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {


        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();

        Fabric.with(this, new Crashlytics());

        // Crashlytics gets the driver fields only when a driver id is stored, which happens after
        // a successful login. Before that, reports carry no driver data.
        SPTaxista SP = new SPTaxista(getApplicationContext());
        if (SP.getIdConductor() != null) {
            Crashlytics.setString("idConductor", SP.getIdConductor());
            Crashlytics.setString("Nombre", SP.getNombres() + " " + SP.getApellidos());
        }
    }

    public void updateLoc(final String idconductor) {
        // Kept in a field rather than captured, because the listener built on the first call
        // outlives that call. A later call with another id makes the next fix report under the new
        // id.
        IdConductorLoc = idconductor;
        if (G == null) {
            G = new GeoLocator(getApplicationContext(), new IGeoLocator() {
                @Override
                public void onConectSucces() {

                }

                @Override
                public void onConectFailed() {

                    // A failed connection, disabled GPS or a settings change all end the attempt
                    // the same way. Nothing is retried until updateLoc is called again.
                    G.disconect();
                }

                @Override
                public void toogleOffGps() {

                    G.disconect();
                }

                @Override
                public void onNeedChangeConfig(Status status) {
                    G.disconect();

                }

                @Override
                public void onLocation(double latidud, double longitud) {


                    // Coordinates travel as decimal strings built by concatenation; for example, a
                    // latitude of -12.05 is sent as "-12.05".
                    Bundle b = new Bundle();
                    b.putString("idConductor", IdConductorLoc);
                    b.putString("latitud", "" + latidud);
                    b.putString("longitud", "" + longitud);

                    MHR.setParams(b);

                    MHR.sendRequest();

                    // Disconnecting after the first fix makes each updateLoc call yield at most
                    // one report.
                    G.disconect();

                }
            });
        }
        // Runs on every call, including the first one right after the locator is built.
        G.conect();
    }

    public void registrarTipoPago(String idServ, String tipoVale, String codVale, String comentario, String monto) {

        Bundle b = new Bundle();
        b.putString("idConductor", new SPTaxista(this).getIdConductor());
        b.putString("idServicio", idServ);
        b.putString("tipo", tipoVale);
        b.putString("codVale", codVale);
        b.putString("monto", monto);
        b.putString("comentario", comentario);


        MHR_REG_TIPOPAGO.setParams(b);
        MHR_REG_TIPOPAGO.sendRequest();
    }

    public void EnviarRespuesta(String mensaje){
        // Built on first use and kept afterwards. Unlike the other senders it uses GET, so the
        // bundle presumably becomes query parameters.
        if(MHR_RESPONDER==null){
            MHR_RESPONDER=new MyHttpRequest("https://taxi-backend.example/ws/ws_cond_responderMensaje.php", MyHttpRequest.HttpRequestType.GET) {
                @Override
                public void onResponseSuccess(String responsebody, ResponseWork responsework) {

                }

                @Override
                public void onResponseFailed(ResponseWork responsework) {

                }
            };
        }

        Bundle b =new Bundle();
        // The driver id is read fresh on each reply, so it always reflects the current login.
        b.putString("idConductor",new SPTaxista(getApplicationContext()).getIdConductor());
        b.putString("mensaje",mensaje);

        MHR_RESPONDER.setParams(b);
        MHR_RESPONDER.sendRequest();
    }
}
