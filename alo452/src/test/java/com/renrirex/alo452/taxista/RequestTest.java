/*
 * Robolectric tests of how an available driver answers incoming request dialogs. Each test logs a
 * driver in through AppPhone, makes it available, posts a request through Central and then answers
 * the dialog tagged dialog_solicitud with Si, with No, or by letting its countdown run out.
 * Acceptance is checked as a solicitudAceptaListaTaxi event looked up from a mark taken before the
 * request, and by the screen that follows. The phone field is shared with the @After hook, so each
 * test must assign it first or disconnect() throws.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.renrirex.alo452.taxista.body.FragEnCamino;
import com.renrirex.alo452.taxista.body.FragEsperaServicio;
import com.renrirex.phone.Central;
import com.renrirex.phone.Phone;

import org.json.JSONObject;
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

    /**
     * Posts a request with an empty client socket and waits for its dialog; the surname, address,
     * zone, coordinates and fare are the fixed ones from post.
     */
    private DialogFragment request(String idConductor, String cliente) {
        post(idConductor, cliente, "");
        return phone.waitForDialog("dialog_solicitud");
    }

    private static void post(String idConductor, String cliente, String socketCliente) {
        Central.post("/central/solicitud", "idConductor", idConductor, "cliente", cliente, "apellidos", "Flores", "socketCliente", socketCliente,
                "direccion", "Jr. Cusco 210", "zona", "Centro", "latitud", "-12.05", "longitud", "-77.03", "costo", "9.00");
    }

    /**
     * The dialog must already be shown, since getView is null before the fragment creates its
     * view.
     */
    private static String text(DialogFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void anIncomingRequestShowsItsDialogAndSiAcceptsIt() {
        phone = AppPhone.withDriver("33", "Raul", "Vega");
        phone.goAvailable();
        int mark = Central.mark();
        DialogFragment dialog = request("33", "Carmen");

        assertEquals("Carmen Flores", text(dialog, R.id.tvNombre));
        assertEquals("Jr. Cusco 210", text(dialog, R.id.tvDireccion));
        assertEquals("Centro", text(dialog, R.id.tvZona));
        assertEquals("Nueva SOLICITUD desde la central ACEPTAS?", text(dialog, R.id.tvMensaje));
        // The countdown must start at 10 or less and drop within two idled seconds, for example 10
        // then 8.
        int first = Integer.parseInt(text(dialog, R.id.tvContador));
        // Advances the paused main looper's clock by two seconds, so the scheduled countdown ticks
        // run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(first <= 10 && Integer.parseInt(text(dialog, R.id.tvContador)) < first);

        dialog.getView().findViewById(R.id.btnSi).performClick();
        phone.waitFor("accepted", () -> Central.event(mark, "solicitudAceptaListaTaxi", "33"));
        phone.waitForScreen(FragEnCamino.class);
    }

    @Test
    public void noAndTheCountdownRejectTheRequestAndSiTakesTheNextOne() {
        phone = AppPhone.withDriver("34", "Elena", "Paz");
        FragEsperaServicio waiting = phone.goAvailable();
        int mark = Central.mark();

        DialogFragment dialog = request("34", "Carmen");
        dialog.getView().findViewById(R.id.btnNo).performClick();
        phone.waitFor("dismissed", () -> !dialog.isAdded());

        DialogFragment second = request("34", "Delia");
        // Eleven simulated seconds pass a countdown of at most ten, so the dialog must remove
        // itself unanswered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        phone.waitFor("timed out", () -> !second.isAdded());

        // Neither the refusal nor the timeout may have sent an acceptance; the pause gives a late
        // one time to show up.
        phone.run(300);
        assertNull(Central.event(mark, "solicitudAceptaListaTaxi", "34"));
        // The waiting screen must be the same instance as before, not a new one.
        assertEquals(waiting, phone.waitForScreen(FragEsperaServicio.class));
        assertEquals(View.VISIBLE, phone.root().findViewById(R.id.ivEmergencia).getVisibility());

        // A third request still opens a dialog, so refusing does not stop later requests.
        request("34", "Hector").getView().findViewById(R.id.btnSi).performClick();
        View trip = phone.waitForScreen(FragEnCamino.class).getView();
        assertEquals("Hector Flores", ((TextView) trip.findViewById(R.id.tvNombre)).getText().toString());
    }

    @Test
    public void aRequestArrivingWhileOneIsShownIsLeftOutAndSiAcceptsTheShownOne() {
        phone = AppPhone.withDriver("61", "Lucia", "Mendoza");
        phone.goAvailable();
        int mark = Central.mark();
        // Distinct client sockets let the accepted event show which request was taken.
        post("61", "Carmen", "cliente-carmen");
        DialogFragment dialog = phone.waitForDialog("dialog_solicitud");
        // The second request arrives while the first dialog is shown; the waits let its delivery
        // finish before the dialog is checked.
        post("61", "Delia", "cliente-delia");
        phone.run(500);
        Phone.waitForSocketThread();
        phone.pump();
        assertEquals("Carmen Flores", text(dialog, R.id.tvNombre));
        dialog.getView().findViewById(R.id.btnSi).performClick();
        JSONObject accepted = phone.waitFor("accepted", () -> Central.event(mark, "solicitudAceptaListaTaxi", "61"));
        // The acceptance carries the first request's socket, so the second one was not taken.
        assertEquals("cliente-carmen", accepted.optString("socketCliente"));
    }

    @Test
    public void aRequestDialogKeptThroughATurnedScreenIsAnsweredWithoutStoppingTheApp() {
        phone = AppPhone.withDriver("63", "Nora", "Paredes");
        phone.goAvailable();
        request("63", "Zoe");
        // The dialog is looked up again by tag after the rotation.
        phone.rotate();
        phone.waitForDialog("dialog_solicitud").getView().findViewById(R.id.btnSi).performClick();
        phone.pump();
        phone.waitForScreen(FragEsperaServicio.class);
    }
}
