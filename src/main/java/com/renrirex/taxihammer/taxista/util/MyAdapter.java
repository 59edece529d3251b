/*
 * Presents an ArrayList through BaseAdapter and hands row creation to an IMyAdapter callback. The
 * count and the items are read from the list it holds, which is not copied. An optional
 * IMyMultipleAdapter supplies view types; without it, BaseAdapter's single-type defaults apply.
 */
package com.renrirex.taxihammer.taxista.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class MyAdapter<T> extends BaseAdapter {
    IMyAdapter IMA;
    IMyMultipleAdapter IMMA;
    ArrayList<T> ITEMS;

    public MyAdapter(IMyAdapter IMA, ArrayList<T> ITEMS) {
        this.IMA = IMA;
        this.ITEMS = ITEMS;
    }
    public MyAdapter(IMyAdapter IMA, IMyMultipleAdapter IMMA, ArrayList<T> ITEMS) {
        this.IMA = IMA;
        this.IMMA = IMMA;
        this.ITEMS = ITEMS;
    }

    @Override
    public int getCount() {
        return ITEMS.size();
    }

    @Override
    public T getItem(int position) {
        return ITEMS.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell items apart.
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView expects each type to lie between 0 and getTypeCount()-1; for example, two
        // layouts use 0 and 1 with a count of 2.
        return IMMA != null ? IMMA.getItemType(position) : super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return IMMA != null ? IMMA.getTypeCount() : super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return IMA.getView(position,convertView,parent);
    }
}
