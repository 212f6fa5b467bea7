/*
 * Uses the default RecyclerView animator with 250 ms removals and 250 ms moves.
 */
package com.lorvono;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * The cooler list's animator: rows fade out as their apps are stopped.
 */
public class ListItemAnimator extends DefaultItemAnimator {
    public ListItemAnimator() {
        // Rows of the stopped apps fade out and the rows below slide up, both over 250 ms.
        setRemoveDuration(250);
        setMoveDuration(250);
    }
}
