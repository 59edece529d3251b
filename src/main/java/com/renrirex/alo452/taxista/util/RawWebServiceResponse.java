/*
 * Holds plain public-field classes that parsed web-service replies are loaded into: a day's
 * history with a total and its Carrera list, and a message history with a success flag and message
 * items.
 */
package com.renrirex.alo452.taxista.util;

import java.util.ArrayList;

public class RawWebServiceResponse {

    public static class HistorialResponse {
        public String totalDia;
        public ArrayList<Carrera> servicio;
    }

    public static class HistorialMensaje{
        public boolean success;
        public ArrayList<MensajeItem> mensajes;
    }

    public static class MensajeItem{
        public String remite;
        public String destinatario;
        public String mensaje;
        public String diahora;
        public String idMensaje;
    }
}
