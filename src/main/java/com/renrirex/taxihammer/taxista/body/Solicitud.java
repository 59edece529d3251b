/*
 * Holds one request as plain public strings, coordinates and fare included, and is Serializable so
 * _RootServicio can put it in a Bundle for FragEnCamino. Getters cover only part of the fields,
 * and getString joins the main ones into a one-line summary.
 */
package com.renrirex.taxihammer.taxista.body;

import java.io.Serializable;

/**
 * The full ride request the socket sends to the chosen driver; field names are the JSON keys.
 */
public class Solicitud implements Serializable {
    public String idServicio;
    public String idCliente;
    public String clienteNombres;
    public String clienteApellidos;
    public String clienteCelular;
    public String origen;
    public String refOrigen;
    public String latOrigen;
    public String lonOrigen;
    public String destino;
    public String refDestino;
    /**
     * No getter exists for these two coordinates or for empresa and nameEmpresa; callers read the
     * fields directly.
     */
    public String Destlatitud;
    public String Destlongitud;
    /**
     * Kept as text; FragTipoDePago copies it unchanged into its fare field.
     */
    public String costo;
    public String empresa;
    public String nameEmpresa;

    public String getIdServicio() {
        return idServicio;
    }

    public String getIdCliente() {
        return idCliente;
    }

    public String getClienteNombres() {
        return clienteNombres;
    }

    public String getClienteApellidos() {
        return clienteApellidos;
    }

    public String getClienteCelular() {
        return clienteCelular;
    }

    public String getOrigen() {
        return origen;
    }

    public String getRefOrigen() {
        return refOrigen;
    }

    public String getLatOrigen() {
        return latOrigen;
    }

    public String getLonOrigen() {
        return lonOrigen;
    }

    public String getDestino() {
        return destino;
    }

    public String getRefDestino() {
        return refDestino;
    }

    public String getCosto() {
        return costo;
    }

    public String getString() {
        // Null fields print as "null", for example "servicio null cliente null ..." for an empty
        // request.
        return "servicio " + idServicio + " cliente " + idCliente + " " + clienteNombres + " " + clienteApellidos
                + " de " + origen + " a " + destino + " costo " + costo + " empresa " + empresa;
    }
}
