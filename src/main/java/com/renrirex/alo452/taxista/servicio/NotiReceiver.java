/*
 * Reacts to any broadcast, without reading its intent, by starting _ServicioNodeJs with action
 * CAMBIAR_ESTADO and a long extra tiempo set to -2.
 */
package com.renrirex.alo452.taxista.servicio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrirex.alo452.taxista.ActionService;

public class NotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("NotiReceiver", ">");
        Intent nuevointent=new Intent(context, _ServicioNodeJs.class);
        nuevointent.setAction(ActionService.CAMBIAR_ESTADO.toString());
        nuevointent.putExtra("tiempo",-2L);
        context.startService(nuevointent);
    }
}
