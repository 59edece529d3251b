/*
 * Wraps Google Play services location for a service. conect() registers a GPS status listener and
 * connects the GoogleApiClient, and once it is connected the location settings are checked against
 * a high-accuracy request. A SUCCESS result starts fused location updates, while other results are
 * reported through IGeoLocator so the caller can ask the user to change settings or give up. Each
 * non-null fix is kept in LastLatitud and LastLongitud and forwarded to onLocation. disconect()
 * undoes conect(), removing the GPS listener and the updates before disconnecting.
 */
package com.renrirex.taxihammer.taxista.servicio;

import android.app.NotificationManager;
import android.content.Context;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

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
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class GeoLocator {

    private Context Servicio;
    private LocationRequest LOCREQ;
    private GoogleApiClient GAC;
    /**
     * May be null; every callback checks it before calling, so a GeoLocator without a listener
     * still tracks LastLatitud and LastLongitud.
     */
    private IGeoLocator IGEO;
    LocationManager mLocMan;
    LocationSettingsRequest LOCSETREQ;

    /**
     * Builds everything once without connecting, so nothing runs until conect(). GAPCC and GAPOCFL
     * are declared further down, but as instance initializers they are already set when this body
     * runs, so the builder gets non-null callbacks.
     */
    public GeoLocator(Context servicio,IGeoLocator igeo){
        Servicio = servicio;
        IGEO=igeo;
        mLocMan = (LocationManager)Servicio.getSystemService(Context.LOCATION_SERVICE);
        // Asks for updates about every 10 s (10*1000 ms) but accepts them as often as every 6 s
        // (6*1000 ms), at high accuracy.
        LOCREQ=LocationRequest.create()
                .setInterval(10*1000)
                .setFastestInterval(6*1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        GAC = new GoogleApiClient.Builder(Servicio)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(GAPCC)
                .addOnConnectionFailedListener(GAPOCFL)
                .build();
        LocationSettingsRequest.Builder Builder = new LocationSettingsRequest.Builder();
        Builder.addLocationRequest(LOCREQ);
        Builder.setAlwaysShow(true);
        LOCSETREQ=Builder.build();

    }

    /**
     * Works whether or not the client is already connected: a connected client goes straight to
     * the settings check, otherwise GAPCC.onConnected runs that check once connect() completes.
     */
    public void conect(){
        this.mLocMan.addGpsStatusListener(GPSSL);
        if(GAC.isConnected()){
            checkLocationSettings();
        }else{
            GAC.connect();
        }

    }
    public void  disconect(){
        this.mLocMan.removeGpsStatusListener(GPSSL);
        if (GAC.isConnected()){
            // Removing updates needs a connected client, hence the check.
            LocationServices.FusedLocationApi.removeLocationUpdates(GAC, LL);
        }
        // A client still connecting is disconnected too, so it does not start updates later.
        GAC.disconnect();
    }
    GoogleApiClient.ConnectionCallbacks GAPCC=new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            // Reached after GAC.connect() succeeds; the settings must pass before any updates are
            // requested.
            GeoLocator.this.checkLocationSettings();
        }
        @Override
        public void onConnectionSuspended(int i) {
        }
    };

    LocationListener LL= new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A null location is only logged, and LastLatitud and LastLongitud keep their previous
            // values.
            if(location!=null){
                // Obtenido corectamente la Longitud y latitud
                LogMe(GeoLocator.this,"onLocationChanged Location OK", 1);
                GeoLocator.this.LastLatitud=location.getLatitude();
                GeoLocator.this.LastLongitud=location.getLongitude();
                if(GeoLocator.this.IGEO!=null){
                    IGEO.onLocation(LastLatitud,LastLongitud);
                }
            }else{
                LogMe(GeoLocator.this,"onLocationChanged Location Null", 2);

            }
        }
    };
    /**
     * Holds the status of the most recent settings check and is null before the first result; it
     * is the same object passed to onNeedChangeConfig.
     */
    public Status status;
    /**
     * Both are 0.0 until the first non-null fix, so a reader cannot tell an unset value from a
     * real position at 0,0.
     */
    public double LastLatitud,LastLongitud;
    ResultCallback<LocationSettingsResult> mResultCallBack= new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult locationSettingsResult) {
            // Stored before the switch below, which reads it back through the field.
            GeoLocator.this.status = locationSettingsResult.getStatus();
            LocationSettingsStates locstatos = locationSettingsResult.getLocationSettingsStates();
            if(locstatos.isGpsPresent()){
                LogMe(GeoLocator.this,"GPS Present", 1);
            }else{
                LogMe(GeoLocator.this,"GPS NO Present", 2);
            }
            if(locstatos.isGpsUsable()){
                LogMe(GeoLocator.this,"GPS Usable", 1);
            }else{
                LogMe(GeoLocator.this,"GPS NO Usable", 2);
            }
            // Any other status code matches no case, so no callback fires and the caller hears
            // nothing.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    // Todo OK
                    LogMe(GeoLocator.this,"Check Settins Success", 1);
                    startRequestGPS();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    LogMe(GeoLocator.this,"Check Settins Need Change", 1);
                    if(GeoLocator.this.IGEO!=null){
                        IGEO.onNeedChangeConfig(status);
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    LogMe(GeoLocator.this,"Check Settins No Available", 2);
                    if(IGEO!=null){
                        IGEO.onConectFailed();
                    }
                    break;
            }
        }
    };
    GpsStatus.Listener GPSSL=new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only GPS_EVENT_STOPPED reaches the caller; the other events are only logged.
            switch ( event ){
                case GpsStatus.GPS_EVENT_STARTED:
                    LogMe(GeoLocator.this,"GPS_STARTED", 1);
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    LogMe(GeoLocator.this,"GPS_STOPED", 2);
                    if(IGEO!=null){
                        IGEO.toogleOffGps();
                    }
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    LogMe(GeoLocator.this,"GPS_STARTED", 3);
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    LogMe(GeoLocator.this,"GPS_EVENT_SATELITES_STATUS", 3);
                    break;
            }
        }
    };

    /**
     * Runs asynchronously: the result arrives later in mResultCallBack, which decides whether
     * updates start.
     */
    private void checkLocationSettings(){
        LogMe(this, "checkLocationSettings",3);
        PendingResult<LocationSettingsResult> result = LocationServices
                .SettingsApi
                .checkLocationSettings(GAC, LOCSETREQ);
        result.setResultCallback(mResultCallBack);
    }
    /**
     * onConectSucces fires after the update request is issued, and fixes then arrive through LL.
     */
    private void startRequestGPS(){
        LogMe(this, "startRequestGPS",1);
        LocationServices.FusedLocationApi.requestLocationUpdates(GAC,LOCREQ,LL);
        if(IGEO!=null){
            IGEO.onConectSucces();
        }
        LocationServices.FusedLocationApi.getLastLocation(GAC);

    }
    /**
     * A connection failure is reported through the same onConectFailed as unavailable settings, so
     * the caller cannot tell the two apart.
     */
    GoogleApiClient.OnConnectionFailedListener GAPOCFL =new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            LogMe(GeoLocator.this,"GoogleApiClient.OnConnectionFailedListener", 2);
            if (IGEO != null) IGEO.onConectFailed();
        }
    };
    final int CODE_FORE_GEOSERVICIO=2000;


    NotificationManager mNotifyMgr;


    //Log Tools: 1 = info, 2 = error, 3 = verbose
    public static void LogMe(Object c, String m, int i) {
        // Prefixes the message with the hash code of c, or with nothing when c is null. For
        // example LogMe(this, "x", 1) logs at info under the tag GeoLocator as that hash followed
        // by >>>>>x. A null m is written as NULL, and a level other than 1, 2 or 3 logs nothing.
        String hc = "";
        if (c != null)
            hc = c.hashCode() + "";

        switch (i) {
            case 2:
                if (m == null) {
                    Log.e(GeoLocator.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.e(GeoLocator.class.getSimpleName(), hc + ">>>>>" + m);
                }

            break;

            case 1:
                if (m == null) {
                    Log.i(GeoLocator.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.i(GeoLocator.class.getSimpleName(), hc + ">>>>>" + m);
                }
            break;

            case 3:
                if (m == null) {
                   Log.v(GeoLocator.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.v(GeoLocator.class.getSimpleName(), hc + ">>>>>" + m);
                }
            break;

        }
    }
}
