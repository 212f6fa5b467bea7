/*
 * Runs the photo manager's screens under Robolectric against JPEG files written to DCIM/Camera and
 * listed in an in-memory media store, then checks what the similar and blurry scans find and what
 * the recycle bin restores or deletes. Each test starts from freshDevice, which clears the two
 * singletons and registers Store, then writes photos with photo, opens a screen and waits for the
 * scan with waitFor before tapping. The scan posts its results back to the main thread, so every
 * wait also idles the main looper. Two tests hold RecycleManager's class lock so the scan waits
 * while the screen is recreated. The grouping and sharpness rules are also checked directly on
 * PhotoModel.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm.clnlib.LibConstants;
import com.common.RecycleManager;
import com.google.android.gms.cl.util.PrefUtils;
import com.lorvono.PhotoGroup;
import com.valbelix.sty.R;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;
import com.valbelix.sty.modules.photomanager.bean.SimilarPhotoBean;
import com.valbelix.sty.modules.photomanager.blurryphoto.BlurryPhotoActivity;
import com.valbelix.sty.modules.photomanager.recyclephoto.RecyclePhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import app.preview.ThumbnailPreviewActivity;
import app.ui.preview.ImagePreviewActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo manager on photos made in DCIM/Camera and listed in the media store; its rules. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoManagerTest {

    /** The media store, with the columns the scan reads. */
    public static class Store extends ContentProvider {
        /**
         * An in-memory database with no file path, so every Store instance, and so every test,
         * begins with an empty table. The columns are untyped, so SQLite keeps whatever type a row
         * puts in.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);
        @Override public boolean onCreate() { db.execSQL("CREATE TABLE t (_data, _size, date_added, date_modified, datetaken, orientation)"); return true; }
        /**
         * The Uri is ignored, so every content Uri under the media authority reads this one table.
         * Projection, selection and order go straight to SQLite, and no grouping is ever applied.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return db.query("t", p, s, a, null, null, o); }
        /**
         * Answers with the Uri it was given rather than one naming the new row; photo never reads
         * the answer.
         */
        @Override public Uri insert(Uri u, ContentValues v) { db.insert("t", null, v); return u; }
        @Override public int delete(Uri u, String s, String[] a) { return db.delete("t", s, a); }
        /**
         * Updates are ignored and always report zero rows matched.
         */
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri u) { return null; }
    }

    /**
     * The public DCIM/Camera folder on the emulated external storage; freshDevice creates it
     * before each test.
     */
    private final File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");

    @Before
    public void freshDevice() throws Exception {
        // The singletons outlive a test's application here, not on a device.
        for (Class<?> type : new Class<?>[]{PhotoManager.class, RecycleManager.class}) {
            // Each class's static instance field is nulled, so the next getInstance call builds a
            // new object tied to this test's application instead of reusing one from an earlier
            // test.
            java.lang.reflect.Field field = type.getDeclaredField("instance");
            // Access checks are switched off so the write succeeds even if the field is not
            // public.
            field.setAccessible(true);
            field.set(null, null);
        }
        Robolectric.setupContentProvider(Store.class, "media");
        camera.mkdirs();
    }

    /** 16 x 16 random cells in 256 px, sharp or smoothed; tweak lightens one. */
    private static Bitmap picture(int seed, int tweak, boolean smooth) {
        // A fixed seed makes the cell pattern repeatable. Two calls with the same seed give the
        // same cells, which is how pair1 and pair2 end up differing in one cell only.
        Random random = new Random(seed);
        Bitmap cells = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 256; i++) {
            int v = random.nextInt(256);
            // Each cell is an opaque grey: multiplying by 0x10101 copies v into the blue, green
            // and red bytes, so v = 0x40 gives 0xff404040.
            cells.setPixel(i % 16, i / 16, 0xff000000 | v * 0x10101);
        }
        // Adds tweak to the packed pixel. 0x0a0a0a raises each channel by 10 when none of them is
        // above 245; otherwise the carry spills into the next byte. A tweak of 0 leaves the
        // picture unchanged.
        cells.setPixel(0, 0, cells.getPixel(0, 0) + tweak);
        // Scaling 16 to 256 makes each cell 16 px wide. With filtering off the cells keep hard
        // edges; with it on the edges are blended, which is what makes the smooth picture blurred.
        return Bitmap.createScaledBitmap(cells, 256, 256, smooth);
    }

    /**
     * Writes the picture as a JPEG at quality 90 into the camera folder. It then adds a media
     * store row with the file's path and an added time secondsAgo in the past; the size,
     * date-taken and orientation columns stay null.
     */
    private File photo(String name, Bitmap picture, long secondsAgo) throws Exception {
        File file = new File(camera, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues row = new ContentValues();
        row.put(Media.DATA, file.getAbsolutePath());
        // DATE_ADDED is in seconds, not milliseconds. 86400 puts a photo one day back; 60 puts it
        // one minute back.
        row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000 - secondsAgo);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /**
     * Seeds four photos before the screen opens, because the scan starts with the screen. pair1
     * and pair2 come from the same cells with one lightened, blurred comes from smoothed cells,
     * and sharp comes from a third pattern; the last two are a day older.
     */
    private <T extends Activity> T openOnPhotos(Class<T> type) throws Exception {
        photo("pair1.jpg", picture(1, 0, false), 0);
        photo("pair2.jpg", picture(1, 0x0a0a0a, false), 60);
        photo("blurred.jpg", picture(2, 0, true), 86400);
        photo("sharp.jpg", picture(3, 0, false), 86400);
        // setup runs create, start and resume, and visible attaches the window, so isShown can
        // answer true.
        T activity = Robolectric.buildActivity(type).setup().visible().get();
        waitFor(() -> PhotoManager.getInstance().getPhotoModel().isScanFinished());
        return activity;
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 500 × 20 ms, about 10 s, idling the main looper each round so posted results
        // get delivered. On timeout it returns quietly and the caller's assertions fail instead.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void tapAndConfirm(View view, int button) {
        // Clicks a view that opens a confirmation dialog, then clicks that dialog's button with
        // the given id. The final idle runs whatever the confirmation posted to the main thread.
        view.performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the bin from the entry, ticks all, restores or deletes. */
    private static Activity inBin(Activity from, int entry, int action) {
        from.findViewById(entry).performClick();
        // The entry starts the bin through an intent that Robolectric records without launching,
        // so the bin is built here from that recorded intent.
        Activity bin = Robolectric.buildActivity(RecyclePhotoActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        bin.findViewById(R.id.check_all).performClick();
        // The restore action and the delete action are both confirmed through a dialog button with
        // id btn_delete.
        tapAndConfirm(bin.findViewById(action), R.id.btn_delete);
        return bin;
    }

    @Test
    public void similarScreenGroupsTheNearIdenticalPairAndTheBinRestoresTheRecycledOne() throws Exception {
        SimilarPhotoActivity similar = openOnPhotos(SimilarPhotoActivity.class);
        ListView list = similar.findViewById(R.id.similar_photo_listview);
        List<MediaStoreData> pair = ((SimilarPhotoBean) list.getItemAtPosition(1)).getSimilarPhotos(); // under the header
        assertEquals("pair1.jpg pair2.jpg", pair.get(0).getName() + " " + pair.get(1).getName());
        // The checked photo of the pair is the one kept. The other one's file path, read from its
        // Uri, is the file expected to leave the camera folder.
        MediaStoreData kept = pair.get(0).isChecked() ? pair.get(0) : pair.get(1);
        File moved = new File(pair.get(kept == pair.get(0) ? 1 : 0).getUri().getPath());

        assertTrue(similar.findViewById(R.id.to_install_textview).isShown()); // a list too short to scroll
        // Confirming empties the list, removes the other photo from the camera folder, and stores
        // a total in the prefs equal to the kept photo's size.
        tapAndConfirm(similar.findViewById(R.id.to_install_textview), R.id.e_clean_confirm_ok);
        assertEquals(View.VISIBLE, similar.findViewById(R.id.similar_empty_layout).getVisibility());
        assertFalse(moved.exists());
        assertEquals(kept.getSize(), PrefUtils.getLong(similar, LibConstants.PhotoPrefs.TOTAL_SIZE, -1));

        // A new photo took the name meanwhile: the restored one goes beside it.
        new FileOutputStream(moved).close();
        // An empty file now holds the old name, so restoring cannot overwrite it. Instead " (1)"
        // goes before the extension, a length over 100 bytes shows it is the JPEG and not the
        // empty file, and the path is handed to the media scanner.
        inBin(similar, R.id.cl_recycle, R.id.button_restore);
        File restored = new File(moved.getPath().replace(".jpg", " (1).jpg"));
        assertTrue(restored.length() > 100);
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(restored.getPath()));
    }

    @Test
    public void aSimilarScreenTurnedDuringTheScanLeavesTheRestOfTheScanToTheNewOne() throws Exception {
        ActivityController<SimilarPhotoActivity> screen;
        SimilarPhotoActivity turned;
        synchronized (RecycleManager.class) { // the scan waits for the bin until the screen has turned
            photo("pair1.jpg", picture(1, 0, false), 0);
            photo("pair2.jpg", picture(1, 0x0a0a0a, false), 60);
            // Inside the lock the screen is created, which starts the scan, and then recreated.
            // The scan can only finish after the lock is released, once the screen has turned.
            screen = Robolectric.buildActivity(SimilarPhotoActivity.class).setup();
            turned = screen.get();
            // After recreate, screen.get() answers the new instance while turned still holds the
            // first one.
            screen.recreate();
        }
        waitFor(() -> PhotoManager.getInstance().getPhotoModel().isScanFinished());
        // Only the new screen's clean button becomes enabled; the destroyed first instance is left
        // as it was.
        assertTrue(screen.get().findViewById(R.id.to_install_textview).isEnabled());
        assertFalse(turned.findViewById(R.id.to_install_textview).isEnabled());
    }

    @Test
    public void blurryScreenListsTheBlurredPhotoAndTheBinDeletesItForGood() throws Exception {
        BlurryPhotoActivity blurry = openOnPhotos(BlurryPhotoActivity.class);
        // Only the smoothed picture counts as blurry; the sharp photo and the pair are not listed,
        // so the hint counts one.
        assertEquals("1 blurry photos found", ((TextView) blurry.findViewById(R.id.selected_hint)).getText().toString());
        ExpandableListView list = blurry.findViewById(R.id.large_photo_list);
        // The first group of the expandable list holds the blurred photo as its first item.
        List<MediaStoreData> day = ((PhotoGroup) list.getExpandableListAdapter().getGroup(0)).getItems();
        assertEquals("blurred.jpg", day.get(0).getName());

        tapAndConfirm(blurry.findViewById(R.id.delete), R.id.e_clean_confirm_ok);
        // Deleting from the blurry screen takes the file out of the camera folder; the bin still
        // holds it for the next step.
        assertFalse(new File(camera, "blurred.jpg").exists());

        // Deleting from the bin erases the photo: the bin folder is left holding only its .nomedia
        // file, which keeps the media scanner from indexing it.
        Activity bin = inBin(blurry, R.id.blurryphototactivity_recycle_bar, R.id.button_delete);
        assertEquals("[.nomedia]", Arrays.toString(RecycleManager.getInstance(bin).getBinDir().list()));
    }

    @Test
    public void aBlurryScreenTurnedDuringTheScanLeavesItToTheNewScreen() throws Exception {
        // Only the blurred photo exists, so the finished scan should count one.
        photo("blurred.jpg", picture(2, 0, true), 0);
        ActivityController<BlurryPhotoActivity> screen;
        TextView oldHint;
        String before;
        // The scan's first step takes the recycle bin's lock: it waits until the screen has turned.
        synchronized (RecycleManager.class) {
            screen = Robolectric.buildActivity(BlurryPhotoActivity.class).setup();
            oldHint = screen.get().findViewById(R.id.selected_hint);
            // The old screen's hint text is read before recreating, to show afterwards that the
            // finished scan did not touch it.
            before = oldHint.getText().toString();
            screen.recreate();
        }
        waitFor(() -> PhotoManager.getInstance().getPhotoModel().isScanFinished());
        assertEquals("1 blurry photos found", ((TextView) screen.get().findViewById(R.id.selected_hint)).getText().toString());
        // The finished scan updates only the recreated screen; the destroyed one's hint keeps the
        // text it had.
        assertEquals(before, oldHint.getText().toString());
    }

    private static MediaStoreData hashed(long hash, double sharpness) {
        MediaStoreData photo = new MediaStoreData();
        // Splits the 64-bit hash into the two ints the features hold, the high 32 bits first and
        // then the low 32.
        photo.setFeatures(new int[]{(int) (hash >>> 32), (int) hash});
        photo.setBlurScore(sharpness);
        return photo;
    }

    @Test
    public void similarIsAtMostTenHashBitsFromTheGroupsFirstAndSharpnessIsTheLaplaciansVariance() {
        long h = 0x0123456789abcdefL;
        // b flips the low 10 bits of a (0x3ff) and c the low 11 (0x7ff). c is only 1 bit from b
        // (0x400), so it stays out only because it is measured against the group's first photo, a.
        MediaStoreData a = hashed(h, 50), b = hashed(h ^ 0x3ff, 300), c = hashed(h ^ 0x7ff, 900);
        List<SimilarPhotoBean> groups = PhotoModel.groupSimilar(Arrays.asList(a, b, c));
        assertEquals(Arrays.asList(a, b), groups.get(0).getSimilarPhotos()); // c is 11 bits from a
        // c forms no group of its own, so a lone photo yields no group.
        assertEquals(1, groups.size());
        // b's score of 300 beats a's 50, so the higher blur score is kept and the lower one is
        // marked for deletion.
        assertTrue(b.isChecked() && a.isToDelete()); // the sharper is kept

        int[] bowl = new int[16];
        for (int i = 0; i < 16; i++) {
            // With i % 4 as the column, every row reads 0, 10, 40, 90. At column 1 the neighbours
            // sum to 0 + 40 + 10 + 10 = 60, and minus 4 × 10 that gives 20. At column 2 the sum is
            // 10 + 90 + 40 + 40 − 160, which is also 20.
            bowl[i] = (i % 4) * (i % 4) * 10;
        }
        // Its Laplacian is 20 at every inner pixel: a variance of 0.
        assertEquals(0, PhotoModel.laplacianVariance(new PhotoModel.GreyImage(4, 4, bowl)), 1e-9);
    }

    @Test
    public void previewsShowShareAndSaveThePhoto() throws Exception {
        // A blank 120 × 80 bitmap is enough, since the checks compare widths and file bytes, not
        // pixels.
        File photo = photo("cat.jpg", Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888), 0);
        byte[] bytes = Files.readAllBytes(photo.toPath());
        // Both extras point at the same file; this same intent later opens the thumbnail screen.
        Intent open = new Intent().putExtra("path", photo.getPath()).putExtra("thumbnailPath", photo.getPath());
        ActivityController<ImagePreviewActivity> controller = Robolectric.buildActivity(ImagePreviewActivity.class, open).setup();
        ImagePreviewActivity preview = controller.get();
        ImageView image = preview.findViewById(R.id.preview_image);
        // The image is set asynchronously, so the test waits for a drawable before reading its
        // width.
        waitFor(() -> image.getDrawable() != null);
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        preview.findViewById(R.id.share_button).performClick();
        // Share starts a chooser whose EXTRA_INTENT is the real send intent. The stream Uri in
        // that intent must read back the file's exact bytes.
        Intent send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = preview.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        // The open preview is sent another photo: it shows and shares that one.
        File dog = photo("dog.jpg", Bitmap.createBitmap(60, 90, Bitmap.Config.ARGB_8888), 0);
        // newIntent delivers a second intent, carrying only path, to the running instance. The
        // wait checks for width 60 so it does not stop on the cat's drawable that is still shown.
        controller.newIntent(new Intent().putExtra("path", dog.getPath()));
        waitFor(() -> image.getDrawable() != null && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 60);
        assertEquals(60, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        preview.findViewById(R.id.share_button).performClick();
        send = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        try (InputStream in = preview.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(dog.toPath()), in.readAllBytes());
        }

        ThumbnailPreviewActivity thumbnail = Robolectric.buildActivity(ThumbnailPreviewActivity.class, open).setup().get();
        // Saving is confirmed with d_confirm_ok. The copy lands under its original name in the
        // first entry of the public Pictures folder, a subfolder.
        tapAndConfirm(thumbnail.findViewById(R.id.save), R.id.d_confirm_ok);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        assertArrayEquals(bytes, Files.readAllBytes(new File(pictures.listFiles()[0], "cat.jpg").toPath()));
    }
}
