/*
 * Holds a login reply in package-private fields that are filled from outside, and returns each one
 * through a plain getter. Nothing is checked or converted, so a field that is never set reads as
 * false or null.
 */
package com.renrirex.taxihammer.taxista.parsers;

/**
 * Login reply parsed by Gson; on failure only success and mensaje are set.
 */
public class ResponseLogin {
    boolean success;
    String mensaje;
    String idSesion;
    String idConductor;
    String token;
    String nombres;
    String apellidos;

    public boolean isSuccess() {
        return success;
    }

    public String getMensaje() {
        return mensaje;
    }

    public String getIdSesion() {
        return idSesion;
    }

    public String getIdConductor() {
        return idConductor;
    }

    public String getToken() {
        return token;
    }

    public String getNombres() {
        return nombres;
    }

    public String getApellidos() {
        return apellidos;
    }
}
