/*
 * Runs the junk cleaner end to end under Robolectric, then checks its pieces one at a time. The
 * first test plants files of known sizes under external storage and opens the screen through the
 * side-menu intent. It then grants storage, waits for the scan, unticks one file, cleans, and
 * follows the started intent to the result page. The other tests cover four things: the screen
 * left before a scan ends, the tick state of a group and its adapter, which paths the scanner
 * counts as junk, and the size texts.
 */
package app.clean.result;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.cl.data.AbstractJunkInfo;
import com.google.android.gms.cl.data.FileJunkInfo;
import com.google.android.gms.cl.manager.JunkManager;
import com.lorvono.ui.JunkGroupAdapter;
import com.lorvono.ui.SizeFormatter;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.JunkHeadInfo;
import com.valbelix.sty.entity.UIBean;
import com.valbelix.sty.view.listview.PinnedHeaderExpandableListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.boost.BoostJobsTest;
import app.process.ScanResultActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Junk clean from the side menu: storage permission, scan of the device's storage, the groups, an
 * unticked file kept, the others deleted and the result page with the space cleaned.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1200dp")
public class CleanScanActivityTest {
    /**
     * Every planted file and folder is placed under this directory so that the scanner finds it.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Creates a file of exactly size bytes at path under root and returns it.
     */
    private File junk(String path, int size) throws Exception {
        File f = new File(root, path);
        // Creating the missing parents lets nested paths such as Android/data/.../cache be planted
        // in one call.
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength on a new file gives it exactly size bytes without writing data, so the
            // sizes the scanner reports match the figures passed here byte for byte.
            out.setLength(size);
        }
        return f;
    }

    /** The row (group or item) of the list whose name is shown as name. */
    private static View row(Activity screen, String name) {
        // Only rows that the list has laid out as children are searched, so every group and item
        // looked up must fit on the screen at once; the tall screen in @Config gives them room.
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.junk_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.junk_name);
            // Rows that have no junk_name view are skipped. contentEquals compares against the
            // shown CharSequence directly.
            if (text != null && name.contentEquals(text.getText())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with its name instead of a later NullPointerException.
        throw new AssertionError(name + " not listed");
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String size(Activity screen, String name) {
        return ((TextView) row(screen, name).findViewById(R.id.junk_size)).getText().toString();
    }

    /**
     * Polls done until it is true or timeoutMs of wall-clock time has passed. Each round sleeps 20
     * ms for real, so background scan or delete work can progress, then idles 50 ms of main-looper
     * time so the UI updates it posted are delivered. A timeout does not throw; the assertions
     * that follow fail instead.
     */
    private static void idleUntil(long timeoutMs, Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // One last idle shows any update posted just as the condition became true.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    @Test
    public void sideMenuJunkCleanListsTheGroupsAndCleansAllButTheUntickedFile() throws Exception {
        // The five files total 300 + 200 + 40 + 10 + 5 = 555 KB; keep.log's 5 KB is the share that
        // stays.
        final File cache = junk("Android/data/com.example.game/cache/img.bin", 300 * 1024);
        final File apk = junk("Download/old.apk", 200 * 1024);
        final File tmp = junk("work/upload.tmp", 40 * 1024);
        final File log = junk("logs/app.log", 10 * 1024);
        final File kept = junk("logs/keep.log", 5 * 1024);
        final File empty = new File(root, "leftover/empty");
        // mkdirs returns false if the folder already exists, so this also checks that the empty
        // folder is fresh.
        assertTrue(empty.mkdirs());

        Intent intent = BoostJobsTest.sideMenu(UIBean.NavigateItemType.Booster);
        assertEquals(CleanScanActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs create, start and resume; visible() attaches the window so views are laid
        // out and can take clicks.
        final CleanScanActivity screen = Robolectric.buildActivity(CleanScanActivity.class, intent).setup().visible().get();
        // A new user is asked for storage first; the scan runs once it is granted.
        assertEquals(3, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Both permissions are granted in the shadow application before the result is delivered by
        // hand, so later permission checks also see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.onRequestPermissionsResult(3, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The button text starts with CLEAN only once the scan has ended; the wait gives up after
        // 10 s.
        idleUntil(10000, () -> text(screen, R.id.clean_button).startsWith("CLEAN"));

        // The header shows the number and the unit in separate views: 555 KB in total.
        assertEquals("555.0", text(screen, R.id.junk_size_text));
        assertEquals("KB", text(screen, R.id.junk_size_unit_text));
        assertEquals("300.0 KB", size(screen, "Cache junk"));
        assertEquals("200.0 KB", size(screen, "APK files"));
        assertEquals("40.0 KB", size(screen, "Temporary files"));
        // The Log files group holds app.log and keep.log: 10 + 5 = 15 KB.
        assertEquals("15.0 KB", size(screen, "Log files"));
        assertEquals("5.0 KB", size(screen, "keep.log"));
        // An empty folder is listed with a size of 0 B.
        assertEquals("0 B", size(screen, "Empty folders"));

        row(screen, "keep.log").findViewById(R.id.junk_check_icon).performClick();
        ShadowLooper.idleMainLooper();
        // Unticking keep.log removes its 5 KB from the chosen total: 555 − 5 = 550, shown in both
        // the header and the button.
        assertEquals("550.0", text(screen, R.id.junk_size_text));
        assertEquals("CLEAN 550.0KB", text(screen, R.id.clean_button));

        screen.findViewById(R.id.clean_button).performClick();
        ShadowLooper.idleMainLooper(700, TimeUnit.MILLISECONDS);
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.CLEAN, result.getSerializableExtra(Constant.ProcessKey.ProcessType));
        // The cleaned space travels in bytes: 550 × 1024 = 563200.
        assertEquals(550 * 1024L, result.getLongExtra(Constant.ProcessKey.Booster.CleanSpace, 0));
        // Deletion can still be running after the result page is started, so the test waits for a
        // file to vanish before it checks them all.
        idleUntil(5000, () -> !log.exists());
        // empty.getParentFile() is leftover, so the whole chain of empty folders has to be
        // removed, not only the innermost one.
        for (File gone : Arrays.asList(cache, apk, tmp, log, empty.getParentFile())) {
            assertFalse(gone.getPath(), gone.exists());
        }
        assertTrue(kept.exists());
        assertTrue("an app's cache folder is emptied, not removed", cache.getParentFile().isDirectory());

        ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class, result).setup().get();
        // The result page formats the 563200 bytes back into 550.0KB.
        assertEquals("550.0KB cleaned", text(page, R.id.primary_text));
        // Cleaned a moment ago: the side menu goes straight to the result page.
        assertEquals(ScanResultActivity.class.getName(), BoostJobsTest.sideMenu(UIBean.NavigateItemType.Booster).getComponent().getClassName());
    }

    @Test
    public void leavingBeforeTheScanEndsStopsTheProgressTicks() {
        // No permission is granted in this test, yet the button still shows a SCANNING progress
        // text.
        ActivityController<CleanScanActivity> controller = Robolectric.buildActivity(CleanScanActivity.class,
                BoostJobsTest.sideMenu(UIBean.NavigateItemType.Booster)).setup();
        CleanScanActivity screen = controller.get();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        String shown = text(screen, R.id.clean_button);
        assertTrue(shown, shown.startsWith("SCANNING"));
        // Storage was never granted; the user leaves.
        controller.pause().stop().destroy();
        // A further second of looper time after destroy must leave the text exactly as it was, so
        // no tick updates it any more.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(shown, text(screen, R.id.clean_button));
    }

    @Test
    public void groupChoiceIsAllNoneOrSomeAndTheGroupBoxTogglesTheWholeGroup() {
        // The folder does not need to exist; these junk entries live only in memory.
        File dir = new File(root, "g");
        JunkHeadInfo group = new JunkHeadInfo(AbstractJunkInfo.JunkType.LOG_FILE, "Log files", 0);
        // A group with no items counts as NONE.
        group.refreshStatus();
        assertEquals(JunkHeadInfo.ChooseStatus.NONE, group.chooseStatus());
        group.junkInfoList.add(new FileJunkInfo(AbstractJunkInfo.JunkType.LOG_FILE, dir, "a", 100, true, null));
        // The item a is 100 bytes and ticked; b is 50 bytes and unticked. The total is 150, 100 is
        // chosen, and a partial choice gives SELECTED.
        group.junkInfoList.add(new FileJunkInfo(AbstractJunkInfo.JunkType.LOG_FILE, dir, "b", 50, false, null));
        group.refreshStatus();
        assertEquals(JunkHeadInfo.ChooseStatus.SELECTED, group.chooseStatus());
        assertEquals(150, group.getTotal());
        assertEquals(100, group.getmChoosedSize());

        JunkGroupAdapter adapter = new JunkGroupAdapter(Arrays.asList(group), RuntimeEnvironment.getApplication(),
                new PinnedHeaderExpandableListView(RuntimeEnvironment.getApplication()));
        final int[] changes = {0};
        adapter.setListener(() -> changes[0]++);
        // A header click on a partly chosen group ticks everything (ALL, 150); a second click
        // unticks everything (NONE, 0). Each click calls the listener once, for 2 calls in all.
        adapter.onHeaderClick(null, 0);
        assertEquals(JunkHeadInfo.ChooseStatus.ALL, group.chooseStatus());
        assertEquals(150, group.getmChoosedSize());
        adapter.onHeaderClick(null, 0);
        assertEquals(JunkHeadInfo.ChooseStatus.NONE, group.chooseStatus());
        assertEquals(0, group.getmChoosedSize());
        assertEquals(2, changes[0]);
    }

    @Test
    public void junkIsCacheTemporaryLogApkFilesAndEmptyFoldersOnly() throws Exception {
        // Only com.a's cache counts, reported under the package name with its 10 bytes. com.b's
        // empty cache folder and the .log file inside com.a's files folder are not listed.
        junk("Android/data/com.a/cache/c.bin", 10);
        new File(root, "Android/data/com.b/cache").mkdirs();
        junk("Android/data/com.a/files/keep.log", 10);
        // The suffix match ignores case: a.TMP counts as a temporary file, as does .temp.
        junk("a.TMP", 1);
        junk("d/b.temp", 2);
        junk("d/c.log", 3);
        junk("d/e.apk", 4);
        // The .txt and .jpg files are not junk, and neither is the empty Download folder.
        junk("notes.txt", 5);
        junk("DCIM/p.jpg", 6);
        new File(root, "Download").mkdirs();
        // old holds only an empty sub folder and is reported once, as old; d/none is reported by
        // its own name.
        new File(root, "old/sub").mkdirs();
        new File(root, "d/none").mkdirs();

        List<AbstractJunkInfo> found = JunkManager.scan(RuntimeEnvironment.getApplication(), null);
        Set<String> names = new HashSet<>();
        for (AbstractJunkInfo junk : found) {
            // Joining type, name and size into one key lets a single set comparison check all
            // three, whatever order the scan returns.
            names.add(junk.getJunkType() + ":" + junk.getJunkName() + ":" + junk.getFileSize());
        }
        assertEquals(new HashSet<>(Arrays.asList("APP_CACHE:com.a:10", "TEMP_FILE:a.TMP:1", "TEMP_FILE:b.temp:2",
                "LOG_FILE:c.log:3", "APK_FILE:e.apk:4", "EMPTY_FOLDER:old:0", "EMPTY_FOLDER:none:0")), names);
    }

    @Test
    public void sizeTextsCountBytesThenKbMbGbByThousandTwentyFour() {
        // Below 1024 the size is a whole number of bytes. 1024 gives 1.0 KB, 1536 × 1024 gives 1.5
        // MB, and 2L << 30 (2 × 2³⁰ bytes) gives 2.0 GB.
        assertEquals("1023 B", SizeFormatter.formatSizeNumber(1023) + " " + SizeFormatter.getUnit(1023));
        assertEquals("1.0 KB", SizeFormatter.format(1024));
        assertEquals("1.5 MB", SizeFormatter.format(1536 * 1024));
        assertEquals("2.0 GB", SizeFormatter.format(2L << 30));
        // formatForReport uses two decimals: 512 × 1024 bytes is half of 1024 × 1024, so it prints
        // 0.50.
        assertEquals("0.50", SizeFormatter.formatForReport(512 * 1024));
    }
}
