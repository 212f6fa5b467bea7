/*
 * Seeds the protection start time in shared preferences, then opens ProtectActivity with the
 * intent the side menu's real-time protection item sends. It checks the elapsed-time label, the
 * scan that the main button starts, and two entries of the popup menu. Started activities are read
 * one at a time from the shadow's queue, so the order of clicks decides which intent each check
 * sees.
 */
package app.protect;

import android.content.Intent;
import android.widget.TextView;

import com.lorvono.ui.MessageDispatcher;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import scan.ui.ScanProgressActivity;
import scan.ui.SecurityScanTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's real-time protection: the time protected, the scan it opens, its menu. */
@RunWith(RobolectricTestRunner.class)
public class ProtectActivityTest {

    @Test
    public void showsTheProtectedTimeAndOpensAScan() {
        // Protection started 2 h 5 min ago.
        RuntimeEnvironment.getApplication().getSharedPreferences("protect_prefs", 0).edit()
                .putLong("protect_start_seconds", System.currentTimeMillis() / 1000 - 125 * 60).commit();
        // SecurityScanTest.tapMenu supplies the intent the side menu would send, so the activity
        // starts the same way as from the app.
        ProtectActivity protect = Robolectric.buildActivity(ProtectActivity.class,
                SecurityScanTest.tapMenu(R.string.nav_realtime_protection)).setup().get();
        // The stored start is 125 minutes before now, which is 2 h and 5 min, so the label reads
        // 2h 5m.
        assertEquals("Pretect Time:2h 5m", ((TextView) protect.findViewById(R.id.text_protect_desc)).getText().toString());

        protect.findViewById(R.id.btn_protect).performClick();
        // Reading the next started activity removes it from the queue, so the menu's scan at the
        // later check is not confused with this one.
        Intent scan = shadowOf(protect).getNextStartedActivity();
        assertEquals(ScanProgressActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.SECURITY_SCAN, scan.getSerializableExtra(Constant.ProcessKey.ProcessType));

        menu(protect, R.id.menu_tab3);   // Security scan
        assertEquals(ScanProgressActivity.class.getName(), shadowOf(protect).getNextStartedActivity().getComponent().getClassName());
        menu(protect, R.id.menu_tab2);   // Turn off reminders: the settings' notification switch goes off
        assertFalse(MessageDispatcher.isEnabled(protect));
    }

    /**
     * Each call clicks the more button first so that a new popup is showing, then finds the item
     * in the application's latest popup window.
     */
    private static void menu(ProtectActivity protect, int item) {
        protect.findViewById(R.id.btn_more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
    }
}
