package com.renrirex.alo452.taxista.parsers;

/**
 * calificacion is a float, so a whole-number rating arrives as 4.0.
 */
public class ResponseCalificacion {

    public boolean success;
    public float calificacion;

}
/**
 *
 "success": true,
 "calificacion": 4,
 "idCliente": 54,
 "idConductor": 67,
 "idServicio": 64
 }
 */
