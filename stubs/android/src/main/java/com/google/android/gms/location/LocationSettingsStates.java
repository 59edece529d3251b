// Stand-in for Google Play services (not served by our registries).
package com.google.android.gms.location;

public class LocationSettingsStates {
    private final boolean gpsPresent;
    private final boolean gpsUsable;

    LocationSettingsStates(boolean gpsPresent, boolean gpsUsable) {
        this.gpsPresent = gpsPresent;
        this.gpsUsable = gpsUsable;
    }

    public boolean isGpsPresent() {
        return gpsPresent;
    }

    public boolean isGpsUsable() {
        return gpsUsable;
    }
}
