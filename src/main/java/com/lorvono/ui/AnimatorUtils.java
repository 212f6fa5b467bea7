package com.lorvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Small builders of property animations for the scan screens. The builders return animators that
 * are not started; playTogether and playSequentially join them. Views given as null are skipped.
 */
public class AnimatorUtils {

    /** Cancels every animator given (null ones are skipped). */
    public static void cancelAnimators(Animator... animators) {
        if (animators == null) {
            return;
        }
        for (Animator a : animators) {
            if (a != null) {
                a.cancel();
            }
        }
    }

    public static AnimatorSet playSequentially(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(animators);
        return set;
    }

    public static AnimatorSet playTogether(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        return set;
    }

    public static Animator applyInterpolator(Animator animator, TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return animator;
    }

    /** A float animation over the keyframes that sets property on every view. */
    private static ValueAnimator floatAnimator(long duration, float[] values, final Property property, final View... views) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                for (View v : views) {
                    if (v != null) {
                        property.set(v, value);
                    }
                }
            }
        });
        return animator;
    }

    private interface Property {
        void set(View v, float value);
    }

    private static final Property ALPHA = new Property() {
        @Override
        public void set(View v, float value) {
            v.setAlpha(value);
        }
    };

    private static final Property ROTATION = new Property() {
        @Override
        public void set(View v, float value) {
            v.setRotation(value);
        }
    };

    private static final Property SCALE = new Property() {
        @Override
        public void set(View v, float value) {
            v.setScaleX(value);
            v.setScaleY(value);
        }
    };

    private static final Property TRANSLATION_X = new Property() {
        @Override
        public void set(View v, float value) {
            v.setTranslationX(value);
        }
    };

    private static final Property TRANSLATION_Y = new Property() {
        @Override
        public void set(View v, float value) {
            v.setTranslationY(value);
        }
    };

    /** The views' alpha through the keyframes. */
    public static ValueAnimator createAnimator(long duration, float[] values, View[] views) {
        return floatAnimator(duration, values, ALPHA, views);
    }

    public static ValueAnimator alphaKeyframes(long duration, float[] values, View... views) {
        return floatAnimator(duration, values, ALPHA, views);
    }

    public static ValueAnimator alphaFromTo(long duration, float from, float to, View... views) {
        return floatAnimator(duration, new float[]{from, to}, ALPHA, views);
    }

    /** From the view's alpha when the animation starts to the given one. */
    public static ValueAnimator alphaTo(long duration, float to, View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", to);
        animator.setDuration(duration);
        return animator;
    }

    public static ValueAnimator rotation(long duration, float[] values, View view) {
        return floatAnimator(duration, values, ROTATION, view);
    }

    /** scaleX and scaleY together through the keyframes. */
    public static ValueAnimator scaleKeyframes(long duration, float[] values, View view) {
        return floatAnimator(duration, values, SCALE, view);
    }

    public static ValueAnimator translateY(long duration, float from, float to, View view) {
        return floatAnimator(duration, new float[]{from, to}, TRANSLATION_Y, view);
    }

    /** Moves the views back (or on) to the given translationY. */
    public static ValueAnimator animateTo(long duration, float translationY, final View... views) {
        return floatAnimator(duration, new float[]{translationY, translationY}, TRANSLATION_Y, views);
    }

    /** Shakes the view sideways through the translationX keyframes. */
    public static ValueAnimator shake(long duration, float[] values, View view) {
        return floatAnimator(duration, values, TRANSLATION_X, view);
    }

    /** The bar's progress through the values. */
    public static ValueAnimator progressAnimator(long duration, int[] values, ProgressBar bar) {
        ObjectAnimator animator = ObjectAnimator.ofInt(bar, "progress", values);
        animator.setDuration(duration);
        return animator;
    }

    /** An animator of no length that runs the action when it is played. */
    public static Animator runnableAction(final Runnable action) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                action.run();
            }
        });
        return animator;
    }

    /** An animator of no length that sets the views' visibility when it is played. */
    public static Animator visibilityAnimator(final int visibility, final View... views) {
        return runnableAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(visibility, views);
            }
        });
    }

    /** An animator of no length that makes the views visible when it is played. */
    public static Animator showViews(View... views) {
        return visibilityAnimator(View.VISIBLE, views);
    }

    public static void setVisibility(int visibility, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setVisibility(visibility);
            }
        }
    }

    public static void setAlpha(float alpha, View... views) {
        for (View v : views) {
            if (v != null) {
                v.setAlpha(alpha);
            }
        }
    }

    /** Stops what is moving the views, puts them back in place and sets their alpha. */
    public static void resetAlpha(float alpha, View... views) {
        for (View v : views) {
            if (v != null) {
                v.animate().cancel();
                v.setTranslationX(0);
                v.setTranslationY(0);
                v.setScaleX(1);
                v.setScaleY(1);
                v.setAlpha(alpha);
            }
        }
    }
}
