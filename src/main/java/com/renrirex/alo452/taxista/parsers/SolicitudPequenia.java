package com.renrirex.alo452.taxista.parsers;

import java.io.Serializable;

/**
 * Serializable so it can be put into Intents; an empty or null socketCliente marks a central
 * request rather than a particular one.
 */
public class SolicitudPequenia implements Serializable {
    public String socketCliente;
    public String cliente;
    public String direccion;
    public String latitud;
    public String longitud;
    public String zona;
    /**
     * idnoti is forwarded with the accept and reject actions so the matching notification can be
     * identified.
     */
    public int idnoti;
}

/**
 * socketCliente : intents.socketid,
 cliente :  intents.cliente,
 direccion : intents.direccion,
 latitud : intents.latitud,
 longitud : intents.longitud
 idnoti
 */
