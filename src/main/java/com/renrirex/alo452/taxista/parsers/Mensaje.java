package com.renrirex.alo452.taxista.parsers;

import java.io.Serializable;

/**
 * Serializable so it can travel as an Intent extra to the service.
 */
public class Mensaje implements Serializable{

    /**
     *      "type": "hidden",
     "message": "FINALIZADO",
     "idNode": 21
     */

    public String type;
    public String message;

}
