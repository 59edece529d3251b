package com.renrirex.alo452.taxista;

import android.support.v4.app.Fragment;

import com.renrirex.alo452.taxista.body._RootServicio;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.phone.Phone;

import org.robolectric.RuntimeEnvironment;

/** The phone that runs alo452: its bound service and its three sounds. */
public class AppPhone extends Phone {
    public AppPhone() {
        super(_ServicioNodeJs.class, 2131034112, 2131034113, R.raw.sonido_servicio);
    }

    /** A phone on which that driver logged in earlier (drivers of stubs/backend/data.json). */
    public static AppPhone withDriver(String idConductor, String nombres, String apellidos) {
        new SPTaxista(RuntimeEnvironment.getApplication()).putIdConductor(idConductor).putNombres(nombres).putApellidos(apellidos);
        return new AppPhone();
    }

    /** Waits until _RootServicio shows a screen of that type. */
    public <T extends Fragment> T waitForScreen(Class<T> type) {
        return waitFor(type.getSimpleName(), () -> {
            _RootServicio root = top(_RootServicio.class);
            Fragment f = root == null ? null : root.getSupportFragmentManager().findFragmentById(R.id.fl_container);
            return type.isInstance(f) && f.isResumed() ? type.cast(f) : null;
        });
    }
}
