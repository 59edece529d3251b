/*
 * Static factories build the notifications the service shows: waiting for work, connection
 * progress, two kinds of incoming request, heading to pickup, trip started, location, a GPS prompt
 * and messages. Buttons and taps are PendingIntents that either start _ServicioNodeJs with an
 * ActionService action plus extras, or open _RootServicio. Android matches PendingIntents by
 * component, action and request code, not by extras. So the chosen request code and flag decide
 * whether a newer notification rewrites the extras behind an older one's buttons. LED timing and
 * vibration come from shared static fields read at build time.
 */
package com.renrirex.alo452.taxista.servicio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.renrirex.alo452.taxista.ActionFore;
import com.renrirex.alo452.taxista.ActionService;
import com.renrirex.alo452.taxista.R;
import com.renrirex.alo452.taxista.body.Solicitud;
import com.renrirex.alo452.taxista.body._RootServicio;
import com.renrirex.alo452.taxista.parsers.Mensaje;
import com.renrirex.alo452.taxista.parsers.SolicitudPequenia;
import com.renrirex.alo452.taxista.util.SPTaxista;
import com.google.android.gms.common.api.Status;

public class Notificaciones {

    public static final String Empresa="TaxiAlo45";
    public static final String EmpresaShort="TH";
    /**
     * These are public and mutable and are read each time a notification is built, so a change
     * affects only notifications built afterwards.
     */
    public static int LedOnMs=1000;
    public static int LedOffMs=300;
    /**
     * The pattern alternates wait and vibrate: no delay, 100 ms on, then 1000 ms off.
     */
    public static long[] vibrador={0, 100, 1000};

    public static Notification getNotificacionEnEspera(Context servicio){
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setColor(servicio.getResources().getColor(R.color.naranja))
                .setAutoCancel(false).setSmallIcon(R.drawable.signalnode)
                .setLargeIcon(BitmapFactory.decodeResource(servicio.getResources(),R.drawable.ic_launcher))
                .setContentTitle("Taxi esperando servicio")
                .setContentText(Empresa + " esta activo y listo para recibir una solicitud de servicio.");
        // Tapping the body opens _RootServicio, and the single action stops everything through
        // DETENER_TODO.
        Intent NotificacionI= new Intent(servicio,_RootServicio.class);
        PendingIntent NotificacionPI=PendingIntent.getActivity(servicio, 0, NotificacionI,PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(NotificacionPI);
        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.setAction(ActionService.DETENER_TODO.toString());
        // This has the same action, component and request code 0 as the cancel button in
        // getNotificacionConexion, so both resolve to one PendingIntent. It carries no extras, so
        // flags 0 loses nothing.
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.power24, "Desconectarse", Opcion1PI);
        return mBuilder.build();
    }

    public static Notification getNotificacionConexion(Context servicio, int estado) {
        String titulo="Servicio Taxista";
        String texto="Servicio Taxista";
        // 1 means connecting, 2 connected and registering, and 3 error; any other value keeps the
        // generic title and text.
        if (estado==1){
            titulo="Taxista Conectandose...";
            texto="Intentando conectarse al sistema de "+ Empresa;
        }else if (estado==2){
            titulo="Conexion establecida";
            texto="Registrando nueva conexión al sistema de "+ Empresa;
        }else if (estado==3){
            titulo="Error en la conexión";
            texto="Revise su conexión a internet. "+ Empresa;
        }
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setColor(servicio.getResources().getColor(R.color.naranja))
                .setAutoCancel(false).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(titulo)
                .setContentText(texto);
        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion1I.setAction(ActionService.DETENER_TODO.toString());
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.ic_launcher, "Cancelar conexion", Opcion1PI);
        Notification N=mBuilder.build();
        // Only the error state lights the LED. The LED fields are set on the built Notification,
        // and FLAG_SHOW_LIGHTS is needed for them to take effect.
        if (estado==3){//Error de conexion
            N.ledARGB=0xffDE281D;
            N.ledOnMS=LedOnMs;
            N.ledOffMS=LedOffMs;
            N.flags|=Notification.FLAG_SHOW_LIGHTS;
        }
        return N;
    }

    public static Notification getNotificacionServicoEntranteNueva(Context servicio,SolicitudPequenia sp) {
        String titulo;
        // A null or empty socketCliente marks a request from the central, and any non-empty value
        // marks a private one.
        if (sp.socketCliente==null || sp.socketCliente.length()<=0) {
            titulo = "Solicitud de central entrante";
        }else{
            titulo = "Solicitud particular entrante";
        }
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(titulo)
                .setContentText("Esta disponible para un servicio?")
                .setStyle(new NotificationCompat.InboxStyle()
                        .addLine("Zona : ")
                        .addLine(sp.zona)
                        .addLine("Direccion de recojo : ")
                        .addLine(sp.direccion));
        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        // Aceptar carries the client socket and the notification id, while Rechazar below carries
        // only idnoti.
        Opcion1I.putExtra("scli",sp.socketCliente);
        Opcion1I.putExtra("idnoti",sp.idnoti);
        Opcion1I.setAction(ActionService.ACEPTA_SOLICITUDTAXI.toString());
        // With FLAG_UPDATE_CURRENT, an existing matching PendingIntent has its extras replaced. So
        // the Aceptar button of a request notification still on screen now sends this scli and
        // idnoti.
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 1002, Opcion1I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_launcher, "Aceptar", Opcion1PI);

        Intent Opcion2I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion2I.putExtra("idnoti",sp.idnoti);
        Opcion2I.setAction(ActionService.RECHAZO_SOLICITUDTAXI.toString());
        PendingIntent Opcion2PI = PendingIntent.getService(servicio, 1001, Opcion2I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_launcher, "Rechazar", Opcion2PI);
        Notification N=mBuilder.build();
        // Every incoming request blinks the LED and vibrates with the shared pattern.
        N.ledARGB=0xffDE281D;
        N.ledOnMS=LedOnMs;
        N.ledOffMS=LedOffMs;
        N.flags|=Notification.FLAG_SHOW_LIGHTS;
        N.vibrate=vibrador;
        return N;
    }


    /**
     * Reuses request codes 1002 and 1001 like the other incoming-request notification, also with
     * FLAG_UPDATE_CURRENT, so the buttons answer the newest request. Only differing actions keep
     * the two from colliding.
     */
    public static Notification getNotificacionServicoEntrante(Context servicio,Solicitud S) {

        NotificationCompat.Builder mBuilder;
        // This uses PRIORITY_MAX, and autoCancel is false so a tap does not dismiss it, unlike
        // getNotificacionServicoEntranteNueva.
        mBuilder = new NotificationCompat.Builder(servicio)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(false).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Solicitud entrante")
                .setContentText("Solicitante :" + S.getClienteNombres());
        // The conductor id is read through SPTaxista when the notification is built, and both
        // buttons carry that value.
        SPTaxista SP=new SPTaxista(servicio);
        String idconductor=SP.getIdConductor();

        Intent Opcion1I = new Intent(servicio, _ServicioNodeJs.class);
        // respuesta is the String "1" for accept and "0" for reject, both sent with action
        // RESPUESTA_SOLICITUD; the keys here are lowercase idcliente and idconductor.
        Opcion1I.putExtra("respuesta","1");
        Opcion1I.putExtra("idcliente",S.getIdCliente());
        Opcion1I.putExtra("idconductor",idconductor);
        Opcion1I.putExtra("idServicio",S.getIdServicio());
        Opcion1I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
        PendingIntent Opcion1PI = PendingIntent.getService(servicio, 1002, Opcion1I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_launcher, "Aceptar", Opcion1PI);

        // The reject intent has no idServicio extra, so the handler finds it absent when the
        // request is refused.
        Intent Opcion2I = new Intent(servicio, _ServicioNodeJs.class);
        Opcion2I.putExtra("respuesta","0");
        Opcion2I.putExtra("idcliente",S.getIdCliente());
        Opcion2I.putExtra("idconductor",idconductor);
        Opcion2I.setAction(ActionService.RESPUESTA_SOLICITUD.toString());
        PendingIntent Opcion2PI = PendingIntent.getService(servicio, 1001, Opcion2I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.addAction(R.drawable.ic_launcher,"Rechazar",Opcion2PI);
        Notification N=mBuilder.build();
        N.ledARGB=0xffDE281D;
        N.ledOnMS=LedOnMs;
        N.ledOffMS=LedOffMs;
        N.flags|=Notification.FLAG_SHOW_LIGHTS;
        N.vibrate=vibrador;
        return N;
    }

    public static Notification getNotificacionEnCamino(Context servicio) {
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Yendo a recoger").setContentText("Direccion recojo o referencia");
        SPTaxista SP=new SPTaxista(servicio);
        String idconductor=SP.getIdConductor();
        Log.v("Notifaifacion","idConductor>"+idconductor);
        Intent Opcion1I=new Intent(servicio,_ServicioNodeJs.class);
        // This sends tipo "1" with action INICIAR_SERVICIO; the key here is idConductor in camel
        // case, unlike the lowercase idconductor of the request notifications.
        Opcion1I.putExtra("tipo","1");Opcion1I.putExtra("idConductor",idconductor);
        Opcion1I.setAction(ActionService.INICIAR_SERVICIO.toString());
        // With flags 0, an existing matching PendingIntent is returned unchanged and keeps the
        // extras it was first created with. Other intents in this file also use request code 0,
        // but none has this action.
        PendingIntent Opcion1PI=PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.ic_launcher,"Iniciar Servicio",Opcion1PI);
        return mBuilder.build();
    }

    public static Notification getNotificacionServicioIniciado(Context servicio) {
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setAutoCancel(false)
                .setSmallIcon(R.drawable.ic_launcher).setContentTitle("Cliente recogido")
                .setContentText("Direccion Destino o referencia");
        SPTaxista SP=new SPTaxista(servicio);
        String idconductor=SP.getIdConductor();
        Intent Opcion1I=new Intent(servicio,_ServicioNodeJs.class);
        //ENVIO DE VALOR 2 indica que el servicio se finalizara
        Opcion1I.putExtra("tipo","2");Opcion1I.putExtra("idConductor",idconductor);
        Opcion1I.setAction(ActionService.FINALIZAR_SERVICIO.toString());
        // As with INICIAR_SERVICIO, flags 0 keep the extras of the first PendingIntent created for
        // this action and code.
        PendingIntent Opcion1PI=PendingIntent.getService(servicio, 0, Opcion1I, 0);
        mBuilder.addAction(R.drawable.ic_launcher,"Finalizar Servicio",Opcion1PI);
        return mBuilder.build();
    }

    public static Notification buildNotificationGeoService(Context servicio){
        NotificationCompat.Builder mBuilder;
        // It has no action and no content intent, so it only shows status.
        mBuilder = new NotificationCompat.Builder(servicio)
                .setColor(servicio.getResources().getColor(R.color.naranja))
                .setSmallIcon(R.drawable.signalubi)
                .setLargeIcon(BitmapFactory.decodeResource(servicio.getResources(),R.drawable.ic_launcher))
                .setAutoCancel(false).setContentTitle( Empresa +" Servicio de localizacion")
                .setContentText("Obteniendo coordenadas");
        return mBuilder.build();
    }

    public static Notification getNotificacionActivarGps(Context servicio, Status status) {
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle( Empresa +" Servicio de localizacion")
                .setContentText("Toca para poder activar el GPS es necesario");
        // The settings Status travels to the activity as a parcelable extra named status, with
        // action ACTIVAR_GPS, and the notification is dismissed on tap.
        Intent I=new Intent(servicio,_RootServicio.class);
        I.setAction(ActionFore.ACTIVAR_GPS.toString());
        I.putExtra("status",status);
        PendingIntent PI=PendingIntent.getActivity(servicio,0, I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(PI);
        return mBuilder.build();
    }

    public static Notification getNotificacionMensaje(Context servicio, Mensaje m){
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher).setContentTitle("Nuevo Mensaje")
                .setContentText(m.message);

        Intent I=new Intent(servicio,_ServicioNodeJs.class);
        // Mensaje is Serializable, which lets it be stored as an extra.
        I.putExtra("mensaje",m);
        I.setAction(ActionService.MENSAJE.toString());

        // This shares component, action MENSAJE and request code 0 with
        // getNotificacionMensajeServicio. With FLAG_UPDATE_CURRENT, the latest message
        // notification of either kind rewrites the extra behind both.
        PendingIntent PI=PendingIntent.getService(servicio,0, I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(PI);
        return mBuilder.build();
    }

    public static Notification getNotificacionMensajeServicio(Context servicio, String m){
        NotificationCompat.Builder mBuilder;
        mBuilder = new NotificationCompat.Builder(servicio)
                .setAutoCancel(true).setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Nuevo Mensaje")
                .setContentText(m)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(m));
        Intent I=new Intent(servicio,_ServicioNodeJs.class);
        // Here "mensaje" is a String extra, while getNotificacionMensaje puts a Mensaje under the
        // same key and action; _RootServicio opens its dialog only for a Mensaje.
        I.putExtra("mensaje",m);
        I.setAction(ActionService.MENSAJE.toString());
        PendingIntent PI=PendingIntent.getService(servicio,0, I, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(PI);
        return mBuilder.build();
    }

}
