/*
 * Shows a card that flips once around its Y axis when tapped, swapping a front layout for a back
 * layout halfway through. bind finds the layouts, builds a two-part styled title, and sets up the
 * rotation animator. The animator's end event calls the FlipCallback given to the constructor. The
 * flipped flag limits the flip and its analytics report to the first tap.
 */
package com.lorvono.ui;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.clnlib.LibConstants;

public class FlipCard extends BaseCard<FlipCardData> {

    private LinearLayout frontLayout;
    private LinearLayout backLayout;
    private LinearLayout footerLayout;

    private TextView titleView;

    private boolean flipped = false;

    public FlipCard(Context context, FlipCardData data, FlipCallback callback) {
        super(context, data);
        this.callback = callback;
    }

    FlipCallback callback;

    /**
     * Scales the camera distance by screen density so the 3D tilt looks alike across screens; at
     * density 2.0 the distance is 12000.
     */
    private void applyCameraDistance() {
        float distance = 6000;
        float scale = context.getResources().getDisplayMetrics().density * distance;
        rootView.setCameraDistance(scale);
    }

    /**
     * Applies the highlight style only to the second part: with a 5-character first part and a
     * 3-character second part, the span covers indices 5 to 8.
     */
    private void setSpannedTitle() {
        String part_one = context.getResources().getString(R.string.flip_title_part_one);
        String part_two = context.getResources().getString(R.string.flip_title_part_two);
        int length = part_one.length() + part_two.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(part_one + part_two);
        ssb.setSpan(new TextAppearanceSpan(context, R.style.FlipCardHighlight), part_one.length(), length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(ssb);
    }

    @Override
    protected void onViewReady() {

    }

    @Override
    protected void onActionDone() {

    }

    @Override
    protected void inflateView(ViewGroup parent) {
        rootView = inflater.inflate(R.layout.card_flip, parent, false);
    }

    @Override
    public void bind() {
        frontLayout = (LinearLayout) rootView.findViewById(R.id.flip_front);
        backLayout = (LinearLayout) rootView.findViewById(R.id.flip_back);
        titleView = (TextView) rootView.findViewById(R.id.card_title);
        footerLayout = (LinearLayout) rootView.findViewById(R.id.flip_footer);

        setSpannedTitle();

        final FloatAnimator rotateAnimator = FloatAnimator.of(180);
        rotateAnimator.setDuration(1000);
        rotateAnimator.addUpdateListener(new FloatAnimator.FloatUpdateListener() {
            @Override
            public void onAnimationUpdate(FloatAnimator animation) {
                // Up to 90 degrees the front face turns edge-on. Past that, the back is shown once
                // and the rotation is set to 180 plus the value, so 120 gives 300, the same as
                // -60. The back face then keeps turning toward the viewer until 180 gives 360.
                if ((float) animation.getAnimatedValue() <= 90) {
                    rootView.setRotationY((float) animation.getAnimatedValue());
                } else {
                    if (backLayout.getVisibility() != View.VISIBLE) {
                        frontLayout.setVisibility(View.GONE);
                        backLayout.setVisibility(View.VISIBLE);
                    }
                    rootView.setRotationY(180 + (float) animation.getAnimatedValue());
                }
            }
        });
        rotateAnimator.addListener(new AnimationHandle.AnimationListener() {
            @Override
            public void onAnimationStart(AnimationHandle animation) {

            }

            @Override
            public void onAnimationEnd(AnimationHandle animation) {
                callback.onFlipped();
            }

            @Override
            public void onAnimationCancel(AnimationHandle animation) {

            }
        });
        applyCameraDistance();
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks and sets flipped together, so repeated taps neither restart the animation
                // nor report FAST_CHARGE again.
                if (!flipped) {
                    rotateAnimator.start();
                    flipped = true;
                    Analytics.report(LibConstants.AnalyseDealResultEnum.FAST_CHARGE);
                }
            }
        });
    }

    public interface FlipCallback {
        void onFlipped();
    }

}
