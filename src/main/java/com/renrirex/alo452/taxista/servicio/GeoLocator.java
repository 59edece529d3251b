/*
 * Wraps Google Play services location for a caller that implements IGeoLocator. The constructor
 * only prepares a GoogleApiClient and a high-accuracy LocationRequest; conect() adds a GPS status
 * listener and connects, and once connected the location settings are checked asynchronously. A
 * SUCCESS result starts fused updates, RESOLUTION_REQUIRED hands the Status to onNeedChangeConfig,
 * and SETTINGS_CHANGE_UNAVAILABLE or a failed connection calls onConectFailed. Each non-null fix
 * is kept in LastLatitud and LastLongitud and forwarded to onLocation, and disconect() removes the
 * listener and the updates.
 */
package com.renrirex.alo452.taxista.servicio;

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

    private GoogleApiClient GAC;
    private Context Servicio;
    private LocationRequest LOCREQ;
    private IGeoLocator IGEO;
    final int CODE_FORE_GEOSERVICIO=2000;
    /**
     * These stay 0 until the first non-null fix reaches LL, and each later fix overwrites both.
     */
    public double LastLatitud=0;
    public double LastLongitud=0;
    LocationSettingsRequest LOCSETREQ;
    LocationManager mLocMan;
    /**
     * Holds the last settings-check Status and is replaced on every result; it is the same object
     * passed to onNeedChangeConfig.
     */
    public Status status;
    NotificationManager mNotifyMgr;

    /**
     * Nothing connects here, so conect() must be called to start. igeo may be null, and every
     * callback checks it before use.
     */
    public GeoLocator (Context servicio,IGeoLocator igeo){
        this.Servicio=servicio;
        this.IGEO=igeo;
        mLocMan = (LocationManager)Servicio.getSystemService(Context.LOCATION_SERVICE);
        // Asks for updates every 10 s, never faster than 6 s, at high accuracy. The same request
        // feeds both the settings check and requestLocationUpdates, so a passed check matches what
        // is later requested.
        LOCREQ=LocationRequest.create().setInterval(10000).setFastestInterval(6000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        GAC=new GoogleApiClient.Builder(Servicio).
                addApi(LocationServices.API).
                addConnectionCallbacks(GAPCC).
                addOnConnectionFailedListener(GAPOCFL).
                build();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(LOCREQ);
        builder.setAlwaysShow(true);
        LOCSETREQ=builder.build();
    }

    public void conect(){
        mLocMan.addGpsStatusListener(GPSSL);
        // An already connected client would not call onConnected again, so the settings check runs
        // directly. This also rechecks after the user has resolved a RESOLUTION_REQUIRED result.
        if (GAC.isConnected()){
            checkLocationSettings();
        }else {
            GAC.connect();
        }
    }

    public void disconect(){
        mLocMan.removeGpsStatusListener(GPSSL);
        // removeLocationUpdates needs a connected client, hence the guard.
        if (GAC.isConnected()){
            LocationServices.FusedLocationApi.removeLocationUpdates(GAC, LL);
        }
        // A client still connecting is disconnected too, so it does not start updates later.
        GAC.disconnect();
    }

    GoogleApiClient.ConnectionCallbacks GAPCC=new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnectionSuspended(int i) {
        }
        @Override
        public void onConnected(Bundle bundle) {
            // The settings check needs a connected client, so on a fresh connection it starts from
            // here.
            checkLocationSettings();
        }
    };

    LocationListener LL=new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // A null location is only logged; the stored coordinates keep the previous fix and the
            // listener is not told.
            if (location!=null){
                LogMe(GeoLocator.this, "onLocationChanged Location OK", 1);
                LastLatitud=location.getLatitude();
                LastLongitud=location.getLongitude();
                if (IGEO!=null){
                    IGEO.onLocation(LastLatitud, LastLongitud);
                }

            }else{
                LogMe(GeoLocator.this, "onLocationChanged Location Null", 2);
            }

        }
    };

    ResultCallback<LocationSettingsResult> mResultCallBack = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult result) {
            status = result.getStatus();
            LocationSettingsStates LSS = result.getLocationSettingsStates();
            // Whether GPS is present and usable is only logged; the outcome depends solely on the
            // status code below.
            if (LSS.isGpsPresent()) {
                LogMe(GeoLocator.this, "GPS Present", 1);
            } else {
                LogMe(GeoLocator.this, "GPS NO Present", 2);
            }
            if (LSS.isGpsUsable()) {
                LogMe(GeoLocator.this, "GPS Usable", 1);
            } else {
                LogMe(GeoLocator.this, "GPS NO Usable", 2);
            }
            // Codes other than these three fall through with no callback.
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    LogMe(GeoLocator.this, "Check Settins Success", 1);
                    // Updates start only after settings pass, so no fix arrives before SUCCESS.
                    startRequestGPS();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    LogMe(GeoLocator.this, "Check Settins Need Change", 1);
                    if (IGEO != null) {
                        IGEO.onNeedChangeConfig(status);
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    LogMe(GeoLocator.this, "Check Settins No Available", 2);
                    if (IGEO != null) {
                        IGEO.onConectFailed();
                    }
                    break;
            }
        }
    };

    private void checkLocationSettings() {
        LogMe(GeoLocator.this,"checkLocationSettings",3);
        // The check is asynchronous, and its result arrives later on mResultCallBack.
        PendingResult<LocationSettingsResult> result=
                LocationServices.SettingsApi.checkLocationSettings(GAC,LOCSETREQ);
        result.setResultCallback(mResultCallBack);
    }

    GpsStatus.Listener GPSSL=new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // Only GPS_EVENT_STOPPED reaches the listener, through toogleOffGps; the other events
            // are just logged.
            switch (event){
                case GpsStatus.GPS_EVENT_STARTED:
                    LogMe(GeoLocator.this, "GPS_STARTED", 1);
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    LogMe(GeoLocator.this,"GPS_STARTED",3);
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    LogMe(GeoLocator.this,"GPS_EVENT_SATELITES_STATUS",3);
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    LogMe(GeoLocator.this, "GPS_STOPED", 2);
                    if (IGEO != null) {
                        IGEO.toogleOffGps();
                    }
                    break;
            }
        }
    };

    GoogleApiClient.OnConnectionFailedListener GAPOCFL=new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult connectionResult) {
            LogMe(GeoLocator.this, "GoogleApiClient.OnConnectionFailedListener", 2);
            // This is reported through the same onConectFailed as unavailable settings, so the
            // listener cannot tell the two apart.
            if (IGEO != null) IGEO.onConectFailed();
        }
    };

    private void startRequestGPS(){
        LogMe(GeoLocator.this,"startRequestGPS",1);
        LocationServices.FusedLocationApi.requestLocationUpdates(GAC,LOCREQ,LL);
        // onConectSucces fires right after updates are requested, before any fix has arrived.
        if (IGEO!=null){
            IGEO.onConectSucces();
        }
        LocationServices.FusedLocationApi.getLastLocation(GAC);
    }



    // nivel: 1 = info, 2 = error, 3 = verbose
    public static void LogMe(Object o,String m,int nivel){
        // The tag prefix is the object's hashCode, so lines from different instances can be told
        // apart; a null object gives an empty prefix.
        String hc="";
        if (o!=null){
            hc=""+o.hashCode();
        }
        // Levels outside 1 to 3 log nothing, and a null message is written as NULL.
        switch (nivel) {
            case 1:
                if (m==null){Log.i(GeoLocator.class.getSimpleName(),hc + ">>>>>NULL");}else{
                    Log.i(GeoLocator.class.getSimpleName(),hc + ">>>>>" + m);
                    }break;
            case 2:
                if (m==null){Log.e(GeoLocator.class.getSimpleName(),hc + ">>>>>NULL");}else{
                    Log.e(GeoLocator.class.getSimpleName(),hc + ">>>>>" + m);
                }break;
            case 3:
                if (m==null){Log.v(GeoLocator.class.getSimpleName(),hc + ">>>>>NULL");}else{
                    Log.v(GeoLocator.class.getSimpleName(),hc + ">>>>>" + m);
                }break;
        }
    }

}
