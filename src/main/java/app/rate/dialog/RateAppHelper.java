/*
 * Shows a RatingDialog on the given activity, but skips it when the activity is already finishing,
 * so no dialog opens on a closing screen.
 */
package app.rate.dialog;

import android.app.Activity;

import com.lorvono.ui.RatingDialog;

/**
 * Opens the app's rating dialog (stars, rate in the store, feedback, later).
 */
public class RateAppHelper {
    public static void show(Activity activity) {
        if (activity.isFinishing()) {
            return;
        }
        new RatingDialog(activity).show();
    }
}
