/*
 * Robolectric tests of the home screen for a driver who is already signed in: the trip-history
 * dialog with its rows and total, and the logout button. Each test starts through home(), which
 * stores a driver, launches the root activity and waits for the home fragment, so every check
 * begins on the same screen.
 */
package com.renrirex.taxihammer.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.taxihammer.taxista.auth.RootLogin;
import com.renrirex.taxihammer.taxista.body.FragInicio;
import com.renrirex.taxihammer.taxista.body._RootServicio;
import com.renrirex.taxihammer.taxista.util.SPTaxista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Harness for the current test; home() sets it, and the tests then use it to find dialogs and
     * to reach the app context.
     */
    private AppPhone phone;

    private FragInicio home() {
        phone = AppPhone.withDriver("17", "Ana", "Quispe");
        phone.launch(_RootServicio.class);
        return phone.waitForScreen(FragInicio.class);
    }

    @Test
    public void historialListsTodaysTripsAndTheirTotal() {
        FragInicio home = home();
        home.getView().findViewById(R.id.btnHistorial).performClick();
        DialogFragment dialog = phone.waitForDialog("dialog_his");
        ListView list = dialog.getView().findViewById(R.id.listView);
        // The list's adapter is filled asynchronously, so the test waits for it before counting
        // rows.
        phone.waitFor("rows", () -> list.getAdapter());

        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("Marta", ((TextView) second.findViewById(R.id.tvNombre)).getText().toString());
        assertEquals("Aeropuerto", ((TextView) second.findViewById(R.id.tvDestino)).getText().toString());
        assertEquals("S/. 42.50", ((TextView) dialog.getView().findViewById(R.id.tvTotal)).getText().toString());

        // A second tap must not stack another dialog: the same instance is still found under the
        // "dialog_his" tag.
        home.getView().findViewById(R.id.btnHistorial).performClick();
        phone.pump();
        assertSame(dialog, phone.waitForDialog("dialog_his"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        FragInicio home = home();
        home.getView().findViewById(R.id.btnLogout).performClick();

        phone.waitFor("login screen", () -> phone.top(RootLogin.class));
        // Logout must also remove the stored driver id, so a fresh preference wrapper reads null.
        assertNull(new SPTaxista(phone.app).getIdConductor());
    }
}
