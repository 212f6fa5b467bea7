/*
 * Holds only the nested listener interface that the floating guide view calls when the user closes
 * it.
 */
package com.lorvono.ui;

/**
 * Callbacks of the floating guide view (FloatingPopView).
 */
public class PopViewCallbacks {
    public interface DismissListener {
        /** The user closed the view; the listener removes it from the window. */
        void onDismiss();
    }
}
