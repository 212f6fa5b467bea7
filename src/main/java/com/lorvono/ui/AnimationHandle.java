/*
 * Keeps a list of listeners that subclasses tell of start, end and cancel through the notify
 * methods. Starting is left to each subclass, which calls those methods at the matching moments.
 * Listeners can only be added, never removed.
 */
package com.lorvono.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's small animators: start, cancel, and listeners told of start, end and cancel.
 */
public abstract class AnimationHandle {

    public interface AnimationListener {
        void onAnimationStart(AnimationHandle animation);

        void onAnimationEnd(AnimationHandle animation);

        void onAnimationCancel(AnimationHandle animation);
    }

    private final List<AnimationListener> listeners = new ArrayList<>();

    public void addListener(AnimationListener listener) {
        listeners.add(listener);
    }

    public abstract void start();

    protected void notifyStart() {
        // The loop runs over a copy, so a listener that adds another listener during its call does
        // not break the loop. A listener added that way is first told at the next event.
        for (AnimationListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationStart(this);
        }
    }

    protected void notifyEnd() {
        for (AnimationListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationEnd(this);
        }
    }

    protected void notifyCancel() {
        for (AnimationListener listener : new ArrayList<>(listeners)) {
            listener.onAnimationCancel(this);
        }
    }
}
