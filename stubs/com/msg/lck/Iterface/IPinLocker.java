/*
 * Replacement of the outside app-lock library com.msg.lck: callbacks of the PIN lock view
 * (PinLocker).
 */
package com.msg.lck.Iterface;

public interface IPinLocker {
    void onTakePhoto();

    void onSavePhoto();

    void onPwdError();

    void onPwdCorrect();

    void onJumpToMain();

    /** A digit was typed or deleted. */
    void onInputting();

    /** Too many wrong PINs in a row; input is paused for a while. */
    void onErrorTooMore();

    void onDestroyView();
}
