/*
 * Tests DeepScannerActivity and ScanManager's file walk on files written under the external
 * storage directory. openFromStorageCard starts the result page for PRIVACY_CLEAN and taps the
 * storage card's Scan button to get the real intent. Its permission dialog must then be answered
 * through grant and answer before any scan runs. ScanManager is a shared singleton whose minimum
 * stage time one test changes, so tearDown stops any deep scan and restores 1200. Native graphics
 * and a 1600dp tall screen give the views real sizes, so the progress ring can be drawn into a
 * bitmap.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvono.ui.ConfirmDialog2;
import com.lorvono.ui.ScanListener;
import com.lorvono.ui.ScanResultItem;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import app.process.ScanResultActivity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The deep scan, opened from the result page's storage card, on files made on the device's storage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1600dp")
public class DeepScannerActivityTest {
    /**
     * Every test file is made under this directory, and the scanner's item paths are read relative
     * to it.
     */
    private final File root = Environment.getExternalStorageDirectory();

    @After
    public void tearDown() {
        ScanManager.getInstance().stopDeepScan();
        ScanManager.setMinStageMillis(1200);
    }

    /**
     * Creates missing folders and writes the given number of zero bytes, so the file's size equals
     * the argument.
     */
    private void make(String path, int bytes) throws Exception {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
    }

    /** Taps Scan on the result page's storage card, where the app opens the deep scan. */
    private static DeepScannerActivity openFromStorageCard() {
        ScanResultActivity page = Robolectric.buildActivity(ScanResultActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ScanResultActivity.class).putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.PRIVACY_CLEAN)).setup().get();
        ViewGroup cards = page.findViewById(R.id.card_list);
        // Clicks every card whose title starts with "Storage". The intent read afterwards is the
        // one that button started.
        for (int i = 0; i < cards.getChildCount(); i++) {
            TextView title = cards.getChildAt(i).findViewById(R.id.b_general_title);
            if (title != null && title.getText().toString().startsWith("Storage")) {
                cards.getChildAt(i).findViewById(R.id.b_general_button).performClick();
            }
        }
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(DeepScannerActivity.class, intent).setup().visible().get();
    }

    /**
     * Delivers the permission result straight to the activity under request code 3. The permission
     * itself is granted separately by grant, so GRANTED must follow a grant call.
     */
    private static void answer(Activity activity, int result) {
        activity.onRequestPermissionsResult(3, new String[]{WRITE_EXTERNAL_STORAGE}, new int[]{result});
    }

    private static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Collects the texts of visible TextViews depth first. A view that is not visible hides its
     * whole subtree. Buttons are TextViews too, so their labels appear.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        } else if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /**
     * Only the key-down event is sent, and it is enough for the page to react to back.
     */
    private static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void storageCardDeepScanAsksScansListsJunkBySizeAndBackOpensTheResultPage() throws Exception {
        make("Android/data/com.example.game/cache/img.dat", 4096);
        make("Download/old.apk", 2048);
        make("Download/x.tmp", 100);
        make("adcache/banner.png", 700);
        for (int i = 0; i < 20; i++) {
            make("DCIM/p" + i + ".jpg", 1000);
        }

        DeepScannerActivity scan = openFromStorageCard();
        // The activity shows its storage question as soon as it starts.
        ConfirmDialog2 dialog = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && texts(dialog.getWindow().getDecorView(), new ArrayList<String>()).contains("Storage access"));
        dialog.findViewById(R.id.dialog_positive).performClick();
        // Positive asks the system for the write permission.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(scan).getLastRequestedPermission().requestedPermissions[0]);
        // A long minimum stage keeps the scan from finishing before the loop below has seen 100%;
        // the limit is dropped to 0 once 100% is shown.
        ScanManager.setMinStageMillis(60000);
        grant();
        answer(scan, PERMISSION_GRANTED);
        assertFalse(dialog.isShowing());

        // The page is followed frame by frame; the scan's end waits for 100%.
        View circle = scan.findViewById(R.id.deep_scan_circle);
        // c is the centre of the square view and ring is its radius minus the ring gap. Points at
        // c ± ring on the middle row fall on the ring's right and left edges. For example, a 400
        // px view with a 10 px gap gives c 200 and ring 190, which probes x = 390 and x = 10.
        int c = circle.getWidth() / 2, ring = c - (int) scan.getResources().getDimension(R.dimen.circleprogress_ring_gap);
        Set<Integer> percents = new TreeSet<>();
        Set<String> paths = new TreeSet<>();
        // Tasks run one at a time, so the percent is read after every frame. The 60 s bound is
        // wall-clock time.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            // Once the percent view is gone, the page has switched to its result layout and the
            // loop ends.
            if (scan.findViewById(R.id.deep_scan_percent_text) == null) {
                break;
            }
            int p = Integer.parseInt(text(scan, R.id.deep_scan_percent_text).replace("%", ""));
            if (p == 100) {
                // 24 is the 4 single files plus the 20 pictures made above.
                assertEquals("24 files", text(scan, R.id.deep_scan_size_text));
                ScanManager.setMinStageMillis(0);
            }
            paths.add(text(scan, R.id.deep_scan_path_text));
            // The set's add returns true only for a percent not seen before, so the bitmap check
            // runs once for each value from 55 to 65.
            if (percents.add(p) && p >= 55 && p <= 65) {
                // Past half way the ring is filled (white) on its right and still grey on its left.
                Bitmap b = Bitmap.createBitmap(2 * c, 2 * c, Bitmap.Config.ARGB_8888);
                circle.draw(new Canvas(b));
                assertEquals(0xFFFFFFFF, b.getPixel(c + ring, c));
                assertEquals(0xFFCCCCCC, b.getPixel(c - ring, c));
            }
        }
        // All three stages must be seen, along with more than three distinct scanned paths.
        assertTrue(percents.containsAll(Arrays.asList(30, 60, 100)) && paths.size() > 3);

        // 24 files walked; junk of three kinds in 6.1 KB; no ad cache.
        ShadowLooper.idleMainLooper();
        // Junk is 4096 + 2048 + 100 = 6244 bytes, and 6244 / 1024 = 6.1 KB. The 700-byte banner is
        // not part of it.
        assertEquals("6.1 KB, 24 files scanned", text(scan, R.id.d_deep_result_size) + ", " + text(scan, R.id.d_deep_result_count));
        String rows = texts(scan.findViewById(R.id.d_deep_result_list), new ArrayList<String>()).toString();
        assertTrue(rows, rows.contains("App cache, Can be deleted, 1 file · 4.0 KB, Delete, Temporary files, Can be deleted, 1 file · 100 B"));
        assertTrue(rows, rows.contains("Installation packages, Can be deleted, 1 file · 2.0 KB") && !rows.contains("Ad cache"));

        // Back from the result: this page closes and the common result page shows the 3 files left.
        back(scan);
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        // Intents with no component are skipped until the explicit one for the result page.
        while (next.getComponent() == null) {
            next = shadowOf(scan).getNextStartedActivity();
        }
        assertEquals(ScanResultActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(AppEntity.ProcessType.DEEP_SCAN, next.getSerializableExtra(Constant.ProcessKey.ProcessType));
        assertEquals("3 problems found", text(Robolectric.buildActivity(ScanResultActivity.class, next).setup().get(), R.id.summary_text));
    }

    @Test
    public void theScanCountsEveryFileAndSortsJunkByItsFolderAndName() throws Exception {
        // The capital D still counts as app cache, as the expected junk list shows.
        make("Android/Data/com.a/cache/c.bin", 10);
        make("Android/data/com.a/files/keep.bin", 11);   // not in the cache
        make("Movies/.thumbnails/m.jpg", 12);
        make("x/a.TMP", 13);
        make("x/d.LOG", 16);
        make("x/e.apk", 17);
        make("x/ads/f.log", 18);                          // ad folder first
        make("x/notes.txt", 20);
        make("1/2/3/4/5/6/7/8/9/10/11/12/a.log", 21);     // too deep
        // The link points at x. The total of 8 is the nine files made minus the one nested too
        // deep, so the five files seen again through the link add nothing.
        Files.createSymbolicLink(new File(root, "link").toPath(), new File(root, "x").toPath());

        final Set<String> junk = new TreeSet<>();
        // One-element cells the anonymous listener can write to: index 0 is the total walked,
        // index 1 the ad-cache bytes.
        final long[] counted = new long[2];
        ScanManager.getInstance().scan(new ScanListener() {
            public void onProgress(float progress, long total) { }
            public void onScanPath(String path, String category, String desc) { }
            public void onScanFinished(List<ScanResultItem> system, List<ScanResultItem> ads, long total, boolean running) {
                for (ScanResultItem item : system) {
                    junk.add(item.getPath().substring(root.getPath().length() + 1) + "=" + item.getSizeBytes());
                }
                counted[0] = total;
            }
            public void onAdJunkSize(long size) { counted[1] = size; }
        });
        long end = System.currentTimeMillis() + 30000;
        // Waits until a non-zero total arrives; a walk finding no files would only end at the 30 s
        // limit.
        while (counted[0] == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            // Idling the main looper each round runs anything the scan posts to it.
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[8, 18]", Arrays.toString(counted)); // files walked; ad-cache bytes
        // Upper-case extensions still match. f.log counts only as ad junk, its 18 bytes, and
        // notes.txt and keep.bin are not junk.
        assertEquals("[Android/Data/com.a/cache/c.bin=10, Movies/.thumbnails/m.jpg=12, x/a.TMP=13, x/d.LOG=16, x/e.apk=17]",
                junk.toString());
    }

    @Test
    public void refusedPermissionClosesThePageOrOpensTheAppSettingsAndBackStopsTheScan() {
        // Cancel in the question closes the page; nothing is scanned.
        DeepScannerActivity first = openFromStorageCard();
        // Cancel finishes the page before any permission request.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_nagetive).performClick();
        assertTrue(first.isFinishing() && !ScanManager.getInstance().isDeepScanning());

        // Refused for good: OK opens the app's settings; back from there with it on, the scan starts.
        DeepScannerActivity scan = openFromStorageCard();
        ConfirmDialog2 dialog = (ConfirmDialog2) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_positive).performClick();
        // After a refusal the dialog stays up, and its positive button now leads to the settings
        // instead of asking again.
        answer(scan, PERMISSION_DENIED);
        assertTrue(dialog.isShowing() && !ScanManager.getInstance().isDeepScanning());
        shadowOf(scan).clearNextStartedActivities();
        dialog.findViewById(R.id.dialog_positive).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(scan).getNextStartedActivityForResult();
        // Action and request code are joined into one string, so both are checked at once: the
        // settings action followed by 2.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS + 2, settings.intent.getAction() + settings.requestCode);
        grant();
        // The result code is CANCELED, yet the scan starts, because the permission is now granted.
        shadowOf(scan).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(ScanManager.getInstance().isDeepScanning() && !dialog.isShowing());

        // Back while it scans stops the scan and closes the page, with no result page.
        shadowOf(scan).clearNextStartedActivities();
        // Back during the scan stops ScanManager before the page closes.
        back(scan);
        assertTrue(scan.isFinishing() && !ScanManager.getInstance().isDeepScanning());
        // Unlike back from the finished result, no result page is started here.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }
}
