/*
 * Robolectric tests of a driver going available and back, each on a fresh AppPhone whose driver is
 * stored beforehand. The first test taps Activar and checks that the central saw the socket
 * registration and that the emergency icon shows. It then rotates and leaves with Salir, waiting
 * until the central reports desconectado. The second test holds the socket thread so that a second
 * tap lands while connecting. It checks that the cancel keeps the home screen and a disconnected
 * service, then activates again. Central events are looked up from a mark taken at the start of
 * each test.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.renrirex.phone.Central;
import com.renrirex.phone.Phone;
import com.renrirex.taxihammer.taxista.body.FragEsperaServicio;
import com.renrirex.taxihammer.taxista.body.FragInicio;
import com.renrirex.taxihammer.taxista.body._RootServicio;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AvailableTest {
    private AppPhone phone;

    /**
     * Runs after every test, so each test assigns phone before anything else that could fail.
     */
    @After
    public void disconnect() {
        phone.disconnect();
    }

    @Test
    public void activarRegistersTheDriverWhoStaysWaitingWhenTheScreenTurnsAndSalirGoesBackHome() {
        int mark = Central.mark();
        phone = AppPhone.withDriver("48", "Yuri", "Salazar");
        FragEsperaServicio waiting = phone.goAvailable();
        // Activar must have made the service register driver 48 with the central.
        assertNotNull(Central.event(mark, "setUpdateSocketConductor", "48"));
        assertEquals(View.VISIBLE, phone.root().findViewById(R.id.ivEmergencia).getVisibility());

        // Rotation recreates the activity, so the waiting fragment is fetched again instead of
        // reusing the old reference.
        phone.rotate();
        waiting = phone.waitForScreen(FragEsperaServicio.class);
        assertEquals(View.VISIBLE, phone.root().findViewById(R.id.ivEmergencia).getVisibility());
        waiting.getView().findViewById(R.id.btnSalir).performClick();
        phone.waitForScreen(FragInicio.class);
        // Home shows at once, but the central's desconectado event is polled for, not read
        // straight away.
        phone.waitFor("disconnected", () -> Central.event(mark, "desconectado", "48"));
        assertEquals(_ServicioNodeJs.ESTADO_DESCONECTADO, phone.service().getEstado());
    }

    @Test
    public void tappingAgainWhileConnectingCancelsAndALaterActivarRegistersTheSocket() {
        int mark = Central.mark();
        phone = AppPhone.withDriver("49", "Zoila", "Aguilar");
        phone.launch(_RootServicio.class);
        FragInicio home = phone.waitForScreen(FragInicio.class);
        View activar = home.getView().findViewById(R.id.btnActivar);
        // The latch holds the socket work until countDown below, so the first tap is still
        // connecting when the second tap comes.
        CountDownLatch slowNetwork = Phone.holdSocketThread();
        activar.performClick();
        // The second tap comes once the service has taken START, as a person sees it connecting.
        phone.waitFor("connecting", () -> shadowOf(phone.service()).getLastForegroundNotification());
        activar.performClick();
        // pump() lets the main thread handle the cancelling tap before the socket thread is
        // released.
        phone.pump();
        slowNetwork.countDown();

        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.flLogut).getVisibility());
        // After run(1500), the same FragInicio instance must still show and the service must be
        // disconnected. This means the released connection did not take the driver online.
        phone.run(1500);
        assertEquals(home, phone.waitForScreen(FragInicio.class));
        assertEquals(_ServicioNodeJs.ESTADO_DESCONECTADO, phone.service().getEstado());

        activar.performClick();
        phone.waitForScreen(FragEsperaServicio.class);
        // optString gives "" when socketConductor is missing, so this needs a registration with a
        // non-empty socket. It throws NullPointerException if no event came at all.
        assertNotEquals("", Central.event(mark, "setUpdateSocketConductor", "49").optString("socketConductor"));
    }
}
