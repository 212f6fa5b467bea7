package com.valbelix.sty.Iface;

/**
 * The two buttons of a confirm dialog (CallbackDialog and its subclasses).
 */
public interface IDialogCallBack {
    /** The positive button was pressed. */
    void onPostive();

    /** The negative button, or back, was pressed. */
    void onNegePostive();
}
