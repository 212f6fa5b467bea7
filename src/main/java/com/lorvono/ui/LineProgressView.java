/*
 * Draws the track across the padded area, then the bar over its left part. setProgress stores the
 * clamped percent, and invalidate schedules the redraw.
 */
package com.lorvono.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.valbelix.sty.R;

/**
 * A flat progress bar with round ends: a pale track and a filled part for the percent set with
 * setProgress (0 to 100).
 */
public class LineProgressView extends View {
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float progress;

    public LineProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setColor(ColorCompat.getColor(context, R.color.d_line_progress_track));
        barPaint.setColor(ColorCompat.getColor(context, R.color.d_line_progress_bar));
    }

    /** Percent, kept within 0 to 100. */
    public void setProgress(float progress) {
        // For example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when padding is larger than the view, nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        // A radius of half the height turns both ends into half circles.
        float radius = h / 2;
        rect.set(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + w, getPaddingTop() + h);
        canvas.drawRoundRect(rect, radius, radius, trackPaint);
        if (progress > 0) {
            // The bar is at least as wide as it is tall, so a small percent still draws a round
            // dot. With w 300 and h 10, 1% gives 3 px, raised to 10; 50% gives 150.
            rect.right = getPaddingLeft() + Math.max(h, w * progress / 100f);
            canvas.drawRoundRect(rect, radius, radius, barPaint);
        }
    }
}
