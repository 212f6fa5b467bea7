/*
 * A button whose background shows a pressed or normal colour until progress is set. It then
 * switches to a progress background and draws a fill bar sized by progress against max. When
 * progress reaches max, the fill becomes the whole background and a listener is told once.
 * Drawables, colours and corner radius come from styled attributes in initAttributes, which both
 * constructors call. The finished flag stops later progress changes and bar drawing.
 */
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

public class ProgressButton extends BaseButton {

    private StateListDrawable stateDrawable;
    private GradientDrawable fillDrawable;
    private GradientDrawable progressDrawable;

    /**
     * Starts at 0, which draws no bar because onDraw needs progress above min.
     */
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

    private Drawable createNormalDrawable(TypedArray typedArray) {
        // mutate gives this button its own drawable state, so the colour and radius set here don't
        // change other uses of the same resource.
        GradientDrawable drawable = (GradientDrawable)getResources().getDrawable(R.drawable.progress_button_normal).mutate();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(typedArray.getColor(R.styleable.ProgressButton_pb_normalColor, getResources().getColor(R.color.progress_button_progress)));
        return drawable;
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        stateDrawable = new StateListDrawable();
        fillDrawable = (GradientDrawable) getResources().getDrawable(
                R.drawable.progress_button_fill).mutate();
        progressDrawable = (GradientDrawable) getResources().getDrawable(R.drawable.progress_button_progress).mutate();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        try {
            cornerRadius = typedArray.getDimension(R.styleable.ProgressButton_pb_cornerRadius, getResources().getDimension(R.dimen.progress_button_corner));
            animate = typedArray.getBoolean(R.styleable.ProgressButton_pb_animate, true);
            // The pressed state is added before the empty state set, because a StateListDrawable
            // picks the first match and the empty set matches every state.
            stateDrawable.addState(new int[] {
                    android.R.attr.state_pressed
            }, createPressedDrawable(typedArray));
            stateDrawable.addState(new int[0],
                    createNormalDrawable(typedArray));
            int fillColor = typedArray.getColor(R.styleable.ProgressButton_pb_fillColor, getResources().getColor(R.color.progress_button_fill));
            fillDrawable.setColor(fillColor);

            int progressColor = typedArray.getColor(R.styleable.ProgressButton_pb_progressColor,
                    getResources().getColor(R.color.progress_button_progress));
            progressDrawable.setColor(progressColor);

        } finally {
            // Recycling in finally returns the TypedArray even if reading an attribute throws.
            typedArray.recycle();
        }

        finished = false;
        // The radius is applied after the attributes are read, so the fill and progress shapes
        // match the button's corners.
        fillDrawable.setCornerRadius(cornerRadius);
        progressDrawable.setCornerRadius(cornerRadius);
        setBackgroundCompat(stateDrawable);

    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(Drawable drawable) {
        // Setting a background can replace the padding with the drawable's own, so the padding is
        // saved here and restored afterwards.
        int pL = getPaddingLeft();
        int pT = getPaddingTop();
        int pR = getPaddingRight();
        int pB = getPaddingBottom();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }

        setPadding(pL, pT, pR, pB);
    }

    private Drawable createPressedDrawable(TypedArray typedArray) {
        GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.progress_button_pressed).mutate();
        drawable.setCornerRadius(cornerRadius);
        drawable.setColor(typedArray.getColor(R.styleable.ProgressButton_pb_pressedColor,
                getResources().getColor(R.color.progress_button_pressed)));
        return drawable;
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The bar is drawn only for progress in (min, max] before finishing, so 0 or values above
        // max draw nothing.
        if(progress > min && progress <= max && !finished) {
            // The float cast avoids integer division; for example, progress 40 of 100 on a 300 px
            // button gives a 120 px bar, where int division would give 0.
            float width = (float)getProgress()/max * getMeasuredWidth();
            fillDrawable.setBounds(0, 0, (int)width, getMeasuredHeight());
            fillDrawable.draw(canvas);

            // Reaching max makes the fill the background and sets finished, so the listener fires
            // once and later setProgress calls are ignored.
            if(progress == max) {
                setBackgroundCompat(fillDrawable);
                finished = true;
                if(finishListener != null) {
                    finishListener.onFinish();
                }
            }
        }
        // The parent draws after the bar, so the button's text lies on top of it.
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
        // Values are not clamped; anything outside (min, max] is stored but draws no bar.
        if(!finished) {
            this.progress = progress;
            // Each call replaces the state-list background, so the pressed colour no longer shows
            // once progress has been set.
            setBackgroundCompat(progressDrawable);
            invalidate();
        }
    }

    /**
     * The interface has no public modifier, so only classes in this package can implement it.
     */
    interface FinishListener {
        void onFinish();
    }
}
