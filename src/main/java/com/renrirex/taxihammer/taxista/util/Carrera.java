/*
 * Holds one ride's details as public strings, with a no-argument constructor.
 */
package com.renrirex.taxihammer.taxista.util;

public class Carrera{
    public String fecha, hora, nombreCliente, apellidosCliente, costo, origen, destino;

    public Carrera(){}
}
