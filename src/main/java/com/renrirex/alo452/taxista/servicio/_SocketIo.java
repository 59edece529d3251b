/*
 * Wraps one socket.io connection for a driver: conectar creates or reuses the socket for the given
 * URL, attaches listeners and connects, and desconectar ends it. On connect, ECONECTADO sends the
 * driver id and socket id, and a "true" reply from the server triggers onReadyToService. Each
 * incoming event is reduced by getOneString to one string, parsed with Gson where a type applies,
 * and passed to the ISocket callback. The field flag_desconectado_aproposito links desconectar to
 * EDESCONECTADO, so only a requested disconnect takes the listeners off and closes the socket.
 * EmitData sends only while connected and otherwise just logs.
 */
package com.renrirex.alo452.taxista.servicio;

import android.util.Log;

import com.renrirex.alo452.taxista.body.Solicitud;
import com.renrirex.alo452.taxista.parsers.EmitJson;
import com.renrirex.alo452.taxista.parsers.Mensaje;
import com.renrirex.alo452.taxista.parsers.SolicitudPequenia;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URISyntaxException;

public class _SocketIo {
    //EVENTOS EMIT
    public static final String emit_actualizarCoordenadas="setUpdateGeoConductor";
    /**
     * Sent by ECONECTADO on every connect, carrying the driver id and the new socket id.
     */
    public static final String emit_actualizarsocket="setUpdateSocketConductor";
    public static final String emit_ocupadoTransito="ocupadoPorTransito";
    public static final String emit_responderSolicitud="setRespuestaSolicitudServicio";
    public static final String emit_actualizarServicio="iniciarFinalizarServicioConductor";

    //EVENTOS EVENT
    public static final String event_socketactualizado="respUpdateSocketConductor";//socket id conductor actualizado
    public static final String event_nuevomensaje="messageForConductor";//mensaje de cliente
    public static final String event_mensajeservico="sendMessageConductor";//mensage de servicio
    public static final String event_solicitudtaxi="solicitudListaTaxi"; //nueva solicitud de taxi
    public static final String event_escogido="respuestaSolicitudServicio"; //eres el primero en contestar
    public static final String event_solicitudabortada="sendAvisoAbortoSolicitud";//se cancelo la solicitud
    //-------------------------------------------
    Socket socket= null;
    String urlsocket=null;
    /**
     * Set only by desconectar on a connected socket, then read and reset by EDESCONECTADO; a
     * network drop leaves it false, so listeners and socket stay in place.
     */
    boolean flag_desconectado_aproposito=false;
    /**
     * ISOCKET receives every event; IDCONDUCTOR must hold a number, since ECONECTADO runs it
     * through Integer.parseInt.
     */
    ISocket ISOCKET; Gson GSON;String IDCONDUCTOR;
    /**
     * Nothing connects here; conectar must be called afterwards.
     */
    public _SocketIo(String idConductor,String url, ISocket isocket){
        this.urlsocket=url;this.ISOCKET=isocket;GSON=new Gson();this.IDCONDUCTOR=idConductor;
    }
    /**
     * Creates the socket only once and reuses it later. If the socket is already connected,
     * nothing is registered again and onTryConect is called with true.
     */
    public void conectar() {
        // Starts true so a newly created socket always gets its listeners and a connect call.
        boolean conectarSocket=true;
        if( socket==null){
            try {
                socket = IO.socket(urlsocket);
            } catch (URISyntaxException e) {
                LogMe(this, e.getMessage(), 2);
            }
        }else{
            // Already connected: success is reported at once and no listeners are added twice.
            if(socket.connected()){
                conectarSocket=false;
                ISOCKET.onTryConect(true);
            }else{
                conectarSocket=true;
            }
        }
        // Listeners are added on each attempt while disconnected, after this client's earlier
        // ones are taken off, so a reconnect after a drop registers them once.
        if(conectarSocket){
            quitarEscuchadores();
            socket.on(Socket.EVENT_CONNECT,ECONECTADO);
            socket.on(Socket.EVENT_DISCONNECT,EDESCONECTADO);
            socket.on(event_socketactualizado,EVENT_SOCKETIDACTUALIZADO);
            socket.on(event_nuevomensaje,EVENT_NUEVOMENSAGE);
            socket.on(event_escogido,EVENT_ESCOGIDO);
            socket.on(event_mensajeservico,EVENT_MESNAJESERVICIO);
            socket.on(event_solicitudtaxi,EVENT_SOLICITUDTAXI);
            socket.on(event_solicitudabortada,EVENT_SOLICITUDABORTADA);
            socket.on(Socket.EVENT_CONNECT_ERROR,EVENT_ERRORCONEXION);
            // connect runs after every listener is attached, so an early connect or connect-error
            // event is not missed.
            socket.connect();
        }

    }
    /**
     * Sets the flag before calling disconnect so the disconnect listener can tell this close apart
     * from a dropped connection. A socket still connecting loses its listeners and is closed, so it
     * does not connect later.
     */
    public void desconectar(){
        if(this.socket!=null){
            if(socket.connected()){
                this.flag_desconectado_aproposito=true;
                socket.disconnect();
            }else{ quitarEscuchadores(); socket.close(); }
        }
    }
    /**
     * Removes this client's listeners only: IO keeps one Socket per URL, whose own connect
     * listener sets the id that ECONECTADO sends.
     */
    private void quitarEscuchadores(){
        socket.off(Socket.EVENT_CONNECT,ECONECTADO);
        socket.off(Socket.EVENT_DISCONNECT,EDESCONECTADO);
        socket.off(event_socketactualizado,EVENT_SOCKETIDACTUALIZADO);
        socket.off(event_escogido,EVENT_ESCOGIDO);
        socket.off(event_nuevomensaje,EVENT_NUEVOMENSAGE);
        socket.off(event_mensajeservico,EVENT_MESNAJESERVICIO);
        socket.off(event_solicitudtaxi,EVENT_SOLICITUDTAXI);
        socket.off(event_solicitudabortada,EVENT_SOLICITUDABORTADA);
        socket.off(Socket.EVENT_CONNECT_ERROR,EVENT_ERRORCONEXION);
    }
    /**
     * operation is the event name and data a JSON string; when not connected the payload is
     * dropped and logged as an error, with no queue or retry.
     */
    public void EmitData(String operation,String data){
        if(socket!=null && socket.connected()){
            LogMe(this, "EmitData >" +operation+" : "+data, 1);
            socket.emit(operation, data);
        }else{
            LogMe(this,"EmitData : "+data, 2);
        }
    }
    /////////////////////////////////ESCUCHADORES/////////////////////////////////////////////////////////////////////////////////////////////
    Emitter.Listener ECONECTADO=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // onTryConect(true) comes from here on a real connect, and from conectar when the
            // socket was already connected.
            ISOCKET.onTryConect(true);
            LogMe(_SocketIo.this, "NODEJS conectado : "+socket.id(), 1);
            // For example, IDCONDUCTOR "15" and socket id "abc" give UpdateIdNode(15, "abc"),
            // serialized by Gson and sent under emit_actualizarsocket.
            String json=GSON.toJson(new EmitJson.UpdateIdNode(Integer.parseInt(IDCONDUCTOR), socket.id()));
            EmitData(emit_actualizarsocket, json);
        }
    };
    Emitter.Listener EDESCONECTADO=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogMe(_SocketIo.this, "NODEJS Desconectado", 2);
            ISOCKET.onDisConect();
            // The flag is reset before cleanup so a later drop is not taken as requested; socket
            // is not set to null, so a later conectar reuses it, attaches the listeners again and
            // reconnects.
            if(flag_desconectado_aproposito){
                flag_desconectado_aproposito=false;
                quitarEscuchadores();
                socket.close();
            }
        }
    };
    Emitter.Listener EVENT_NUEVOMENSAGE=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String raw=getOneString(args);
            ISOCKET.onNewMessage(GSON.fromJson(raw, Mensaje.class));
        }
    };
    Emitter.Listener EVENT_MESNAJESERVICIO=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String mensaje=getOneString(args);
            // Passed on as the raw string, without parsing.
            ISOCKET.onMensajeServico(mensaje);
        }
    };
    Emitter.Listener EVENT_ERRORCONEXION=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogMe(_SocketIo.this,"ERROR CONEXION",2);
            // Only reported and logged; this class makes no retry of its own.
            ISOCKET.onErrConect();
        }
    };
    Emitter.Listener EVENT_SOCKETIDACTUALIZADO=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String actualizado=getOneString(args);
            // Only the exact text "true" counts: a Boolean true argument passes through toString,
            // while "TRUE" or null leads to the not-updated log.
            if(actualizado!=null && actualizado.equals("true")){
                LogMe(_SocketIo.this, "ID SOCKET ACTUALIZADO", 1);
                ISOCKET.onReadyToService();
            }else{
                LogMe(_SocketIo.this, "ID SOCKET NO ACTUALIZADO", 2);
            }
        }
    };
    Emitter.Listener EVENT_SOLICITUDTAXI=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String raw=getOneString(args);
            ISOCKET.onNewRequest(GSON.fromJson(raw, SolicitudPequenia.class));
        }
    };
    Emitter.Listener EVENT_ESCOGIDO=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String raw=getOneString(args);
            Solicitud solicitudcompleta=null;
            // A null or empty payload skips parsing and leaves solicitudcompleta null, which sends
            // control to the error log below.
            if(raw!=null && !raw.isEmpty()){
                try {
                    solicitudcompleta = GSON.fromJson(raw,Solicitud.class);
                } catch (JsonParseException jpe) {
                    LogMe(_SocketIo.this, JsonParseException.class.getSimpleName()+" : "+jpe.getMessage(), 2);
                }
            }
            if(solicitudcompleta!=null){
                LogMe(_SocketIo.this, "New Request :" + raw, 1);
                ISOCKET.onEscogido(solicitudcompleta);
            }else{
                // The raw text goes into the log only when it exists, so a parse failure can be
                // told apart from a missing payload.
                if(raw!=null){
                    LogMe(_SocketIo.this, "New Request ERROR : " + raw, 2);
                }else{
                    LogMe(_SocketIo.this, "New Request ERROR", 2);
                }
            }
        }
    };
    Emitter.Listener EVENT_SOLICITUDABORTADA=new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String raw=getOneString(args);
            // onRequestAborted is called in both branches, so it may get null or an empty string;
            // the branch only chooses the log level.
            if(raw!=null && !raw.isEmpty()){
                LogMe(_SocketIo.this, "Request Aborted :" + raw, 1);
                ISOCKET.onRequestAborted(raw);
            }else{
                LogMe(_SocketIo.this, "Request Aborted ERROR", 2);
                ISOCKET.onRequestAborted(raw);
            }
        }
    };
    /////////////////////////////////FIN ESCUCHADORES///////////////////////////////////////////////////////////////////////////////////////
    public String getOneString(Object... args){
        String r=null;
        if(args!=null){
            for(Object arg:args){
                if(arg!=null){
                    r=arg.toString();
                    break;
                }
            }
        }
        return r;
    }
    /**
     * Each method is called from one Emitter listener above: connect error, disconnect, client
     * message, service message, id confirmed, new request, chosen, aborted, and connect attempt.
     */
    public interface ISocket{
        public void onErrConect();
        public void onDisConect();
        public void onNewMessage(Mensaje mensaje);
        public void onMensajeServico(String mensaje);
        public void onReadyToService();
        public void onNewRequest(SolicitudPequenia solicitud);
        public void onEscogido(Solicitud solicitud);
        public void onRequestAborted(String solicitud);
        public void onTryConect(boolean intentado);
    }
    /**
     * tipo 1 logs as info, 2 as error and 3 as verbose, and any other value logs nothing; the tag
     * is the class name, the origin's hashCode prefixes the text to tell instances apart, and a
     * null message prints "NULL", e.g. LogMe(this, "x", 2) logs an error reading hash plus
     * ">>>>>x".
     */
    public static void LogMe(Object origen,String mensaje,int tipo){
        String hash="";
        if(origen!=null){hash=origen.hashCode()+"";}
        switch (tipo){
            case 1:
                if(mensaje==null){
                    Log.i(_SocketIo.class.getSimpleName(),""+hash+">>>>>NULL");
                }else{
                    Log.i(_SocketIo.class.getSimpleName(),""+hash+">>>>>"+mensaje);
                }
                break;
            case 2:
                if(mensaje==null){
                    Log.e(_SocketIo.class.getSimpleName(),""+hash+">>>>>NULL");
                }else{
                    Log.e(_SocketIo.class.getSimpleName(),""+hash+">>>>>"+mensaje);
                }
                break;
            case 3:
                if(mensaje==null){
                    Log.v(_SocketIo.class.getSimpleName(),""+hash+">>>>>NULL");
                }else{
                    Log.v(_SocketIo.class.getSimpleName(),""+hash+">>>>>"+mensaje);
                }
                break;
        }
    }
}
