/*
 * Holds the addresses the app calls, built by string concatenation when the class loads: PHP
 * services under DOMINIO plus "ws/", and paths on the server given by SOCKETIO. usuario and
 * password are plain key strings, not addresses.
 */
package com.renrirex.alo452.taxista.util;

public class Urls {
    public static final String DOMINIO = "http://dispatch.example/";
    public static final String SOCKETIO = "http://dispatch.example:8081";
    /**
     * Relies on DOMINIO ending in "/", so login becomes DOMINIO + "ws/ws_cond_login.php".
     */
    public static final String SERVICIO = Urls.DOMINIO + "ws/";
    public static final String login = Urls.SERVICIO+"ws_cond_login.php";
    /**
     * SOCKETIO has no trailing slash, so paths built on it start with "/".
     */
    public static final String preActualizarLocalizacion = SOCKETIO + "/setUpdateGeoConductor";
    public static final String usuario = "usuario";
    public static final String password = "password";
    public static final String registrarTipoPago = Urls.SERVICIO + "ws_cond_registrarPago.php";
    public static final String consultarPuntuacion = Urls.SERVICIO + "ws_cond_obtenerCalificacion.php";
    public static final String HistorialMensajes = Urls.SERVICIO + "ws_cond_historialMensajes.php";
    public static final String responderMensaje = Urls.SERVICIO + "ws_cond_responderMensaje.php";
    public static final String HistorialServicio = SOCKETIO + "/historyService";
}
