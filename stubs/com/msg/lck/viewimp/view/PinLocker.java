/*
 * Replacement of the outside app-lock library com.msg.lck: the PIN lock view. A row showing one
 * dot per typed digit above a pad (1-9, delete, 0, OK). OK checks the PIN against the stored
 * password and calls the IPinLocker callbacks: onInputting on each key, onPwdCorrect / onPwdError,
 * onErrorTooMore after repeated failures (input then pauses). setSettingMode(true) records a new
 * PIN instead (typed twice; the confirm-needed listener hears when the first one was taken). A PIN
 * has MIN_LENGTH to MAX_LENGTH digits.
 */
package com.msg.lck.viewimp.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.msg.lck.Constant;
import com.msg.lck.Iterface.IPinLocker;

public class PinLocker extends LinearLayout {
    public static final int MIN_LENGTH = 4;
    public static final int MAX_LENGTH = 16;
    public static final String KEY_DELETE = "\u232B";
    public static final String KEY_OK = "OK";
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", KEY_DELETE, "0", KEY_OK};

    private final PasswordChecker checker = new PasswordChecker(Constant.LOCK_TYPE.PIN.ordinal());
    private final StringBuilder input = new StringBuilder();
    private final TextView dotsView;
    private Runnable confirmNeededListener;
    private IPinLocker callback;

    public PinLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        dotsView = new TextView(context);
        dotsView.setGravity(Gravity.CENTER);
        dotsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        dotsView.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                context.getResources().getDisplayMetrics()));
        addView(dotsView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            for (int col = 0; col < 3; col++) {
                final String key = KEYS[row * 3 + col];
                Button button = new Button(context);
                button.setText(key);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        press(key);
                    }
                });
                line.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            }
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Setting mode: called when the first PIN was taken and has to be entered again to confirm.
     */
    public void setOnConfirmNeededListener(Runnable listener) {
        this.confirmNeededListener = listener;
    }

    /** Setting mode: true while the first PIN waits for its confirmation. */
    public boolean isConfirming() {
        return checker.isConfirming();
    }

    public void setInterface(IPinLocker callback) {
        this.callback = callback;
    }

    /** true: the next two PINs set a new password instead of unlocking. */
    public void setSettingMode(boolean settingMode) {
        checker.setSettingMode(settingMode);
    }

    /** Handles one key of the pad ("0"-"9", KEY_DELETE or KEY_OK). */
    public void press(String key) {
        if (!isEnabled() || checker.isLockedOut()) {
            return;
        }
        if (KEY_OK.equals(key)) {
            submit();
            return;
        }
        if (KEY_DELETE.equals(key)) {
            if (input.length() > 0) {
                input.deleteCharAt(input.length() - 1);
            }
        } else if (input.length() < MAX_LENGTH) {
            input.append(key);
        }
        dotsView.setTextColor(Color.DKGRAY);
        showDots();
        if (callback != null) {
            callback.onInputting();
        }
    }

    /** A wrong PIN's dots stay, red, until the next key. */
    private void submit() {
        String pin = input.toString();
        input.setLength(0);
        PasswordChecker.Result result = pin.length() < MIN_LENGTH ? PasswordChecker.Result.ERROR : checker.submit(pin);
        if (result != PasswordChecker.Result.ERROR && result != PasswordChecker.Result.TOO_MANY) {
            showDots();
        }
        if (result == PasswordChecker.Result.CONFIRM_NEEDED) {
            if (confirmNeededListener != null) {
                confirmNeededListener.run();
            }
            return;
        }
        if (result == PasswordChecker.Result.CORRECT) {
            if (callback != null) {
                callback.onPwdCorrect();
            }
            return;
        }
        dotsView.setTextColor(Color.rgb(0xE5, 0x39, 0x35));
        if (callback != null) {
            if (result == PasswordChecker.Result.TOO_MANY) {
                callback.onErrorTooMore();
            } else {
                callback.onPwdError();
            }
        }
    }

    private void showDots() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            sb.append(i == 0 ? "" : " ").append('\u25CF');
        }
        dotsView.setText(sb);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (callback != null) {
            callback.onDestroyView();
        }
    }
}
