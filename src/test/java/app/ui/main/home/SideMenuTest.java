/*
 * Checks the home screen's side menu in Robolectric. tap scrolls the RecyclerView position by
 * position until a row's nav_item_title matches, clicks that row and returns the intent started.
 * target reduces an intent to its class name or action. Clipboard content, listener settings and
 * PrefsHelper timestamps are set before a tap, so the tests can check the screen each item picks.
 */
package app.ui.main.home;

import android.app.Activity;
import android.app.Notification;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;

import com.lorvono.ui.JunkScanner;
import com.lorvono.ui.MessageLockerService;
import com.lorvono.ui.PrefsHelper;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.Map;

import app.privacy.PrivacyActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen's side menu: each item, tapped in the menu, opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SideMenuTest {

    private static MainActivity home() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs posted work so the menu's rows are bound before any test taps one.
        ShadowLooper.idleMainLooper();
        return home;
    }

    /** Taps the menu item with the given title and answers the intent it started, if any. */
    private static Intent tap(Activity home, int titleId) {
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.recycle_recycleview);
        String title = home.getString(titleId);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // Each position is scrolled into view and laid out first; RecyclerView has holders
            // only for bound rows, and a null holder is skipped.
            menu.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = menu.findViewHolderForAdapterPosition(i);
            if (holder != null && title.contentEquals(((android.widget.TextView) holder.itemView.findViewById(R.id.nav_item_title)).getText())) {
                // Cleared so only this click's start is returned, or null if the click starts
                // nothing.
                shadowOf(home).clearNextStartedActivities();
                holder.itemView.performClick();
                ShadowLooper.idleMainLooper();
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // Reached only when no row's title matches; the failure names the missing title.
        throw new AssertionError("no menu item " + title);
    }

    private static String target(Intent intent) {
        // Explicit intents are compared by class and implicit ones by action, e.g. ACTION_CHOOSER
        // for share.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void eachItemOpensItsScreen() {
        MainActivity home = home();
        // LinkedHashMap keeps insertion order, so the items are tapped in the order listed;
        // several items may map to the same target.
        Map<Integer, String> items = new LinkedHashMap<>();
        items.put(R.string.nav_security_scan, "scan.ui.ScanProgressActivity");
        items.put(R.string.nav_app_lock, "app.lock.ui.ResultActivity");
        items.put(R.string.nav_message_locker, "app.ui.applist.AppListActivity");
        items.put(R.string.nav_photo_manager, "app.lock.ui.ResultActivity");
        items.put(R.string.nav_junk_clean, "app.clean.result.CleanScanActivity");
        items.put(R.string.nav_battery_saver, "app.battery.BatterySaverActivity");
        items.put(R.string.nav_phone_boost, "app.boost.BoostCleanActivity");
        items.put(R.string.nav_cpu_cooler, "app.cooler.CpuCoolerActivity");
        items.put(R.string.nav_app_monitor, "app.monitor.MonitorActivity");
        items.put(R.string.nav_notification_cleaner, Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        items.put(R.string.nav_wifi_security, "app.result.ResultActivity");
        items.put(R.string.nav_privacy, "app.privacy.PrivacyActivity");
        items.put(R.string.nav_realtime_protection, "app.protect.ProtectActivity");
        items.put(R.string.nav_feedback, "app.feedback.FeedbackActivity");
        items.put(R.string.nav_settings, "app.settings2.SettingsActivity");
        items.put(R.string.nav_share, Intent.ACTION_CHOOSER);
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            // The item's title is the assertion message, so a failure names the item.
            assertEquals(home.getString(item.getKey()), item.getValue(), target(tap(home, item.getKey())));
        }
        // No newer version is known: Update says so instead of opening the store.
        assertEquals(null, tap(home, R.string.nav_update));
        // The Update tap starts nothing (null) and toasts error_unknown instead.
        assertEquals(home.getString(R.string.error_unknown), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void privacyCleanClearsTheClipboardAndShowsWhatItCleaned() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // One clip with non-empty text is the one thing the clean must remove, hence a CleanCount
        // of 1.
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", "my password"));
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        privacy.findViewById(R.id.privacy_clean).performClick();

        // Passes when the clipboard has no clip, or its first item's text is empty.
        assertFalse(clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);
        Intent result = shadowOf(privacy).getNextStartedActivity();
        assertEquals(AppEntity.ProcessType.PRIVACY_CLEAN, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals(1, result.getIntExtra(Constant.ProcessKey.PrivacyClean.CleanCount, 0));
    }

    @Test
    public void notificationCleanerClearsOtherAppsNotificationsThenShowsHowMany() {
        Context app = RuntimeEnvironment.getApplication();
        // The service is listed as an enabled listener and connected, so the cleaner can reach the
        // active notifications.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + MessageLockerService.class.getName());
        MessageLockerService listener = Robolectric.setupService(MessageLockerService.class);
        listener.onListenerConnected();
        // One notification from another package: the result must report listSize 1 and leave the
        // listener with none.
        shadowOf(listener).addActiveNotification("com.chat.app", 1, new Notification.Builder(app).setContentTitle("Hi").build());

        Intent result = tap(home(), R.string.nav_notification_cleaner);
        assertEquals(AppEntity.ProcessType.NOTIFICATION_CLEANER, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals(1, result.getIntExtra("listSize", 0));
        assertEquals(0, listener.getActiveNotifications().length);
    }

    @Test
    public void featuresRunRecentlyGoStraightToTheirResultPage() {
        MainActivity home = home();
        // All four last-run times are set to now, so each item should go to ScanResultActivity
        // with its own ProcessType.
        long now = System.currentTimeMillis();
        PrefsHelper.getInstance().putLong(PrefsHelper.BoostPref.lastTimeKey, now);
        PrefsHelper.getInstance().putLong(PrefsHelper.BatteryPref.lastTimeKey, now);
        PrefsHelper.getInstance().putLong(PrefsHelper.CoolerPref.lastTimeKey, now);
        PrefsHelper.getInstance().putLong(PrefsHelper.Keys.LAST_CLEAN_TIME, now);
        Map<Integer, AppEntity.ProcessType> items = new LinkedHashMap<>();
        items.put(R.string.nav_phone_boost, AppEntity.ProcessType.PHONE_BOOST);
        items.put(R.string.nav_battery_saver, AppEntity.ProcessType.BATTERY);
        items.put(R.string.nav_cpu_cooler, AppEntity.ProcessType.CPU_COOLER);
        // Junk clean is expected to skip only when JunkScanner reports no scan needed.
        if (!JunkScanner.getInstance().isScanNeeded()) {
            items.put(R.string.nav_junk_clean, AppEntity.ProcessType.CLEAN);
        }
        for (Map.Entry<Integer, AppEntity.ProcessType> item : items.entrySet()) {
            Intent intent = tap(home, item.getKey());
            assertEquals("app.process.ScanResultActivity", target(intent));
            assertEquals(item.getValue(), intent.getSerializableExtra(Constant.ProcessKey.ProcessType));
        }

        // Six minutes later the boost screen opens again.
        PrefsHelper.getInstance().putLong(PrefsHelper.BoostPref.lastTimeKey, now - 6 * 60 * 1000);
        // 6 * 60 * 1000 = 360000 ms before now, so the boost item opens its normal screen again.
        assertEquals("app.boost.BoostCleanActivity", target(tap(home, R.string.nav_phone_boost)));
    }
}
