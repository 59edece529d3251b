package com.renrirex.alo452.taxista;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renrirex.alo452.taxista.auth.RootLogin;
import com.renrirex.alo452.taxista.body._RootServicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void withNoStoredDriverTheLauncherOpensTheLoginScreen() {
        AppPhone phone = new AppPhone();
        _RootServicio root = phone.launch(_RootServicio.class);
        RootLogin login = phone.waitFor("login screen", () -> phone.top(RootLogin.class));
        assertNotNull(login.findViewById(R.id.etUser));
        assertTrue(root.isFinishing());
    }
}
