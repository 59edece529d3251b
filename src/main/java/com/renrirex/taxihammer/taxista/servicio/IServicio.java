/*
 * Declares one onEvent callback, overloaded to take a String message, an Intent or a Bundle.
 */
package com.renrirex.taxihammer.taxista.servicio;

import android.content.Intent;
import android.os.Bundle;

public interface IServicio {
    void onEvent(String message);
    void onEvent(Intent data);
    void onEvent(Bundle data);

}
