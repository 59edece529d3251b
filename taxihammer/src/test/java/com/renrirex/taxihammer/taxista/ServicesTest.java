/*
 * Robolectric tests of the background parts. The geolocation service forwards each fix to the
 * socket service as a LATLON intent, changes its notification on INSISTIR_GEO and removes it on
 * STOP, and it lets go of location when it is destroyed without STOP. The notification receiver
 * clears the driver's busy flag. Services are started with action strings from ActionService, and
 * phone.pump() lets each start run before the checks.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.renrirex.taxihammer.taxista.servicio.NotiReceiver;
import com.renrirex.taxihammer.taxista.servicio.ServicioGeoLocalizacion;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.renrirex.phone.Central;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    private AppPhone phone;

    @After
    public void disconnect() {
        phone.disconnect();
    }

    @Test
    public void servicioGeoLocalizacionSendsEachFixToTheSocketService() {
        phone = new AppPhone();
        // START brings the service up in the foreground with its location notification.
        phone.app.startService(new Intent(phone.app, ServicioGeoLocalizacion.class).setAction(ActionService.START.toString()));
        phone.pump();
        assertNotNull(phone.waitFor("geo notification", () -> phone.notification("taxihammer Servicio de localizacion")));

        phone.gpsFix(-12.07, -77.04);
        // The fix goes out as a LATLON intent addressed to the socket service, with latitude and
        // longitude as string extras.
        Intent latlon = phone.waitForDelivered(ActionService.LATLON.toString());
        assertEquals(_ServicioNodeJs.class.getName(), latlon.getComponent().getClassName());
        assertEquals("-12.07", latlon.getStringExtra("latitud"));
        assertEquals("-77.04", latlon.getStringExtra("longitud"));

        ServicioGeoLocalizacion geo = phone.service(ServicioGeoLocalizacion.class);
        // INSISTIR_GEO keeps the service running but swaps its foreground notification text for
        // the GPS prompt.
        phone.app.startService(new Intent(phone.app, ServicioGeoLocalizacion.class).setAction(ActionService.INSISTIR_GEO.toString()));
        phone.pump();
        assertEquals("Toca para poder activar el GPS es necesario",
                String.valueOf(shadowOf(geo).getLastForegroundNotification().extras.getCharSequence("android.text")));

        phone.app.startService(new Intent(phone.app, ServicioGeoLocalizacion.class).setAction(ActionService.STOP.toString()));
        phone.pump();
        assertNull(phone.notification("taxihammer Servicio de localizacion"));
        // The title is checked with and without a trailing space, so neither form of the
        // notification may outlive STOP.
        assertNull(phone.notification("taxihammer Servicio de localizacion "));
    }

    @Test
    public void servicioGeoLocalizacionDestroyedWithoutItsStopLetsGoOfTheLocation() {
        phone = new AppPhone();
        phone.app.startService(new Intent(phone.app, ServicioGeoLocalizacion.class).setAction(ActionService.START.toString()));
        phone.pump();
        phone.gpsFix(-12.07, -77.04);
        phone.waitForDelivered(ActionService.LATLON.toString());

        // Destroying skips STOP; the delivered count is read afterwards, so any later forwarded
        // fix would raise it.
        phone.destroy(ServicioGeoLocalizacion.class);
        int delivered = phone.delivered.size();
        // Seven seconds of looper time let pending location work run before the next fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        phone.gpsFix(-12.08, -77.05);
        phone.run(300);
        assertEquals(delivered, phone.delivered.size());
    }

    @Test
    public void notiReceiverClearsTheBusyFlag() {
        phone = AppPhone.withDriver("31", "Pedro", "Castro");
        phone.goAvailable();
        // The busy flag is set straight in preferences, then refreshBoton redraws the emergency
        // button as locked.
        new SPTaxista(phone.app).putConductorOcupado(true);
        phone.root().refreshBoton();
        ImageView button = phone.root().findViewById(R.id.ivEmergencia);
        assertEquals(R.drawable.btn_look, shadowOf(button.getDrawable()).getCreatedFromResId());

        int mark = Central.mark();
        // An explicit broadcast to NotiReceiver must send ocupadoPorTransito with tipo "0", clear
        // the flag and set the button back to unlocked.
        phone.app.sendBroadcast(new Intent(phone.app, NotiReceiver.class));
        JSONObject free = phone.waitFor("free", () -> Central.event(mark, "ocupadoPorTransito", "31"));
        assertEquals("0", free.optString("tipo"));
        assertFalse(new SPTaxista(phone.app).getOcupado());
        phone.waitFor("button", () -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.btn_unlook);
    }
}
