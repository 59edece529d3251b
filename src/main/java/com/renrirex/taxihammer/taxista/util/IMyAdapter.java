/*
 * Declares the row-building callback that MyAdapter passes each getView call to.
 */
package com.renrirex.taxihammer.taxista.util;

import android.view.View;
import android.view.ViewGroup;

public interface IMyAdapter{
    View getView(int position, View convertView, ViewGroup parent);
}
