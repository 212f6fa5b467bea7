/*
 * Forwards every selection change to the single listener given at construction, without changing
 * it or keeping state.
 */
package com.lorvono.ui;

/**
 * Passes selection changes of a result list on to the screen that shows it: select all or none,
 * and one item ticked or unticked.
 */
public class SelectionHelper {
    private final SelectionListener listener;

    public SelectionHelper(SelectionListener listener) {
        this.listener = listener;
    }

    public void setAllSelected(boolean selected) {
        listener.selectAll(selected);
    }

    public void setItemChecked(boolean checked, ScanResultItem item) {
        listener.onItemChecked(checked, item);
    }
}
