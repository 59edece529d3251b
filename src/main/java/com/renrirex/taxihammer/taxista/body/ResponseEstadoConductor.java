/*
 * Pairs a driver state string with a serializable Solicitud.
 */
package com.renrirex.taxihammer.taxista.body;

import java.io.Serializable;

public class ResponseEstadoConductor implements Serializable {
    public String stateConductor;
    public Solicitud client;
}
