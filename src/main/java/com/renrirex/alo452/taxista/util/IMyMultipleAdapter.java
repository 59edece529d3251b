/*
 * Optional callback giving MyAdapter each row's view type and the type count.
 */
package com.renrirex.alo452.taxista.util;

public interface IMyMultipleAdapter {
    public int getItemType(int position);
    public int getTypeCount();
}
