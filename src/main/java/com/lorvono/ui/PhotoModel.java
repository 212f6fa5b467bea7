/*
 * Scans the media store once on a TaskExecutor thread. Each readable photo outside the recycle bin
 * is decoded to a small grey image and given a difference hash, kept as two ints in its features,
 * and a Laplacian blur score. It is then posted to the main thread, where listeners hear of it and
 * blurry photos join the blurry list. After the last row, the photos are grouped by hash distance
 * off the main thread. One final post adds the groups, sets finished, saves the total sizes and
 * calls both kinds of finish callback.
 */
package com.lorvono.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.cm.clnlib.LibConstants;
import com.common.RecycleManager;
import com.google.android.gms.cl.util.PrefUtils;
import com.lorvono.DateUtils;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;
import com.valbelix.sty.modules.photomanager.bean.SimilarPhotoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * One scan of the media store's photos, shared by the similar-photo and the blurry-photo screens.
 * Each photo is decoded small and grey once; from that it gets a 64-bit difference hash (similar
 * photos have hashes a few bits apart) and a sharpness score (the variance of its Laplacian: a
 * blurry photo has few sharp edges, so a low variance).
 * The scan runs off the main thread; the lists change and listeners are called on the main thread
 * only, so the screens read them there without locks.
 */
public class PhotoModel {

    /** The similar-photo screen's listener. */
    public interface PhotoManagerListener {
        /** A group of at least two similar photos, already in getSimilarPhotoGroups(). */
        void onGroupFound(SimilarPhotoBean group);

        /** A photo has been looked at. */
        void onPhotoScanned(MediaStoreData dataItem);

        /** Every photo has been looked at and every group found. */
        void onScanFinished();
    }

    /** The blurry-photo screen's listener. */
    public interface Listener {
        /** Every photo has been looked at. */
        void onLoadFinished();

        /**
         * A blurry photo was found. It is put in getPhotos() right after this call, unless the
         * listener put it there.
         */
        void onPhotoAdded(MediaStoreData store);

        /** A photo has been looked at. */
        void onPhotoUpdated(MediaStoreData store);
    }

    /** Two photos are similar when their difference hashes differ in at most this many of 64 bits. */
    public static final int SIMILAR_MAX_DISTANCE = 10;
    /** A photo whose Laplacian variance (grey 0-255, longer side ANALYSE_SIZE) is below this is blurry. */
    public static final double BLUR_THRESHOLD = 100.0;
    /** Longer side in pixels of the grey image a photo is measured on. */
    public static final int ANALYSE_SIZE = 256;

    /**
     * The columns are looked up by name, not position, so a column the media store lacks reads as
     * null or 0 instead of shifting the others.
     */
    private static final String[] COLUMNS = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.DATE_TAKEN,
            MediaStore.Images.Media.ORIENTATION
    };

    /** A grey image: one value 0-255 a pixel, row by row. */
    public static class GreyImage {
        public final int width;
        public final int height;
        public final int[] pixels;

        /**
         * pixels holds width x height values, indexed y * width + x, as shrink and
         * laplacianVariance read them.
         */
        public GreyImage(int width, int height, int[] pixels) {
            this.width = width;
            this.height = height;
            this.pixels = pixels;
        }
    }

    /**
     * All posts go through this one handler, so they run in the order they were queued: every
     * per-photo post runs before the final one.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<SimilarPhotoBean> similarGroups = new ArrayList<>();
    private final List<MediaStoreData> blurryPhotos = new ArrayList<>();
    private final List<PhotoManagerListener> similarListeners = new ArrayList<>();
    private final List<Listener> blurryListeners = new ArrayList<>();
    private boolean started = false;
    private boolean finished = false;

    /** Starts the scan once; later calls do nothing. */
    void startScan(final Context context) {
        // A second call, even while the first scan still runs, returns here, so listeners added
        // later still get events from the one scan.
        if (started) {
            return;
        }
        started = true;
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                scan(context);
            }
        });
    }

    public void addListener(PhotoManagerListener listener) {
        // Duplicates and null are ignored, so a screen that registers twice still gets each event
        // once.
        if (listener != null && !similarListeners.contains(listener)) {
            similarListeners.add(listener);
        }
    }

    public void removeListener(PhotoManagerListener listener) {
        // A listener may remove itself inside a callback, since callbacks iterate over a copy of
        // this list.
        similarListeners.remove(listener);
    }

    public void addListener(Listener listener) {
        if (listener != null && !blurryListeners.contains(listener)) {
            blurryListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        blurryListeners.remove(listener);
    }

    public boolean isScanFinished() {
        return finished;
    }

    public boolean isLoaded() {
        // Same flag as isScanFinished, named for the blurry-photo screen.
        return finished;
    }

    /** The groups of similar photos found so far (the model's own list). */
    public List<SimilarPhotoBean> getSimilarPhotoGroups() {
        return similarGroups;
    }

    /** The number of photos in all similar groups. */
    public int getSimilarPhotoCount() {
        // Every member counts, the kept photo too; groups of 3 and 2 give 5.
        int count = 0;
        for (SimilarPhotoBean group : similarGroups) {
            count += group.getSimilarPhotos().size();
        }
        return count;
    }

    /**
     * Drops the photos marked for deletion from every group, and the groups left with fewer than
     * two photos; returns the model's list of groups.
     */
    public List<SimilarPhotoBean> refreshGroups() {
        Iterator<SimilarPhotoBean> it = similarGroups.iterator();
        while (it.hasNext()) {
            // A group whose afterRemovedPhoto list has under two photos is removed from the
            // model's own list, so callers holding that list see the change.
            if (it.next().afterRemovedPhoto().size() < 2) {
                it.remove();
            }
        }
        return similarGroups;
    }

    /** The blurry photos found so far (the model's own list). */
    public List<MediaStoreData> getPhotos() {
        return blurryPhotos;
    }

    /** The number of blurry photos. */
    public int getCount() {
        return blurryPhotos.size();
    }

    /** Drops the blurry photos marked for deletion; returns the model's list of the others. */
    public List<MediaStoreData> getRemainingPhotos() {
        Iterator<MediaStoreData> it = blurryPhotos.iterator();
        while (it.hasNext()) {
            // Removes in place through the iterator, so the returned list is the same object
            // getPhotos hands out.
            if (it.next().isToDelete()) {
                it.remove();
            }
        }
        return blurryPhotos;
    }

    /**
     * Forgets photos that left their place (moved to the recycle bin) in both lists, so one
     * screen's removals show in the other.
     */
    void removePhotos(Collection<MediaStoreData> photos) {
        // Removal uses MediaStoreData's equals, so the caller's objects must match the model's by
        // that test.
        blurryPhotos.removeAll(photos);
        Iterator<SimilarPhotoBean> it = similarGroups.iterator();
        while (it.hasNext()) {
            SimilarPhotoBean group = it.next();
            group.getSimilarPhotos().removeAll(photos);
            // A group left with one photo has nothing to compare, so it goes; recycling 2 photos
            // of a 3-photo group removes the group.
            if (group.getSimilarPhotos().size() < 2) {
                it.remove();
            }
        }
    }

    private void scan(final Context context) {
        final List<MediaStoreData> photos = new ArrayList<>();
        // readPhoto skips files under the recycle bin's folder, so recycled photos the media store
        // still lists are not counted again.
        File binDir = RecycleManager.getInstance(context).getBinDir();
        Cursor cursor = null;
        try {
            // Sorted newest first by DATE_ADDED; grouping follows this order, so each group is led
            // by its newest photo.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        } catch (RuntimeException e) {
            // No storage permission or no media store: nothing to look at.
        }
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    MediaStoreData photo = readPhoto(cursor, binDir);
                    if (photo == null) {
                        continue;
                    }
                    // Files that do not decode are left out of both lists and get no callbacks.
                    GreyImage grey = loadGrey(photo.getUri().getPath(), ANALYSE_SIZE);
                    if (grey == null) {
                        continue;
                    }
                    long hash = differenceHash(grey);
                    // The 64-bit hash is split high half first; hashOf joins the halves again.
                    photo.setFeatures(new int[]{(int) (hash >>> 32), (int) hash});
                    photo.setBlurScore(laplacianVariance(grey));
                    photos.add(photo);
                    // Blurriness is decided here on the scan thread, but the list itself changes
                    // only inside the posted runnable.
                    postPhoto(photo, isBlurry(photo.getBlurScore()));
                }
            } finally {
                cursor.close();
            }
        }
        // Grouping runs on the scan thread after every photo has been read, so no group is
        // reported before the last onPhotoScanned.
        final List<SimilarPhotoBean> groups = groupSimilar(photos);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Groups are added one at a time, so each onGroupFound already finds its group in
                // getSimilarPhotoGroups.
                for (SimilarPhotoBean group : groups) {
                    similarGroups.add(group);
                    // Iterating over a copy lets a listener add or remove listeners inside its
                    // callback without a ConcurrentModificationException.
                    for (PhotoManagerListener listener : new ArrayList<>(similarListeners)) {
                        listener.onGroupFound(group);
                    }
                }
                // finished is set before the finish callbacks, so a listener that asks
                // isScanFinished from them gets true.
                finished = true;
                long similarSize = 0;
                for (SimilarPhotoBean group : similarGroups) {
                    similarSize += group.getSimilarPhotoSize();
                }
                long blurrySize = 0;
                for (MediaStoreData photo : blurryPhotos) {
                    blurrySize += photo.getSize();
                }
                // The similar total covers whole groups, kept photos included, and the blurry
                // total covers every blurry photo; both are saved before the finish callbacks.
                PrefUtils.putLong(context, LibConstants.PhotoPrefs.TOTAL_SIZE, similarSize);
                PrefUtils.putLong(context, LibConstants.PrefKeys.SCANNED_SIZE, blurrySize);
                for (PhotoManagerListener listener : new ArrayList<>(similarListeners)) {
                    listener.onScanFinished();
                }
                for (Listener listener : new ArrayList<>(blurryListeners)) {
                    listener.onLoadFinished();
                }
            }
        });
    }

    private void postPhoto(final MediaStoreData photo, final boolean blurry) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (PhotoManagerListener listener : new ArrayList<>(similarListeners)) {
                    listener.onPhotoScanned(photo);
                }
                for (Listener listener : new ArrayList<>(blurryListeners)) {
                    listener.onPhotoUpdated(photo);
                }
                // onPhotoAdded runs before the add, and the contains check skips the add when a
                // listener already put the photo in getPhotos, so it is listed once.
                if (blurry) {
                    for (Listener listener : new ArrayList<>(blurryListeners)) {
                        listener.onPhotoAdded(photo);
                    }
                    if (!blurryPhotos.contains(photo)) {
                        blurryPhotos.add(photo);
                    }
                }
            }
        });
    }

    /** A photo of the cursor's row, or null when its file is gone or lies in the recycle bin. */
    private static MediaStoreData readPhoto(Cursor cursor, File binDir) {
        String path = getString(cursor, MediaStore.Images.Media.DATA);
        if (path == null) {
            return null;
        }
        File file = new File(path);
        // isFile drops missing files and directories, and the prefix test drops anything inside
        // the recycle bin directory.
        if (!file.isFile() || (binDir != null && path.startsWith(binDir.getAbsolutePath()))) {
            return null;
        }
        long size = getLong(cursor, MediaStore.Images.Media.SIZE);
        // A size of 0 or a missing column falls back to the file's length.
        if (size <= 0) {
            size = file.length();
        }
        // The media store keeps added and modified times in seconds, the time taken in ms.
        long dateAdded = getLong(cursor, MediaStore.Images.Media.DATE_ADDED) * 1000L;
        // A zero or missing value stays 0 after the multiply and falls back to the file's
        // last-modified time.
        if (dateAdded <= 0) {
            dateAdded = file.lastModified();
        }
        long dateModified = getLong(cursor, MediaStore.Images.Media.DATE_MODIFIED) * 1000L;
        if (dateModified <= 0) {
            dateModified = file.lastModified();
        }
        long taken = getLong(cursor, MediaStore.Images.Media.DATE_TAKEN);
        // The time taken wins when present, otherwise the added time; taken 0 and added 5 s give
        // 5000 ms.
        long timestamp = taken > 0 ? taken : dateAdded;
        // A missing orientation reads as 0.
        int rotation = (int) getLong(cursor, MediaStore.Images.Media.ORIENTATION);
        return new MediaStoreData(-1, Uri.fromFile(file), false, DateUtils.formatDate(dateAdded), size,
                timestamp, dateModified, dateAdded, rotation);
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column the cursor lacks gives index -1; both that and SQL NULL read as null.
        return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A missing column or SQL NULL reads as 0, which the callers treat as absent.
        return index < 0 || cursor.isNull(index) ? 0 : cursor.getLong(index);
    }

    /**
     * Groups photos whose hashes (in getFeatures()) are at most SIMILAR_MAX_DISTANCE bits apart
     * from the group's first photo, in the given order. In each group of two or more, the
     * sharpest photo is ticked to be kept and the others are marked for deletion.
     */
    public static List<SimilarPhotoBean> groupSimilar(List<MediaStoreData> photos) {
        List<SimilarPhotoBean> groups = new ArrayList<>();
        // used marks the photos already placed in a group, so each photo is in at most one group.
        boolean[] used = new boolean[photos.size()];
        for (int i = 0; i < photos.size(); i++) {
            if (used[i]) {
                continue;
            }
            MediaStoreData first = photos.get(i);
            List<MediaStoreData> members = new ArrayList<>();
            members.add(first);
            // The leader's similarity is 1.0 even if it ends up alone.
            first.setSimilarity(1.0);
            for (int j = i + 1; j < photos.size(); j++) {
                if (used[j]) {
                    continue;
                }
                // Distance is measured to the leader only, not between members: if A and B are
                // each 8 bits from the leader, they can be up to 16 bits from each other.
                int distance = hammingDistance(hashOf(first), hashOf(photos.get(j)));
                if (distance <= SIMILAR_MAX_DISTANCE) {
                    used[j] = true;
                    // Similarity is the share of equal bits: distance 6 gives 1 - 6/64 = 0.90625,
                    // and the limit of 10 gives 0.84375.
                    photos.get(j).setSimilarity(1.0 - distance / 64.0);
                    members.add(photos.get(j));
                }
            }
            // A leader with no match forms no group; its used flag stays false, but the outer loop
            // has already passed it.
            if (members.size() < 2) {
                continue;
            }
            used[i] = true;
            MediaStoreData best = first;
            for (MediaStoreData photo : members) {
                // The test is strictly greater, so on a tie the earlier photo, the leader first,
                // is kept.
                if (photo.getBlurScore() > best.getBlurScore()) {
                    best = photo;
                }
            }
            for (MediaStoreData photo : members) {
                photo.setChecked(photo == best);
                photo.setToDelete(photo != best);
            }
            SimilarPhotoBean group = new SimilarPhotoBean();
            // The group is dated by its leader's added time.
            group.setPhotoTime(DateUtils.formatDate(first.getDateAdded()));
            group.setSimilarPhotos(members);
            groups.add(group);
        }
        return groups;
    }

    private static long hashOf(MediaStoreData photo) {
        int[] features = photo.getFeatures();
        // The mask stops a negative low half from sign-extending over the high bits: a low int of
        // -1 must give 0x00000000ffffffff, not all ones.
        return ((long) features[0] << 32) | (features[1] & 0xffffffffL);
    }

    public static int hammingDistance(long a, long b) {
        // The XOR keeps the bits that differ and bitCount counts them, from 0 to 64.
        return Long.bitCount(a ^ b);
    }

    public static boolean isBlurry(double laplacianVariance) {
        // The test is strictly below, so a score of exactly 100.0 is not blurry; a flat grey image
        // scores 0 and is.
        return laplacianVariance < BLUR_THRESHOLD;
    }

    /**
     * The difference hash: the image shrunk to 9 x 8 cells (each the mean of its pixels); bit
     * set where a cell is darker than its right-hand neighbour, 8 bits a row, 8 rows.
     */
    public static long differenceHash(GreyImage image) {
        // Nine columns give 8 left-to-right comparisons a row, so 8 rows yield 64 bits.
        int[] cells = shrink(image, 9, 8);
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // The first comparison of row 0 ends in the top bit and the last of row 7 in the
                // lowest; cells 10 then 20 set a bit because 10 < 20.
                hash <<= 1;
                if (cells[y * 9 + x] < cells[y * 9 + x + 1]) {
                    hash |= 1;
                }
            }
        }
        return hash;
    }

    /** The image shrunk to width x height cells, each the mean of the pixels it covers. */
    static int[] shrink(GreyImage image, int width, int height) {
        int[] cells = new int[width * height];
        for (int cy = 0; cy < height; cy++) {
            // Cell bounds scale by integer division: width 256 into 9 cells gives cell 0 pixels 0
            // to 27 and cell 8 pixels 227 to 255.
            int y0 = cy * image.height / height;
            // Math.max keeps at least one pixel a cell when the image is smaller than the grid;
            // with a 4-pixel-wide image, cells 0 and 1 both read pixel 0.
            int y1 = Math.max(y0 + 1, (cy + 1) * image.height / height);
            for (int cx = 0; cx < width; cx++) {
                int x0 = cx * image.width / width;
                int x1 = Math.max(x0 + 1, (cx + 1) * image.width / width);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        sum += image.pixels[y * image.width + x];
                    }
                }
                // The mean is truncated, which for non-negative pixels rounds down.
                cells[cy * width + cx] = (int) (sum / ((y1 - y0) * (x1 - x0)));
            }
        }
        return cells;
    }

    /**
     * Sharpness: the variance of the 4-neighbour Laplacian (up + down + left + right - 4 x centre)
     * over the inner pixels. 0 for an image under 3 x 3.
     */
    public static double laplacianVariance(GreyImage image) {
        int w = image.width;
        int h = image.height;
        // Below 3 pixels in either direction there is no inner pixel, and n would be 0.
        if (w < 3 || h < 3) {
            return 0;
        }
        int[] p = image.pixels;
        double sum = 0;
        double sumSq = 0;
        for (int y = 1; y < h - 1; y++) {
            for (int x = 1; x < w - 1; x++) {
                int i = y * w + x;
                // A centre of 10 among four zeros gives -40; a flat area gives 0.
                int lap = p[i - 1] + p[i + 1] + p[i - w] + p[i + w] - 4 * p[i];
                sum += lap;
                sumSq += (double) lap * lap;
            }
        }
        double n = (double) (w - 2) * (h - 2);
        double mean = sum / n;
        // Population variance, as the mean of the squares minus the squared mean: with a single
        // inner pixel the mean equals its value, so the result is always 0.
        return sumSq / n - mean * mean;
    }

    /** The photo decoded upright, scaled so its longer side is maxSide, in grey; null if it is no image. */
    public static GreyImage loadGrey(String path, int maxSide) {
        Bitmap bitmap = ImageLoader.decode(path, maxSide);
        if (bitmap == null) {
            return null;
        }
        // The image is only ever shrunk: a 512 x 384 decode scales by 0.5 to 256 x 192, while a
        // 200 x 100 image stays as it is. Math.max(1, ...) keeps a very thin image at least one
        // pixel wide.
        float scale = (float) maxSide / Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        return toGrey(bitmap);
    }

    /** The bitmap's luma (0.299 R + 0.587 G + 0.114 B) a pixel. */
    public static GreyImage toGrey(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] argb = new int[w * h];
        // Each pixel is read as packed ARGB; alpha is ignored below.
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        int[] grey = new int[w * h];
        for (int i = 0; i < argb.length; i++) {
            int c = argb[i];
            // Integer weights in thousandths: white gives 255, and pure red gives 76245 / 1000 =
            // 76.
            grey[i] = (299 * ((c >> 16) & 0xff) + 587 * ((c >> 8) & 0xff) + 114 * (c & 0xff)) / 1000;
        }
        return new GreyImage(w, h, grey);
    }
}
