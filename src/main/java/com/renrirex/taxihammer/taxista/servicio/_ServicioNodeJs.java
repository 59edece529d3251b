/*
 * Keeps a driver connected to a dispatch server as an Android service that can be both started and
 * bound: it reports GPS positions and relays ride requests. Intents from onStartCommand or
 * doIntent are dispatched by action in doIntentInside. Each action emits JSON over the socket,
 * changes ESTADO_ACTUAL and swaps the foreground notification. Socket callbacks (ISocket) and
 * location callbacks (IGeoLocator) feed into the same state. When an IServicio listener is set,
 * events reach it as Intents; otherwise a notification or the looping alarm sound is used. The
 * socket connects on START only once ESTADO_ACTUAL has left ESTADO_DESACTUALIZADO, which first
 * needs an HTTP state query.
 */
package com.renrirex.taxihammer.taxista.servicio;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.renrirex.taxihammer.taxista.ActionFore;
import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.body.ResponseEstadoConductor;
import com.renrirex.taxihammer.taxista.body.Solicitud;
import com.renrirex.taxihammer.taxista.parsers.EmitJson;
import com.renrirex.taxihammer.taxista.parsers.SolicitudPequenia;
import com.renrirex.taxihammer.taxista.util.MyHttpRequest;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.google.android.gms.common.api.Status;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.Calendar;

public class _ServicioNodeJs extends Service 
		implements _SocketIo.ISocket,IGeoLocator 
{
	/**
	 * Socket client built in onCreate but connected only by START, which replaces it with a fresh
	 * instance each time it takes the connecting branch.
	 */
	_SocketIo SIO;
	/**
	 * Request the driver is handling; it comes from the HTTP state response or from onEscogido.
	 */
	public Solicitud SolicitudVigente;
	/**
	 * Local state codes, also compared directly against the integer the server returns in
	 * stateConductor; -1 means not yet synchronised with the server.
	 */
	public static final int ESTADO_DESACTUALIZADO 	= -1;
	public static final int ESTADO_DESCONECTADO 	= 0;
	public static final int ESTADO_DISPONBLE 	= 1;
	public static final int ESTADO_EN_SERVICIO 	= 2;
	public static final int ESTADO_EN_CAMINO 	= 3;
	public static final int ESTADO_SOLICTUD_ENTRANTE= 4;
	
	
	
	NotificationManager mNotifyMgr;
	
	/**
	 * Starting at -1 makes the first START run the HTTP state query instead of connecting the
	 * socket.
	 */
	private int ESTADO_ACTUAL = ESTADO_DESACTUALIZADO;
	
	GeoLocator GEO;
	
	/**
	 * Bound client's listener, set through setIServicio and cleared in onUnbind; while it is null,
	 * every event falls back to a notification instead.
	 */
	IServicio IS;
	public void setIServicio(IServicio i){
		IS = i;
		Log.v("ISERVICIO" , "conectado");
	}
	
	/**
	 * Looping alarm started by onNewRequest when no listener is bound; most request and service
	 * actions pause it.
	 */
	MediaPlayer player;
	/**
	 * One id for every startForeground call, so each new notification replaces the previous one
	 * rather than stacking.
	 */
	int NOTI_ID_FORE = 1000;
	private final IBinder mBinder = new MyBinder();
	
	String IDCONDUCTOR = "";
	/**
	 * Last position actually sent to the server, reused by ENVIAR_EMERGENCIA; these stay null
	 * until a location arrives while sendCoordenadas is true.
	 */
	String lastlatitud;
	String lastlongitud;
	Gson GSON;
	/**
	 * True only between onReadyToService and STOP or onDisConect; ActualizarCoordenadas drops
	 * positions while it is false.
	 */
	boolean sendCoordenadas = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	/**
	 * Returning true makes the system call onRebind on later binds, and since onRebind does
	 * nothing, IS stays null until the client calls setIServicio again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		Log.v("ISERVICIO" , "desconectado");
		IS = null;
		return true;
	}
	
	public int getEstado(){
		LogMe(this, "EstadoActual :"+ESTADO_ACTUAL ,3);
		return ESTADO_ACTUAL;
	}
	public void setEstado(int estado){
		ESTADO_ACTUAL = estado;
		LogMe(this, "Nuevo EstadoActual :"+ESTADO_ACTUAL ,3);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		

		GSON = new Gson();
		mNotifyMgr =
		        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
		SIO = new _SocketIo(IDCONDUCTOR,"http://dispatch.example:3030" ,this);
		GEO = new GeoLocator(this,this);
		player = MediaPlayer.create(getApplicationContext(),
				Uri.parse("android.resource://"+getApplicationContext().getPackageName()+"/" 
						+R.raw.alarma));
		// Looping keeps the alarm sounding until stopsoinido pauses it.
		player.setLooping(true);
	}

	@Override
	public void onDestroy() {
		if(player!=null) player.release();
		super.onDestroy();
	}

	private void playsonido()
	{
		player.start();
	}
	
	private void stopsoinido()
	{
		// Pause keeps the playback position, so a later playsonido resumes the loop rather than
		// restarting it.
		if(player.isPlaying())
		player.pause();
	}
	
	
	/**
	 * The background step returns the intent unchanged; callers on any thread can use this to run
	 * doIntentInside on the main thread.
	 */
	public void doIntent(Intent i)
	{
		// hands the intent back to the main thread before processing it
		new AsyncTask<Intent, Integer, Intent>() {

			@Override
			protected Intent doInBackground(Intent...params) {
				
				return params[0];
			}
			
			@Override
			protected void onPostExecute(Intent result) {
				
				doIntentInside(result);
				
			}
			
		}.execute(i);
	}
	@Override
	public int onStartCommand(Intent in, int flags, int startId) {
		
		// Intents without an action are skipped, because ActionService.valueOf would throw on a
		// null name.
		if(in !=null){
			if(in.getAction()!=null ){
			
					doIntentInside(in);
				
			
			}
			
		}
	
		
		
		// START_NOT_STICKY: the system does not recreate the service after killing it unless new
		// start intents are pending.
		return Service.START_NOT_STICKY;
	}

	private void doIntentInside(Intent i){
		Log.v("doIntentInside", ">" +i.getAction());
		// valueOf throws IllegalArgumentException for any action string that is not an
		// ActionService constant.
		switch (ActionService.valueOf(i.getAction())) {
			
			case START:{
				// First START only posts idConductor to the state endpoint; MHR's success handler
				// may re-enter START, which then takes the connecting branch.
				if(getEstado() == ESTADO_DESACTUALIZADO)
				{
					IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
					Bundle B = new Bundle();
					B.putString("idConductor", IDCONDUCTOR);
					MHR.setParams(B);
					MHR.sendRequest();
				}else{
					new SPTaxista(getApplicationContext()).putConductorOcupado(false);
					IDCONDUCTOR = new SPTaxista(getApplicationContext()).getIdConductor();
					// The previous client's listeners come off the shared socket before it is replaced.
					if(SIO!=null) SIO.desconectar();
					SIO = new _SocketIo(IDCONDUCTOR,"http://dispatch.example:3030" ,this);
					SIO.conectar();
					// Notification variant 1 shows while connecting; onTryConect(true) switches to
					// variant 2 and onErrConect to variant 3.
					startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this,1) );
					encenderGeoLocalizacion();
				}
				break;
			}
			case STOP:{
				// STOP disconnects but leaves the service alive; DETENER_TODO also stops the
				// foreground state and the service itself.
				sendCoordenadas = false;
				stopsoinido();
				SIO.desconectar();
				detenerGeolocalizacion();
				
				break;
			}
			case DETENER_TODO:
			{
				
				if(SIO!=null)
					SIO.desconectar();
				stopsoinido();
				detenerGeolocalizacion();
				detenerServicio();
				
				break;
			}
			
			case ENVIAR_EMERGENCIA:
			{
				EmitJson.Emergencia E = new EmitJson.Emergencia();
				E.idConductor = IDCONDUCTOR;
				// Coordinates are null if no position has been sent since connecting.
				E.latitud = lastlatitud ; 
				E.longitud =lastlongitud;
				
				SIO.EmitData("alertaTaxi", GSON.toJson(E));
				break;
			}
			case NOTIFICAR_LLEGADA:
			{
				EmitJson.NotificarLLegada N = new EmitJson.NotificarLLegada();
				
				N.idCliente = i.getStringExtra("idCliente");
				SIO.EmitData("alertaTaxistaEsperando", GSON.toJson(N));
				break;
			}	
			case LATLON:
			{
				ActualizarCoordenadas(i);
				break;
			}
			case RESPUESTA_SOLICITUD:{
				RespondeSolicitud(i);
				break;
			}
			case RECHAZO_SOLICITUDTAXI:{
				
				
				RechazaSolicitud(i);
				startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this) );
				break;
			}
			case ACEPTA_SOLICITUDTAXI:
			{
				AceptaSolicitud(i);
				startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this) );
				break;
			} 
			case INICIAR_SERVICIO: {
				ActualizarServicio(i);
				stopsoinido();
				break;
			}
			
			case FINALIZAR_SERVICIO: {
				
				ActualizarServicio(i);
				stopsoinido();
				break;
			}
			case ACTIVAR_GPS:{
				encenderGeoLocalizacion();
				break;
			}
			case  CAMBIAR_ESTADO:{
				// tiempo > 0: repeating busy alarm, -2: clear busy state, -1: busy without alarm
				long tiempo  = i.getLongExtra("tiempo", 0);
				// A missing extra defaults to 0, which emits nothing. Example: tiempo 60000 marks
				// the driver busy, schedules NotiReceiver now and every 60 s, and emits tipo "1".
				// Any other negative value, such as -5, emits tipo "1" without touching the stored
				// busy flag.
				if(tiempo !=0){
					
					Log.v("cambiarestado","!=0");
					EmitJson.Ocupado Ocu = new EmitJson.Ocupado();
					Ocu.idConductor = new SPTaxista(getApplicationContext()).getIdConductor();
					Ocu.tipo = "1";
					Log.v("cambiarestado",">"+tiempo);
					
					if(tiempo > 0 )
					{
						new SPTaxista(getApplicationContext()).putConductorOcupado(true);
						Calendar cal = Calendar.getInstance();
						
						Intent intent = new Intent(this, NotiReceiver.class);
						// Request code 0 with the same component gives an equal PendingIntent, so
						// the cancel in the -2 branch matches the alarm set here.
						PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
						AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
						// The start time is the current moment, so the first broadcast fires
						// immediately, then repeats every tiempo milliseconds.
						alarm.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), tiempo, pintent); 
					}
					else if (tiempo ==-2)
					{
						new SPTaxista(getApplicationContext()).putConductorOcupado(false);
						Intent intent = new Intent(this, NotiReceiver.class);
						PendingIntent pintent = PendingIntent.getBroadcast(this, 0, intent, 0);
						AlarmManager alarm = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		
						// After cancelling, tipo becomes "0" so the server is told the busy state
						// ended, and the listener gets CAMBIO_ESTADO.
						alarm.cancel(pintent);
						Ocu.tipo = "0";
						Intent i2 = new Intent(ActionFore.CAMBIO_ESTADO.toString());
						if(IS!=null){
							IS.onEvent(i2);
						}
					} 
					
					else if (tiempo ==-1)
					{
						new SPTaxista(getApplicationContext()).putConductorOcupado(true);
					}
					
					
					SIO.EmitData("ocupadoPorTransito", GSON.toJson(Ocu));
					
				} else{
					Log.v("cambiarestado","0");
				}
				break;
			}
		
		}
	}
	
	/**
	 * Also remembers the position for emergency alerts, but only while the socket is ready;
	 * positions arriving earlier are logged and dropped.
	 */
	private void ActualizarCoordenadas(Intent intent) {
		if(sendCoordenadas){
			String lat = intent.getStringExtra("latitud");
			String lon = intent.getStringExtra("longitud");
			lastlatitud = lat;
			lastlongitud = lon;
			String json = GSON.toJson(new EmitJson.UpdateLatLon(IDCONDUCTOR, lat, lon));
			SIO.EmitData(_SocketIo.emit_actualizarCoordenadas,json);
		}else{
			LogMe(this, "NO CONECTADO : setUpdateGeoConductor",2);
		}
		
	}


	// queries the driver's state on the server before connecting the socket
	MyHttpRequest MHR = new MyHttpRequest("http://dispatch.example:3030/estadoConductor",MyHttpRequest.HttpRequestType.POST)
	{
		@Override
		public void onResponseSuccess(String responsebody,ResponseWork responsework){
			ResponseEstadoConductor REC = null;
			try{
				REC = new Gson().fromJson(responsebody, ResponseEstadoConductor.class);
			}catch( JsonParseException je){
				Log.e("jsonparse", ">"+je.getMessage());
			}
			if (REC!=null){
				int estado = ESTADO_DESACTUALIZADO;
				// A non-numeric stateConductor stays -1 and is handled like a failed response.
				try{estado = Integer.parseInt(REC.stateConductor);}catch(NumberFormatException e){}
				if( estado != ESTADO_DESACTUALIZADO  )
				{
					// Server state 1 becomes local DESCONECTADO with no immediate START. The next
					// START connects, and onReadyToService then promotes the state to DISPONBLE
					// and shows the waiting notification.
					if(estado == ESTADO_DISPONBLE)
					{
						setEstado(ESTADO_DESCONECTADO);
						SolicitudVigente = REC.client;
						NoSePuedeInciiar(false);
					}
					else
					{
						
						// Any other server state, such as 3 (en camino), is kept as is and START
						// re-enters at once. Because the state is no longer -1, START now
						// connects; onReadyToService leaves a state other than DESCONECTADO
						// unchanged.
						setEstado(estado);
						SolicitudVigente = REC.client;
						NoSePuedeInciiar(false);
						doIntentInside(new Intent(ActionService.START.toString()));
						
					}
					
				}else
				{
					
					NoSePuedeInciiar(true);
				}
			}else
			{
				
				NoSePuedeInciiar(true);
			}		
		}
		@Override
		public void onResponseFailed(ResponseWork responsework) {
			
			// Network failure reports "cannot start" to the listener; the state stays -1, so the
			// next START queries again.
			NoSePuedeInciiar(true);
		}
	};

	@Override
	public void onConectSucces() {

	}

	@Override
	public void onConectFailed() {

	}

	@Override
	public void onTryConect(boolean succes) {
		
		if(succes)
		{
			startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this,2) );
		}else
		{
			LogMe(this, "onTryConect(false) NO  SE PUEDE CONECTAR EL SOCKET", 2);
		}
		
	}

	@Override
	public void onErrConect() {
		startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this,3) );
	}

	@Override
	public void onReadyToService() {
		// Enables position sending on every ready signal, but only moves the state to DISPONBLE
		// from DESCONECTADO, so a restored en-camino or en-servicio state survives reconnection.
		sendCoordenadas = true;
		if(getEstado() == ESTADO_DESCONECTADO)
		{
			setEstado(ESTADO_DISPONBLE);
			startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
			Intent i = new Intent(ActionFore.STARTED.toString());
			if(IS!=null){IS.onEvent(i);}
		} 
	}

	@Override
	public void onEscogido(Solicitud S) {
		
		// With a listener the chosen request goes to the UI inside the intent; otherwise only the
		// en-camino notification changes.
		setEstado(ESTADO_EN_CAMINO);
		
		SolicitudVigente = S;
		Log.v("Solicitud log" , ">"+SolicitudVigente.getString());
		Intent i = new Intent(ActionFore.ESCOGIDO.toString());
		i.putExtra("solicitud",SolicitudVigente);
		if(IS!=null){IS.onEvent(i);}
		else{

			startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(this));
		}
	}
	@Override
	public void onNewRequest(SolicitudPequenia sp) {
		
		// The alarm sound and the incoming-request notification are used only when no UI is bound.
		Intent i = new Intent(ActionFore.SOLICITUD_ENTRANTE.toString());
		i.putExtra("scli", sp);
		if(IS!=null){IS.onEvent(i);}
		else
		{
			playsonido();
			startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionServicoEntranteNueva(this, sp));
		}
		
	}

	@Override
	public void onRequestAborted(String r) {
		stopsoinido();
		setEstado(ESTADO_DISPONBLE);
		// Without a listener, this waiting notification is immediately replaced by connection
		// variant 2 below.
		startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
		Intent i = new Intent(ActionFore.SOLICITUD_CANCELADA.toString());
		if(IS!=null){IS.onEvent(i);}
		else
		{
			startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionConexion(this,2) );	 
		}
		
	}


	@Override
	public void onDisConect() {
		
		// Stops position sending and drops to DESCONECTADO, so the next onReadyToService can
		// promote back to DISPONBLE.
		sendCoordenadas = false;
		setEstado(ESTADO_DESCONECTADO);
		Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());
		if(IS!=null){IS.onEvent(i);}
		stopForeground(true);
	}
	
	private void RechazaSolicitud(Intent intent) {
		stopsoinido();
	}
	
	private void AceptaSolicitud(Intent intent) {
		stopsoinido();
		
		if(intent.hasExtra("scli"))
		  Log.d("existe" , "scli");
		else
			Log.e("no existe", "scli");
	// The scli extra is only logged when absent; a missing value is still serialised into the
	// acceptance message.
	String	ss  = GSON.toJson(new EmitJson.Jsonidconductor(IDCONDUCTOR, intent.getStringExtra("scli")));
		SIO.EmitData("solicitudAceptaListaTaxi", ss);
	}
	
	private void RespondeSolicitud(Intent intent) {
		stopsoinido();
		 String res  = intent.getStringExtra("respuesta");
		 Log.v(">>>ResponseSolicitud" , ">>>"+res);
		 String ic  = intent.getStringExtra("idcliente");
		 String ico = IDCONDUCTOR;
		 // "1" accepts and includes idServicio; "0" declines and returns to DISPONBLE; any other
		 // value only pauses the alarm.
		 if(res.equals("1"))
		 {
			 String idser  = intent.getStringExtra("idServicio");
			 SIO.EmitData(_SocketIo.emit_responderSolicitud, GSON.toJson(new EmitJson.SolicitudResponse(res, ic, ico,idser)));
			 setEstado(ESTADO_EN_CAMINO);
			 if(IS!=null){
				 Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
				 i2.putExtra("encamino", "si");
				 IS.onEvent(i2);
			 }
			 else{
				 startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnCamino(this));
			 }
		 }else if(res.equals("0")){
			 
			 SIO.EmitData(_SocketIo.emit_responderSolicitud, GSON.toJson(new EmitJson.SolicitudResponse(res, ic, ico)));
				setEstado(ESTADO_DISPONBLE);
				if(IS!=null){
					Intent i2 = new Intent(ActionFore.SERVICIO_RECOGER.toString());
					 i2.putExtra("encamino", "no");
					 IS.onEvent(i2);
				}
				else{
					startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
				}
		 }
		 
	}
	
	private void ActualizarServicio(Intent intent) {
		String idt = IDCONDUCTOR;
		Log.v("ActualziarSerivcio","idConductor>"+idt);
		String tipo = intent.getStringExtra("tipo");
		Log.v("ActualziarSerivcio","tipo>"+tipo);
		String json = GSON.toJson(new EmitJson.InicarFinalizarServicio(idt, tipo));
		// tipo "1" starts the ride (EN_SERVICIO) and "2" finishes it (back to DISPONBLE); other
		// values emit nothing and leave the state alone.
		if(tipo.equals("1"))
		{
			SIO.EmitData(_SocketIo.emit_actualizarServicio, json);
			setEstado(ESTADO_EN_SERVICIO);
			if(IS!=null){
				Intent i2 = new Intent(ActionFore.SERVICIO_INICIADO.toString()).putExtra("respuesta", "INICIADO");
				 IS.onEvent(i2);
			}
			else 
				startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionServicioIniciado(this));
		} else if (tipo.equals("2"))
		{
			
			SIO.EmitData(_SocketIo.emit_actualizarServicio, json);
			setEstado(ESTADO_DISPONBLE);
			if(IS!=null){
				Intent i2 = new Intent(ActionFore.SERVICIO_FINALIZADO.toString()).putExtra("respuesta", "FINALIZADO");
				IS.onEvent(i2);
			}
			else 
				startForeground(NOTI_ID_FORE, Notificaciones.getNotificacionEnEspera(this));
		}
		
		
	}
	
	/**
	 * Tells a bound UI to leave its waiting screen before removing the notification and stopping
	 * the service.
	 */
	private void detenerServicio()
	{
		if(IS!=null){
			Intent i = new Intent(ActionFore.SALIR_DE_ESPERA.toString());
			IS.onEvent(i);
		}
		stopForeground(true);
		stopSelf();
	}
	
	
	
	private void encenderGeoLocalizacion()
	{
		GEO.conect();
	}
	
	private void detenerGeolocalizacion()
	{
		GEO.disconect();
	}
	 
	/**
	 * The boolean is true when starting failed and false when the server state was accepted;
	 * nothing is shown if no listener is bound.
	 */
	private void NoSePuedeInciiar(boolean b)
	{
		Intent i = new Intent(ActionFore.NOSE_PUDE_INICIAR.toString());
		i.putExtra("nosepuede",b);
		if(IS!=null){IS.onEvent(i);}
	}
	
	// level: 1 = info, 2 = error, 3 = verbose
	public static void LogMe(Object c,String m,int i){
		// The hashCode prefix distinguishes log lines from different instances. Level 1 logs as
		// info, 2 as error, 3 as verbose, and any other level is dropped.
		String hc ="";
		if( c!=null){
			hc = ""+ c.hashCode();
		}
		switch (i) {
		case 1:
			if(m==null){Log.i(_ServicioNodeJs.class.getSimpleName(), hc+">>>>>NULL");}else{Log.i(_ServicioNodeJs.class.getSimpleName(), hc+ ">>>>>" +m);}
			
			break;
		case 2:
			if(m==null){Log.e(_ServicioNodeJs.class.getSimpleName(), hc+">>>>>NULL");}else{Log.e(_ServicioNodeJs.class.getSimpleName(), hc+ ">>>>>" +m);}
			
			break;
		case 3:
			if(m==null){Log.v(_ServicioNodeJs.class.getSimpleName(), hc+">>>>>NULL");}else{Log.v(_ServicioNodeJs.class.getSimpleName(), hc+ ">>>>>" +m);}
			
			break;

		default:
			break;
		}
	}

	
	/**
	 * Gives bound clients a direct reference to this service so they can call setIServicio,
	 * getEstado and doIntent.
	 */
	public class MyBinder extends Binder {
		public _ServicioNodeJs getService() {
	            return _ServicioNodeJs.this;
		    }
	}


	@Override
	public void onNeedChangeConfig(Status status) {
		if(IS!=null){
			Intent I = new Intent();
			I.setAction(ActionFore.ACTIVAR_GPS.toString());
			I.putExtra("status", status);
			IS.onEvent(I);
		}else{
			mNotifyMgr.notify(3000, Notificaciones.getNotificacionActivarGps(this, status));
		}
		
	}

	@Override
	public void toogleOffGps() {
		encenderGeoLocalizacion();
	}

	@Override
	public void onLocation(double latidud, double longitud) {
		Intent I = new Intent();
		I.putExtra("latitud", ""+latidud);
		I.putExtra("longitud", ""+longitud);
		ActualizarCoordenadas(I);
	}
}
