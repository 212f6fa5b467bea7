/*
 * Opens PrivacyPolicyActivity over the given activity; consent is recorded only when Accept is
 * tapped there.
 */
package privacy;

import android.app.Activity;
import android.content.Intent;

/**
 * Asks for the message locker's privacy consent: opens PrivacyPolicyActivity, which opens the
 * message locker again once the user accepts.
 */
public class PrivacyPolicyHelper {
    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, PrivacyPolicyActivity.class));
    }
}
