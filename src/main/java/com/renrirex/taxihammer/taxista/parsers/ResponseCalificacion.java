/*
 * Holds a success flag and a float calificacion, which default to false and 0.0 until set.
 */
package com.renrirex.taxihammer.taxista.parsers;

public class ResponseCalificacion {

    public boolean success;
    public float calificacion;
}
