/*
 * Custom view that draws a circular progress meter: a filled center circle with a drop shadow, an
 * outer ring, a progress arc starting at 12 o'clock, a dot (thumb) at the arc's end, and a center
 * label. onMeasure derives the center, the radii and the arc bounds from the view size.
 * setProgress turns a value into a sweep angle and invalidates, and onDraw paints everything from
 * these fields. animateProgress drives setProgress over time by posting a ProgressRunnable that
 * walks an array of random, increasing steps, while the color setters store resource ids that
 * onDraw resolves on each draw.
 */
package com.lorvono.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressView extends View {
    /**
     * Feeds steps to setProgress one at a time: each run sets the next value and reposts itself
     * after stepDelay until the array is used up.
     */
    class ProgressRunnable implements Runnable {
        private final View view;
        private long stepDelay;
        private Float[] steps;
        private int index = 0;

        ProgressRunnable(View view, Float[] steps, long time) {
            this.view = view;
            this.steps = steps;
            // Integer division spreads the total time evenly: 1000 ms over 102 steps gives a delay
            // of 9 ms per step.
            stepDelay = time / (steps.length);
        }

        @Override
        public void run() {
            if(index > steps.length-1) {
                view.removeCallbacks(this);
            } else {
                setProgress(steps[index++]);
                view.removeCallbacks(this);
                view.postDelayed(this, stepDelay);
            }
        }
    }

    private Context context = null;
    private AttributeSet attrs = null;

    Paint shadowPaint = null;
    Paint textPaint = null;
    Paint ringPaint = null;
    Paint progressPaint = null;
    Paint thumbPaint = null;

    private RectF arcBounds = null;

    private Drawable drawable = null;

    private int fillColorRes = R.color.big_white;
    private int textColorRes = R.color.gray_99;
    private int progressColorRes = R.color.big_white;
    private int thumbColorRes = R.color.big_white;
    private int ringColorRes = R.color.gray_cc;

    /**
     * These field initializers run after the View super constructor and before initPaints, so
     * getResources works here and strokeWidth is already set when the paints use it.
     */
    private int innerPadding = (int) getResources().getDimension(R.dimen.circleprogress_inner_padding);
    private int ringGap = (int) getResources().getDimension(R.dimen.circleprogress_ring_gap);

    private int viewHeight = 0;
    private int viewWidth = 0;

    private int centerX = 0;
    private int centerY = 0;
    private int radius = 0;
    private int ringRadius = 0;
    private int fillRadius = 0;
    private int thumbRadius = (int) getResources().getDimension(R.dimen.circleprogress_thumb_radius);
    private float textSize = 50;
    private ProgressRunnable progressRunnable = null;
    /**
     * Canvas angles start at 3 o'clock and run clockwise, so 270 puts the start of the arc at 12
     * o'clock.
     */
    private float startAngle = 270;
    private float sweepAngle = 0;
    private float progressRatio = 0;
    private float maxRatio = 1.0f;
    /**
     * The progress value that fills the ring; setProgress divides by it.
     */
    private float maxProgress = 100;
    private int strokeWidth = (int) getResources().getDimension(R.dimen.global_margin_xxxshort);


    private float thumbX = 0;
    private float thumbY = 0;

    private String centerText = "Start";

    public CircleProgressView(Context context) {
        super(context);
        initPaints();
    }


    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }


    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    private void initPaints() {
        shadowPaint = new Paint();
        textPaint = new Paint();
        ringPaint = new Paint();
        progressPaint = new Paint();
        thumbPaint = new Paint();
        arcBounds = new RectF();

        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL);
        shadowPaint.setStrokeWidth(strokeWidth);

        ringPaint.setAntiAlias(true);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);

        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setStrokeWidth(3);
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setTextSize(textSize);

        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setStrokeWidth(10);

        // Uses a software layer so the shadow layer set on shadowPaint in onDraw is drawn; on
        // older Android versions, hardware-accelerated canvases skip shadow layers on shapes.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    private void drawCenterText(Canvas canvas) {
        // While the text is not narrower than the fill circle's diameter minus 15 px, the size
        // drops by 5 px and this method retries; at 5 px or less it is drawn as it is.
        if (textPaint.measureText(centerText) < Math.abs(fillRadius) * 2 - 15 || textPaint.getTextSize() <= 5) {
            Rect bounds = new Rect();
            textPaint.getTextBounds(centerText, 0, centerText.length(), bounds);
            Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
            // Centers the text's top-to-bottom box vertically: with height 200, top -40 and bottom
            // 10 this gives (200 - 10 - 40) / 2 + 40 = 115, so the text spans 75 to 125.
            int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

            canvas.drawText(centerText, getMeasuredWidth() / 2 - bounds.width() / 2, baseline, textPaint);
        } else {
            // The smaller size is kept in textSize and textPaint, so later draws start from it and
            // the label never grows back.
            this.textSize = textPaint.getTextSize() - 5;
            textPaint.setTextSize(textSize);
            drawCenterText(canvas);
        }
    }

    private void updateThumbPosition() {
        // The angle is measured clockwise from 12 o'clock to match the arc: a sweep of 90 gives
        // (centerX + ringRadius, centerY), and a sweep of 180 gives (centerX, centerY +
        // ringRadius).
        double x = centerX + ringRadius * Math.sin(Math.toRadians(sweepAngle));
        double y = centerY - ringRadius * Math.cos(Math.toRadians(sweepAngle));
        thumbX = (float) x;
        thumbY = (float) y;
    }

    /**
     * set center circle color
     *
     * @param fillColorRes color resource
     */
    public CircleProgressView setFillColor(int fillColorRes) {
        this.fillColorRes = fillColorRes;
        return this;
    }

    /**
     * set center text
     */
    public CircleProgressView setCenterText(String text) {
        this.centerText = text;
        return this;
    }

    public void animateProgress(float toNum, int duration) {
        // Asks for steps that average toNum / 100 per second of duration, so 2000 ms gives a count
        // of 200; randomSteps starts the array at 0 and ends it at toNum.
        Float[] steps = CountTextAnimator.randomSteps(toNum, (int) (duration / 1000f * 100));
        ProgressRunnable runnable = new ProgressRunnable(this, steps, duration);
        // Cancels any animation still pending before the new one replaces it, so two runnables
        // never drive the progress at once.
        removeCallbacks(progressRunnable);
        progressRunnable = runnable;
        post(runnable);
    }


    /**
     * set the color of progress end point
     */
    public CircleProgressView setThumbColor(int thumbColorRes) {
        this.thumbColorRes = thumbColorRes;
        return this;
    }

    /**
     * set the view size
     */
    public CircleProgressView setViewSize(int size) {
        // Only seeds the size; onMeasure replaces it with the measured width and height once they
        // are positive.
        this.viewWidth = size;
        this.viewHeight = size;
        return this;
    }


    /**
     * set progress color
     */
    public CircleProgressView setProgressColor(int progressColorRes) {
        this.progressColorRes = progressColorRes;
        return this;
    }


    /**
     * set the progress value that fills the ring (100 by default)
     */
    public void setMaxProgress(int maxProgress) {
        // A non-positive max falls back to 100, which keeps the division in setProgress away from
        // zero.
        this.maxProgress = maxProgress > 0 ? maxProgress : 100;
    }

    /**
     * set progress
     */
    public void setProgress(float progress) {
        // progress is a part of maxProgress: with the default 100, 50 gives a ratio of 0.5 and a
        // sweep of 180 degrees.
        this.progressRatio = progress / maxProgress;
        this.sweepAngle = progressRatio * 360 / maxRatio;
        invalidate();
    }


    /**
     * set center text color
     */
    public CircleProgressView setTextColor(int textColorRes) {
        this.textColorRes = textColorRes;
        return this;
    }

    /**
     * set the color of out ring
     */
    public CircleProgressView setRingColor(int ringColorRes) {
        this.ringColorRes = ringColorRes;
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Colors are resolved from the stored resource ids on every draw, so a setter's change
        // shows at the next redraw; the setters themselves do not invalidate.
        shadowPaint.setColor(getResources().getColor(fillColorRes));
        progressPaint.setColor(getResources().getColor(progressColorRes));
        ringPaint.setColor(getResources().getColor(ringColorRes));
        textPaint.setColor(getResources().getColor(textColorRes));
        thumbPaint.setColor(getResources().getColor(thumbColorRes));

        shadowPaint.setShadowLayer(15, 0, 9, getResources().getColor(fillColorRes));


        // draw center circle
        canvas.drawCircle(centerX, centerY, fillRadius, shadowPaint); // draw shadow

        //draw out ring
        canvas.drawCircle(centerX, centerY, ringRadius, ringPaint);
        //draw progress
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, progressPaint);

        //draw center text
        drawCenterText(canvas);

        // draw progress end point
        if (sweepAngle > 0) {
            // The thumb is drawn only once the arc has a positive sweep, so zero progress shows no
            // dot.
            updateThumbPosition();
            canvas.drawCircle(thumbX, thumbY, thumbRadius, thumbPaint);
        }


    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The size just measured; while it is 0 the setViewSize values (default 0) are kept.
        viewHeight = this.getMeasuredHeight() > 0 ? this.getMeasuredHeight() : viewHeight;
        viewWidth = this.getMeasuredWidth() > 0 ? this.getMeasuredWidth() : viewWidth;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        // The radius is half the smaller side: a 300 by 200 view gives center (150, 100) and
        // radius 100.
        radius = viewWidth >= viewHeight ? viewHeight / 2 : viewWidth / 2;
        // The ring sits ringGap inside the edge when the radius is more than twice the gap,
        // otherwise 10 px inside; with ringGap 12, radius 100 gives ringRadius 88 and arc bounds
        // (62, 12, 238, 188).
        ringRadius = radius > ringGap * 2 ? radius - ringGap : radius - 10;
        fillRadius = radius - innerPadding;
        int ovalLeft = centerX - ringRadius;
        int ovalRight = centerX + ringRadius;
        int ovalTop = centerY - ringRadius;
        int ovalBottom = centerY + ringRadius;
        arcBounds.set(ovalLeft, ovalTop, ovalRight, ovalBottom);
    }
}
