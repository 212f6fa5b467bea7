/*
 * Tests the security scan from the home screen's side menu, through the progress screen, to the
 * results list, under Robolectric with fake packages installed through the shadow package manager.
 * tapMenu finds the menu row and returns the intent it started. scan seeds storage with junk, runs
 * the progress screen from that intent and keeps the results screen's intent in the results field
 * for the test to open. The last test checks judgeApp directly on PackageInfo objects, with no
 * screen.
 */
package scan.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lorvono.ui.ItemType;
import com.lorvono.ui.RiskCountManager;
import com.lorvono.ui.ScanResultItem;
import com.valbelix.sty.R;
import com.valbelix.sty.mgr.ScanManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import app.ui.main.home.MainActivity;
import app.virus.scan.ScanResultActivity;

import static com.valbelix.sty.mgr.ScanManager.judgeApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The side menu's security scan: its rows and status, the results screen, delete, and the rule. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScanTest {
    /**
     * The three permissions that together make judgeApp answer virus in these tests.
     */
    private static final String SMS = Manifest.permission.SEND_SMS, BOOT = Manifest.permission.RECEIVE_BOOT_COMPLETED,
            OVERLAY = Manifest.permission.SYSTEM_ALERT_WINDOW;

    private static PackageInfo app(String pkg, int flags, String... permissions) {
        // Only the package name, requested permissions and application flags are filled in; the
        // rest keep their defaults.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.requestedPermissions = permissions;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        return info;
    }

    private static void install(String pkg, int flags, String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app(pkg, flags, permissions));
    }

    /** Taps the home screen's side menu row with that title; answers the intent it started. */
    public static Intent tapMenu(int titleId) {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        RecyclerView menu = (RecyclerView) home.findViewById(R.id.recycle_recycleview);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            // Each position is scrolled to before it is read, because the RecyclerView holds view
            // holders only for laid-out positions; for one off screen,
            // findViewHolderForAdapterPosition would answer null.
            menu.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View row = menu.findViewHolderForAdapterPosition(i).itemView;
            // Compares the shown title with the string resource, so the match follows the text of
            // the current locale.
            if (home.getString(titleId).contentEquals(((TextView) row.findViewById(R.id.nav_item_title)).getText())) {
                row.performClick();
                // Frames follow the clock: the screens' endless animations would keep an idle looper busy.
                ShadowChoreographer.setPaused(true);
                // The started screen is not launched; its intent is returned for the caller to
                // build.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // Reached only when no row carries the title.
        throw new AssertionError("no menu row " + home.getString(titleId));
    }

    /** Lets the background work and the animations run (30 s of clock time at most) until done. */
    private static void await(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; !done.call(); i++) {
            // Up to 600 rounds of 5 ms real sleep and 50 ms of looper clock each; 600 × 50 ms
            // gives the 30 s of clock time, after which the assertion fails.
            assertTrue("still waiting after 30 s", i < 600);
            Thread.sleep(5);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Set inside scan's wait once the results screen's intent appears; null before that.
     */
    private Intent results;

    /** Runs the scan on storage with a browser record and a 4 KB log file; keeps the results screen's intent. */
    private ScanProgressActivity scan(Intent start) throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // An empty browser/history.db and a 4096-byte old.log are the junk, shown as 4.0KB.
        new File(root, "browser").mkdirs();
        new FileOutputStream(new File(root, "browser/history.db")).close();
        try (FileOutputStream out = new FileOutputStream(new File(root, "old.log"))) {
            out.write(new byte[4096]);
        }
        // Set before the progress screen is built, so it applies to this scan.
        ScanManager.setMinStageMillis(500);
        ScanProgressActivity screen = Robolectric.buildActivity(ScanProgressActivity.class, start).setup().get();
        results = null;
        await(() -> {   // (the home screen may start a scan of its own meanwhile)
            // Each started intent leaves the queue as it is read. Only the results screen's intent
            // is kept, so other screens started meanwhile are skipped.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(ScanResultActivity.class.getName())) {
                results = next;
            }
            return results != null;
        });
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the progress screen closes after the hand-over
        // The progress screen must be finishing once it has handed over.
        assertTrue(screen.isFinishing());
        return screen;
    }

    @Test
    public void scanListsTheRiskyAndVirusAppsAndDeleteRemovesThem() throws Exception {
        // notes asks only for INTERNET and has no flag; torch is debuggable; gift asks for SMS,
        // boot and overlay.
        install("com.example.notes", 0, Manifest.permission.INTERNET);
        install("com.example.torch", ApplicationInfo.FLAG_DEBUGGABLE, Manifest.permission.CAMERA);
        install("com.example.gift", 0, SMS, BOOT, OVERLAY);
        ScanProgressActivity screen = scan(tapMenu(R.string.nav_security_scan));

        assertEquals("Threats found", text(screen, R.id.status_text));   // a virus outranks the risky app
        // One virus (gift), one risky app (torch) and the 4 KB log; the risk count adds the two
        // apps.
        assertEquals("1", text(screen, R.id.virus_size_text));
        assertEquals("1", text(screen, R.id.privacy_size_text));
        assertEquals("4.0KB", text(screen, R.id.garbage_size_text) + text(screen, R.id.garbage_unit_text));
        assertEquals(2, RiskCountManager.getInstance(screen).getRiskCount());

        ScanResultActivity list = Robolectric.buildActivity(ScanResultActivity.class, results).setup().visible().get();
        ExpandableListView rows = (ExpandableListView) list.findViewById(R.id.listView);
        // Both groups are open with one app each, so the four rows alternate group header and app:
        // even rows read the group title, odd rows the app name.
        await(() -> rows.getChildCount() == 4);
        String shown = "";
        for (int i = 0; i < 4; i++) {
            shown += ((TextView) rows.getChildAt(i).findViewById(i % 2 == 0 ? R.id.group_title : R.id.nameText)).getText() + "/";
        }
        assertEquals("Viruses/com.example.gift/Risky apps/com.example.torch/", shown);

        list.findViewById(R.id.actionButton).performClick();   // edit
        rows.getChildAt(1).findViewById(R.id.checkBox).performClick();   // ticked, but edit is left and entered again
        // bottomBar leaves edit mode. The tick on gift does not survive this, as the uninstall
        // request for torch alone shows.
        list.findViewById(R.id.bottomBar).performClick();
        list.findViewById(R.id.actionButton).performClick();
        rows.getChildAt(3).findViewById(R.id.checkBox).performClick();
        list.findViewById(R.id.actionButton).performClick();   // delete
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);   // the list lays out again
        Intent uninstall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Deleting requests the uninstall through ACTION_DELETE with a package: Uri. The row
        // leaves the list at once and the risk count falls to 1.
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.torch", uninstall.getDataString());
        assertEquals(2, rows.getChildCount());
        assertEquals(1, RiskCountManager.getInstance(list).getRiskCount());

        // Select all followed by delete takes the last app: its uninstall is requested, the empty
        // view shows, and the scan results hold nothing.
        list.findViewById(R.id.selectAllBtn).performClick();
        list.findViewById(R.id.actionButton).performClick();
        assertEquals("package:com.example.gift", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
        assertTrue(ScanManager.getInstance().getScanResults().isEmpty());
    }

    @Test
    public void statusTellsARiskyAppBeforeJunk() throws Exception {
        Intent start = tapMenu(R.string.nav_security_scan);
        // With no app installed, only the junk files that scan writes are found.
        assertEquals("Junk files found", text(scan(start), R.id.status_text));

        // A debuggable app with no permissions is risky, and the status names it ahead of junk.
        // The same start intent runs both scans.
        install("com.example.torch", ApplicationInfo.FLAG_DEBUGGABLE);
        assertEquals("Risky items found", text(scan(start), R.id.status_text));
    }

    @Test
    public void theScanJudgesTheSystemAppsOnlyWhenItsSettingsIncludeThem() throws Exception {
        // Both are flagged as system apps: phone carries the virus permissions, and radio is
        // debuggable.
        install("android.sys.phone", ApplicationInfo.FLAG_SYSTEM, SMS, BOOT, OVERLAY);
        install("android.sys.radio", ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_DEBUGGABLE);
        Intent start = tapMenu(R.string.nav_security_scan);
        assertEquals("0", text(scan(start), R.id.virus_size_text));
        // The total before system apps are included, to compare with after.
        long users = ScanManager.getInstance().getTotalSize();
        assertTrue(ScanManager.getInstance().getScanResults().isEmpty());

        ScanManager.getInstance().setScanSystemAppsEnabled(true);
        assertEquals("1", text(scan(start), R.id.virus_size_text));
        // Once system apps are included, both count: the total rises by exactly two, and each app
        // gets its own type.
        assertEquals(users + 2, ScanManager.getInstance().getTotalSize());
        assertEquals(ItemType.VIRUS.getValue(), ScanManager.getInstance().getScanResults().get("android.sys.phone").getType());
        assertEquals(ItemType.RISK.getValue(), ScanManager.getInstance().getScanResults().get("android.sys.radio").getType());
    }

    @Test
    public void appsAreJudgedByWhatTheyAskOfTheSystem() {
        // Five sensitive permissions make an app risky. copyOf drops ACCESS_FINE_LOCATION to leave
        // four, which does not.
        String[] five = {Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
        int virus = ItemType.VIRUS.getValue(), risk = ItemType.RISK.getValue(), none = ScanResultItem.TYPE_NONE;
        // SMS, boot and overlay together make a virus.
        assertEquals(virus, judgeApp(app("a", 0, SMS, BOOT, OVERLAY)));
        // Debuggable plus SMS, boot and REQUEST_INSTALL_PACKAGES is a virus too, not merely risky.
        assertEquals(virus, judgeApp(app("a", ApplicationInfo.FLAG_DEBUGGABLE, SMS, BOOT, "android.permission.REQUEST_INSTALL_PACKAGES")));
        // SMS and boot alone are not enough, but adding the debuggable flag makes the app risky.
        assertEquals(none, judgeApp(app("a", 0, SMS, BOOT)));
        assertEquals(risk, judgeApp(app("a", ApplicationInfo.FLAG_DEBUGGABLE, SMS, BOOT)));
        assertEquals(risk, judgeApp(app("a", 0, five)));
        assertEquals(none, judgeApp(app("a", 0, java.util.Arrays.copyOf(five, 4))));
    }
}
