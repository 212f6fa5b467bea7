/*
 * Replacement of the outside app-lock library com.msg.lck: callbacks of the pattern lock view
 * (PatternLocker).
 */
package com.msg.lck.Iterface;

public interface IPatternLocker {
    void onTakePhoto();

    /** The user started drawing. */
    void onStart();

    void onSavePhoto();

    void onPwdError();

    void onPwdCorrect();

    void onJumpToMain();

    /** Too many wrong patterns in a row; input is paused for a while. */
    void onErrorTooMore();

    void onDestroyView();
}
