/*
 * Three String fields in a Serializable holder, so it can be put into an Intent or Bundle.
 */
package com.renrirex.taxihammer.taxista.parsers;

import java.io.Serializable;

public class SolicitudPequenia implements Serializable{
    public String latitud,longitud,socketCliente;
}
