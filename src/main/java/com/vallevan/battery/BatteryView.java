/*
 * Draws a battery icon: a filled rounded body, a small terminal on the right, a charge area with a
 * wavy right edge, and an outline on top. setChargePercent takes a fraction of the inner width and
 * starts an endless 1.5 s animator. Each animator step shifts the wave vertically by animOffset
 * and invalidates, and stopCharging or detaching from the window cancels it. The view size comes
 * from onSizeChanged, and the edges are recomputed from it on every draw.
 */
package com.vallevan.battery;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.lorvono.ui.DisplayUtils;
import com.valbelix.sty.R;

public class BatteryView extends View {
    private float leftEdge;
    private float topEdge;
    private float rightEdge;
    private float bottomEdge;
    private int strokeWidth = 5;

    private float cellHeight;

    private int centerX;
    private int centerY;

    private Paint wavePaint;
    private Paint strokePaint;
    private Paint borderPaint;
    private Paint labelPaint;
    private Paint textPaint;
    private Paint whitePaint;
    private Paint fillPaint;

    /**
     * Fraction of the inner width to fill. Below 1.0 the wave is drawn at leftEdge plus this
     * share; 1.0 or more fills the whole body.
     */
    private double chargePercent;
    private Path wavePath;
    private RectF bodyRect;
    private RectF topTipRect;

    private float animOffset;

    private int viewWidth;
    private int viewHeight;

    private ValueAnimator chargeAnimator;

    public BatteryView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Both constructors create the paints, the path and the animator.
     */
    public BatteryView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        chargePercent = 0;

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setColor(getResources().getColor(R.color.battery_charge));
        wavePaint.setStrokeWidth(strokeWidth);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(strokeWidth);
        borderPaint.setColor(getResources().getColor(R.color.battery_body));

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);

        whitePaint = new Paint();
        whitePaint.setAntiAlias(true);
        whitePaint.setStrokeWidth(1);
        whitePaint.setColor(Color.WHITE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(20);
        textPaint.setColor(Color.WHITE);

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(25);
        labelPaint.setColor(getResources().getColor(R.color.battery_label));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // Integer division: 5 / 5 gives 1.
        fillPaint.setStrokeWidth(strokeWidth / 5);
        fillPaint.setColor(getResources().getColor(R.color.battery_charge));

        wavePath = new Path();

        // Vertical travel of the wave while charging
        chargeAnimator = ValueAnimator.ofFloat(0, DisplayUtils.dpToPx(40f) - strokeWidth * 2);
        chargeAnimator.setDuration(1500);
        chargeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        chargeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animOffset = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    public void startCharging() {
        // isRunning keeps repeated calls from restarting the cycle.
        if (chargeAnimator != null && !chargeAnimator.isRunning()) {
            chargeAnimator.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The inner width is the view width minus 30, and the inner height is the view height
        // minus 10. For example, a 200 x 100 view gives whiteWidth 170, whiteHeight 90, leftEdge
        // 5, topEdge 5, rightEdge 100 + 85 = 185, bottomEdge 95 and cellHeight 45.
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        float whiteWidth = viewWidth - strokeWidth * 2 - 15;
        whiteWidth = whiteWidth - 5;
        float whiteHeight = viewHeight - strokeWidth * 2;

        leftEdge = strokeWidth;
        topEdge = centerY - whiteHeight / 2;
        rightEdge = centerX + whiteWidth / 2;
        bottomEdge = centerY + whiteHeight / 2;

        cellHeight = whiteHeight / 2.0f;
        // Built only on the first draw. Every later draw finds the outline rectangle stored at the
        // end of the previous draw, 3 px higher at the top and 4 px lower at the bottom, and fills
        // that.
        if (bodyRect == null) {
            bodyRect = new RectF(leftEdge, topEdge, rightEdge, bottomEdge);
        }

        borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRoundRect(bodyRect, DisplayUtils.dpToPx(3f), DisplayUtils.dpToPx(3f), borderPaint);

        if (topTipRect == null) {
            // Also built only once: 15 px wide starting at rightEdge - 5 and 30 px tall around the
            // vertical centre. In the 200 x 100 view that is 180 to 195 by 35 to 65.
            topTipRect = new RectF(rightEdge - 5, viewHeight / 2 - 15, rightEdge + 10, viewHeight / 2 + 15);
        }
        canvas.drawRoundRect(topTipRect, DisplayUtils.dpToPx(3f), DisplayUtils.dpToPx(3f), borderPaint);

        if (chargePercent < 1.0) {
            wavePath.reset();

            // The wave starts two cellHeights above the top, shifted down by animOffset. At 0.5 in
            // the example, its x is 5 + 0.5 × 170 = 90.
            wavePath.moveTo((float) (leftEdge + chargePercent * whiteWidth), (topEdge - cellHeight * 2) + animOffset);

            // Wavy right edge of the charge level
            for (float y = cellHeight; y <= cellHeight * 3; y += cellHeight) {
                // Each pass adds two curves of one cellHeight each, bulging 5 px right and then 5
                // px back left, so the edge runs downward past the body from its start.
                wavePath.rQuadTo(5, cellHeight / 2, 0, cellHeight);
                wavePath.rQuadTo(-5, cellHeight / 2, 0, cellHeight);
            }

            // Runs back along the left edge to close the filled shape.
            wavePath.lineTo(leftEdge, bottomEdge - 3);
            wavePath.lineTo(leftEdge, topEdge);
            wavePath.close();

            canvas.drawPath(wavePath, wavePaint);
        } else {
            canvas.drawRoundRect(bodyRect, DisplayUtils.dpToPx(3f), DisplayUtils.dpToPx(3f), wavePaint);
        }

        // Outline rectangle, which stays in bodyRect for the next frame.
        bodyRect = new RectF(leftEdge, topEdge - 3, rightEdge, bottomEdge + 4);
        borderPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(bodyRect, DisplayUtils.dpToPx(3f), DisplayUtils.dpToPx(3f), borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    public void setChargePercent(double percent) {
        // If the animator is already running, startCharging leaves it alone and the next frame
        // picks up the new value.
        chargePercent = percent;
        startCharging();
    }

    public void stopCharging() {
        if (chargeAnimator != null && chargeAnimator.isRunning()) {
            chargeAnimator.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The endless animation would otherwise outlive the screen that closed.
        super.onDetachedFromWindow();
        stopCharging();
    }
}
