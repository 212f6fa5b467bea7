/*
 * Draws scan progress as a row of twenty dots and animates it toward each new percentage.
 * updateProgress clamps the value, raises the target and restarts a linear ValueAnimator from the
 * value currently shown. Every animation frame goes through setShown, which stores the value,
 * redraws and forwards it to the listener. Detaching from the window cancels the glide, so no
 * frames arrive after the view is gone.
 */
package progress;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorvono.ui.ColorCompat;
import com.lorvono.ui.ProcessChangeListener;
import com.valbelix.sty.R;

/**
 * The deep scan's moving progress: each updateProgress glides the shown percent from where it is
 * to the new one (never backwards), drawing a row of dots that fill in as it goes, and tells the
 * ProcessChangeListener of every step so the page's other indicators follow.
 */
public class ScanProgressView extends View {
    private static final int DOTS = 20;
    /** Milliseconds the glide takes for 100 percent. */
    private static final long MS_PER_100 = 1500;

    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fullPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ProcessChangeListener listener;
    private ValueAnimator animator;
    private float shown;
    private float target;

    public ScanProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        emptyPaint.setColor(ColorCompat.getColor(context, R.color.d_scan_dot_empty));
        fullPaint.setColor(ColorCompat.getColor(context, R.color.d_scan_dot_full));
    }

    public void setiProcessChange(ProcessChangeListener listener) {
        this.listener = listener;
    }

    /** Moves towards percent (0 to 100); a lower value than the one reached is ignored. */
    public void updateProgress(float percent) {
        float to = Math.max(0, Math.min(100, percent));
        // The check compares against target rather than shown, so a call at or below the last
        // requested value is dropped even while the glide is still catching up.
        if (to <= target) {
            return;
        }
        target = to;
        if (animator != null) {
            animator.cancel();
        }
        // Starting from shown, not from the old target, keeps the dots continuous when a new value
        // cuts into a running glide.
        float from = shown;
        animator = ValueAnimator.ofFloat(from, to);
        // The duration scales with the distance: going from 20 to 80 takes 60 * 1500 / 100 = 900
        // ms. A 1 percent step would take 15 ms and is lifted to 50 ms.
        animator.setDuration(Math.max(50, (long) ((to - from) * MS_PER_100 / 100f)));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setShown((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    private void setShown(float value) {
        shown = value;
        invalidate();
        if (listener != null) {
            listener.onProcessChange(value);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float step = w / (float) DOTS;
        // The radius is a third of a dot's slot, so neighbouring dots keep a gap, but it is never
        // more than half the inner height.
        float radius = Math.min(step / 3f, h / 2f);
        float cy = getPaddingTop() + h / 2f;
        // The count rounds to the nearest dot: 37 percent gives round(7.4) = 7 full dots, and 100
        // fills all 20.
        int full = Math.round(shown * DOTS / 100f);
        for (int i = 0; i < DOTS; i++) {
            float cx = getPaddingLeft() + step * i + step / 2f;
            canvas.drawCircle(cx, cy, radius, i < full ? fullPaint : emptyPaint);
        }
    }
}
