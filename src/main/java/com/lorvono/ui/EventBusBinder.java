/*
 * Attaches a one-shot lifecycle observer to the application. It waits for the given activity to be
 * destroyed, takes that activity off the app's event bus, and then removes itself.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Ties an activity's event bus registration to its life: when the activity is destroyed it is
 * taken off the bus, whoever registered it.
 */
public class EventBusBinder {

    public static void bind(final Activity activity) {
        final Application app = activity.getApplication();
        // Callbacks on the Application hear about every activity, so the identity check below
        // picks out the bound one.
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityDestroyed(Activity destroyed) {
                if (destroyed == activity) {
                    // Checking first leaves alone an activity that was never registered or was
                    // already removed. Binding the same activity twice adds two observers; the
                    // second one finds the activity already gone.
                    if (EventBusManager.getInstance().isRegistered(activity)) {
                        EventBusManager.getInstance().unregister(activity);
                    }
                    // Removing the observer drops the application's reference to the destroyed
                    // activity, which the anonymous class captures.
                    app.unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity a, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity a) {
            }

            @Override
            public void onActivityResumed(Activity a) {
            }

            @Override
            public void onActivityPaused(Activity a) {
            }

            @Override
            public void onActivityStopped(Activity a) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity a, Bundle outState) {
            }
        });
    }
}
