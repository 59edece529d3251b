/*
 * Callbacks through which GeoLocator reports the connection outcome, needed settings changes, each
 * fix and GPS turning off.
 */
package com.renrirex.alo452.taxista.servicio;

import com.google.android.gms.common.api.Status;

public interface IGeoLocator {
    void onConectSucces();
    void onNeedChangeConfig(Status status);
    void onConectFailed();
    void onLocation(double lat,double lon);
    void toogleOffGps();
}
