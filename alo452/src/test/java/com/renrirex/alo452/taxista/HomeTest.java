/*
 * Checks the home screen of stubbed driver 17, whose data comes from the stub backend: the history
 * dialog, the latest-messages dialog and logout. Both dialogs load their rows asynchronously, so
 * list() waits first for the tagged dialog and then for its adapter.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renrirex.alo452.taxista.auth.RootLogin;
import com.renrirex.alo452.taxista.body.FragInicio;
import com.renrirex.alo452.taxista.body._RootServicio;
import com.renrirex.alo452.taxista.util.SPTaxista;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private AppPhone phone;

    /**
     * Saves driver 17 as logged in and waits for FragInicio, without activating.
     */
    private FragInicio home() {
        phone = AppPhone.withDriver("17", "Ana", "Quispe");
        phone.launch(_RootServicio.class);
        return phone.waitForScreen(FragInicio.class);
    }

    /**
     * The row data arrives after the dialog opens, so a null adapter means the dialog is not ready
     * yet, and the second wait polls until one is set.
     */
    private ListView list(FragInicio home, String tag) {
        DialogFragment dialog = phone.waitFor(tag, () -> (DialogFragment) home.getFragmentManager().findFragmentByTag(tag));
        ListView list = dialog.getView().findViewById(R.id.listView);
        return phone.waitFor(tag + " rows", () -> list.getAdapter() == null ? null : list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void historialListsTodaysTripsAndTheirTotal() {
        FragInicio home = home();
        home.getView().findViewById(R.id.btnHistorial).performClick();
        ListView list = list(home, "dialog_his");

        assertEquals(2, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Luis", text(first, R.id.tvNombre));
        assertEquals("Av. Grau 120", text(first, R.id.tvOrigen));
        assertEquals("12.50", text(first, R.id.tvTarifa));
        // tvTotal is looked up in the list's parent view, because the total sits beside the list
        // and not in a row.
        assertEquals("S/. 42.50", text((View) list.getParent(), R.id.tvTotal));

        // Tapping Historial again must not open a second dialog, so after pump the tag still
        // resolves to the same ListView.
        home.getView().findViewById(R.id.btnHistorial).performClick();
        phone.pump();
        assertSame(list, list(home, "dialog_his"));
    }

    @Test
    public void ultimosMensajesShowsEachSenderInItsBubble() {
        FragInicio home = home();
        home.getView().findViewById(R.id.btnUltimosMensajes).performClick();
        ListView list = list(home, "mensajes");

        View central = list.getAdapter().getView(0, null, list);
        View driver = list.getAdapter().getView(1, null, list);
        assertEquals("Buenos dias, hay mucha demanda en el centro", text(central, R.id.tvMensaje));
        // The central's message uses the green rounded background and the driver's reply uses the
        // plain rounded one. Rows 0 and 1 follow that order in the stub data.
        assertEquals(R.drawable.bg_border_roundverde, shadowOf(central.findViewById(R.id.llContenedor).getBackground()).getCreatedFromResId());
        assertEquals("Entendido, voy para alla", text(driver, R.id.tvMensaje));
        assertEquals(R.drawable.bg_border_round, shadowOf(driver.findViewById(R.id.llContenedor).getBackground()).getCreatedFromResId());

        home.getView().findViewById(R.id.btnUltimosMensajes).performClick();
        phone.pump();
        assertSame(list, list(home, "mensajes"));
    }

    @Test
    public void logoutClearsTheSessionAndOpensLogin() {
        FragInicio home = home();
        home.getView().findViewById(R.id.btnLogout).performClick();

        phone.waitFor("login screen", () -> phone.top(RootLogin.class));
        // Logout removes the stored idConductor as well as opening RootLogin.
        assertNull(new SPTaxista(phone.app).getIdConductor());
    }
}
