/*
 * A themed Dialog that keeps the callback for subclasses to call from their buttons.
 */
package com.lorvono.ui;

import android.app.Dialog;
import android.content.Context;

import com.valbelix.sty.Iface.IDialogCallBack;

/**
 * A dialog that hands its buttons to an IDialogCallBack (which may be null).
 */
public class CallbackDialog extends Dialog {
    /**
     * Can be null, so a call through it needs a check first.
     */
    protected IDialogCallBack callback;

    public CallbackDialog(Context context, int themeResId, IDialogCallBack callback) {
        super(context, themeResId);
        this.callback = callback;
    }
}
