/*
 * Reports whether this app's accessibility service is switched on by reading two secure settings.
 * The global accessibility flag must be exactly 1, and the colon-separated list of enabled
 * services must contain this app's service component. A missing context, an off flag or an empty
 * list each give false without reading further.
 */
package app.access;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvono.ui.ContextHolder;

/**
 * Whether this app's accessibility service (CleanAccessibilityService) is turned on in the
 * system settings.
 */
public class AccessChecker {

    public static boolean isGranted() {
        Context context = ContextHolder.get();
        if (context == null) {
            return false;
        }
        // A missing setting reads as 0, so an unset flag counts as off.
        if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
            return false;
        }
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName own = new ComponentName(context, CleanAccessibilityService.class);
        // Each entry is compared as a ComponentName rather than as text, so the short ".Class"
        // form and the full class form both match. An entry that unflattenFromString cannot parse
        // yields null, which never equals own, so it is skipped.
        for (String entry : enabled.split(":")) {
            if (own.equals(ComponentName.unflattenFromString(entry))) {
                return true;
            }
        }
        return false;
    }
}
