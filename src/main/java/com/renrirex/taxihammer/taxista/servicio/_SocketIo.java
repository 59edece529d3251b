/*
 * Wraps a Socket.IO client for one driver and turns server events into ISocket callbacks. conectar
 * builds the socket from the URL once, registers the listeners and connects. On connect,
 * ECONECTADO sends the driver id with the socket id, and the server's "true" reply leads to
 * onReadyToService. Incoming ride requests are parsed with Gson into SolicitudPequenia or
 * Solicitud before they are handed on. desconectar sets a flag that EDESCONECTADO reads, so that
 * only a requested disconnect removes the listeners and closes the socket.
 */
package com.renrirex.taxihammer.taxista.servicio;

import android.util.Log;

import com.renrirex.taxihammer.taxista.body.Solicitud;
import com.renrirex.taxihammer.taxista.parsers.EmitJson;
import com.renrirex.taxihammer.taxista.parsers.SolicitudPequenia;
import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.URISyntaxException;

public class _SocketIo {
    //AQUI SE DEFINEN TODOS LOS SOCKETS
    public static final String emit_actualizarsocket = "setUpdateSocketConductor";
    public static final String emit_actualizarCoordenadas = "setUpdateGeoConductor";
    public static final String emit_responderSolicitud = "setRespuestaSolicitudServicio";
    public static final String emit_actualizarServicio = "iniciarFinalizarServicioConductor";

    public static final String event_socketactualizado = "respUpdateSocketConductor";
    public static final String event_solicitudtaxi = "solicitudListaTaxi";
    public static final String event_escogido = "respuestaSolicitudServicio";
    public static final String event_solicitudabortada = "sendAvisoAbortoSolicitud";


    Socket socket = null;
    String urlsocket = null;
    /**
     * Only desconectar sets this, just before a disconnect it asks for; EDESCONECTADO reads it and
     * clears it, so only that disconnect tears the socket down.
     */
    boolean flag_desconectado_aproposito = false;

    //LISTENER DE EVENTOS DEL SERVIDOR NODEJS
    Emitter.Listener ECONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            ISOCKET.onTryConect(true);
            // The payload below parses IDCONDUCTOR with Integer.parseInt, so a non-numeric driver
            // id throws NumberFormatException in this listener.
            LogMe(_SocketIo.this, "NODEJS conectado : " + socket.id(), 1);
            //SI ME CONECTE EMITO MI ID PARA QUE YO SEA EL EMISOR DE MIS PROPIOS DATOS
            String data = GSON.toJson(new EmitJson.UpdateIdNode(Integer.parseInt(IDCONDUCTOR),socket.id()));
            EmitData(emit_actualizarsocket,data);
        }
    };


    Emitter.Listener EDESCONECTADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogMe(_SocketIo.this, "NODEJS Desconectado", 2);
            ISOCKET.onDisConect();
            // A drop caused by the server or the network skips this block and keeps the socket and
            // its listeners, so ECONECTADO runs again on a later reconnect.
            if (flag_desconectado_aproposito) {
                flag_desconectado_aproposito = false;
                quitarEscuchadores();
                socket.close();
            }
        }
    };

    Emitter.Listener EVENT_ERRORCONEXION = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            LogMe(_SocketIo.this, "ERROR CONEXION", 2);
            ISOCKET.onErrConect();
        }
    };

    Emitter.Listener EVENT_SOCKETIDACTUALIZADO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // The server confirms with the text "true"; any other value or a missing argument is
            // only logged, and onReadyToService is not called.
            String out = getOneString(args);
            if (out != null && out.equals("true")) {
                LogMe(_SocketIo.this, "ID SOCKET ACTUALIZADO", 1);
                ISOCKET.onReadyToService();
            } else {
                LogMe(_SocketIo.this, "ID SOCKET NO ACTUALIZADO", 2);
            }
        }
    };

    Emitter.Listener EVENT_SOLICITUDTAXI = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            // Unlike EVENT_ESCOGIDO, nothing is checked or caught here: Gson returns null for a
            // null string, so onNewRequest can receive null, and malformed JSON throws out of the
            // listener.
            String json = getOneString(args);
            ISOCKET.onNewRequest(GSON.fromJson(json, SolicitudPequenia.class));
        }
    };

    Emitter.Listener EVENT_ESCOGIDO = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String in = getOneString(args);
            Solicitud out = null;
            // Empty or missing text skips parsing and leaves out null, so onEscogido is not
            // called. The branches below then log either the unparsable text or a plain error.
            if (in != null && !in.isEmpty())
                try {
                    out = GSON.fromJson(in, Solicitud.class);
                } catch (JsonParseException jpe) {
                    LogMe(_SocketIo.this, JsonParseException.class.getSimpleName() + " : " + jpe.getMessage(), 2);
                }
            if (out != null) {
                LogMe(_SocketIo.this, "New Request :" + in, 1);
                ISOCKET.onEscogido(out);
            } else if (in != null) {
                LogMe(_SocketIo.this, "New Request ERROR : " + in, 2);
            } else {
                LogMe(_SocketIo.this, "New Request ERROR", 2);
            }
        }
    };

    Emitter.Listener EVENT_SOLICITUDABORTADA = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            String in = getOneString(args);
            // Both branches call onRequestAborted, so the handler must accept null or "". Only the
            // log level differs between them.
            if (in != null && !in.isEmpty()) {
                LogMe(_SocketIo.this, "Request Aborted :" + in, 1);
                ISOCKET.onRequestAborted(in);
            } else {
                LogMe(_SocketIo.this, "Request Aborted ERROR", 2);
                ISOCKET.onRequestAborted(in);
            }
        }
    };


    String IDCONDUCTOR;
    Gson GSON;
    ISocket ISOCKET;

    public interface ISocket {
        void onTryConect(boolean conectado);
        void onDisConect();
        void onErrConect();

        void onReadyToService();
        void onNewRequest(SolicitudPequenia solicitudPequenia); // SOLICITUD PEQUENIA
        void onEscogido(Solicitud out);
        void onRequestAborted(String solicitud);
    }

    public _SocketIo(String IDCONDUCTOR, String urlsocket, ISocket ISOCKET) {
        this.urlsocket = urlsocket;
        this.ISOCKET = ISOCKET;
        this.GSON = new Gson();
        this.IDCONDUCTOR = IDCONDUCTOR;
    }


    public void conectar() {
        // When the socket exists but is not connected, for example while it is still connecting or
        // after a drop, the listeners are registered again and connect is called again.
        boolean conectar = true;

        if (socket == null) {
            try {
                socket = IO.socket(urlsocket);
            } catch (URISyntaxException e) {
                LogMe(this, e.getMessage(), 2);
            }
            conectar = true;
        } else if (socket.connected()) {
            conectar = false;
            // Already connected: reports true and registers nothing again.
            ISOCKET.onTryConect(true);
        }
        if (conectar) {
            // This client's earlier listeners come off first, so a reconnect after a drop
            // registers them once.
            quitarEscuchadores();
            socket.on(Socket.EVENT_CONNECT, ECONECTADO);
            socket.on(Socket.EVENT_DISCONNECT, EDESCONECTADO);
            socket.on(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
            socket.on(event_escogido, EVENT_ESCOGIDO);
            socket.on(event_solicitudtaxi, EVENT_SOLICITUDTAXI);
            socket.on(event_solicitudabortada, EVENT_SOLICITUDABORTADA);
            socket.on(Socket.EVENT_CONNECT_ERROR, EVENT_ERRORCONEXION);
            socket.connect();
        }
    }


    /**
     * A connected socket is cleaned up by EDESCONECTADO; one still connecting loses its listeners
     * and is closed here, so it does not connect later.
     */
    public void desconectar() {
        if (socket != null && socket.connected()) {
            flag_desconectado_aproposito = true;
            socket.disconnect();
        } else if (socket != null) { quitarEscuchadores(); socket.close(); }
    }

    /**
     * Removes this client's listeners only: IO keeps one Socket per URL, whose own connect
     * listener sets the id that ECONECTADO sends.
     */
    private void quitarEscuchadores() {
        socket.off(Socket.EVENT_CONNECT, ECONECTADO);
        socket.off(Socket.EVENT_DISCONNECT, EDESCONECTADO);
        socket.off(event_socketactualizado, EVENT_SOCKETIDACTUALIZADO);
        socket.off(event_escogido, EVENT_ESCOGIDO);
        socket.off(event_solicitudtaxi, EVENT_SOLICITUDTAXI);
        socket.off(event_solicitudabortada, EVENT_SOLICITUDABORTADA);
        socket.off(Socket.EVENT_CONNECT_ERROR, EVENT_ERRORCONEXION);
    }


    public void EmitData(String operation, String Json) {
        // Emits only while connected. Otherwise the payload is logged at error level and dropped,
        // and nothing is queued for later.
        if (socket != null && socket.connected()) {
            LogMe(this, "EmitData : " + Json, 1);
            socket.emit(operation, Json);
        } else {
            LogMe(this, "EmitData : " + Json, 2);
        }
    }

    /**
     * Returns the toString of the first non-null argument, or null when args is null, empty or all
     * nulls; for example, (null, 5, "x") gives "5".
     */
    public String getOneString(Object... args) {
        String out = null;
        if (args != null)
            for (Object O : args)
                if (O != null) {
                    out = O.toString();
                    break;
                }
        return out;
    }


    /**
     * i selects the level: 1 is info, 2 is error and 3 is verbose, and any other value logs
     * nothing. Each message is prefixed with c's hash code, which is empty when c is null, and
     * ">>>>>", and a null m prints NULL.
     */
    public static void LogMe(Object c, String m, int i) {

        String hc = "";
        if (c != null) hc = c.hashCode() + "";

        switch (i) {
            case 1:
                if (m == null)
                    Log.i(_SocketIo.class.getSimpleName(), hc + ">>>>>NULL");
                else
                    Log.i(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);

                break;

            case 2:
                if (m == null)
                    Log.e(_SocketIo.class.getSimpleName(), hc + ">>>>>NULL");
                else
                    Log.e(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);
                break;
            case 3:
                if (m == null)
                    Log.v(_SocketIo.class.getSimpleName(), hc + ">>>>>NULL");
                else
                    Log.v(_SocketIo.class.getSimpleName(), hc + ">>>>>" + m);
                break;

        }
    }
}
