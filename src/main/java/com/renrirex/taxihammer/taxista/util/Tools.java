package com.renrirex.taxihammer.taxista.util;

import android.app.Activity;

import com.renrirex.taxihammer.taxista.body._RootServicio;

public class Tools {

    /**
     * The host activity of the driver screens, or null when the fragment sits elsewhere.
     */
    public static _RootServicio getActivity(Activity activity) {
        // instanceof is false for null, so a fragment with no activity also gets null here.
        return activity instanceof _RootServicio ? (_RootServicio) activity : null;
    }
}
