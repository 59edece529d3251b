/*
 * Keeps a fused location stream running in a foreground service and forwards each fix to
 * _ServicioNodeJs as a LATLON start command. A START intent leads to turnOnGPS, which connects the
 * GoogleApiClient; onConnected checks the location settings, and that result either starts updates
 * or asks the user to enable location. Asking is done with an ordered broadcast, and a
 * notification is posted if no receiver takes it. The GPS status listener reruns the settings
 * check whenever GPS stops. STOP removes updates, disconnects and stops the service, and the
 * notification text is swapped by calling startForeground again with the same id.
 */
package com.renrirex.taxihammer.taxista.servicio;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrirex.taxihammer.taxista.ActionFore;
import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.body._RootServicio;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class ServicioGeoLocalizacion extends Service {


    NotificationManager mNotifyMgr;

    final int CODE_ACTIVAR_GPS = 555;
    /**
     * Every startForeground call in this class uses this id, so each call replaces the single
     * foreground notification instead of adding a new one.
     */
    final int CODE_FORE_GEOSERVICIO =2000;

    @Override
    public void onCreate() {
        super.onCreate();

        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mLocMan = (LocationManager) getSystemService(LOCATION_SERVICE);
        // Registered once per service instance here and removed both in the STOP branch and in
        // onDestroy.
        mLocMan.addGpsStatusListener(GPSSL);

        // Updates about every 10 s, never more often than every 6 s, at high accuracy. The same
        // request object also feeds the settings check built below.
        REQUEST = LocationRequest.create()
                .setInterval(10000)
                .setFastestInterval(6000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // The client is only built here. The connection is made later by turnOnGPS.
        mGAClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(GAPCC)
                .addOnConnectionFailedListener(GAPOCFL)
                .build();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(REQUEST);
        builder.setAlwaysShow(true);

        mLocationSettingsRequest = builder.build();

        if (!INFORE) {
            INFORE = true;
            startForeground(CODE_FORE_GEOSERVICIO, Notificaciones.buildNotificationGeoService(this));
        }


    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.i("----", "----------> onStartComand");
        // Intents with no action are ignored. An action string that is not an ActionService
        // constant makes valueOf throw IllegalArgumentException.
        if (intent != null && intent.getAction() != null) {
            switch (ActionService.valueOf(intent.getAction())) {
                case START:
                    startForeground(CODE_FORE_GEOSERVICIO, Notificaciones.buildNotificationGeoService(this));
                    // START also resets the notification to the normal one before the settings
                    // chain runs again.
                    turnOnGPS();
                    break;
                case INSISTIR_GEO:
                    // INSISTIR_GEO only swaps in the enable-GPS notification. It carries whatever
                    // settings status was stored last, which is null if no check has finished yet.
                    startForeground(CODE_FORE_GEOSERVICIO, buildNotificationActivarGPS());
                    break;
                case STOP:
                    Log.v("detener servico", "gelolocalizacion ------------");
                    // Updates are removed while the client is still connected, then the listener
                    // and the foreground notification go, and stopSelf ends the service last.
                    stopRequestGPS();
                    mLocMan.removeGpsStatusListener(GPSSL);
                    stopForeground(true);
                    stopSelf();
                    break;
            }
        }

        // If the process is killed, the service is not recreated until a new start command
        // arrives.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Destroyed by any path other than STOP, the updates and the GPS status listener go too.
        stopRequestGPS();
        mLocMan.removeGpsStatusListener(GPSSL);
        super.onDestroy();
    }

    /**
     * Last settings status seen by mResultCallBack. It is passed as the "status" extra to the
     * broadcast receivers and to the notification's activity.
     */
    Status status;

    private GoogleApiClient mGAClient;

    LocationManager mLocMan;
    private LocationRequest REQUEST;
    /**
     * Latest known position, set either by a fresh fix or by the last location read at startup of
     * updates.
     */
    Location MyLocation;

    // true once the service has been put in the foreground
    boolean INFORE = false;

    /**
     * The isConnected guard makes a second call do nothing, as happens when STOP is followed by
     * onDestroy.
     */
    private void stopRequestGPS() {
        if (mGAClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGAClient, LL);
            mGAClient.disconnect();
        }
    }

    /**
     * On GPS_EVENT_STOPPED, turnOnGPS finds the client already connected and rechecks settings.
     * Turning GPS off therefore leads back to the enable-location prompt or notification, and
     * GPS_EVENT_STARTED restores the normal notification.
     */
    GpsStatus.Listener GPSSL = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int i) {
            switch (i) {
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "GPS_FIX");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "GPS_EVENT_SATELITES_STATUS");
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    startForeground(CODE_FORE_GEOSERVICIO, Notificaciones.buildNotificationGeoService(ServicioGeoLocalizacion.this));
                    Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "GPS_STARTED");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "GPS_STOPED");
                    turnOnGPS();
                    break;
            }
        }
    };

    /**
     * Each non-null fix becomes a start command to _ServicioNodeJs. The coordinates go as strings
     * built by concatenation, so a latitude of -12.05 is sent as "-12.05".
     */
    LocationListener LL = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                MyLocation = location;
                Log.v("----", "Lat : " + MyLocation.getLatitude() + " | Lon : " + MyLocation.getLongitude());

                Intent I = new Intent(getApplicationContext(), _ServicioNodeJs.class);
                I.setAction(ActionService.LATLON.toString());
                I.putExtra("latitud", "" + MyLocation.getLatitude());
                I.putExtra("longitud", "" + MyLocation.getLongitude());
                startService(I);
            } else {
                Log.v("onLocationChanged", ">null");
            }
        }
    };

    /**
     * Called only from the SUCCESS branch of the settings callback, which runs after a connection,
     * so the client is connected here. The last known location is stored but not forwarded.
     */
    private void startRequestGPS() {
        LocationServices.FusedLocationApi.requestLocationUpdates(mGAClient, REQUEST, LL);
        Location mLoc = LocationServices.FusedLocationApi.getLastLocation(mGAClient);
        if (mLoc != null) {
            MyLocation = mLoc;
            Log.v("----", "Lat : " + MyLocation.getLatitude() + " | Lon : " + MyLocation.getLongitude());
        } else {
            Log.v("----", "Lat Lon Null ");
        }
    }

    /**
     * Runs as the final receiver of the ordered broadcast, so the result code it reads is the one
     * left by every receiver before it.
     */
    BroadcastReceiver BR = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.v("BR ResultCode", ">"+BR.getResultCode());
            Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "ResultCode>"+BR.getResultCode());
            Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "Action>"+intent.getAction());
            if (intent.getAction().equals(ActionService.ACTIVAR_GPS.toString())) {
                // RESULT_CANCELED means some receiver in the app took the resolution. Any other
                // value, including the untouched RESULT_OK, falls through to the notification path.
                if (BR.getResultCode() == Activity.RESULT_CANCELED) {
                    Log.v(">" + _ServicioNodeJs.class.getSimpleName(), "Recepcionado por la app");
                } else {
                    startForeground(CODE_FORE_GEOSERVICIO, buildNotificationActivarGPS());
                    Log.v(">" + _ServicioNodeJs.class.getSimpleName(), "No Recepcionado por la app");
                }
            }
        }
    };

    /**
     * Tapping opens _RootServicio with the ACTIVAR_GPS action and the stored status. With request
     * code 0 and FLAG_UPDATE_CURRENT, each build overwrites the extras of the same PendingIntent,
     * so the latest status is the one delivered.
     */
    private Notification buildNotificationActivarGPS() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(true)
                        .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                        .setContentTitle("taxihammer Servicio de localizacion ")
                        .setContentText("Toca para poder activar el GPS es necesario");

        Intent resultIntent = new Intent(getApplicationContext(), _RootServicio.class);
        resultIntent.setAction(ActionFore.ACTIVAR_GPS.toString());
        resultIntent.putExtra("status", status);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        return mBuilder.build();
    }

    //Iniciamos el actualizador de la ubicacion
    public void turnOnGPS() {
        Log.v("GeoServicio", "TuenonGPS");
        // Both branches end in a settings check: after connect succeeds, onConnected calls
        // checkLocationSettings.
        if (!mGAClient.isConnected()) {
            mGAClient.connect();
        } else {
            checkLocationSettings();
        }
    }

    LocationSettingsRequest mLocationSettingsRequest;

    private void checkLocationSettings() {
        // VERIFICO LOS SETTINS DE UBICCION
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGAClient,
                        mLocationSettingsRequest);
        // The result arrives asynchronously in mResultCallBack.
        result.setResultCallback(mResultCallBack);
    }

    ResultCallback<LocationSettingsResult> mResultCallBack = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult result) {
            // Stored before the switch so that later notifications built by
            // buildNotificationActivarGPS carry this status.
            status = result.getStatus();
            result.getLocationSettingsStates();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.v("GeoServicio", "SETTINS SUCCESSS");
                    // Success restores the normal notification in case the enable-GPS one was
                    // showing, then starts updates.
                    startForeground(CODE_FORE_GEOSERVICIO, Notificaciones.buildNotificationGeoService(ServicioGeoLocalizacion.this));
                    startRequestGPS();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.v("GeoServicio", "SETTINS MOSTARAR DIALOG");
                    Intent i = new Intent(ActionService.ACTIVAR_GPS.toString());
                    i.putExtra("status", status);
                    // Ordered broadcast with this service's BR as the final receiver and an
                    // initial result code of RESULT_OK. A receiver that handles ACTIVAR_GPS sets
                    // the code to RESULT_CANCELED. If it is still anything else when BR runs,
                    // nobody showed the resolution dialog, and the fallback notification is posted.
                    sendOrderedBroadcast(i, null, BR, null, Activity.RESULT_OK, null, null);
                    break;
                // Only logged: no updates start, and the notification is left as it is.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.v("GeoServicio", "SETTINS NO ES POSIBLE");
                    break;
            }
        }
    };

    GoogleApiClient.ConnectionCallbacks GAPCC = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            Log.v("GeoServicio", "GAP Connect");
            // Every connection, including a reconnection, begins with a settings check rather than
            // requesting updates directly.
            checkLocationSettings();
        }

        @Override
        public void onConnectionSuspended(int i) {
            // Only logged. Nothing here re-requests updates after a suspension.
            Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "onConnecitonSuspended>" + i);
        }
    };

    GoogleApiClient.OnConnectionFailedListener GAPOCFL = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            // Only logged. Nothing retries until the next START or a GPS stop event calls
            // turnOnGPS.
            Log.v(">" + ServicioGeoLocalizacion.class.getSimpleName(), "onConnectionFailed>" + result.getErrorCode());
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound and is driven only by start commands.
        return null;
    }

}
