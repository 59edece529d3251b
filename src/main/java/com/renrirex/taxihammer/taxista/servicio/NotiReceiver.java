/*
 * On any broadcast it receives, starts _ServicioNodeJs with action CAMBIAR_ESTADO and an extra
 * tiempo of -2, stored as a long because of the l suffix; the incoming intent's own action and
 * extras are ignored.
 */
package com.renrirex.taxihammer.taxista.servicio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.renrirex.taxihammer.taxista.ActionService;

public class NotiReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("NotiReceiver",">");
        Intent i = new Intent(context, _ServicioNodeJs.class);
        i.setAction(ActionService.CAMBIAR_ESTADO.toString());
        i.putExtra("tiempo",-2l);
        context.startService(i);
    }
}
