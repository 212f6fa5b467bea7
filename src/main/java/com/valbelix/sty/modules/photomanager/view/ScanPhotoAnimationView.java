/*
 * Header view for the photo scan: it inflates a layout with a size value and unit, a scanning-path
 * line, a photo count and a scan line that sweeps over a frame image. startScanAnimation waits for
 * layout to learn the frame's height, then runs an endlessly reversing animator that moves the
 * line down and up. setScanDone lets the loop end at its next reversal, while stopScanAnimation
 * cancels it at once. setTopUISize takes a value and unit pair, such as the one from
 * SizeFormatter.formatSizeParts.
 */
package com.valbelix.sty.modules.photomanager.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valbelix.sty.R;
import com.lorvono.ui.AppFonts;
import com.lorvono.ui.SizeFormatter;

import app.core.CleanerApp;

public class ScanPhotoAnimationView extends LinearLayout {
    private Context context;
    private TextView topValueView;
    private TextView topLabelView;
    private TextView searchPathView;
    private TextView countView;
    private ImageView scanFrameView;
    private ImageView scanLineView;
    private ValueAnimator animator;
    private int frameHeight;
    /**
     * Read only when the animator repeats, so after setScanDone(true) the sweep runs on until the
     * next reversal, which is at most one second.
     */
    private boolean scanDone;
    /**
     * Holds the value part last passed to setTopUISize.
     */
    private String topSize = "0";

    public ScanPhotoAnimationView(Context context) {
        this(context, null);
    }

    public ScanPhotoAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScanPhotoAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.ml_view_locator_top, this);
        this.topValueView = (TextView) this.findViewById(R.id.top_value);
        this.topLabelView = (TextView) this.findViewById(R.id.top_label);
        this.searchPathView = (TextView) this.findViewById(R.id.top_desc);
        this.countView = (TextView) this.findViewById(R.id.tv_photo_count);
        this.scanFrameView = (ImageView) this.findViewById(R.id.scan_frame);
        this.scanLineView = (ImageView) this.findViewById(R.id.scan_line);
        topValueView.setTypeface(AppFonts.getValueTypeface());
        searchPathView.setTypeface(AppFonts.getTextTypeface());
        topLabelView.setTypeface(AppFonts.getTextTypeface());
        // The header starts at a size of zero until the first real total arrives.
        this.setTopUISize(SizeFormatter.formatSizeParts(0L));
    }

    public void startScanAnimation() {
        // Before layout the frame's height is 0, so the animation is built in the first layout
        // pass; the listener removes itself so each call starts one animator.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                frameHeight = scanFrameView.getHeight();
                scanLineView.setAlpha(0.7f);
                // Animates pixel offsets from the top of the frame to its full height, applied as
                // the line's translationY.
                animator = ValueAnimator.ofInt(0, frameHeight);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator anim) {
                        int value = (Integer) anim.getAnimatedValue();
                        scanLineView.setTranslationY(value);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationCancel(Animator anim) {
                        super.onAnimationCancel(anim);
                    }

                    @Override
                    public void onAnimationEnd(Animator anim) {
                        super.onAnimationEnd(anim);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        super.onAnimationRepeat(animation);
                        if (scanDone) {
                            // Ending at a repeat boundary stops the line at the end of a sweep
                            // rather than in mid-frame.
                            animator.end();
                        }
                    }
                });
                // Each sweep takes one second; with INFINITE and REVERSE the line goes down, then
                // back up, and so on with no end until it is ended or cancelled.
                animator.setDuration(1000L);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setRepeatMode(ValueAnimator.REVERSE);
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
            }
        });
    }

    public void setScanDone(boolean done) {
        scanDone = done;
    }

    public void setSearchPath(String path) {
        // The path is inserted as the format argument of the scanning_path string resource.
        searchPathView.setText(CleanerApp.getInstance().getString(R.string.scanning_path, new Object[]{path}));
    }

    public void setTopUISize(String[] sizeParts) {
        // Expects at least two elements: index 0 is the number shown large and index 1 is its unit
        // label.
        topSize = sizeParts[0];
        topValueView.setText(sizeParts[0]);
        topLabelView.setText(sizeParts[1]);
    }

    public void stopScanAnimation() {
        // The animator exists only after the layout callback has run; a stop before that does
        // nothing, and the pending listener still starts the animation afterwards.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}
