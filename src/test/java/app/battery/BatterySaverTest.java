/*
 * Robolectric tests of the battery saver path. Helpers fake installed packages, running processes
 * and the sticky battery broadcast, open the saver from the side menu or a pop card, and wait for
 * its list to load. They then walk Save through BatteryActivity to ScanResultActivity. Each test
 * sets the device state before opening a screen, then checks the listed names, the stopped package
 * and the result page's texts.
 */
package app.battery;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.cl.manager.IgnoreListManager;
import com.lorvono.ui.BatteryPopupCard;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.constant.protoConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.process.ScanResultActivity;
import app.ui.main.home.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Battery saver from the side menu: the running apps that drain the battery are listed ticked,
 * Save stops the ticked ones and the result page shows the time this gives back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class BatterySaverTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // FLAG_SYSTEM marks the package as a system app, which the first test expects the list to
        // leave out.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void running(String... pkgs) {
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++) {
            // Pids start at 100 and rise by one, and each process hosts only its own package.
            processes.add(new ActivityManager.RunningAppProcessInfo(pkgs[i], 100 + i, new String[]{pkgs[i]}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
    }

    private void battery(int level, int scale) {
        // Because the broadcast is sticky, a later registration for ACTION_BATTERY_CHANGED
        // receives this last level and scale. For example, 180 of 200 reads as 90%.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale));
    }

    /** Taps Battery Saver in the home screen's side menu and answers the intent it starts. */
    private static Intent sideMenuBatterySaver() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.recycle_recycleview);
        // Rows are scrolled into view one at a time because a RecyclerView binds holders only for
        // laid-out positions; a null holder is skipped.
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            menu.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            RecyclerView.ViewHolder holder = menu.findViewHolderForAdapterPosition(i);
            // The row is found by its title text, not by position, so reordering the menu does not
            // break the test.
            if (holder != null && home.getString(R.string.nav_battery_saver).contentEquals(((TextView) holder.itemView.findViewById(R.id.nav_item_title)).getText())) {
                holder.itemView.performClick();
                ShadowLooper.idleMainLooper();
                // The click only records the started intent; the caller builds the saver from it.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        throw new AssertionError("no Battery Saver in the side menu");
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        // Waits at most five real seconds, checking every 20 ms while the clock moves 50 ms, so
        // background work can finish. On timeout it returns silently and leaves the following
        // assertions to fail.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Opens the saver with the intent and waits until its list is loaded. */
    private static Activity saver(Intent intent) throws Exception {
        final Activity saver = Robolectric.buildActivity(BatterySaverActivity.class, intent).setup().get();
        // The save button becoming enabled is taken as the sign that the list has loaded.
        idleUntil(() -> saver.findViewById(R.id.battery_saver_save).isEnabled());
        ShadowLooper.idleMainLooper();
        return saver;
    }

    private static List<String> listed(Activity saver) {
        ListView list = (ListView) saver.findViewById(R.id.battery_saver_list);
        List<String> names = new ArrayList<>();
        // Only rows currently laid out as child views are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.battery_kill_item_name)).getText().toString());
        }
        return names;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Saves on the saver, lets BatteryActivity stop the ticked apps and opens the result page. */
    private static Activity saveAndOpenResult(Activity saver) throws Exception {
        saver.findViewById(R.id.battery_saver_save).performClick();
        // Save does not stop apps itself: it starts BatteryActivity, which stops them and then
        // starts the result page.
        Intent stop = shadowOf(saver).getNextStartedActivity();
        assertEquals(BatteryActivity.class.getName(), stop.getComponent().getClassName());
        final Activity stopper = Robolectric.buildActivity(BatteryActivity.class, stop).setup().get();
        // Finishing marks the end of the stopping, after which the result intent is queued.
        idleUntil(() -> stopper.isFinishing());
        Intent result = shadowOf(stopper).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        return Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
    }

    @Test
    public void sideMenuSaverListsRunningAppsAndSaveStopsTheTickedOnes() throws Exception {
        install("com.example.mail", "Mail", false);
        install("com.example.game", "Game", false);
        install("com.example.system", "System UI", true);
        install("com.example.kept", "Kept", false);
        IgnoreListManager.addIgnore(app, "com.example.kept");
        running("com.example.mail", "com.example.system", "com.example.kept", "com.example.game", app.getPackageName());
        battery(50, 100);

        Activity saver = saver(sideMenuBatterySaver());
        assertEquals("50%", text(saver, R.id.battery_saver_level_text));
        assertEquals(saver.getString(R.string.battery_saver_found, 2), text(saver, R.id.battery_saver_count));
        // Only the user apps not on the ignore list; this app, the system app and the kept one not.
        assertEquals("[Mail, Game]", listed(saver).toString());

        ListView list = (ListView) saver.findViewById(R.id.battery_saver_list);
        // Taps the second row, Game, which unticks it because both rows start ticked, so only Mail
        // stays ticked.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity result = saveAndOpenResult(saver);

        // Only Mail is stopped; one app at half charge gives back 12 * 50 / 100 = 6 minutes.
        assertEquals("com.example.mail", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertEquals("6mins " + app.getString(R.string.result_charge), text(result, R.id.primary_text));
    }

    @Test
    public void closingTheSaverStopsItsBatteryAnimation() {
        battery(50, 100);
        Intent intent = sideMenuBatterySaver();
        // Frames follow the clock, so the charge wave is still moving when the saver closes.
        ShadowChoreographer.setPaused(true);
        ActivityController<BatterySaverActivity> saver = Robolectric.buildActivity(BatterySaverActivity.class, intent).setup();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the first frame attaches the views
        View level = saver.get().findViewById(R.id.battery_saver_level_view);
        // Back and then the full pause, stop and destroy chain mimic the user leaving. The flag is
        // cleared only after that, so any later invalidate comes from a frame that kept running.
        saver.get().onBackPressed();
        saver.pause().stop().destroy();
        shadowOf(level).clearWasInvalidated();
        // A full second on the paused clock would run many frames if the wave's animation were
        // still alive.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shadowOf(level).wasInvalidated());
    }

    @Test
    public void popCardSaverWithoutReportedProcessesListsStartedUserAppsAndNothingTickedSavesNothing() throws Exception {
        install("com.example.notes", "Notes", false);
        install("com.example.radio", "Radio", true);
        // No processes are reported, so the listed app has to come from the installed non-system
        // packages.
        running();

        // The pop card is clicked with the application context, so its started intent is read from
        // the application's shadow.
        new BatteryPopupCard(app, "1", null).onClick();
        Intent fromCard = shadowOf((android.app.Application) app).getNextStartedActivity();
        assertEquals(BatterySaverActivity.class.getName(), fromCard.getComponent().getClassName());
        Activity saver = saver(fromCard);
        // No battery state: no level is shown.
        assertEquals("", text(saver, R.id.battery_saver_level_text));
        assertEquals("[Notes]", listed(saver).toString());

        ListView list = (ListView) saver.findViewById(R.id.battery_saver_list);
        // Tapping the only row unticks Notes, so Save has nothing to stop: no screen opens and the
        // tips toast appears.
        list.performItemClick(list.getChildAt(0), 0, 0);
        saver.findViewById(R.id.battery_saver_save).performClick();
        assertNull(shadowOf(saver).getNextStartedActivity());
        assertEquals(protoConstants.BATTERY_SAVE_TIPS, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedTimeGrowsWithTheStoppedAppsAndTheChargeLeft() throws Exception {
        List<String> pkgs = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            install("com.example.app" + i, "App " + i, false);
            pkgs.add("com.example.app" + i);
        }
        // Nine apps pass an hour, so the text shows both hours and minutes.
        running(pkgs.toArray(new String[0]));
        // 180 of 200 is 90%: 9 apps * 12 minutes * 90 / 100 = 97.2, so 1h 37mins.
        battery(180, 200);
        Activity result = saveAndOpenResult(saver(new Intent(app, BatterySaverActivity.class)));
        assertEquals("1h 37mins " + app.getString(R.string.result_charge), text(result, R.id.primary_text));

        // Phone, Wi-Fi and video time left at 90%: 20 h, 10 h and 8 h of a full charge.
        Intent intent = result.getIntent();
        // Phone time is 20 h * 60 * 90 / 100 = 1080 minutes; Wi-Fi at 10 h gives 540 and video at
        // 8 h gives 432.
        assertEquals(1080, intent.getIntExtra(Constant.ProcessKey.Battery.PhoneTimeOn, -1));
        assertEquals(540, intent.getIntExtra(Constant.ProcessKey.Battery.WifiTimeOn, -1));
        assertEquals(432, intent.getIntExtra(Constant.ProcessKey.Battery.VidioTimeOn, -1));

        // A full battery is healthy: no time is shown as added.
        battery(100, 100);
        // The same result intent is reopened after the battery reports full, so the page's text
        // follows the current battery level rather than the extras alone.
        result = Robolectric.buildActivity(ScanResultActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.battery_is_healthy), text(result, R.id.primary_text));
    }
}
