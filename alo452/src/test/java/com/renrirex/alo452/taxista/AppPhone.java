package com.renrirex.alo452.taxista;

import android.content.Intent;

import com.renrirex.alo452.taxista.body.FragEnCamino;
import com.renrirex.alo452.taxista.body.FragEsperaServicio;
import com.renrirex.alo452.taxista.body.FragInicio;
import com.renrirex.alo452.taxista.body._RootServicio;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.phone.Central;
import com.renrirex.phone.Phone;

import org.robolectric.RuntimeEnvironment;

/** The phone that runs alo452: its bound service and its three sounds. */
public class AppPhone extends Phone {
    public final String idConductor;

    public AppPhone() {
        // No driver is stored, so idConductor stays null; the login tests start from this empty
        // phone.
        this(null);
    }

    private AppPhone(String idConductor) {
        super(_ServicioNodeJs.class, _RootServicio.class, R.id.fl_container, R.raw.alarma, R.raw.correo, R.raw.sonido_servicio);
        this.idConductor = idConductor;
    }

    /** A phone on which that driver logged in earlier (drivers of stubs/backend/data.json). */
    public static AppPhone withDriver(String idConductor, String nombres, String apellidos) {
        // The driver is written before the phone exists, so the app starts as if this driver were
        // already logged in.
        new SPTaxista(RuntimeEnvironment.getApplication()).putIdConductor(idConductor).putNombres(nombres).putApellidos(apellidos);
        return new AppPhone(idConductor);
    }

    public _RootServicio root() {
        return top(_RootServicio.class);
    }

    public _ServicioNodeJs service() {
        return service(_ServicioNodeJs.class);
    }

    /** Starts the app with the driver's home screen and taps Activar until the waiting screen shows. */
    public FragEsperaServicio goAvailable() {
        launch(_RootServicio.class);
        waitForScreen(FragInicio.class).getView().findViewById(R.id.btnActivar).performClick();
        return waitForScreen(FragEsperaServicio.class);
    }

    /** The central posts a request for this driver, who answers Si; gives the trip screen. */
    public FragEnCamino takeRequest(String... fields) {
        // The fields follow the driver's id as name/value pairs: ("cliente", "Julia") gives a form
        // of 4 entries, idConductor, the id, cliente and Julia.
        String[] form = new String[fields.length + 2];
        form[0] = "idConductor";
        form[1] = idConductor;
        System.arraycopy(fields, 0, form, 2, fields.length);
        Central.post("/central/solicitud", form);
        waitForDialog("dialog_solicitud").getView().findViewById(R.id.btnSi).performClick();
        return waitForScreen(FragEnCamino.class);
    }

    /** What the driver's Desconectarse does, so no socket outlives the test nor answers in the next one. */
    public void disconnect() {
        deliver(new Intent(app, _ServicioNodeJs.class).setAction(ActionService.DETENER_TODO.toString()));
        // Order matters: stop everything, let the socket thread finish, then pump the main looper
        // so its posted callbacks run before the test ends.
        waitForSocketThread();
        pump();
    }
}
