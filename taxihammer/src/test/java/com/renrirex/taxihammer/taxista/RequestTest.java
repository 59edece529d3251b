/*
 * Robolectric tests of the request dialog a connected driver sees when the central sends a trip:
 * its text and falling countdown, acceptance with Si, rejection by No or by letting the countdown
 * run out, and answering the dialog after the screen turns. request() posts a request for the
 * current driver and returns the dialog found under the "dialog_solicitud" tag.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.renrirex.phone.Central;
import com.renrirex.taxihammer.taxista.body.FragEnCamino;
import com.renrirex.taxihammer.taxista.body.FragEsperaServicio;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    private DialogFragment request() {
        Central.post("/central/solicitud", "idConductor", phone.idConductor, "cliente", "Carmen", "direccion", "Jr. Cusco 210", "costo", "9.00");
        return phone.waitForDialog("dialog_solicitud");
    }

    /**
     * Reads the text of a view inside the dialog.
     */
    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void anIncomingRequestShowsItsCountdownAndSiAcceptsIt() {
        phone = AppPhone.withDriver("50", "Alan", "Benites");
        phone.goAvailable();
        int mark = Central.mark();
        DialogFragment dialog = request();

        assertEquals("Nueva SOLICITUD desde la central ACEPTAS?", text(dialog, R.id.tvMensaje));
        // The countdown starts at no more than 10 and must have dropped after 2 seconds of
        // main-looper time.
        int first = Integer.parseInt(text(dialog, R.id.tvContador));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(first <= 10 && Integer.parseInt(text(dialog, R.id.tvContador)) < first);

        dialog.getView().findViewById(R.id.btnSi).performClick();
        phone.waitFor("accepted", () -> Central.event(mark, "solicitudAceptaListaTaxi", "50"));
        phone.waitForScreen(FragEnCamino.class);
    }

    @Test
    public void noAndTheCountdownRejectTheRequest() {
        phone = AppPhone.withDriver("51", "Beatriz", "Chavez");
        FragEsperaServicio waiting = phone.goAvailable();
        int mark = Central.mark();

        DialogFragment dialog = request();
        dialog.getView().findViewById(R.id.btnNo).performClick();
        // isAdded turning false means the dialog has been removed from its fragment manager.
        phone.waitFor("dismissed", () -> !dialog.isAdded());

        DialogFragment second = request();
        // Eleven seconds is past a countdown that starts at 10 or less, so the dialog has to close
        // by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        phone.waitFor("timed out", () -> !second.isAdded());

        phone.run(300);
        // Neither No nor the timeout sends an acceptance, and the waiting screen is still the same
        // fragment instance as before.
        assertNull(Central.event(mark, "solicitudAceptaListaTaxi", "51"));
        assertEquals(waiting, phone.waitForScreen(FragEsperaServicio.class));
    }

    @Test
    public void aRequestDialogKeptThroughATurnedScreenIsAnsweredWithoutStoppingTheApp() {
        phone = AppPhone.withDriver("64", "Oscar", "Quispe");
        phone.goAvailable();
        request();
        // The dialog must survive the configuration change and still be found under its tag.
        phone.rotate();
        phone.waitForDialog("dialog_solicitud").getView().findViewById(R.id.btnSi).performClick();
        // Pumping runs the work posted by the click; the test then only needs the app to be
        // running and showing the waiting screen.
        phone.pump();
        phone.waitForScreen(FragEsperaServicio.class);
    }
}
