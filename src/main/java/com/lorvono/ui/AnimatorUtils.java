/*
 * Builds Android property animators for views and progress bars and combines them into
 * AnimatorSets. Every builder returns an unstarted animator, so the caller chains them with
 * playSequentially or playTogether and starts the result. The alpha, scale and translation
 * builders go through forViews, which makes one ObjectAnimator per non-null view and wraps several
 * of them in a set. runnableAction and the visibility builders make zero-length steps whose work
 * happens on end, so inside a sequence it runs exactly when that point is reached. The set methods
 * and resetAlpha change views at once, with no animator.
 */
package com.lorvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Builders for the property animations of the scan screens (alpha, scale, rotation, slides,
 * shakes, progress), ways to chain them, and direct view changes. Null views are skipped; an
 * animator for several views runs on all of them together.
 */
public class AnimatorUtils {

    /**
     * Fades the views' alpha through the values (e.g. 0 to 1) over the duration, all together.
     * The animator is returned unstarted.
     */
    public static ValueAnimator createAnimator(long duration, float[] values, final View[] targets) {
        // The targets are read at each frame, not when the animator is built, so a null array only
        // makes the frames do nothing. Values such as {0f, 1f} fade in, while {1f, 0f, 1f} dips to
        // transparent and back within the duration.
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (Float) animation.getAnimatedValue();
                if (targets == null) {
                    return;
                }
                for (View target : targets) {
                    if (target != null) {
                        target.setAlpha(alpha);
                    }
                }
            }
        });
        return animator;
    }

    /** Cancels every animator given that is not null. */
    public static void cancelAnimators(Animator... animators) {
        if (animators == null) {
            return;
        }
        for (Animator animator : animators) {
            if (animator != null) {
                animator.cancel();
            }
        }
    }

    /** One after another. */
    public static AnimatorSet playSequentially(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        // Nulls are dropped first, so an optional step can be passed as null; with none left, the
        // set has no children.
        set.playSequentially(nonNull(animators));
        return set;
    }

    /** All at once. */
    public static AnimatorSet playTogether(Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(nonNull(animators));
        return set;
    }

    /** Turns the view through the rotation values (degrees). */
    public static ValueAnimator rotation(long duration, float[] values, View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, values);
        animator.setDuration(duration);
        return animator;
    }

    /** Fades the views from their current alpha to the given one. */
    public static Animator alphaTo(long duration, float alpha, View... views) {
        // With a single value, each ObjectAnimator starts from the alpha the view has when the
        // animator starts, not when it is built.
        return forViews(duration, "alpha", views, alpha);
    }

    /** Fades the views through the alpha values. */
    public static Animator alphaKeyframes(long duration, float[] values, View... views) {
        return forViews(duration, "alpha", views, values);
    }

    /** Fades the views from one alpha to another. */
    public static Animator alphaFromTo(long duration, float from, float to, View... views) {
        return forViews(duration, "alpha", views, from, to);
    }

    /** Fades the views to the alpha over the duration (0 sets it at once when run). */
    public static Animator animateTo(float alpha, long duration, View... views) {
        // Same as alphaTo, with the arguments in another order.
        return forViews(duration, "alpha", views, alpha);
    }

    /** Scales the views through the values, in both directions. */
    public static Animator scaleKeyframes(long duration, float[] values, View... views) {
        AnimatorSet set = new AnimatorSet();
        // Two forViews calls make separate scaleX and scaleY animators per view. Played together,
        // they keep the view's proportions while it scales.
        set.playTogether(forViews(duration, "scaleX", views, values), forViews(duration, "scaleY", views, values));
        return set;
    }

    /** Slides the views vertically from one offset to another (pixels). */
    public static Animator translateY(long duration, float from, float to, View... views) {
        return forViews(duration, "translationY", views, from, to);
    }

    /** Shakes the view sideways through the offsets (pixels). */
    public static ValueAnimator shake(long duration, float[] values, View view) {
        // Offsets such as {0, 10, -10, 0} move the view right, then left, then back home. Ending
        // on 0 leaves it where it started.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.TRANSLATION_X, values);
        animator.setDuration(duration);
        return animator;
    }

    /** Moves the progress bar through the values. */
    public static Animator progressAnimator(long duration, int[] values, ProgressBar progressBar) {
        // Goes through the progress setter by property name, so the values are ints in the bar's
        // own range, 0 to its max.
        ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress", values);
        animator.setDuration(duration);
        return animator;
    }

    /** The interpolator set on the animator, which is returned. */
    public static Animator applyInterpolator(Animator animator, TimeInterpolator interpolator) {
        animator.setInterpolator(interpolator);
        return animator;
    }

    /** An instant step that runs the action when it is reached. */
    public static Animator runnableAction(final Runnable action) {
        ValueAnimator step = ValueAnimator.ofFloat(0f, 1f);
        // A zero duration lets a set move straight past this step, with the action run from
        // onAnimationEnd. A null action just gives an empty step.
        step.setDuration(0);
        step.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (action != null) {
                    action.run();
                }
            }
        });
        return step;
    }

    /** An instant step that makes the views visible when it is reached. */
    public static Animator showViews(final View... views) {
        return visibilityAnimator(View.VISIBLE, views);
    }

    /** An instant step that sets the views' visibility when it is reached. */
    public static Animator visibilityAnimator(final int visibility, final View... views) {
        // The views are captured now, but their visibility changes only when the step ends. Views
        // set GONE before the sequence therefore stay hidden until that point.
        return runnableAction(new Runnable() {
            @Override
            public void run() {
                setVisibility(visibility, views);
            }
        });
    }

    public static void setVisibility(int visibility, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setVisibility(visibility);
            }
        }
    }

    public static void setAlpha(float alpha, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                view.setAlpha(alpha);
            }
        }
    }

    /** Stops any view animation on the views, then sets their alpha. */
    public static void resetAlpha(float alpha, View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            if (view != null) {
                // Both the ViewPropertyAnimator and any view Animation are stopped first, so
                // neither can overwrite the alpha set next on a later frame.
                view.animate().cancel();
                view.clearAnimation();
                view.setAlpha(alpha);
            }
        }
    }

    /**
     * Each view gets its own ObjectAnimator on the named property. With one value it animates from
     * the current value; with two or more it goes through them.
     */
    private static Animator forViews(long duration, String property, View[] views, float... values) {
        List<Animator> animators = new ArrayList<>();
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    animators.add(ObjectAnimator.ofFloat(view, property, values));
                }
            }
        }
        // A single view gets its animator back bare. No views or several views are wrapped in a
        // set, whose duration overrides every child's, so an empty views array still yields a
        // valid, empty animator.
        if (animators.size() == 1) {
            animators.get(0).setDuration(duration);
            return animators.get(0);
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        return set;
    }

    /**
     * Feeds both play methods. It never returns null, so AnimatorSet always receives a list.
     */
    private static List<Animator> nonNull(Animator[] animators) {
        List<Animator> list = new ArrayList<>();
        if (animators != null) {
            for (Animator animator : animators) {
                if (animator != null) {
                    list.add(animator);
                }
            }
        }
        return list;
    }
}
