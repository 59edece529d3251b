/*
 * Supplies the view type for each position and the number of types, for MyAdapter.
 */
package com.renrirex.taxihammer.taxista.util;

public interface IMyMultipleAdapter{
    int getItemType(int position);
    int getTypeCount();
}
