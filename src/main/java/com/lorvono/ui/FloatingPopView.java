/*
 * Inflates its layout, fills the hint with the app's name, and turns the first finger lift into a
 * single onDismiss call.
 */
package com.lorvono.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valbelix.sty.R;

/**
 * A full-screen hint laid over the system's notification access page: which switch to turn on.
 * A tap anywhere closes it through the dismiss listener.
 */
public class FloatingPopView extends FrameLayout {
    private PopViewCallbacks.DismissListener dismissListener;
    private boolean dismissed;

    public FloatingPopView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.msglocker_floating_pop, this, true);
        ((TextView) findViewById(R.id.msglocker_pop_text)).setText(
                context.getString(R.string.msg_locker_pop_hint, context.getString(R.string.app_name)));
    }

    public void setOnPopViewDimissListener(PopViewCallbacks.DismissListener listener) {
        this.dismissListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            dismiss();
        }
        // Returning true for every event, ACTION_DOWN included, is what lets this view receive the
        // ACTION_UP that follows.
        return true;
    }

    public void dismiss() {
        // The flag is set only when the listener is called, so the listener hears at most once. A
        // tap before any listener is set changes nothing.
        if (!dismissed && dismissListener != null) {
            dismissed = true;
            dismissListener.onDismiss();
        }
    }
}
