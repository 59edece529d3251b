/*
 * Robolectric tests of how driver positions leave the app: GPS fixes reaching the backend as geo
 * updates, the single position posted at start-up, the route to the system location settings when
 * GPS is off, and the notification that asks for GPS when no screen is bound. A Central.mark() is
 * taken before each action so that Central.event only looks at events recorded after it.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.renrirex.taxihammer.taxista.body.FragInicio;
import com.renrirex.taxihammer.taxista.body._RootServicio;
import com.renrirex.taxihammer.taxista.servicio._ServicioNodeJs;
import com.renrirex.phone.Central;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private AppPhone phone;

    /**
     * Closes the phone's connection after every test so it does not carry into the next one.
     */
    @After
    public void disconnect() {
        phone.disconnect();
    }

    /**
     * Turns the GPS provider on or off through Robolectric's LocationManager shadow, which decides
     * whether the app sees location as available.
     */
    private void gps(boolean on) {
        shadowOf((LocationManager) phone.app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
    }

    /**
     * Waits until the app has sent an intent outside itself for the location-source settings
     * screen, then returns the first such intent so a test can answer it with a result.
     */
    private Intent settingsRequest() {
        return phone.waitFor("location settings", () -> phone.outsideIntents.stream()
                .filter(i -> Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(i.getAction())).findFirst().orElse(null));
    }

    @Test
    public void fixesWhileConnectedReachTheBackend() {
        phone = AppPhone.withDriver("57", "Hilda", "Ibarra");
        phone.goAvailable();
        // Marking after going available keeps earlier events out, so only the fix below can
        // satisfy the wait.
        int mark = Central.mark();
        phone.gpsFix(-12.1, -77.02);
        JSONObject position = phone.waitFor("position", () -> Central.event(mark, "setUpdateGeoConductor", "57"));
        assertEquals("-12.1", position.optString("latitud"));
        assertEquals("-77.02", position.optString("longitud"));
    }

    @Test
    public void theStartPostsOnePositionAndStopsListening() {
        phone = AppPhone.withDriver("17", "Ana", "Quispe");
        phone.launch(_RootServicio.class);
        phone.waitForScreen(FragInicio.class);
        int mark = Central.mark();
        phone.gpsFix(-12.2, -77.1);
        JSONObject position = phone.waitFor("position", () -> Central.event(mark, "posicion", "17"));
        assertEquals("-12.2", position.optString("latitud"));

        // Seven seconds of main-looper time pass before another fix, which must then produce no
        // further "posicion" event; this shows listening stopped after the first post.
        int mark2 = Central.mark();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        phone.gpsFix(-12.3, -77.2);
        phone.run(500);
        assertEquals(null, Central.event(mark2, "posicion", "17"));
    }

    @Test
    public void withTheGpsOffTheResolutionRunsAndLocationStartsAgain() {
        phone = AppPhone.withDriver("58", "Ignacio", "Juarez");
        // GPS is off before going available, so the app has to ask for the settings screen.
        gps(false);
        phone.goAvailable();
        Intent request = settingsRequest();

        gps(true);
        // GPS is turned on before answering RESULT_OK, as a driver would do in settings; the app
        // then toasts success and starts location again.
        phone.answer(request, Activity.RESULT_OK);
        assertEquals("GPS ACTIVADO SIN PROBLEMAS", ShadowToast.getTextOfLatestToast());
        int mark = Central.mark();
        // A fix is sent on every poll because location may not have restarted when the first one
        // arrives.
        phone.waitFor("location again", () -> {
            phone.gpsFix(-12.05, -77.05);
            return Central.event(mark, "setUpdateGeoConductor", "58");
        });
    }

    @Test
    public void withNoScreenBoundTheActivateGpsNotificationIsPosted() {
        phone = AppPhone.withDriver("59", "Jimena", "Kuroda");
        phone.goAvailable();
        // After leaving, no activity is bound, so the ACTIVAR_GPS action delivered to the socket
        // service has to be shown as a notification.
        phone.leave();
        gps(false);
        phone.deliver(new Intent(phone.app, _ServicioNodeJs.class).setAction(ActionService.ACTIVAR_GPS.toString()));
        Notification notification = phone.waitFor("notification", () -> phone.notification("taxihammer Servicio de localizacion"));

        // Firing the notification's content intent must lead to the same settings request as the
        // in-app path.
        phone.fire(notification.contentIntent);
        assertNotNull(settingsRequest());
    }
}
