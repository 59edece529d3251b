/*
 * Keeps a foreground Android service running high-accuracy fused location updates, and sends each
 * fix to _ServicioNodeJs as a LATLON start command with latitude and longitude as strings.
 * onCreate builds the location request, the settings request and the Google API client, then puts
 * the service in the foreground. START connects the client, and onConnected checks the location
 * settings. On SUCCESS the updates begin; on RESOLUTION_REQUIRED an ordered ACTIVAR_GPS broadcast
 * asks the app to show the settings dialog, and if no receiver takes it, the notification becomes
 * a tap-to-enable-GPS one. A GPS status listener runs this chain again when the GPS stops, and
 * STOP takes it all down.
 */
package com.renrirex.alo452.taxista.servicio;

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

import com.renrirex.alo452.taxista.ActionFore;
import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.body._RootServicio;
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
     /**
      * MyLocation holds the latest fix, from getLastLocation or from an update; status keeps the
      * last settings result so the broadcast and the GPS notification can pass it on.
      */
     Location MyLocation; LocationManager mLocMan; NotificationManager mNotifyMgr; final int CODE_ACTIVAR_GPS=555,CODE_FORE_GEOSERVICIO=2000; Status status;
    private GoogleApiClient mGAClient; private LocationRequest REQUEST;  LocationSettingsRequest mLocationSettingsRequest;
    /**
     * The service is only started, never bound, so no binder is returned.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {super.onCreate();
        mNotifyMgr = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        mLocMan = (LocationManager) getSystemService(LOCATION_SERVICE);
        mLocMan.addGpsStatusListener(gpsStatusListener);
        // Updates come about every 10 s and never faster than every 6 s, even when other clients
        // ask for more.
        REQUEST= LocationRequest.create().setInterval(10000).setFastestInterval(6000).setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mGAClient=new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(GAPOCFL).build();
        // setAlwaysShow(true) marks location as required, which changes how the settings dialog is
        // worded.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder(); builder.addLocationRequest(REQUEST); builder.setAlwaysShow(true);
        // INFORE starts false on each new instance, so every creation goes foreground before any
        // command arrives.
        mLocationSettingsRequest=builder.build(); if(!INFORE){INFORE=true; startForeground(CODE_FORE_GEOSERVICIO,Notificaciones.buildNotificationGeoService(this));}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("----","----------> onStartComand");
        // A restart with a null intent, or an intent with no action, does nothing. An action that
        // is not the name of an ActionService constant makes valueOf throw.
        if(intent!=null&&intent.getAction()!=null)
            switch (ActionService.valueOf(intent.getAction())){
                case START:
                    startForeground(CODE_FORE_GEOSERVICIO,Notificaciones.buildNotificationGeoService(this));
                    // START refreshes the notification first, then starts the connect-and-check
                    // chain.
                    turnOnGPS(); break;
                case INSISTIR_GEO:
                    // Uses the same id, so this replaces the running foreground notification
                    // instead of adding a second one.
                    startForeground(CODE_FORE_GEOSERVICIO,buildNotificationActivarGPS());
                    break;
                case STOP:
                    Log.v("detener servico","gelolocalizacion ------------");
                    // Updates and the status listener are removed before stopSelf, so no callback
                    // restarts the chain while the service shuts down.
                    stopRequestGPS(); mLocMan.removeGpsStatusListener(gpsStatusListener); stopForeground(true); stopSelf(); break;
                default:break;
            }
    // The service is not recreated with a null intent after the system kills it.
    return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Destroyed by any path other than STOP, the updates and the GPS status listener go too.
        stopRequestGPS();
        mLocMan.removeGpsStatusListener(gpsStatusListener);
        super.onDestroy();
    }

    /**
     * Nothing happens while disconnected. Disconnecting means the next turnOnGPS goes through
     * connect and onConnected again.
     */
    private void stopRequestGPS() {
        if(mGAClient.isConnected()){ LocationServices.FusedLocationApi.removeLocationUpdates(mGAClient,locationListener);
            mGAClient.disconnect(); }
    }

    /**
     * Both branches end in checkLocationSettings: directly when connected, or through onConnected
     * after connect finishes.
     */
    public void turnOnGPS() { Log.v("GeoServicio","TuenonGPS");
        if(!mGAClient.isConnected())mGAClient.connect(); else {checkLocationSettings();}
    };

    //config de rutina
    private void checkLocationSettings() {
        // The check is asynchronous, and its outcome arrives in mResultCallBack.
        PendingResult<LocationSettingsResult> result =LocationServices.SettingsApi.checkLocationSettings(mGAClient,mLocationSettingsRequest);
        result.setResultCallback(mResultCallBack);
    }

    private void startRequestGPS() {
        // getLastLocation can return null before any fix exists, so only the updates are sure to
        // fill MyLocation.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGAClient,REQUEST,locationListener);
        Location mLoc=LocationServices.FusedLocationApi.getLastLocation(mGAClient);
        if(mLoc!=null){MyLocation=mLoc; Log.v("----","Lat : "+ MyLocation.getLatitude()+" | Lon : "+ MyLocation.getLongitude()); } else Log.v("----","Lat Lon Null ");
    }


    /**
     * Final receiver of the ordered ACTIVAR_GPS broadcast, so it runs after all others. The result
     * code starts as RESULT_OK. RESULT_CANCELED means an app receiver handled the request. A code
     * still OK means none did, so the notification is swapped for the tap-to-enable one.
     */
    BroadcastReceiver gpsActivationReceiver= new BroadcastReceiver() {@Override
    public void onReceive(Context context, Intent intent) {
        Log.v("BR ResultCode",">"+gpsActivationReceiver.getResultCode());
        Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"ResultCode>"+gpsActivationReceiver.getResultCode());
        Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"Action>"+intent.getAction());
            if(intent.getAction().equals(ActionService.ACTIVAR_GPS.toString())){
                if(gpsActivationReceiver.getResultCode()== Activity.RESULT_CANCELED) Log.v(">" +_ServicioNodeJs.class.getSimpleName(),"Recepcionado por la app"); else{
                    startForeground(CODE_FORE_GEOSERVICIO,buildNotificationActivarGPS());
                    Log.v(">"+_ServicioNodeJs.class.getSimpleName(),"No Recepcionado por la app");
                }
            }
        }
    };
    boolean INFORE=false;
    /**
     * GPS_EVENT_STARTED restores the normal notification. GPS_EVENT_STOPPED reruns turnOnGPS, so
     * switching the GPS off leads back to a settings check and a new prompt.
     */
    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            switch(event){
                case GpsStatus.GPS_EVENT_STARTED:
                    startForeground(CODE_FORE_GEOSERVICIO,Notificaciones.buildNotificationGeoService(ServicioGeoLocalizacion.this));
                    Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"GPS_STARTED");
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"GPS_STOPED");
                    turnOnGPS();
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"GPS_FIX");
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"GPS_EVENT_SATELITES_STATUS");
                    break;
            }
        }
    };
    //RETORNOS DE CONNECION A API GOOGLE
    GoogleApiClient.ConnectionCallbacks connectionCallbacks=new GoogleApiClient.ConnectionCallbacks(){

        @Override
        public void onConnectionSuspended(int arg0) {Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"onConnecitonSuspended>"+arg0);
        }

        // Every successful connect goes straight to the settings check.
        @Override
        public void onConnected(Bundle arg0) {Log.v("GeoServicio","GAP Connect"); checkLocationSettings();}};

    /**
     * A failed connection is only logged; nothing here retries.
     */
    GoogleApiClient.OnConnectionFailedListener GAPOCFL = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult arg0) { Log.v(">"+ServicioGeoLocalizacion.class.getSimpleName(),"onConnectionFailed>"+arg0.getErrorCode());
        }
    };
    /**
     * Each non-null fix becomes a LATLON command to _ServicioNodeJs. The doubles are sent as
     * strings, for example -12.05 as "-12.05".
     */
    LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                MyLocation=location;Log.v("----","Lat : "+ MyLocation.getLatitude()+" | Lon : "+ MyLocation.getLongitude());
                Intent I=new Intent(getApplicationContext(),_ServicioNodeJs.class);
                I.setAction(ActionService.LATLON.toString());
                I.putExtra("latitud",""+ MyLocation.getLatitude());
                I.putExtra("longitud",""+MyLocation.getLongitude());
                ServicioGeoLocalizacion.this.startService(I);
            } else {Log.v("onLocationChanged", ">null");
            }
        }
    };

    ResultCallback<LocationSettingsResult> mResultCallBack =new ResultCallback<LocationSettingsResult>(){
        @Override
        public void onResult(LocationSettingsResult result) {
            // Kept in the field because buildNotificationActivarGPS reads it later.
            status = result.getStatus();
            result.getLocationSettingsStates();
            switch (status.getStatusCode()) {
                case LocationSettingsStatusCodes.SUCCESS:
                    Log.v("GeoServicio", "SETTINS SUCCESSS");
                    startForeground(CODE_FORE_GEOSERVICIO,Notificaciones.buildNotificationGeoService(ServicioGeoLocalizacion.this));
                    startRequestGPS();
                    break;
                case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                    Log.v("GeoServicio", "SETTINS MOSTARAR DIALOG");
                    Intent i= new Intent(ActionService.ACTIVAR_GPS.toString());
                    // Status is Parcelable, so it travels as an extra and lets the receiver start
                    // the resolution dialog.
                    i.putExtra("status",status);
                    sendOrderedBroadcast(i,null,gpsActivationReceiver,null, Activity.RESULT_OK,null,null);
                    break;
                // In this case no updates start, and no prompt is shown.
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    Log.v("GeoServicio", "SETTINS NO ES POSIBLE");
                    break;
            }
        }};


    /**
     * Tapping opens _RootServicio with the ACTIVAR_GPS action and the last settings status.
     * Auto-cancel removes the notification once it is tapped.
     */
    private Notification buildNotificationActivarGPS() {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext())
                        .setAutoCancel(true)
                        .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                        .setContentTitle("TaxiNova Servicio de localizacion ")
                        .setContentText("Toca para poder activar el GPS es necesario");
// Creates an Intent for the Activity
        Intent resultIntent = new Intent(getApplicationContext(), _RootServicio.class);resultIntent.setAction(ActionFore.ACTIVAR_GPS.toString());
        // If INSISTIR_GEO arrives before any settings result, status is still null here.
        resultIntent.putExtra("status",status);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so a tap always carries the latest status.
        PendingIntent resultPendingIntent =
                PendingIntent.getActivity(getApplicationContext(),0,resultIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        return mBuilder.build();
    }
}
