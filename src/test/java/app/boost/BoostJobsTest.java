/*
 * Robolectric tests of phone boost that use a shadow ActivityManager, which records each killed
 * package and adds 100 MB of free memory per kill. runApps installs and reports the given
 * processes on a 4 GB device with 1 GB free and clears the kill record. sideMenu returns the
 * intent a home menu item starts, and await polls until the boost screen starts an activity or
 * shows its result dialog.
 */
package app.boost;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.*;
import android.provider.Settings;
import android.widget.TextView;

import com.google.android.gms.cl.manager.IgnoreListManager;
import com.lorvono.ui.ResultDialog;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.UIBean.NavigateItemType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

import java.util.*;
import java.util.concurrent.TimeUnit;

import app.process.ScanResultActivity;
import app.ui.main.home.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Phone boost: the one-tap shortcut and the side menu's Phone Boost, on apps run on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoostJobsTest.KillShadow.class)
public class BoostJobsTest {
    static final long MB = 1024 * 1024;
    final Context context = RuntimeEnvironment.getApplication();

    /** As on a device, a kill frees memory: 100 MB. */
    @Implements(ActivityManager.class)
    public static class KillShadow extends ShadowActivityManager {
        /**
         * The list is static and synchronized because kills can arrive from the screen's own
         * thread while the test reads it. runApps clears it, so each test starts empty.
         */
        public static final List<String> killed = Collections.synchronizedList(new ArrayList<String>());

        @Implementation
        protected synchronized void killBackgroundProcesses(String pkg) {
            killed.add(pkg);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            // Reads the current memory info, adds 100 MB and writes it back, so each kill adds to
            // the free memory the previous kill left.
            getMemoryInfo(info);
            info.availMem += 100 * MB;
            setMemoryInfo(info);
        }
    }

    /** Runs the apps (pids 100 on; android.* are system apps) on 4 GB with 1 GB free. */
    public static void runApps(String... pkgs) {
        Context context = RuntimeEnvironment.getApplication();
        List<RunningAppProcessInfo> procs = new ArrayList<>();
        for (int i = 0; i < pkgs.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkgs[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkgs[i];
            // Packages starting with android. get FLAG_SYSTEM, and the tests expect
            // android.sys.phone never to be killed.
            info.applicationInfo.flags = pkgs[i].startsWith("android.") ? ApplicationInfo.FLAG_SYSTEM : 0;
            shadowOf(context.getPackageManager()).installPackage(info);
            procs.add(new RunningAppProcessInfo(pkgs[i], 100 + i, new String[]{pkgs[i]}));
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(procs);
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 4096 * MB;
        memory.availMem = 1024 * MB;
        shadowOf(am).setMemoryInfo(memory);
        KillShadow.killed.clear();
    }

    /** Taps a side menu item on the home screen; answers the screen it opens. */
    public static Intent sideMenu(NavigateItemType item) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onclick(item);
        return shadowOf(home).getNextStartedActivity();
    }

    /** Runs the main loop until the screen's thread has reported back. */
    public static void await(Activity activity) throws InterruptedException {
        // Stops at the first started activity or ResultDialog, after at most 50 rounds of 100 ms
        // real sleep plus one second on the looper clock. peek leaves the intent in the queue for
        // the test to read.
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null && !(ShadowDialog.getLatestDialog() instanceof ResultDialog); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
    }

    @Test
    public void theShortcutKillsTheAppsNotIgnoredAndShowsTheMemoryFreed() throws Exception {
        runApps("com.game.racer", "com.chat.talk", "android.sys.phone");
        IgnoreListManager.addIgnore(context, "com.chat.talk");

        // The intent's action marks a shortcut launch; the last test opens the same screen without
        // it.
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class, new Intent("com.clean.antivirus.tap")).setup().get();
        await(boost);
        assertEquals(Arrays.asList("com.game.racer"), KillShadow.killed);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String freed = ((TextView) dialog.findViewById(R.id.boost_result_size)).getText().toString();
        float mb = Float.parseFloat(freed.replace(" MB", ""));
        assertTrue(freed, mb >= 300 && mb < 400); // 100 MB, and the screen adds 200 to 299
        dialog.findViewById(R.id.boost_result_ok).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(boost.isFinishing());
    }

    @Test
    public void thePhoneBoostScreenBoostsAndShowsTheResultThenTheMenuGoesStraightToIt() throws Exception {
        runApps("com.game.racer", "com.maps.go", "android.sys.phone");
        Intent open = sideMenu(NavigateItemType.PhoneBooster);
        assertEquals(BoostCleanActivity.class.getName(), open.getComponent().getClassName());

        BoostCleanActivity boost = Robolectric.buildActivity(BoostCleanActivity.class, open).setup().get();
        await(boost);
        // Both non-system apps are killed at 100 MB each, which the result page shows as 200.0 MB
        // freed.
        assertEquals(Arrays.asList("com.game.racer", "com.maps.go"), KillShadow.killed);
        ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class, shadowOf(boost).getNextStartedActivity()).setup().get();
        assertEquals("Memory freed 6%", ((TextView) page.findViewById(R.id.primary_text)).getText().toString());
        assertEquals("200.0 MB freed", ((TextView) page.findViewById(R.id.summary_text)).getText().toString());

        // After a boost, a second tap on the same menu item goes straight to the result page
        // instead of the boost screen.
        assertEquals(ScanResultActivity.class.getName(), sideMenu(NavigateItemType.PhoneBooster).getComponent().getClassName());
    }

    @Test
    public void aBoostKeepsTheKeyboardAppAndOnlyTheShortcutActionKills() throws Exception {
        runApps("com.game.racer", "com.keys.board");
        // Makes com.keys.board the default input method, so the following check treats it as the
        // keyboard app.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.keys.board/.Ime");
        assertEquals(Arrays.asList("com.game.racer"), BoostCleanActivity.getBoostableApps(context));

        // Opened without the shortcut's action, the screen kills nothing and shows nothing.
        Robolectric.buildActivity(BoostActivity.class).setup();
        // Five seconds on the clock give any kill or dialog time to appear before the test checks
        // that none did.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(KillShadow.killed.isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
