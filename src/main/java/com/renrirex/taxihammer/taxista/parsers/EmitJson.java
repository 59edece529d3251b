/*
 * Groups plain data holders, each a static nested class with public fields and at most simple
 * constructors that only assign those fields, carrying driver, client and service identifiers, a
 * response or type code, a socket value and coordinates. Almost every value is a String, so ids
 * and coordinates travel as text. UpdateIdNode alone keeps its idConductor as an int. No class
 * checks or converts what it is given, so nulls and malformed text pass through unchanged.
 */
package com.renrirex.taxihammer.taxista.parsers;

public class EmitJson  {

    public static class SolicitudResponse{
        public  String respuesta;
        public  String idCliente;
        public String idConductor;
        public String idServicio;
        /**
         * Leaves idServicio null; use the four-argument form when a service id must go along.
         */
        public SolicitudResponse(String respuesta, String idCliente, String idConductor){
            this.respuesta = respuesta;
            this.idCliente = idCliente;
            this.idConductor = idConductor;
        }
        public SolicitudResponse(String respuesta, String idCliente, String idConductor, String idServicio ){
            this.respuesta = respuesta;
            this.idCliente = idCliente;
            this.idConductor = idConductor;
            this.idServicio = idServicio;
        }
    }
    /**
     * Has no constructor, so idCliente stays null until a caller assigns the field directly;
     * Ocupado and Emergencia work the same way.
     */
    public static class NotificarLLegada{
        public  String idCliente;
    }
    public static class InicarFinalizarServicio {
        public  String tipo;
        public String idConductor;
        public InicarFinalizarServicio(String idConductor, String tipo) {
            this.idConductor = idConductor;
            this.tipo = tipo;
        }
    }
    public static class Ocupado {
        public  String tipo;
        public String idConductor;
    }
    public static class Jsonidconductor {
        public  String idConductor;
        public  String socketCliente;
        public Jsonidconductor(String idConductor, String sockcli) {
            this.idConductor = idConductor;
            this.socketCliente = sockcli;
        }
    }
    public static class UpdateIdNode {
        /**
         * An int here, unlike the String idConductor of every other holder, so callers must
         * convert between the two forms.
         */
        public int idConductor;
        public String socketConductor;
        public UpdateIdNode(int idConductor, String socketConductor) {
            this.idConductor = idConductor;
            this.socketConductor = socketConductor;
        }
    }
    public static class UpdateLatLon {
        public  String idConductor;
        public  String latitud;
        public  String longitud;
        public UpdateLatLon(String idConductor, String latitud,String longitud) {
            this.idConductor = idConductor;
            this.latitud = latitud;
            this.longitud = longitud;
        }
    }

    public static class Emergencia{
        public String idConductor;
        public String latitud;
        public String longitud;
    }
}
