/*
 * Draws three concentric rings and a rotating sweep. start stores the colour, the clamped alpha
 * and the scale, then runs an endlessly repeating linear animator from 0 to 360 whose frames store
 * the angle and redraw. start always calls stop first, so only one animator ever drives the angle.
 * onDraw paints the rings at half alpha and rotates a cached SweepGradient by that angle.
 */
package scan.ui.widget.radar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A radar: three rings and a sweep that turns round the centre while the view runs. The Wi-Fi
 * check's safety and boost tabs run it while their rows are ticked off.
 */
public class RadarView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private ValueAnimator animator;
    private float angle;
    private int color = Color.WHITE;
    private int alpha = 100;
    private float scale = 1f;
    private int shaderWidth;
    private int shaderHeight;
    private int shaderEdge;

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Starts turning.
     *
     * @param duration milliseconds one turn takes
     * @param alpha    opacity of the sweep's leading edge, 0 to 255
     * @param color    colour of the rings and the sweep
     * @param scale    radius of the outer ring as a part of half the view's smaller side (0 to 1)
     */
    public void start(int duration, int alpha, int color, float scale) {
        stop();
        this.color = color;
        this.alpha = Math.max(0, Math.min(255, alpha));
        // A zero or negative scale falls back to full size and anything above 1 is capped, so the
        // outer ring never reaches past the view's smaller side.
        this.scale = scale <= 0 ? 1f : Math.min(1f, scale);
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(Math.max(1, duration));
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                angle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    /** Stops turning; the radar stays where it is. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /** Same as start. */
    public void startScan(int duration, int alpha, int color, float scale) {
        start(duration, alpha, color, scale);
    }

    /** Same as stop. */
    public void stopScan() {
        stop();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w <= 0 || h <= 0) {
            return;
        }
        float cx = w / 2f;
        float cy = h / 2f;
        // For the outer ring, a 400 x 300 view at scale 0.8 gives 300 / 2 * 0.8 = 120, with the
        // inner rings at 40 and 80.
        float radius = Math.min(w, h) / 2f * scale;
        ringPaint.setColor(color);
        // The rings use half the sweep's leading-edge alpha: 100 gives 50.
        ringPaint.setAlpha(alpha / 2);
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        // Combines the colour's RGB with the chosen alpha to make the opaque end of the gradient.
        // Because alpha was clamped to 0 to 255, the shift stays inside the top byte.
        int edge = (color & 0x00FFFFFF) | (alpha << 24);
        // The gradient is centred on the view, so it is rebuilt only when the size or the
        // leading-edge colour changes, or before the first draw; every other frame reuses it.
        if (shaderWidth != w || shaderHeight != h || shaderEdge != edge || sweepPaint.getShader() == null) {
            int clear = color & 0x00FFFFFF;
            // The sweep is transparent for the first three quarters of the turn, then fades in to
            // the leading edge over the last quarter, which forms the trailing tail.
            Shader shader = new SweepGradient(cx, cy, new int[]{clear, clear, edge}, new float[]{0f, 0.75f, 1f});
            sweepPaint.setShader(shader);
            shaderWidth = w;
            shaderHeight = h;
            shaderEdge = edge;
        }
        // Rotating the shader's local matrix instead of the canvas turns the sweep while the rings
        // stay put.
        matrix.setRotate(angle, cx, cy);
        sweepPaint.getShader().setLocalMatrix(matrix);
        canvas.drawCircle(cx, cy, radius, sweepPaint);
    }
}
