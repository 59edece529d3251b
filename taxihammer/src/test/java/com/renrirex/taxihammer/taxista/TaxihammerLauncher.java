package com.renrirex.taxihammer.taxista;

import com.renrirex.taxihammer.taxista.body._RootServicio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Starts taxihammer as a phone would (README's start command; the test run leaves it out): its
 * launcher activity, some seconds of running, then the texts on screen and a PNG in target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class TaxihammerLauncher {

    @Test
    public void start() throws Exception {
        AppPhone phone = new AppPhone();
        phone.launch(_RootServicio.class);
        // The run length comes from the "seconds" system property, 6 by default. For example,
        // -Dseconds=10 runs 10000 ms.
        phone.run(Long.getLong("seconds", 6) * 1000);
        // The path is relative to the working directory of the test run.
        phone.showScreen(new File("target/taxihammer-screen.png"));
    }
}
