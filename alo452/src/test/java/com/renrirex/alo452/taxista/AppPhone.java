package com.renrirex.alo452.taxista;

import com.renrirex.alo452.taxista.servicio._ServicioNodeJs;
import com.renrirex.phone.Phone;

/** The phone that runs alo452: its bound service and its three sounds. */
public class AppPhone extends Phone {
    public AppPhone() {
        super(_ServicioNodeJs.class, 2131034112, 2131034113, R.raw.sonido_servicio);
    }
}
