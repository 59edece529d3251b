/*
 * Robolectric tests of the trip screen. One test runs a full trip from a taken request through
 * call, SMS, map, arrival notice, start and finish to the payment it records; the other checks the
 * toasts for a phone number or coordinates that cannot be used. tap() clicks a view and returns
 * the first intent that click sent outside the app, or null if none, so a test can check both what
 * was launched and that nothing was.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrirex.taxihammer.taxista.body.FragEnCamino;
import com.renrirex.taxihammer.taxista.body.FragEsperaServicio;
import com.renrirex.phone.Central;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    /**
     * Reads the text of a view on the trip screen.
     */
    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Outside intents are counted before the click so that only new ones count, and pump() lets
     * posted work run first; with 3 intents before and 4 after, the one at index 3 is returned.
     */
    private Intent tap(View screen, int id) {
        int before = phone.outsideIntents.size();
        screen.findViewById(id).performClick();
        phone.pump();
        return phone.outsideIntents.size() > before ? phone.outsideIntents.get(before) : null;
    }

    @Test
    public void theChosenDriverRunsTheTripFromPickUpToTheEnd() {
        phone = AppPhone.withDriver("52", "Carlos", "Dominguez");
        phone.goAvailable();
        // Request fields go in as key-value pairs: apellidos joins cliente in the shown name,
        // latitud and longitud are the pick-up point, and destLatitud and destLongitud the
        // destination.
        FragEnCamino trip = phone.takeRequest("cliente", "Carmen", "apellidos", "Flores", "celular", "987654321",
                "direccion", "Jr. Cusco 210", "referencia", "Esquina con Lampa", "latitud", "-12.0500", "longitud", "-77.0300",
                "destino", "San Isidro", "refDestino", "Parque El Olivar", "destLatitud", "-12.0980", "destLongitud", "-77.0350",
                "costo", "15.00");
        View screen = trip.getView();
        String idServicio = phone.service().SolicitudVigente.getIdServicio();
        assertEquals("Carmen Flores", text(screen, R.id.tvNombre));
        assertEquals("Jr. Cusco 210", text(screen, R.id.tvOrigen));
        assertEquals("Esquina con Lampa", text(screen, R.id.tvOrigenRef));
        assertEquals("San Isidro", text(screen, R.id.tvDestino));
        assertEquals("Parque El Olivar", text(screen, R.id.tvDestinoRef));
        assertEquals("15.00", text(screen, R.id.tvTarifa));
        // There are no company fields, so the company panel is gone.
        assertEquals(View.GONE, screen.findViewById(R.id.llEmpresa).getVisibility());

        Intent call = tap(screen, R.id.btnLlamar);
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:987654321", call.getDataString());
        Intent sms = tap(screen, R.id.btnSms);
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals("987654321", sms.getStringExtra("address"));
        // Before the start, the map button opens the pick-up coordinates as a geo URI.
        assertEquals("geo:-12.0500,-77.0300", tap(screen, R.id.btnWaze).getDataString());

        int mark = Central.mark();
        screen.findViewById(R.id.btnNotificar).performClick();
        // The notice is toasted at once, and alertaTaxistaEsperando carries the current request's
        // client id.
        assertEquals("Se ha notificado al cliente que el taxi esta esperando", ShadowToast.getTextOfLatestToast());
        JSONObject arrival = phone.waitFor("arrival", () -> Central.event(mark, "alertaTaxistaEsperando", "52"));
        assertEquals(phone.service().SolicitudVigente.getIdCliente(), arrival.optString("idCliente"));

        screen.findViewById(R.id.btnInciar).performClick();
        phone.waitFor("started", () -> screen.findViewById(R.id.btnFinalizar).getVisibility() == View.VISIBLE);
        assertEquals("1", phone.waitFor("start", () -> Central.event(mark, "iniciarFinalizarServicioConductor", "52")).optString("tipo"));
        // After the start, the start button hides, the finish button shows and the map button
        // switches to the destination.
        assertEquals(View.GONE, screen.findViewById(R.id.btnInciar).getVisibility());
        assertEquals("Waze (Destino)", ((Button) screen.findViewById(R.id.btnWaze)).getText().toString());
        assertEquals("geo:-12.0980,-77.0350", tap(screen, R.id.btnWaze).getDataString());

        int mark2 = Central.mark();
        screen.findViewById(R.id.btnFinalizar).performClick();
        // A trip without a company goes straight back to the waiting screen when it is finished,
        // and a plain payment with tipo "0" is still registered for the same service.
        phone.waitForScreen(FragEsperaServicio.class);
        assertEquals("2", phone.waitFor("end", () -> Central.event(mark2, "iniciarFinalizarServicioConductor", "52")).optString("tipo"));
        JSONObject payment = phone.waitFor("payment", () -> Central.event(mark2, "registrarPago", "52"));
        assertEquals(idServicio, payment.optString("idServicio"));
        assertEquals("0", payment.optString("tipo"));
    }

    @Test
    public void anInvalidNumberOrInvalidCoordinatesAreToasted() {
        phone = AppPhone.withDriver("53", "Diana", "Espinoza");
        phone.goAvailable();
        // The number and both coordinates are unusable: two texts and one empty string.
        View screen = phone.takeRequest("cliente", "Mario", "celular", "sin numero", "direccion", "Av. Brasil 300",
                "latitud", "no sabe", "longitud", "", "costo", "7.00").getView();

        // Each tap sends no intent and shows a toast.
        assertEquals(null, tap(screen, R.id.btnLlamar));
        assertEquals("Numero de celular no valido", ShadowToast.getTextOfLatestToast());
        // Toasts are cleared because the call and the SMS show the same text; otherwise the SMS
        // check could pass on the call's toast.
        ShadowToast.reset();
        assertEquals(null, tap(screen, R.id.btnSms));
        assertEquals("Numero de celular no valido", ShadowToast.getTextOfLatestToast());
        assertEquals(null, tap(screen, R.id.btnWaze));
        assertEquals("Coordenadas no validas", ShadowToast.getTextOfLatestToast());
        // Bad input leaves the driver on the trip screen.
        assertNotNull(phone.waitForScreen(FragEnCamino.class));
    }
}
