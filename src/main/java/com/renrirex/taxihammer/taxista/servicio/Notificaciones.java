/*
 * Builds the Notification objects a driver service shows at each stage: waiting for requests,
 * connecting, an incoming request, going to pick up, service started, location lookup, and a
 * prompt to turn on GPS. Each static method uses a NotificationCompat builder. Action buttons are
 * PendingIntents that start _ServicioNodeJs with an ActionService action and extras, and content
 * taps open _RootServicio. Nothing is posted here; callers must show the returned object. LED
 * timing and the vibration pattern come from shared static fields that are read at build time.
 */
package com.renrirex.taxihammer.taxista.servicio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat.Builder;
import android.util.Log;

import com.renrirex.taxihammer.taxista.ActionFore;
import com.renrirex.taxihammer.taxista.ActionService;
import com.renrirex.taxihammer.taxista.R;
import com.renrirex.taxihammer.taxista.body.Solicitud;
import com.renrirex.taxihammer.taxista.body._RootServicio;
import com.renrirex.taxihammer.taxista.parsers.SolicitudPequenia;
import com.renrirex.taxihammer.taxista.util.SPTaxista;
import com.google.android.gms.common.api.Status;

public class Notificaciones {

	public static Notification getNotificacionEnEspera(Context servicio) {
		// Not auto-cancelled, so tapping the body opens _RootServicio without removing the
		// notification.
		Builder mBuilder = new Builder(servicio).setColor(servicio.getResources().getColor(R.color.naranja))
				.setAutoCancel(false).
						setSmallIcon(R.drawable.signalnode)
						.setLargeIcon(BitmapFactory.decodeResource(servicio.getResources(), R.drawable.ic_launcher))
						.setContentTitle("Taxi esperando servicio")
				.setContentText(Empresa + " esta activo y listo para recibir una solicitud de servicio.");
		Intent NotificacionI = new Intent(servicio, _RootServicio.class);
		PendingIntent NotificacionPI = PendingIntent.getActivity(servicio, 0,
				NotificacionI, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(NotificacionPI);

		Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.setAction(ActionService.DETENER_TODO.toString());
		// With flags 0, an existing PendingIntent with the same code 0 and action is reused as is;
		// DETENER_TODO carries no extras, so that reuse changes nothing here.
		PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0,
				Opcion1I,0 );
		mBuilder.addAction(R.drawable.power24, "Desconectarse",
				Opcion1PI);
		
		return mBuilder.build();
	}

	/**
	 * estado selects the text: 1 for connecting, 2 for connected, 3 for error, and any other value
	 * keeps the generic Servicio Taxista title and text. For example, estado 3 gives the title
	 * Error en la conexión and also turns on the LED.
	 */
	public static Notification getNotificacionConexion(Context servicio, int estado) {
		String titulo = "Servicio Taxista";
		String texto = "Servicio Taxista";

		if(estado==1) {
			titulo = "Taxista Conectandose...";
            texto = "Intentando conectarse al sistema de " + Empresa;
		} else if(estado==2){
			titulo = "Conexion establecida";
            texto = "Registrando nueva conexi\u00f3n al sistema de " + Empresa;
		}else if(estado==3){
            titulo = "Error en la conexi\u00f3n";
            texto = "Revise su conexi\u00f3n a internet. " + Empresa;
        }

		Builder mBuilder = new Builder(servicio).setColor(servicio.getResources().getColor(R.color.naranja))
				.setAutoCancel(false).
						setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(titulo)
						.setContentText(texto);
		Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.setAction(ActionService.DETENER_TODO.toString());
		PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0,
				Opcion1I,0 );
		mBuilder.addAction(R.drawable.ic_launcher, "Cancelar conexion",
				Opcion1PI);
		
		
		Notification N = mBuilder.build();
		// The LED fields are set on the built Notification, after build(), and FLAG_SHOW_LIGHTS
		// must be added for them to take effect; with the default fields the LED is on for 1000 ms
		// and off for 300 ms.
		if(estado==3){
            N.ledARGB=0xffde281d;
            N.ledOnMS=LedOnMs;
            N.ledOffMS=LedOffMs;
            N.flags|=Notification.FLAG_SHOW_LIGHTS;
        }

		return N;
	}

	/**
	 * Public and mutable: a new value affects every notification built afterwards, but not ones
	 * already built.
	 */
	public static int LedOnMs=1000;
    public static int LedOffMs=300;
	
	/**
	 * Vibration pattern in Android's format: wait 0 ms, vibrate 100 ms, then stay off for 1000 ms.
	 */
	public static long[] vibrador = {0, 100, 1000};

	public static final String Empresa="taxihammer";
    public static final String EmpresaShort="TH";

	/**
	 * sp must not be null. A non-empty socketCliente marks a particular request and is passed to
	 * the accept action as the extra scli. A null or empty value means a central request, so
	 * socketCliente "" gives Solicitud de central entrante.
	 */
	public static Notification getNotificacionServicoEntranteNueva(Context servicio,
																   SolicitudPequenia sp) {
		String titulo;
		if(sp.socketCliente!=null && sp.socketCliente.length()>0 ){
			titulo = "Solicitud particular entrante";
		}else{
			titulo = "Solicitud de central entrante";
		}
		Builder mBuilder = new Builder(servicio).setPriority(Notification.PRIORITY_MAX)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(titulo)
				.setContentText("Esta disponible para un servicio?");

		Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
		Opcion1I.putExtra("scli", sp.socketCliente);
		Opcion1I.setAction(ActionService.ACEPTA_SOLICITUDTAXI.toString());

		// Accept and reject use different request codes (1002 and 1001) and different actions, so
		// each button gets its own PendingIntent; FLAG_UPDATE_CURRENT refreshes scli in a matching
		// one left from an earlier request.
		PendingIntent Opcion1PI = PendingIntent.getService(servicio, 1002,
				Opcion1I, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent Opcion2I = new Intent(servicio, _ServicioNodeJs.class);
		Opcion2I.setAction(ActionService.RECHAZO_SOLICITUDTAXI.toString());
		PendingIntent Opcion2PI = PendingIntent.getService(servicio, 1001,
				Opcion2I, PendingIntent.FLAG_UPDATE_CURRENT);

		mBuilder.addAction(R.drawable.ic_launcher, "Aceptar", Opcion1PI);
		mBuilder.addAction(R.drawable.ic_launcher, "Rechazar", Opcion2PI);

		Notification N = mBuilder.build();
		N.ledARGB=0xffde281d;
		N.ledOnMS=LedOnMs;
		N.ledOffMS=LedOffMs;
		N.flags|=Notification.FLAG_SHOW_LIGHTS;
		N.vibrate = vibrador;
		return N;
	}

	/**
	 * S must not be null. Both buttons send RESPUESTA_SOLICITUD with idcliente and the idconductor
	 * stored in SPTaxista; respuesta is "1" for accept and "0" for reject, and only the accept
	 * button carries idServicio.
	 */
	public static Notification getNotificacionServicoEntrante(Context servicio,
			Solicitud S) {

		Builder mBuilder = new Builder(servicio).setPriority(Notification.PRIORITY_MAX)
				.setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Solicitud entrante")
				.setContentText("Solicitante :" + S.getClienteNombres());
		// Read once, when the notification is built, so a later change in SPTaxista does not reach
		// these buttons.
		String idconductor = new SPTaxista(servicio).getIdConductor();
		Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
		Opcion1I.putExtra("respuesta", "1");
		Opcion1I.putExtra("idcliente", S.getIdCliente());
		Opcion1I.putExtra("idconductor", idconductor);
		Opcion1I.putExtra("idServicio", S.getIdServicio());
		Opcion1I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
		// FLAG_UPDATE_CURRENT puts this request's extras, such as idcliente, into an existing
		// PendingIntent that has the same code and action.
		PendingIntent Opcion1PI = PendingIntent.getService(servicio, 1002,
				Opcion1I, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent Opcion2I = new Intent(servicio, _ServicioNodeJs.class);
		Opcion2I.putExtra("respuesta", "0");
		Opcion2I.putExtra("idcliente", S.getIdCliente());
		Opcion2I.putExtra("idconductor", idconductor);
		Opcion2I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
		PendingIntent Opcion2PI = PendingIntent.getService(servicio, 1001,
				Opcion2I, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.addAction(R.drawable.ic_launcher, "Aceptar", Opcion1PI);
		mBuilder.addAction(R.drawable.ic_launcher, "Rechazar", Opcion2PI);
		
		Notification N = mBuilder.build();
		N.ledARGB=0xffde281d;
		N.ledOnMS=LedOnMs;
		N.ledOffMS=LedOffMs;
		N.flags|=Notification.FLAG_SHOW_LIGHTS;
		N.vibrate = vibrador;
		return N;
	}

	public static Notification getNotificacionEnCamino(Context servicio) {
		Builder mBuilder = new Builder(servicio)
		.setAutoCancel(false).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Yendo a recoger")
				.setContentText("Direccion recojo o referencia");
		// Like the incoming-request builder, the stored idConductor is read at build time and
		// logged before use.
		String idconductor = new SPTaxista(servicio).getIdConductor();
		Log.v("Notifaifacion", "idConductor>" + idconductor);
		Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
		Opcion1I.putExtra("tipo", "1");
		Opcion1I.putExtra("idConductor", idconductor);
		Opcion1I.setAction(ActionService.INICIAR_SERVICIO.toString());
		// Code 0 with flags 0: if a PendingIntent for INICIAR_SERVICIO with code 0 already exists,
		// it is reused with the extras it was first created with, not these.
		PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0,
				Opcion1I, 0);
		mBuilder.addAction(R.drawable.ic_launcher,
				"Iniciar Servicio", Opcion1PI);
		return mBuilder.build();
	}

	/**
	 * Mirrors getNotificacionEnCamino for the next stage: its one button sends FINALIZAR_SERVICIO
	 * with tipo "2" and the stored idConductor.
	 */
	public static Notification getNotificacionServicioIniciado(Context servicio) {
		Builder mBuilder = new Builder(servicio).setAutoCancel(false)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle("Cliente recogido")
				.setContentText("Direccion Destino o referencia");

		String idconductor = new SPTaxista(servicio).getIdConductor();
		Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
		Opcion1I.putExtra("tipo", "2");
		Opcion1I.putExtra("idConductor", idconductor);
        Opcion1I.setAction(ActionService.FINALIZAR_SERVICIO.toString());
		// The same reuse rule applies here: with flags 0, an existing FINALIZAR_SERVICIO intent
		// with code 0 keeps its earlier extras.
		PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0,
				Opcion1I, 0);

        mBuilder.addAction(R.drawable.ic_launcher,
				"Finalizar Servicio", Opcion1PI);

		return mBuilder.build();
	}

    /**
     * Has no actions and no content intent; it only shows that location lookup is running.
     */
    public static Notification buildNotificationGeoService(Context servicio){

        Builder mBuilder = new Builder(servicio)
                .setColor(servicio.getResources().getColor(R.color.naranja))
                .setSmallIcon(R.drawable.signalubi)
                .setLargeIcon(BitmapFactory.decodeResource(servicio.getResources(), R.drawable.ic_launcher))
                .setAutoCancel(false)
                .setContentTitle(Empresa + " Servicio de localizacion")
                .setContentText("Obteniendo coordenadas");
        return mBuilder.build();
    }
	/**
	 * Unlike the others, this one auto-cancels, so a tap removes it while opening _RootServicio
	 * with action ACTIVAR_GPS. S is attached as a Parcelable extra named status for that screen to
	 * use.
	 */
	public static Notification getNotificacionActivarGps(Context servicio, Status S){
        Builder mBuilder = new Builder(servicio)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(Empresa + " Servicio de localizacion")
                .setContentText("Toca para poder activar el GPS es necesario");
        Intent I= new Intent(servicio, _RootServicio.class);
        I.setAction(ActionFore.ACTIVAR_GPS.toString());
        I.putExtra("status", S);
        // Request code 0 with FLAG_UPDATE_CURRENT puts the latest status into any pending
        // ACTIVAR_GPS intent.
        PendingIntent PI = PendingIntent.getActivity(servicio, 0, I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(PI);
        return mBuilder.build();
    }

}
