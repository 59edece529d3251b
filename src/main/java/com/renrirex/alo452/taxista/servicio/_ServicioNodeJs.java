/*
 * Runs an Android service, both started and bound, that keeps a taxi driver connected over a
 * socket, forwards location fixes and turns server events into callbacks or notifications.
 * Commands arrive as Intents through onStartCommand or doIntent, and both funnel into
 * doIntentInside, which switches on the action name. Socket callbacks (ISocket) and location
 * callbacks (IGeoLocator) re-enter the same instance and share its fields. The driver's state
 * lives in ESTADO_ACTUAL, and sendCoordenadas gates location traffic; only onReadyToService sets
 * it true, and STOP and onDisConect clear it. When a bound client has registered an IServicio
 * listener, events go to it as Intents; otherwise the service posts notifications itself.
 */
package com.renrirex.alo452.taxista.servicio;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.alo452.taxista.ActionFore;
import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.body.ResponseEstadoConductor;
import com.renrirex.alo452.taxista.body.Solicitud;
import com.renrirex.alo452.taxista.body._RootServicio;
import com.renrirex.alo452.taxista.parsers.EmitJson;
import com.renrirex.alo452.taxista.parsers.Mensaje;
import com.renrirex.alo452.taxista.parsers.SolicitudPequenia;
import com.renrirex.alo452.taxista.util.MyHttpRequest;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Calendar;

public class _ServicioNodeJs extends Service implements _SocketIo.ISocket, IGeoLocator {


    /**
     * Created in onCreate with this service as both context and listener; encenderGeoLocalizacion
     * and detenerGeolocalizacion connect and disconnect it.
     */
    GeoLocator geoLocator;
    /*
    * LISTA DE ESTADOS DEL TAXISTA
    * 0 DESCONECTADO
    * 1 ESPERANDO SOLICITUD
    * 2 INICIADO
    * 3 EN CAMINO A RECOGER CLIENTE
    * 4 RECIBIO UNA SOLICITUD DE SERVICIO
    * */
    public final static int ESTADO_DESACTUALIZADO = -1;
    /**
     * ESTADO_DESACTUALIZADO (-1) means the state has not yet been fetched from the server; the
     * START branch tests for it.
     */
    public final static int ESTADO_DESCONECTADO = 0;
    public final static int ESTADO_DISPONBLE = 1;
    public final static int ESTADO_EN_SERVICIO = 2;
    public final static int ESTADO_EN_CAMINO = 3;
    public final static int ESTADO_SOLICTUD_ENTRANTE = 4;
    /**
     * Starts at -1 so the first START asks the server for the stored state; afterwards it changes
     * only through setEstado.
     */
    private int ESTADO_ACTUAL = ESTADO_DESACTUALIZADO;


    /**
     * player holds the correo sound used for incoming requests and player2 the alarma sound used
     * when the driver is chosen; MediaPlayer.create returns null on failure, hence the null checks
     * in the play methods and onDestroy.
     */
    MediaPlayer player, player2;

    /**
     * Reread from preferences on every START, so a driver id saved after onCreate is still picked
     * up.
     */
    String IDCONDUCTOR = "";
    Gson GSON;
    NotificationManager mNotifyMgr;
    /**
     * Every startForeground call passes this same id, so each one replaces the single ongoing
     * notification instead of adding another.
     */
    int NOTI_ID_FORE = 1000;
    /**
     * Set by a bound client through setIServicio and cleared in onUnbind; every event path checks
     * it for null and falls back to a notification.
     */
    IServicio eventListener;
    private final IBinder mBinder = new MyBinder();
    _SocketIo socket;

    boolean sendCoordenadas = false;

    /**
     * The request being served: set by onEscogido, or restored from the server's state response on
     * the first START.
     */
    public Solicitud SolicitudVigente;

    /**
     * Last coordinates actually sent; ENVIAR_EMERGENCIA reports them, and they stay null until the
     * first update is sent while connected.
     */
    String lastlatitud, lastlongitud;

    public void setIServicio(IServicio is) {
        this.eventListener = is;
        Log.v("ISERVICIO", "conectado");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.v("ISERVICIO", "desconectado");
        // We want the onRebind method to be called if anything else binds to it again
        eventListener = null;
        return true;
    }

    public int getEstado() {
        LogMe(this,"EstadoActual :"+ESTADO_ACTUAL,3);
        return ESTADO_ACTUAL;
    }

    public void setEstado(int estado) {
        ESTADO_ACTUAL = estado;
        LogMe(this,"Nuevo EstadoActual :"+ESTADO_ACTUAL,3);
    }

    /**
     * The socket is only built here, not connected; conectar runs in the START branch, and
     * geolocation is not started here either.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        GSON = new Gson();

        mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();

        socket = new _SocketIo(IDCONDUCTOR, "http://dispatch-server.example:8081", _ServicioNodeJs.this);
        geoLocator = new GeoLocator(_ServicioNodeJs.this, _ServicioNodeJs.this);

        player = MediaPlayer.create(getApplicationContext(), Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.correo));
        player2 = MediaPlayer.create(getApplicationContext(), Uri.parse("android.resource://" + getApplicationContext().getPackageName() + "/" + R.raw.alarma));
    }

    @Override
    public void onDestroy() {
        if (player != null) player.release();
        if (player2 != null) player2.release();
        super.onDestroy();
    }

    /**
     * Rewinds to the start so each alert plays from the beginning; a sound that is already playing
     * is left alone rather than restarted.
     */
    private void playsonido() {
        if (player == null) {
            player = new MediaPlayer();
        }
        player.setLooping(false);
        if (!player.isPlaying()) {
            player.seekTo(0);
            player.start();
        }
    }

    private void playsonido2(boolean s) {
        if (player2 == null) {
            player2 = new MediaPlayer();
        }
        player2.setLooping(false);
        if (!player2.isPlaying()) {
            player2.seekTo(0);
            player2.start();
        }
    }

    /**
     * Pauses only the request sound in player; player2 is not touched here.
     */
    private void stopsoinido() {
        Log.d("Stop sonido", "!!!!!!!!!!!!");
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
            } else {
                Log.e("player no es playing", "!!!!!!!!");
            }
        } else {
            Log.e("player es null", "!!!!!!!!");
        }
    }

    /**
     * doInBackground just hands the intent back, so the real effect is that doIntentInside runs
     * later in onPostExecute on the main thread, after the caller's current call has returned.
     */
    public void doIntent(Intent i) {

        new AsyncTask<Intent, Integer, Intent>() {
            @Override
            protected Intent doInBackground(Intent... intents) {
                return intents[0];
            }

            @Override
            protected void onPostExecute(Intent in) {
                doIntentInside(in);
            }
        }.execute(i);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // An intent without an action is ignored; START_NOT_STICKY tells the system not to
        // recreate the service after it is killed.
        if (intent != null && intent.getAction() != null) {
            doIntentInside(intent);
        }
        return START_NOT_STICKY;
    }

    private void doIntentInside(Intent i) {
        Log.v("doIntentInside", ">" + i.getAction());
        // valueOf throws IllegalArgumentException when the action is not an ActionService name.
        switch (ActionService.valueOf(i.getAction())) {
            case START:
                // The first START only asks the server. Its response handler either leaves the
                // service stopped or sets a known state and calls START again, which then takes
                // the else branch. Example: the server reports state 3, setEstado(3) runs,
                // SolicitudVigente is restored, and the second START connects the socket.
                if (getEstado() == ESTADO_DESACTUALIZADO) {
                    IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
                    Bundle B = new Bundle();
                    B.putString("idConductor", IDCONDUCTOR);
                    estadoConductorRequest.setParams(B);
                    estadoConductorRequest.sendRequest();
                } else {
                    //In thi case re start the service
                    new SPTaxista(getApplicationContext()).putConductorOcupado(false);
                    IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
                    // The previous client's listeners come off the shared socket before it is replaced.
                    if (socket != null) socket.desconectar();
                    socket = new _SocketIo(IDCONDUCTOR, "http://dispatch-server.example:8081", _ServicioNodeJs.this);
                    socket.conectar();
                    // Variant 1 of the connection notification is shown while the socket is still
                    // connecting; onTryConect and onErrConect replace it with variants 2 and 3.
                    startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 1));
                    encenderGeoLocalizacion();
                }
                break;
            case LATLON:
                ActualizarCoordenadas(i);
                break;
            case RESPUESTA_SOLICITUD:
                RespondeSolicitud(i);
                break;
            case RECHAZO_SOLICITUDTAXI:
                // idnoti carries the random id that onNewRequest gave the request notification; a
                // missing extra cancels id 0.
                mNotifyMgr.cancel(i.getIntExtra("idnoti", 0));
                RechazaSolicitud(i);
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
                break;
            case ACEPTA_SOLICITUDTAXI:
                mNotifyMgr.cancel(i.getIntExtra("idnoti", 0));
                AceptaSolicitud(i);
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
                break;
            case INICIAR_SERVICIO:
                ActualizarServicio(i);
                stopsoinido();
                break;
            case FINALIZAR_SERVICIO:
                ActualizarServicio(i);
                stopsoinido();
                break;
            // STOP disconnects and halts location but leaves the service running, while
            // DETENER_TODO also calls detenerServicio, which drops foreground and stops the
            // service.
            case STOP:
                sendCoordenadas = false;
                stopsoinido();
                socket.desconectar();
                detenerGeolocalizacion();
                break;
            case DETENER_TODO:
                if (socket != null) {
                    socket.desconectar();
                }
                stopsoinido();
                detenerGeolocalizacion();
                detenerServicio();
                break;
            case ENVIAR_EMERGENCIA:
                // Uses the last coordinates that were sent, so with no update since connecting,
                // both fields go out as null.
                EmitJson.Emergencia E = new EmitJson.Emergencia();
                E.idConductor = IDCONDUCTOR;
                E.latitud = lastlatitud;
                E.longitud = lastlongitud;
                socket.EmitData("alertaTaxi", new Gson().toJson(E));

                break;
            case NOTIFICAR_LLEGADA:
                EmitJson.NotificarLLegada N = new EmitJson.NotificarLLegada();
                N.idCliente = i.getStringExtra("idCliente");
                socket.EmitData("alertaTaxistaEsperando", new Gson().toJson(N));
                break;
            case ACTIVAR_GPS:
                encenderGeoLocalizacion();
                break;
            case CAMBIAR_ESTADO:
                // tiempo encodes the choice: greater than 0 is a repeat period in milliseconds, -2
                // means free, -1 means busy with no timer, and 0 does nothing. Any other negative
                // value still emits tipo "1" but leaves the stored busy flag unchanged.
                long tiempo = i.getLongExtra("tiempo", 0);
                if (tiempo != 0) {
                    Log.v("cambiarestado", "!=0");
                    EmitJson.Ocupado Ocu = new EmitJson.Ocupado();
                    Ocu.idConductor = new SPTaxista(getApplicationContext()).getIdConductor();
                    Ocu.tipo = "1";//Ocupado
                    Log.v("cambiarestado", ">" + tiempo);
                    if (tiempo > 0) {//eligio la opcion de tiempo
                        new SPTaxista(getApplicationContext()).putConductorOcupado(true);
                        // enciende el alarm para que emita cada x minutos
                        Calendar cal = Calendar.getInstance();
                        Intent intent = new Intent(this, NotiReceiver.class);
                        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
                        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                        // Fires NotiReceiver immediately and then every tiempo milliseconds, even
                        // while the device sleeps; for example, tiempo 300000 repeats every five
                        // minutes.
                        alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), tiempo, pintent);
                    } else if (tiempo == -2) {//Eligio Desocupado
                        new SPTaxista(getApplicationContext()).putConductorOcupado(false);
                        // se elimina el alarm si existe
                        Intent intent = new Intent(this, NotiReceiver.class);
                        // The same request code 0 and an equivalent intent make this PendingIntent
                        // match the one registered above, which is what lets cancel remove that
                        // alarm.
                        PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
                        AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarm.cancel(pintent);

                        Ocu.tipo = "0";//desocupado
                        Intent i2 = new Intent(ActionFore.CAMBIO_ESTADO.toString());
                        if (eventListener != null) {
                            eventListener.onEvent(i2);
                        }
                    } else if (tiempo == -1) {//eligio otro
                        new SPTaxista(getApplicationContext()).putConductorOcupado(true);
                    }
                    // Sent for every nonzero tiempo, with tipo "0" only in the -2 branch.
                    socket.EmitData(_SocketIo.emit_ocupadoTransito, new Gson().toJson(Ocu));
                } else {
                    Log.v("cambiarestado", "0");
                }
                break;
            case MENSAJE:
                if (eventListener != null) {
                    eventListener.onEvent(i);
                } else {
                    // With no bound listener, the message is handed to _RootServicio by starting
                    // it with the MENSAJE action.
                    Intent ii = new Intent(getApplicationContext(), _RootServicio.class);
                    ii.setAction(ActionService.MENSAJE.toString());
                    startActivity(ii);
                }
                break;
            case OCUPADOTRANSITO:
                EmitJson.OcupadoTransito Otransito = new EmitJson.OcupadoTransito();
                Otransito.idConductor = i.getStringExtra("idConductor");
                Otransito.tipo = i.getStringExtra("tipo");
                socket.EmitData(_SocketIo.emit_ocupadoTransito, new Gson().toJson(Otransito));
                break;
        }
    }


    //
    // Implement Method From _SocketIo.ISocket
    //
    @Override
    public void onNewMessage(Mensaje m) {
        // The fixed id 5050 means a newer chat message replaces the previous notification; service
        // messages use 4040 in the same way.
        mNotifyMgr.notify(5050, Notificaciones.getNotificacionMensaje(this, m));
    }

    @Override
    public void onMensajeServico(String m) {
        mNotifyMgr.notify(4040, Notificaciones.getNotificacionMensajeServicio(_ServicioNodeJs.this, m));
    }

    @Override
    public void onTryConect(boolean succes) {
        // Success switches the ongoing notification to variant 2; failure is only logged.
        if (succes) {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(_ServicioNodeJs.this, 2));
        }
        else {
            LogMe(this, "onTryConect(false) NO  SE PUEDE CONECTAR EL SOCKET", 2);
        }
    }

    @Override
    public void onErrConect() {
        startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 3));
    }

    @Override
    public void onReadyToService() {
        // Coordinates are re-enabled on every ready signal, but the state moves to available only
        // from DESCONECTADO, so a restored state such as EN_CAMINO survives a reconnect.
        sendCoordenadas = true;
        if (getEstado() == ESTADO_DESCONECTADO) {
            setEstado(ESTADO_DISPONBLE);
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            Intent i = new Intent(ActionFore.STARTED.toString());
            if (eventListener != null) {
                eventListener.onEvent(i);
            }
        }
    }

    /**
     * Fed both by LATLON intents and by onLocation. Updates are dropped while sendCoordenadas is
     * false, and the last-known fields change only when an update is actually sent.
     */
    private void ActualizarCoordenadas(Intent intent) {
        if (sendCoordenadas) {
            String lat = intent.getStringExtra("latitud");
            String lon = intent.getStringExtra("longitud");

            lastlatitud = lat;
            lastlongitud = lon;

            String json = GSON.toJson(new EmitJson.UpdateLatLon(IDCONDUCTOR, lat, lon));
            socket.EmitData(_SocketIo.emit_actualizarCoordenadas, json);
        } else {
            LogMe(_ServicioNodeJs.this, "NO CONECTADO : setUpdateGeoConductor", 2);
        }
    }

    @Override
    public void onEscogido(Solicitud S) {
        // The chosen request becomes SolicitudVigente and the state moves to EN_CAMINO before the
        // UI or the notification is told.
        setEstado(ESTADO_EN_CAMINO);
        SolicitudVigente = S;
        Log.v("Solicitud log", ">" + SolicitudVigente.getString());
        Intent i = new Intent(ActionFore.ESCOGIDO.toString());
        i.putExtra("solicitud", SolicitudVigente);
        if (eventListener != null) {
            eventListener.onEvent(i);
        } else {
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(_ServicioNodeJs.this));
        }
        playsonido2(false);
    }

    @Override
    public void onNewRequest(SolicitudPequenia sp) {

        Intent i = new Intent(ActionFore.SOLICITUD_ENTRANTE.toString());
        i.putExtra("scli", sp);
        if (eventListener != null) {
            eventListener.onEvent(i);
        } else {
            playsonido();
            // A random id from 0 to 999 is stored in sp.idnoti so that the accept and reject
            // actions can cancel this notification through the idnoti extra.
            int noti = (int) (Math.random() * 1000);
            sp.idnoti = noti;
            mNotifyMgr.notify(noti, Notificaciones.getNotificacionServicoEntranteNueva(this, sp));
        }
        // The sound plays in both branches; when the else branch has already started it,
        // playsonido's isPlaying check keeps this call from restarting it.
        this.playsonido();
    }

    @Override
    public void onRequestAborted(String r) {
        // The request is gone, so the alert stops and the driver is available again. Without a
        // listener, the waiting notification is immediately replaced by connection variant 2.
        stopsoinido();
        setEstado(ESTADO_DISPONBLE);
        startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
        Intent i = new Intent(ActionFore.SOLICITUD_CANCELADA.toString());
        if (eventListener != null) {
            eventListener.onEvent(i);
        } else {
            //TODO mandar notificacion de ..... lo siento .... alguien te gano !!!
            startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this, 2));
        }
    }

    private void RechazaSolicitud(Intent intent) {
        stopsoinido();
    }

    private void AceptaSolicitud(Intent intent) {
        stopsoinido();
        // The presence check only logs; without the extra, the emitted JSON carries a null request
        // value.
        if (intent.hasExtra("scli")) {
            Log.d("existe", "scli");
        } else {
            Log.e("no existe", "scli");
        }

        String ss = GSON.toJson(new EmitJson.Jsonidconductor(IDCONDUCTOR, intent.getStringExtra("scli")));
        socket.EmitData("solicitudAceptaListaTaxi", ss);

    }

    /**
     * The respuesta extra must be present. "1" accepts with the idServicio extra and moves to
     * EN_CAMINO, and "0" rejects and returns to DISPONBLE. Any other value emits nothing after
     * stopping the sound.
     */
    private void RespondeSolicitud(Intent intent) {
        stopsoinido();
        String res = intent.getStringExtra("respuesta");
        Log.v(">>>ResponseSolicitud", ">>>" + res);
        String ic = intent.getStringExtra("idcliente");
        String ico = IDCONDUCTOR;
        if (res.equals("1")) {
            String idser = intent.getStringExtra("idServicio");
            socket.EmitData(_SocketIo.emit_responderSolicitud, GSON.toJson(new EmitJson.SolicitudResponse(res, ic, ico, idser)));
            setEstado(ESTADO_EN_CAMINO);
            if (eventListener != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
                i2.putExtra("encamino", "si");
                eventListener.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(this));
            }
        } else if (res.equals("0")) {
            socket.EmitData(_SocketIo.emit_responderSolicitud, GSON.toJson(new EmitJson.SolicitudResponse(res, ic, ico)));
            setEstado(ESTADO_DISPONBLE);
            if (eventListener != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
                i2.putExtra("encamino", "no");
                eventListener.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
        }
    }

    /**
     * tipo "1" starts the ride and sets EN_SERVICIO, while "2" finishes it and sets DISPONBLE; the
     * JSON is built first, but any other tipo emits nothing.
     */
    private void ActualizarServicio(Intent intent) {
        String idt = IDCONDUCTOR;
        Log.v("ActualziarSerivcio", "idConductor>" + idt);
        String tipo = intent.getStringExtra("tipo");
        Log.v("ActualziarSerivcio", "tipo>" + tipo);

        String json = GSON.toJson(new EmitJson.InicarFinalizarServicio(idt, tipo));

        if (tipo.equals("1")) {
            socket.EmitData(_SocketIo.emit_actualizarServicio, json);
            setEstado(ESTADO_EN_SERVICIO);
            if (eventListener != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_INICIADO.toString()).putExtra("respuesta", "INICIADO");
                eventListener.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionServicioIniciado(this));
            }
        } else if (tipo.equals("2")) {
            socket.EmitData(_SocketIo.emit_actualizarServicio, json);
            setEstado(ESTADO_DISPONBLE);
            if (eventListener != null) {
                Intent i2 = new Intent(ActionFore.SERVICIO_FINALIZADO.toString()).putExtra("respuesta", "FINALIZADO");
                eventListener.onEvent(i2);
            } else {
                startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
            }
        }
    }

    @Override
    public void onDisConect() {
        sendCoordenadas = false;
        setEstado(ESTADO_DESCONECTADO);
        Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());
        if (eventListener != null) {
            eventListener.onEvent(i);
        }
        stopForeground(true);
    }

    /**
     * The listener is told before the service drops foreground and calls stopSelf.
     */
    private void detenerServicio() {
        if (eventListener != null) {
            Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());
            eventListener.onEvent(i);
        }

        stopForeground(true);
        stopSelf();
    }

    private void encenderGeoLocalizacion() {
        geoLocator.conect();
    }

    private void detenerGeolocalizacion() {
        geoLocator.disconect();
    }

    /*****
     * FUNCIONES DE Inicio de servicio de manera reinicial
     */
    private void NoSePuedeInciiar(boolean b) {
        // true tells the UI that the startup state check failed; both success paths send false.
        Intent i = new Intent(ActionFore.NOSE_PUDE_INICIAR.toString());
        i.putExtra("nosepuede", b);
        if (eventListener != null) {
            eventListener.onEvent(i);
        }
    }

    /**
     * One request object is kept for the service's lifetime, and each first START sets its params
     * to the current driver id before sending.
     */
    MyHttpRequest estadoConductorRequest = new MyHttpRequest("http://dispatch-server.example:8081/estadoConductor", MyHttpRequest.HttpRequestType.POST) {

        @Override
        public void onResponseSuccess(String res, ResponseWork mResponseWork) {
            ResponseEstadoConductor REC = null;
            try {
                REC = new Gson().fromJson(res, ResponseEstadoConductor.class);
            } catch (JsonParseException je) {
                Log.e("jsonparse", ">" + je.getMessage());
            }
            if (REC != null) {
                // -1 is both the parse-failure marker and a possible server value, so a state of
                // "-1" is treated like an unreadable one and reports a failed start.
                int estado = -1;
                try {
                    estado = Integer.parseInt(REC.state);
                } catch (NumberFormatException e) {
                    Log.e("nfe", ">" + e.getMessage());
                }
                if (estado != -1) {
                    // A server state of DISPONBLE maps to DESCONECTADO without reconnecting, so a
                    // later START takes the reconnect branch. Any other state is adopted along
                    // with its client, and START runs again with that state set.
                    if (estado == ESTADO_DISPONBLE) {
                        setEstado(ESTADO_DESCONECTADO);
                        NoSePuedeInciiar(false);
                    } else {
                        setEstado(estado);
                        SolicitudVigente = REC.client;
                        NoSePuedeInciiar(false);
                        doIntentInside(new Intent(ActionService.START.toString()));
                    }
                } else {
                    Log.d("estado", "Estado == -1");
                    NoSePuedeInciiar(true);
                }
            } else {
                Log.d("estado", "REC es null");
                NoSePuedeInciiar(true);
            }


        }

        @Override
        public void onResponseFailed(ResponseWork mResponseWork) {
            Log.d("estado", "onResponseFailed");
            // A network or HTTP failure leaves the state at -1, so the next START asks the server
            // again.
            NoSePuedeInciiar(true);
        }
    };


    /*******
     * classe interna personalizada
     */
    public class MyBinder extends Binder {
        /**
         * Hands bound clients the service instance itself; they then register for events through
         * setIServicio.
         */
        public _ServicioNodeJs getService() {
            return _ServicioNodeJs.this;
        }
    }

    /**
     * Levels 1, 2 and 3 map to info, error and verbose; any other level logs nothing. Messages are
     * prefixed with the caller's hashCode, and a null message is printed as NULL.
     */
    public static void LogMe(Object c, String m, int i) {

        String hc = "";
        if (c != null) {
            hc += c.hashCode();
        }
        switch (i) {
            case 1:
                if (m == null) {
                    Log.i(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.i(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
            case 2:
                if (m == null) {
                    Log.e(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.e(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
            case 3:
                if (m == null) {
                    Log.v(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>NULL");
                } else {
                    Log.v(_ServicioNodeJs.class.getSimpleName(), hc + ">>>>>" + m);
                }
                break;
        }
    }

    //
    // GPS listeners (IGeoLocator)
    //

    @Override
    public void onConectSucces() {

    }

    @Override
    public void onConectFailed() {

    }

    @Override
    public void onNeedChangeConfig(Status status) {
        // The Status goes to the UI so it can ask the user to change location settings; without a
        // listener, notification 3000 carries it instead.
        if (eventListener != null) {
            Intent I = new Intent();
            I.setAction(ActionFore.ACTIVAR_GPS.toString());
            I.putExtra("status", status);
            eventListener.onEvent(I);
        } else {
            mNotifyMgr.notify(3000, Notificaciones.getNotificacionActivarGps(this, status));
        }
    }

    @Override
    public void toogleOffGps() {
        // el GPS se apago: se vuelve a encender la geolocalizacion
        encenderGeoLocalizacion();
    }

    @Override
    public void onLocation(double latidud, double longitud) {
        // The doubles are wrapped as string extras so that the fix reuses ActualizarCoordenadas,
        // which reads only the extras and never the action.
        Intent I = new Intent();
        I.putExtra("latitud", "" + latidud);
        I.putExtra("longitud", "" + longitud);
        this.ActualizarCoordenadas(I);
    }
}
