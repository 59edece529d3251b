/*
 * Builds endpoint URLs from two bases: PHP services under DOMINIO plus "ws/", and paths on the
 * SOCKETIO host at port 3030.
 */
package com.renrirex.taxihammer.taxista.util;

public class Urls {

	public static final String DOMINIO = "https://api.example/";
	public static final String SERVICIO = DOMINIO+"ws/";
	
	public static final String SOCKETIO = "http://api.example:3030";
	
	public static final String login = SERVICIO+"ws_cond_login.php";
	public static final String registrarTipoPago = SERVICIO + "ws_cond_registrarPago.php";
	public static final String consultarPuntuacion = SERVICIO + "ws_cond_obtenerCalificacion.php";
	public static final String preActualizarLocalizacion = SOCKETIO + "/setUpdateGeoConductor";
	
	/**
	 * Plain key strings, not URLs.
	 */
	public static final String usuario = "usuario";
	public static final String password = "password";
	
	public static final String HistorialServicio = SOCKETIO + "/historyService";
}
