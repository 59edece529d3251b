package com.renrirex.phone;

import android.location.GpsStatus;
import android.location.LocationManager;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;


/**
 * Android keeps the GpsStatus listeners working for apps that target R or lower; Robolectric's
 * LocationManager refuses them on every app past R. This follows the app's targetSdkVersion; it
 * sends the listeners no GPS events.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {
    private static void checkTarget() {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.R) {
            throw new UnsupportedOperationException("GpsStatus APIs not supported, please use GnssStatus APIs instead");
        }
    }

    @Override
    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        checkTarget();
        return true;
    }

    @Override
    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        checkTarget();
    }
}
