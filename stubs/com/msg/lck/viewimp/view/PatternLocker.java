/*
 * Replacement of the outside app-lock library com.msg.lck: the pattern lock view. A 3x3 grid of
 * dots; the user drags through at least MIN_DOTS of them. The pattern (dot indices 0-8 in drawing
 * order) is checked against the stored password and the IPatternLocker callbacks are called:
 * onStart when drawing starts, onPwdCorrect / onPwdError, onErrorTooMore after repeated failures
 * (input then pauses). setSettingMode(true) records a new pattern instead (drawn twice; the
 * confirm-needed listener hears when the first one was taken).
 */
package com.msg.lck.viewimp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.msg.lck.Constant;
import com.msg.lck.Iterface.IPatternLocker;

import java.util.ArrayList;
import java.util.List;

public class PatternLocker extends View {
    public static final int MIN_DOTS = 4;
    private static final int COLOR_DOT = Color.rgb(0xB0, 0xBE, 0xC5);
    private static final int COLOR_ACTIVE = Color.rgb(0x21, 0x96, 0xF3);
    private static final int COLOR_ERROR = Color.rgb(0xE5, 0x39, 0x35);

    private final PasswordChecker checker = new PasswordChecker(Constant.LOCK_TYPE.PATTERN.ordinal());
    private final List<Integer> selected = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private Runnable confirmNeededListener;
    private IPatternLocker callback;
    private float touchX;
    private float touchY;
    private boolean drawing;
    private boolean showError;

    private final Runnable clearRunnable = new Runnable() {
        @Override
        public void run() {
            selected.clear();
            showError = false;
            invalidate();
        }
    };

    public PatternLocker(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
    }

    /**
     * Setting mode: called when the first pattern was taken and has to be entered again to confirm.
     */
    public void setOnConfirmNeededListener(Runnable listener) {
        this.confirmNeededListener = listener;
    }

    /** Setting mode: true while the first pattern waits for its confirmation. */
    public boolean isConfirming() {
        return checker.isConfirming();
    }

    public void setInterface(IPatternLocker callback) {
        this.callback = callback;
    }

    /** true: the next two patterns set a new password instead of unlocking. */
    public void setSettingMode(boolean settingMode) {
        checker.setSettingMode(settingMode);
    }

    /** Square: the smaller of the offered width and height (the other one when one is unbounded). */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int side;
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = w;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            side = h;
        } else {
            side = Math.min(w, h);
        }
        setMeasuredDimension(side, side);
    }

    private float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return (index % 3 + 0.5f) * cell();
    }

    private float centerY(int index) {
        return (index / 3 + 0.5f) * cell();
    }

    private int hit(float x, float y) {
        float c = cell();
        float radius = c * 0.3f;
        for (int i = 0; i < 9; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= radius * radius) {
                return i;
            }
        }
        return -1;
    }

    private void select(int index) {
        if (index < 0 || selected.contains(index)) {
            return;
        }
        if (!selected.isEmpty()) {
            // A dot lying exactly between the last dot and this one is passed through.
            int last = selected.get(selected.size() - 1);
            int r1 = last / 3, c1 = last % 3, r2 = index / 3, c2 = index % 3;
            if ((r1 + r2) % 2 == 0 && (c1 + c2) % 2 == 0) {
                int middle = ((r1 + r2) / 2) * 3 + (c1 + c2) / 2;
                if (!selected.contains(middle)) {
                    selected.add(middle);
                }
            }
        }
        selected.add(index);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || checker.isLockedOut()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearRunnable);
                selected.clear();
                showError = false;
                drawing = true;
                select(hit(touchX, touchY));
                if (callback != null) {
                    callback.onStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    select(hit(touchX, touchY));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    finishPattern();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                selected.clear();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void finishPattern() {
        if (selected.isEmpty()) {
            return;
        }
        if (selected.size() < MIN_DOTS) {
            showError = true;
            postDelayed(clearRunnable, 800);
            if (callback != null) {
                callback.onPwdError();
            }
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (int i : selected) {
            sb.append(i);
        }
        PasswordChecker.Result result = checker.submit(sb.toString());
        if (result == PasswordChecker.Result.CORRECT || result == PasswordChecker.Result.CONFIRM_NEEDED) {
            post(clearRunnable);
            if (result == PasswordChecker.Result.CORRECT && callback != null) {
                callback.onPwdCorrect();
            } else if (result == PasswordChecker.Result.CONFIRM_NEEDED && confirmNeededListener != null) {
                confirmNeededListener.run();
            }
            return;
        }
        showError = true;
        postDelayed(clearRunnable, 800);
        if (callback != null) {
            if (result == PasswordChecker.Result.TOO_MANY) {
                callback.onErrorTooMore();
            } else {
                callback.onPwdError();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float c = cell();
        int active = showError ? COLOR_ERROR : COLOR_ACTIVE;
        linePaint.setStrokeWidth(c * 0.06f);
        linePaint.setColor(active);
        if (!selected.isEmpty()) {
            path.reset();
            path.moveTo(centerX(selected.get(0)), centerY(selected.get(0)));
            for (int i = 1; i < selected.size(); i++) {
                path.lineTo(centerX(selected.get(i)), centerY(selected.get(i)));
            }
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, linePaint);
        }
        for (int i = 0; i < 9; i++) {
            boolean on = selected.contains(i);
            dotPaint.setColor(on ? active : COLOR_DOT);
            canvas.drawCircle(centerX(i), centerY(i), on ? c * 0.12f : c * 0.08f, dotPaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearRunnable);
        super.onDetachedFromWindow();
        if (callback != null) {
            callback.onDestroyView();
        }
    }
}
