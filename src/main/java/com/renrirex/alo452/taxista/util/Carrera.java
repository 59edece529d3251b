/*
 * Plain holder for one ride's client name, date, time, route and cost.
 */
package com.renrirex.alo452.taxista.util;

public class Carrera {
	public String nombreCliente;
	public String apellidosCliente;
	public String fecha;
	public String hora;
	public String origen;
	public String destino;
	public String costo;
}
