/*
 * Callback that MyAdapter hands each row's view building to, by position.
 */
package com.renrirex.alo452.taxista.util;

import android.view.View;
import android.view.ViewGroup;

public interface IMyAdapter {
    public View getView(int position, View convertView, ViewGroup parent);
}
