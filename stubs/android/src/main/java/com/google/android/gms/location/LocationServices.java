// Stand-in for Google Play services location (not served by our registries). It does the work with
// android.location.LocationManager: fixes come from the GPS provider, and the settings check
// answers SUCCESS when that provider is on, RESOLUTION_REQUIRED when it is off and
// SETTINGS_CHANGE_UNAVAILABLE when the device has none.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class LocationServices {
    public static final Api API = new Api();
    public static final FusedLocation FusedLocationApi = new FusedLocation();
    public static final Settings SettingsApi = new Settings();

    static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static class FusedLocation {
        private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

        public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
            android.location.LocationListener platform = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            };
            removeLocationUpdates(client, listener);
            listeners.put(listener, platform);
            // Only fastestInterval reaches the platform, as the minimum time between fixes. The
            // request's interval and priority are ignored here, unlike the fused provider, which
            // uses them.
            manager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.fastestInterval, 0, platform, Looper.getMainLooper());
        }

        public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            android.location.LocationListener platform = listeners.remove(listener);
            if (platform != null) manager(client).removeUpdates(platform);
        }

        public Location getLastLocation(GoogleApiClient client) {
            return manager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    public static class Settings {
        /**
         * The request is ignored, so the answer never depends on the priorities or options it
         * asked for.
         */
        public PendingResult<LocationSettingsResult> checkLocationSettings(final GoogleApiClient client, LocationSettingsRequest request) {
            return new PendingResult<>(new Callable<LocationSettingsResult>() {
                @Override
                public LocationSettingsResult call() {
                    LocationManager lm = manager(client);
                    boolean present = lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
                    boolean usable = present && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    int code = usable ? LocationSettingsStatusCodes.SUCCESS
                            : present ? LocationSettingsStatusCodes.RESOLUTION_REQUIRED
                            : LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE;
                    return new LocationSettingsResult(new Status(code), new LocationSettingsStates(present, usable));
                }
            });
        }
    }
}
