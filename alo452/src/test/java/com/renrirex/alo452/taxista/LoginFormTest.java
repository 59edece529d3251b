/*
 * Checks that RootLogin rejects a malformed email and an empty password with its own toasts. The
 * activity is built directly, with no AppPhone or backend, and PD must not be showing after either
 * tap.
 */
package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.renrirex.alo452.taxista.auth.RootLogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginFormTest {

    @Test
    public void badEmailAndEmptyPasswordAreToastedWithoutARequest() {
        RootLogin login = Robolectric.buildActivity(RootLogin.class).setup().get();
        EditText user = login.findViewById(R.id.etUser);
        EditText pass = login.findViewById(R.id.etPass);

        // The address has no "@", which triggers the email format toast even though a password is
        // filled in.
        user.setText("conductor.sin.arroba");
        pass.setText("secreto");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Formato de correo electronico incorrecto.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.PD.isShowing());

        // A well-formed email with an empty password reaches the second check.
        user.setText("ana@example.com");
        pass.setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Por favor escriba su contraseña.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.PD.isShowing());
    }
}
