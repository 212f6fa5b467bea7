package ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;

import com.lorvono.ui.BaseButton;
import com.lorvono.ui.WidgetResources;

/**
 * Button whose fill grows left to right as progress nears max. Once progress reaches max, the full
 * fill stays as the background and later progress updates are ignored.
 */
public class ProgressButton extends BaseButton {

    private StateListDrawable stateDrawable;
    private GradientDrawable fillDrawable;
    private GradientDrawable progressDrawable;

    private int progress;
    private int max = 100;
    private int min = 0;
    private float cornerRadius;
    private boolean animate;
    private boolean finished;
    private FinishListener finishListener;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private Drawable createProgressDrawable(TypedArray typedArray) {
        GradientDrawable drawableAnim = (GradientDrawable)getResources().getDrawable(2130838270).mutate();
        drawableAnim.setCornerRadius(cornerRadius);
        drawableAnim.setColor(typedArray.getColor(2, getResources().getColor(2131558474)));
        return drawableAnim;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        stateDrawable = new StateListDrawable();
        // Each drawable is mutated so that setting its colour and radius here does not change
        // other users of the same drawable resource.
        fillDrawable = (GradientDrawable) getResources().getDrawable(
                2130838272).mutate();
        progressDrawable = (GradientDrawable) getResources().getDrawable(2130838273).mutate();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, WidgetResources.styleable.ProgressButton);
        try {
            cornerRadius = typedArray.getDimension(4, getResources().getDimension(2131231113));
            animate = typedArray.getBoolean(5, true);
            stateDrawable.addState(new int[] {
                    android.R.attr.state_pressed
            }, createBackgroundDrawable(typedArray));
            // An empty state set matches every state, so it has to be added after the pressed
            // entry; otherwise the pressed look would never be chosen.
            stateDrawable.addState(new int[0],
                    createProgressDrawable(typedArray));
            int fillColor = typedArray.getColor(0, getResources().getColor(2131558703));
            fillDrawable.setColor(fillColor);

            int progressColor = typedArray.getColor(1,
                    getResources().getColor(2131558474));
            progressDrawable.setColor(progressColor);

        } finally {
            // Recycled in finally so the TypedArray is returned even if reading an attribute
            // throws.
            typedArray.recycle();
        }

        finished = false;
        fillDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setCornerRadius(cornerRadius);
        setBackgroundCompat(stateDrawable);

    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(Drawable drawable) {
        // Padding is saved and restored because setting a background can replace the view's
        // padding with the drawable's own padding.
        int pL = getPaddingLeft();
        int pT = getPaddingTop();
        int pR = getPaddingRight();
        int pB = getPaddingBottom();

        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }

        setPadding(pL, pT, pR, pB);
    }

    private Drawable createBackgroundDrawable(TypedArray typedArray) {
        GradientDrawable drawableAnim = (GradientDrawable) getResources().getDrawable(2130838271).mutate();
        drawableAnim.setCornerRadius(cornerRadius);
        drawableAnim.setColor(typedArray.getColor(3,
                getResources().getColor(2131558475)));
        return drawableAnim;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn at or below min, above max, or after finishing.
        if(progress > min && progress <= max && !finished) {
            // Float division keeps small ratios from becoming 0. For example, progress 40, max 100
            // and width 300 give a fill 120 px wide.
            float width = (float)getProgress()/max * getMeasuredWidth();
            fillDrawable.setBounds(0, 0, (int)width, getMeasuredHeight());
            fillDrawable.draw(canvas);

            // The full fill becomes the background and finished latches, so the listener fires
            // only once.
            if(progress == max) {
                setBackgroundCompat(fillDrawable);
                finished = true;
                if(finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
        super.onDraw(canvas);
    }

    public void setOnFinishListener(FinishListener finishListener) {
        this.finishListener = finishListener;
    }

    /**
     * Set the progress to the button
     * Automatically call the onDraw method
     *
     * @param progress integer from 0 to 100
     */
    public void setProgress(int progress) {
        // After finishing, calls are ignored and progress stays at max.
        if(!finished) {
            this.progress = progress;
            // The first update replaces the pressed/normal state list, so the pressed look is gone
            // from then on.
            setBackgroundCompat(progressDrawable);
            invalidate();
        }
    }

    interface FinishListener {
        void onFinish();
    }
}
