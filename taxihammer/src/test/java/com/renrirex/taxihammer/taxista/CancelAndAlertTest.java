/*
 * Robolectric tests for two paths once a driver is available. In the first, a trip the central
 * cancels after the driver accepted it ends on the waiting screen. In the second, the emergency
 * icon sends alertaTaxi with the last GPS position, but only through the dialog's negative button.
 * The @After teardown dereferences phone, so each test sets it first.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.AlertDialog;

import com.renrirex.taxihammer.taxista.body.FragEsperaServicio;
import com.renrirex.phone.Central;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CancelAndAlertTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    @Test
    public void aRequestCancelledByTheCentralReturnsToTheWaitingScreen() {
        phone = AppPhone.withDriver("55", "Flor", "Guerrero");
        phone.goAvailable();
        // takeRequest puts idConductor 55 in front of these name/value pairs before posting them
        // to the central.
        phone.takeRequest("cliente", "Julia", "direccion", "Av. Tacna 120", "costo", "8.00");

        // The cancel names the service's current request by its idServicio, so it targets the trip
        // just accepted.
        Central.post("/central/cancelar", "idServicio", phone.service().SolicitudVigente.getIdServicio());
        phone.waitForScreen(FragEsperaServicio.class);
    }

    @Test
    public void theEmergencyButtonSendsTheAlertWithTheLastPositionOnlyWhenConfirmed() {
        phone = AppPhone.withDriver("56", "Gabriel", "Herrera");
        phone.goAvailable();
        int mark = Central.mark();
        phone.gpsFix(-12.0464, -77.0428);
        // Waits until the fix has reached the central, so the later alert has a last position to
        // send.
        phone.waitFor("position", () -> Central.event(mark, "setUpdateGeoConductor", "56"));

        phone.root().findViewById(R.id.ivEmergencia).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button does not confirm here: after it, no alertaTaxi may reach the central
        // within run(300).
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        phone.run(300);
        assertNull(Central.event(mark, "alertaTaxi", "56"));

        phone.root().findViewById(R.id.ivEmergencia).performClick();
        // Confirming is the negative button, clicked on the dialog reference taken after the first
        // tap. The alert then carries the fix sent above.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JSONObject alert = phone.waitFor("alert", () -> Central.event(mark, "alertaTaxi", "56"));
        // The coordinates are compared as strings, as optString returns them, so their text form
        // must match exactly.
        assertEquals("-12.0464", alert.optString("latitud"));
        assertEquals("-77.0428", alert.optString("longitud"));
    }
}
