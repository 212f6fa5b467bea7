/*
 * Wraps one ValueAnimator and turns its start, cancel and end events into AnimationHandle's
 * notifyStart, notifyCancel and notifyEnd. The factories create the animator, setDuration and
 * addUpdateListener configure it, and start runs it. Update listeners receive this wrapper rather
 * than the ValueAnimator.
 */
package com.lorvono.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;

/**
 * Animates a value over time (on the framework's ValueAnimator): floats with of, any type with
 * an evaluator with ofObject. Update listeners read getAnimatedValue on every frame.
 */
public class FloatAnimator extends AnimationHandle {

    public interface FloatUpdateListener {
        void onAnimationUpdate(FloatAnimator animator);
    }

    private final ValueAnimator animator;

    private FloatAnimator(ValueAnimator animator) {
        this.animator = animator;
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per wrapper, reset on each start, so a run that follows a cancelled one
            // reports its end again.
            private boolean cancelled;

            @Override
            public void onAnimationStart(Animator animation) {
                cancelled = false;
                notifyStart();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // ValueAnimator follows onAnimationCancel with onAnimationEnd; this flag lets
                // onAnimationEnd tell the two cases apart.
                cancelled = true;
                notifyCancel();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled run also ends; only a run that finished is reported as an end.
                if (!cancelled) {
                    notifyEnd();
                }
            }
        });
    }

    /** Runs through the values; one value runs from 0 to it. */
    public static FloatAnimator of(float... values) {
        return new FloatAnimator(ValueAnimator.ofFloat(values));
    }

    /** Runs through the values, with the evaluator working out the ones in between. */
    @SuppressWarnings("unchecked")
    public static FloatAnimator ofObject(TypeEvaluator evaluator, Object... values) {
        return new FloatAnimator(ValueAnimator.ofObject(evaluator, values));
    }

    public FloatAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    /**
     * Each call adds another framework listener and none is ever removed, so a listener added
     * twice is told twice per frame.
     */
    public void addUpdateListener(final FloatUpdateListener listener) {
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                listener.onAnimationUpdate(FloatAnimator.this);
            }
        });
    }

    /** The current value: a Float for of, the evaluator's type for ofObject. */
    public Object getAnimatedValue() {
        return animator.getAnimatedValue();
    }

    @Override
    public void start() {
        // ValueAnimator must be started on a thread with a Looper, usually the main thread.
        animator.start();
    }
}
