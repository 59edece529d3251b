/*
 * Robolectric tests of what the launcher activity opens at start-up: the login screen when no
 * driver is stored, and the trip screen for a stored driver who is on the way to a pick-up.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrirex.phone.Central;
import com.renrirex.taxihammer.taxista.auth.RootLogin;
import com.renrirex.taxihammer.taxista.body.FragEnCamino;
import com.renrirex.taxihammer.taxista.body._RootServicio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    @Test
    public void withNoStoredDriverTheLauncherOpensTheLoginScreen() {
        phone = new AppPhone();
        _RootServicio root = phone.launch(_RootServicio.class);
        RootLogin login = phone.waitFor("login screen", () -> phone.top(RootLogin.class));
        assertNotNull(login.findViewById(R.id.etUser));
        // The launcher finishes itself once it hands over to login.
        assertTrue(root.isFinishing());
    }

    @Test
    public void aDriverGoingToPickUpReturnsToTheTripScreen() {
        // The mark is taken before the phone is built so the status query made at launch is
        // caught.
        int mark = Central.mark();
        phone = AppPhone.withDriver("23", "Jorge", "Mendoza");
        phone.launch(_RootServicio.class);
        FragEnCamino trip = phone.waitForScreen(FragEnCamino.class);
        assertNotNull(Central.event(mark, "estadoConductor", "23"));
        assertEquals("Rosa Huaman", ((TextView) trip.getView().findViewById(R.id.tvNombre)).getText().toString());
        // The Waze button's label shows that the route leads to the pick-up, not to the
        // destination.
        assertEquals("Waze (Recoger)", ((TextView) trip.getView().findViewById(R.id.btnWaze)).getText().toString());
    }
}
