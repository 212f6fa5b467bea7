/*
 * Receives selection changes, usually from a SelectionHelper.
 */
package com.lorvono.ui;

/**
 * A list with checkable items: told when everything is (de)selected and when one item is checked.
 */
public interface SelectionListener {
    void selectAll(boolean isSelect);

    void onItemChecked(boolean isChecked, ScanResultItem item);
}
