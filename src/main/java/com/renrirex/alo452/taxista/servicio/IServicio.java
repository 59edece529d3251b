/*
 * Event sink contract with onEvent overloads for a Bundle, a String or an Intent.
 */
package com.renrirex.alo452.taxista.servicio;

import android.content.Intent;
import android.os.Bundle;

public interface IServicio {
    public void onEvent(Bundle bundle);
    public void onEvent(String string);
    public void onEvent(Intent intent);
}
