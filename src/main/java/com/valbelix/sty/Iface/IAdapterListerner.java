/*
 * Generic click callback that receives both the item and the tapped view.
 */
package com.valbelix.sty.Iface;

import android.view.View;

/**
 * Click on an adapter's item.
 */
public interface IAdapterListerner<T> {
    void onClick(T item, View view);
}
