/*
 * Ignores every accessibility event; its only action runs when the system connects the service
 * after the user turns it on. At that point it reopens the guide activity that PermissionManager
 * names, if any. AccessChecker reads the enabled state from secure settings and does not use this
 * class.
 */
package app.access;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.common.PermissionManager;

/**
 * The app's accessibility service, the permission guide's third row. When the user turns it on
 * from the guide, it brings the guide back over the system page.
 */
public class CleanAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        // With a null guide nothing is opened, so connecting simply leaves the user where they
        // are.
        Class<? extends Activity> guide = PermissionManager.getGuideActivity();
        if (guide != null) {
            Intent intent = new Intent(this, guide);
            // NEW_TASK is needed because a Service has no activity task to start into. CLEAR_TOP
            // with SINGLE_TOP brings back an existing guide instance instead of stacking a second
            // one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // The service is only the guide's permission; it acts on no event.
    }

    @Override
    public void onInterrupt() {
        // Nothing runs that could be interrupted.
    }
}
