/*
 * Logs in through RootLogin against the stub backend and checks three outcomes. Accepted
 * credentials store the driver and open the home screen. Refused ones show the server's message
 * and store nothing. A dropped request shows a connection error, and a later try succeeds.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.renrirex.alo452.taxista.auth.RootLogin;
import com.renrirex.alo452.taxista.body.FragInicio;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.renrirex.phone.Central;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Fills in the user and password fields, then taps the login button.
     */
    private static void login(RootLogin login, String user, String password) {
        ((EditText) login.findViewById(R.id.etUser)).setText(user);
        ((EditText) login.findViewById(R.id.etPass)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
    }

    @Test
    public void acceptedCredentialsOpenTheHomeScreenWithTheDriversData() {
        // The mark is taken before the login, so the estadoConductor event for driver 17 sent
        // after it can be found.
        int mark = Central.mark();
        AppPhone phone = new AppPhone();
        login(phone.launch(RootLogin.class), "ana.quispe@example.com", "taxi452");

        FragInicio home = phone.waitForScreen(FragInicio.class);
        assertEquals("17", new SPTaxista(phone.app).getIdConductor());
        assertNotNull(Central.event(mark, "estadoConductor", "17"));
        assertEquals("Bienvenido Ana", ((TextView) home.getView().findViewById(R.id.tvBienvenido)).getText().toString());
        assertEquals("version 1.0", ((TextView) home.getView().findViewById(R.id.tvVersion)).getText().toString());
        RatingBar rating = home.getView().findViewById(R.id.ratingBar);
        // The rating fills in after the screen shows, so the test polls until it is 4.5.
        phone.waitFor("rating", () -> rating.getRating() == 4.5f);
    }

    @Test
    public void refusedCredentialsToastTheServersMessageAndStoreNothing() {
        AppPhone phone = new AppPhone();
        RootLogin login = phone.launch(RootLogin.class);
        login(login, "ana.quispe@example.com", "otra");

        phone.waitFor("toast", () -> "Usuario o contraseña incorrectos".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(new SPTaxista(phone.app).getIdConductor());
        // A refused login stays on the same RootLogin instance.
        assertEquals(login, phone.top(RootLogin.class));
    }

    @Test
    public void aDroppedRequestClosesTheProgressToastsTheFailureAndLetsTheDriverTryAgain() {
        AppPhone phone = new AppPhone();
        RootLogin login = phone.launch(RootLogin.class);
        // Requests to the login endpoint fail only inside this block. The same credentials after
        // it must reach FragInicio, which shows that a failure does not block a retry.
        Central.failing("/ws/ws_cond_login.php", () -> {
            login(login, "ana.quispe@example.com", "taxi452");
            phone.waitFor("toast", () -> "Error de conexion con el servidor".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(login.PD.isShowing());
        });
        login(login, "ana.quispe@example.com", "taxi452");
        phone.waitForScreen(FragInicio.class);
    }
}
