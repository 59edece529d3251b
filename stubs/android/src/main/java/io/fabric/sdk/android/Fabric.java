// Stand-in for Fabric: a crash-reporting service is not rebuilt here; with() only logs the kits.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    public static void with(Context context, Kit... kits) {
        Log.v("Fabric", "stand-in, " + kits.length + " kit(s)");
    }
}
