/*
 * Tests central messages for an available driver. A message arrives as a "Nuevo Mensaje"
 * notification, and tapping it opens the "mensaje" dialog. The reply can be typed or picked from
 * the ready answers, and either way it reaches the backend as responderMensaje. A second message
 * reuses the open dialog, and its text survives rotation. A service notice is notified in full but
 * opens no dialog.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.TextView;

import com.renrirex.phone.Central;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    /**
     * Posts a message to this driver and walks it from notification to dialog. Both waits match on
     * the text, because an earlier notification or an already-open dialog may still show the
     * previous message.
     */
    private DialogFragment openMessage(String text) {
        Central.post("/central/mensaje", "idConductor", phone.idConductor, "mensaje", text);
        Notification notification = phone.waitFor("message notification", () -> {
            Notification n = phone.notification("Nuevo Mensaje");
            return n != null && text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))) ? n : null;
        });
        // Firing the content intent is what opens the dialog.
        phone.fire(notification.contentIntent);
        return phone.waitFor("dialog showing " + text, () -> {
            DialogFragment dialog = phone.waitForDialog("mensaje");
            return text.equals(((TextView) dialog.getView().findViewById(R.id.tvMensaje)).getText().toString()) ? dialog : null;
        });
    }

    @Test
    public void aMessageFromTheCentralIsNotifiedShownAndAnswered() {
        phone = AppPhone.withDriver("43", "Ursula", "Gil");
        phone.goAvailable();

        DialogFragment dialog = openMessage("Recoja en el aeropuerto");
        ((EditText) dialog.getView().findViewById(R.id.etRespuesta)).setText("Voy en diez minutos");
        // The mark is taken after the dialog opens, so only the reply from this click is found.
        int mark = Central.mark();
        dialog.getView().findViewById(R.id.btnResponder).performClick();
        JSONObject reply = phone.waitFor("typed reply", () -> Central.event(mark, "responderMensaje", "43"));
        assertEquals("Voy en diez minutos", reply.optString("mensaje"));

        DialogFragment second = openMessage("Hay trafico en la Javier Prado");
        // Choosing the preset option opens the "respuestas" dialog. Picking the second answer and
        // pressing Escoger copies "En camino" into the reply field of the message dialog.
        second.getView().findViewById(R.id.rbPredeterminado).performClick();
        DialogFragment answers = phone.waitForDialog("respuestas");
        answers.getView().findViewById(R.id.rbRespuesta2).performClick();
        answers.getView().findViewById(R.id.btnEscoger).performClick();
        assertEquals("En camino", ((EditText) second.getView().findViewById(R.id.etRespuesta)).getText().toString());
        int mark2 = Central.mark();
        second.getView().findViewById(R.id.btnResponder).performClick();
        assertEquals("En camino", phone.waitFor("ready answer", () -> Central.event(mark2, "responderMensaje", "43")).optString("mensaje"));
    }

    @Test
    public void aSecondMessageReplacesTheShownTextWhichStaysWhenTheScreenTurns() {
        phone = AppPhone.withDriver("62", "Mario", "Rojas");
        phone.goAvailable();
        DialogFragment dialog = openMessage("Recoja en el aeropuerto");
        // The second message updates the dialog already shown instead of opening a new one.
        assertSame(dialog, openMessage("Mejor en el terminal de buses"));

        // Rotation recreates the dialog as a new instance, which must still hold the later
        // message.
        phone.rotate();
        DialogFragment turned = phone.waitForDialog("mensaje");
        assertNotSame(dialog, turned);
        assertEquals("Mejor en el terminal de buses", ((TextView) turned.getView().findViewById(R.id.tvMensaje)).getText().toString());
    }

    @Test
    public void aServiceNoticeIsNotifiedWholeAndItsTapOpensNothing() {
        phone = AppPhone.withDriver("44", "Victor", "Pena");
        phone.goAvailable();
        String text = "Desde hoy el turno de noche empieza a las 20:00. Confirme en la central su asistencia.";
        Central.post("/central/aviso", "idConductor", "44", "mensaje", text);
        Notification notification = phone.waitFor("notice", () -> phone.notification("Nuevo Mensaje"));
        // The full notice, longer than a notification line, is carried in EXTRA_BIG_TEXT.
        assertEquals(text, String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));

        phone.fire(notification.contentIntent);
        // The test waits 300 ms so that any dialog the tap might open would already exist.
        phone.run(300);
        assertEquals(null, phone.root().getSupportFragmentManager().findFragmentByTag("mensaje"));
    }
}
