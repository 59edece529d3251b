/*
 * Application object that posts two kinds of driver data to the server: a one-off position and a
 * payment record. updateLoc records the driver id, builds one GeoLocator the first time it runs,
 * and connects it on every call. That locator disconnects itself on a failed connection, on GPS
 * being switched off or on a settings request, and after its first fix, which it posts with the
 * stored id. registrarTipoPago takes the driver id from SPTaxista preferences and posts the
 * payment fields.
 */
package com.renrirex.taxihammer.taxista;

import android.app.Application;
import android.os.Bundle;
import android.widget.Toast;

import com.renrirex.taxihammer.taxista.servicio.GeoLocator;
import com.renrirex.taxihammer.taxista.servicio.IGeoLocator;
import com.renrirex.taxihammer.taxista.util.MyHttpRequest;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.renrirex.taxihammer.taxista.util.Urls;
import com.google.android.gms.common.api.Status;

public class MyAplication extends Application {
    int EstadoServicio = 0;
    GeoLocator G;
    // The driver whose position the next fix reports; the locator is built once.
    String IdConductorLoc;
    /**
     * Replies to position posts are ignored either way; this one request object serves every fix,
     * and each setParams call replaces the previous parameters.
     */
    MyHttpRequest MHR = new MyHttpRequest(Urls.preActualizarLocalizacion, MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
        }
    };
    /**
     * A successful payment post is silent; only a failure is shown to the user, as a short toast.
     */
    MyHttpRequest MHR_REG_TIPOPAGO = new MyHttpRequest("http://api.example/ws/ws_cond_registrarPago.php", MyHttpRequest.HttpRequestType.POST) {
        @Override
        public void onResponseSuccess(String responsebody, ResponseWork responsework) {
        }

        @Override
        public void onResponseFailed(ResponseWork responsework) {
            Toast.makeText(getApplicationContext(), "No se pudo registrar el pago", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public void updateLoc(final String idconductor) {
        // Kept in a field rather than captured by the listener, because the listener is built only
        // on the first call; a later call with another id still reaches onLocation through this
        // field.
        IdConductorLoc = idconductor;
        if (G == null)
            G = new GeoLocator(getApplicationContext(), new IGeoLocator() {
                @Override
                public void onConectSucces() {

                }

                @Override
                public void onConectFailed() {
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
                    // send a single position update, then stop listening
                    Bundle b = new Bundle();
                    b.putString("idConductor", IdConductorLoc);
                    // Coordinates travel as decimal strings made by concatenation, so a latitude
                    // of -12.05 is sent as "-12.05".
                    b.putString("latitud", "" + latidud);
                    b.putString("longitud", "" + longitud);
                    MHR.setParams(b);
                    MHR.sendRequest();
                    G.disconect();
                }
            });
        // Runs even when the locator already exists, so each updateLoc call asks for a fresh fix
        // after the previous one disconnected.
        G.conect();
    }

    public void registrarTipoPago(String idServ, String tipoVale, String codVale, String comentario, String monto) {
        Bundle B = new Bundle();
        // The payment's driver id comes from stored preferences, not from IdConductorLoc.
        B.putString("idConductor", new SPTaxista(this).getIdConductor());
        B.putString("idServicio", idServ);
        B.putString("tipo", tipoVale);
        B.putString("codVale", codVale);
        B.putString("monto", monto);
        B.putString("comentario", comentario);
        MHR_REG_TIPOPAGO.setParams(B);
        MHR_REG_TIPOPAGO.sendRequest();
    }
}
