/*
 * Callbacks that GeoLocator raises: onConectSucces after updates are requested, onConectFailed on
 * connection failure or unavailable settings, toogleOffGps when GPS stops, onLocation for each
 * fix, and onNeedChangeConfig with the status that needs resolving.
 */
package com.renrirex.taxihammer.taxista.servicio;

import com.google.android.gms.common.api.Status;

public interface IGeoLocator {
    public abstract void onConectSucces();
    public abstract void onConectFailed();
    public abstract void toogleOffGps();
    public abstract void onLocation(double latitud, double longitud);
    public abstract void onNeedChangeConfig(Status status);
}
