// Stand-in for Crashlytics: a crash-reporting service is not rebuilt here; keys only go to the log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static void setString(String key, String value) {
        Log.v("Crashlytics", key + "=" + value);
    }
}
