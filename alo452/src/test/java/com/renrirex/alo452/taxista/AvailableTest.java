/*
 * Tests the driver going available through AppPhone, which is a phone running the app under
 * Robolectric. Each test picks a stubbed driver with withDriver, drives the home and waiting
 * screens by clicking their views, and then checks three things: the screen, the service state and
 * the events Central recorded. Central.mark() is taken before the action under test, so the event
 * looked up with it belongs to that step. The @After hook sends DETENER_TODO, so a test's socket
 * never runs on into the next test.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrirex.alo452.taxista.body.FragEsperaServicio;
import com.renrirex.alo452.taxista.body.FragInicio;
import com.renrirex.alo452.taxista.body._RootServicio;
import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.phone.Central;
import com.renrirex.phone.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class AvailableTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    @Test
    public void activarRegistersTheDriverAndShowsTheWaitingScreenAlsoWhenItTurns() {
        // The mark comes before withDriver and goAvailable, so the socket registration sent during
        // activation falls after it.
        int mark = Central.mark();
        phone = AppPhone.withDriver("31", "Pedro", "Castro");
        phone.goAvailable();
        // The event must carry driver id "31", which matches the one stored by withDriver.
        assertNotNull(Central.event(mark, "setUpdateSocketConductor", "31"));
        assertEquals(_ServicioNodeJs.ESTADO_DISPONBLE, phone.service().getEstado());
        assertEquals(View.VISIBLE, phone.root().findViewById(R.id.ivEmergencia).getVisibility());

        // Turning the phone rebuilds the activity, so the waiting screen has to come back and the
        // emergency icon has to stay visible on the new view.
        phone.rotate();
        phone.waitForScreen(FragEsperaServicio.class);
        assertEquals(View.VISIBLE, phone.root().findViewById(R.id.ivEmergencia).getVisibility());
    }

    @Test
    public void tappingAgainWhileConnectingCancelsAndALaterActivarRegistersTheSocket() {
        int mark = Central.mark();
        phone = AppPhone.withDriver("37", "Ivan", "Soto");
        phone.launch(_RootServicio.class);
        FragInicio home = phone.waitForScreen(FragInicio.class);
        View activar = home.getView().findViewById(R.id.btnActivar);
        // The returned latch holds the socket thread until slowNetwork.countDown(), so the
        // connection is still pending when the second tap lands.
        CountDownLatch slowNetwork = Phone.holdSocketThread();
        activar.performClick();
        // The spinner shows that the first tap started connecting.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.pbLoading).getVisibility());
        // The second tap comes once the service has taken START, as a person sees it connecting.
        phone.waitFor("connecting", () -> shadowOf(phone.service()).getLastForegroundNotification());
        activar.performClick();
        // Runs the cancel's queued main-thread work before the held socket thread is released, so
        // the late connect result arrives after the cancel.
        phone.pump();
        slowNetwork.countDown();

        // After the cancel the home screen is idle again: the logout block shows and the spinner
        // is gone.
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.flLogut).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.pbLoading).getVisibility());
        // Gives the released socket time to answer, then checks that its late reply neither left
        // the home screen nor changed the state from ESTADO_DESCONECTADO.
        phone.run(1500);
        assertEquals(home, phone.waitForScreen(FragInicio.class));
        assertEquals(_ServicioNodeJs.ESTADO_DESCONECTADO, phone.service().getEstado());

        // A third tap with nothing held must complete normally and register a non-empty
        // socketConductor for driver "37".
        activar.performClick();
        phone.waitForScreen(FragEsperaServicio.class);
        assertNotEquals("", Central.event(mark, "setUpdateSocketConductor", "37").optString("socketConductor"));
    }

    @Test
    public void theBusySwitchReportsEachStateAndSalirGoesBackHome() {
        phone = AppPhone.withDriver("32", "Lucia", "Torres");
        FragEsperaServicio waiting = phone.goAvailable();
        TextView label = waiting.getView().findViewById(R.id.tvOcupado);
        Button toggle = waiting.getView().findViewById(R.id.btnSwitch);

        // A fresh mark before each click keeps each ocupadoPorTransito lookup to the event of its
        // own click: "1" when turning busy and "2" when turning free.
        int mark = Central.mark();
        toggle.performClick();
        assertEquals("Ocupado", label.getText().toString());
        assertEquals(Color.RED, label.getCurrentTextColor());
        JSONObject busy = phone.waitFor("busy", () -> Central.event(mark, "ocupadoPorTransito", "32"));
        assertEquals("1", busy.optString("tipo"));

        int mark2 = Central.mark();
        toggle.performClick();
        assertEquals("Disponible", label.getText().toString());
        assertEquals(Color.GREEN, label.getCurrentTextColor());
        JSONObject free = phone.waitFor("free", () -> Central.event(mark2, "ocupadoPorTransito", "32"));
        assertEquals("2", free.optString("tipo"));

        int mark3 = Central.mark();
        // Salir both returns to FragInicio and sends a desconectado event, and the service ends in
        // ESTADO_DESCONECTADO.
        waiting.getView().findViewById(R.id.btnSalir).performClick();
        phone.waitForScreen(FragInicio.class);
        phone.waitFor("disconnected", () -> Central.event(mark3, "desconectado", "32"));
        assertEquals(_ServicioNodeJs.ESTADO_DESCONECTADO, phone.service().getEstado());
    }
}
