/*
 * Plain data holders grouped as nested static classes, each exposing public String or int fields
 * and no behavior beyond constructors. Classes without a constructor start with every field null
 * and are filled by assignment. The others set their fields in one call, so code building a
 * payload picks the class whose field names match what it needs.
 */
package com.renrirex.alo452.taxista.parsers;

public class EmitJson {

    public static class Emergencia {
        public String idConductor;
        public String latitud;
        public String longitud;
    }

    public static class NotificarLLegada {
        public String idCliente;
    }

    /**
     * OcupadoTransito and Ocupado declare the same two fields, so either can carry the same
     * idConductor and tipo values.
     */
    public static class OcupadoTransito {
        public String idConductor;
        public String tipo;
    }

    public static class Ocupado {
        public String idConductor;
        public String tipo;
    }

    public static class SolicitudResponse{
        public String respuesta;
        public String idCliente;
        public String idConductor;
        public String idServicio;

        /**
         * Leaves idServicio null; the four-argument form below sets it as well.
         */
        public SolicitudResponse(String res,String cli,String con){
            respuesta=res;
            idCliente=cli;
            idConductor=con;
        }

        public SolicitudResponse(String res,String cli,String con,String ids){
            respuesta=res;
            idCliente=cli;
            idConductor=con;
            idServicio=ids;
        }


    }

    public static class UpdateLatLon{
        public String idConductor;
        public String latitud;
        public String longitud;

        public UpdateLatLon(String idConductor,String latitud,String longitud){
            this.idConductor=idConductor;
            this.latitud=latitud;
            this.longitud=longitud;

        }
    }

    public static class UpdateIdNode{
        /**
         * An int here, while every other class in this file holds idConductor as a String.
         */
        public int idConductor;
        public String socketConductor;

        public UpdateIdNode(int idConductor,String socketConductor){
            this.idConductor=idConductor;
            this.socketConductor=socketConductor;
        }
    }


    public static class Jsonidconductor{
        public String idConductor;
        public String socketCliente;

        public Jsonidconductor(String id,String sockcli){
            idConductor=id;
            socketCliente=sockcli;
        }
    }

    public static class InicarFinalizarServicio{
        public String idConductor;
        public String tipo;

        public InicarFinalizarServicio(String id,String tipo){
            this.idConductor=id;
            this.tipo=tipo;
        }

    }
}
