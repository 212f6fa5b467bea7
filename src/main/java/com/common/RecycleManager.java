/*
 * Keeps a photo recycle bin in one folder, with a private preferences file mapping each bin file's
 * name to the absolute path it came from. addRecycledPhotos moves files in under time-prefixed
 * names and removes them from the media store. getRecycledPhotos lists the bin newest first and
 * drops map entries whose file is gone. restore moves files back to their recorded path or a free
 * variant of it and rescans them, and delete removes a bin file and its entry. These methods are
 * synchronized on the single instance, so they never interleave.
 */
package com.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvono.ui.PhotoManager;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The photo recycle bin: photos are moved into the app's own folder (and out of the media store),
 * can be moved back to where they were, or deleted for good. Which original path each file in
 * the bin had is kept in a preferences file, under the file's name in the bin.
 * A recycled photo, as getRecycledPhotos() gives it, carries its file in the bin both as its uri
 * and as its date group, the key delete(String) takes.
 */
public class RecycleManager {
    /**
     * Name of the preferences file that maps bin names to original paths.
     */
    private static final String PREFS = "photo_recycle_bin";
    private static final String FOLDER = "recycle_bin";

    /**
     * Created once; it keeps the application context where there is one.
     */
    private static RecycleManager instance;

    private final Context context;
    private final SharedPreferences index;

    private RecycleManager(Context context) {
        // Falls back to the given context when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.index = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized RecycleManager getInstance(Context context) {
        if (instance == null) {
            instance = new RecycleManager(context);
        }
        return instance;
    }

    /**
     * The bin folder: in the app's folder on the photos' storage, so a move there is a rename;
     * in the app's private files when there is no such storage. A .nomedia file keeps galleries
     * out.
     */
    public File getBinDir() {
        // getExternalFilesDir returns null when shared storage is unavailable, and the private
        // files directory then holds the bin.
        File base = context.getExternalFilesDir(null);
        File dir = new File(base != null ? base : context.getFilesDir(), FOLDER);
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
        File noMedia = new File(dir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                // Galleries may then show the bin; the bin still works.
            }
        }
        return dir;
    }

    /**
     * Moves each photo's file into the bin and takes it out of the media store. Photos whose file
     * cannot be moved stay where they are. Returns nothing; the photo scan is told which went.
     */
    public synchronized void addRecycledPhotos(List<MediaStoreData> photos) {
        if (photos == null) {
            return;
        }
        File dir = getBinDir();
        List<MediaStoreData> moved = new ArrayList<>();
        SharedPreferences.Editor editor = index.edit();
        for (MediaStoreData photo : photos) {
            if (photo.getUri() == null || photo.getUri().getPath() == null) {
                continue;
            }
            File source = new File(photo.getUri().getPath());
            if (!source.isFile()) {
                continue;
            }
            // The name is the current milliseconds, an underscore and the original name;
            // getRecycledPhotos sorts on that time prefix.
            File target = new File(dir, System.currentTimeMillis() + "_" + source.getName());
            // On a clash, each retry takes a fresh time and a counter 1, 2 … before the original
            // name.
            for (int i = 1; target.exists(); i++) {
                target = new File(dir, System.currentTimeMillis() + "_" + i + "_" + source.getName());
            }
            if (moveFile(source, target)) {
                // The index entry is written only after the move succeeds, keyed by the new name;
                // only then is the photo removed from the media store.
                editor.putString(target.getName(), source.getAbsolutePath());
                removeFromMediaStore(source);
                moved.add(photo);
            }
        }
        // One commit covers the whole batch. PhotoManager gets only the photos that actually
        // moved, which may be an empty list.
        editor.commit();
        PhotoManager.getInstance().onPhotosRecycled(moved);
    }

    /**
     * The photos in the bin, the latest recycled first; a new list at each call. Each is unmarked
     * (toDelete false).
     */
    public synchronized List<MediaStoreData> getRecycledPhotos() {
        File dir = getBinDir();
        List<String> names = new ArrayList<>();
        SharedPreferences.Editor editor = index.edit();
        // Entries whose file is no longer in the bin, for example one deleted outside the app, are
        // removed from the index here; files in the bin that have no entry are never listed.
        for (Map.Entry<String, ?> entry : index.getAll().entrySet()) {
            if (new File(dir, entry.getKey()).isFile()) {
                names.add(entry.getKey());
            } else {
                editor.remove(entry.getKey());
            }
        }
        editor.commit();
        // The names start with the time of recycling.
        Collections.sort(names, Collections.<String>reverseOrder());
        List<MediaStoreData> photos = new ArrayList<>();
        for (String name : names) {
            File file = new File(dir, name);
            long time = file.lastModified();
            // The bin file's path goes in as both the uri and the fourth argument, with id -1; the
            // file's last-modified time is passed three times.
            photos.add(new MediaStoreData(-1, Uri.fromFile(file), false, file.getAbsolutePath(), file.length(),
                    time, time, time, 0));
        }
        return photos;
    }

    /** Deletes for good the bin's file at binPath (a recycled photo's date group). */
    public synchronized void delete(String binPath) {
        if (binPath == null) {
            return;
        }
        // File.equals compares paths as written, so binPath has to use the same directory path
        // that getBinDir returns, as the paths from getRecycledPhotos do.
        File file = new File(binPath);
        // Only the bin's own files.
        if (!getBinDir().equals(file.getParentFile())) {
            return;
        }
        // The entry is also dropped when the file was already gone. If delete fails and the file
        // is still there, the entry stays and the photo is still listed.
        if (file.delete() || !file.exists()) {
            index.edit().remove(file.getName()).commit();
        }
    }

    /**
     * Moves each recycled photo back to its original path (with a number added when that path is
     * taken meanwhile) and has the media store scan it again.
     */
    public synchronized void restore(List<MediaStoreData> photos) {
        if (photos == null) {
            return;
        }
        List<String> restored = new ArrayList<>();
        SharedPreferences.Editor editor = index.edit();
        for (MediaStoreData photo : photos) {
            if (photo.getUri() == null || photo.getUri().getPath() == null) {
                continue;
            }
            File file = new File(photo.getUri().getPath());
            // The original path is looked up by the bin file's name alone.
            String original = index.getString(file.getName(), null);
            if (original == null || !file.isFile()) {
                continue;
            }
            // If the original path has been taken meanwhile, for example by another IMG_1.jpg, the
            // photo comes back as IMG_1 (1).jpg.
            File target = freeName(new File(original));
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory()) {
                // Recreates the original folder if it was removed while the photo was in the bin.
                parent.mkdirs();
            }
            // A failed move leaves both the file and its entry in the bin.
            if (moveFile(file, target)) {
                editor.remove(file.getName());
                restored.add(target.getAbsolutePath());
            }
        }
        editor.commit();
        if (!restored.isEmpty()) {
            // Only the restored paths are scanned, so the media store lists them again;
            // PhotoManager is told only when at least one photo came back.
            MediaScannerConnection.scanFile(context, restored.toArray(new String[0]), null, null);
            PhotoManager.getInstance().onPhotosRestored();
        }
    }

    /** file itself when free, else "name (1).ext", "name (2).ext" ... */
    private static File freeName(File file) {
        if (!file.exists()) {
            return file;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a leading dot as part of the name: ".hidden" gives base ".hidden" and no
        // extension, while "a.b.jpg" splits at the last dot into "a.b" and ".jpg".
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File candidate = file;
        for (int i = 1; candidate.exists(); i++) {
            candidate = new File(file.getParentFile(), base + " (" + i + ")" + ext);
        }
        return candidate;
    }

    private void removeFromMediaStore(File file) {
        try {
            // Deletes the image rows whose DATA column equals the file's old absolute path.
            context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
        } catch (RuntimeException e) {
            // No media store or no right to change it: the next scan skips the missing file.
        }
    }

    /** Renames source to target, or copies it and deletes source when they are on two storages. */
    static boolean moveFile(File source, File target) {
        // renameTo works only within one file system; across storages it fails, and
        // copy-then-delete is used instead.
        if (source.renameTo(target)) {
            return true;
        }
        if (!copyFile(source, target)) {
            return false;
        }
        // Keeps the original modification time, which getRecycledPhotos later uses as the photo's
        // time.
        target.setLastModified(source.lastModified());
        // If the source cannot be deleted, the copy is removed and the move counts as failed, so
        // the file is not left in both places.
        if (!source.delete()) {
            target.delete();
            return false;
        }
        return true;
    }

    /** Copies source to target; on failure no target is left and false is returned. */
    public static boolean copyFile(File source, File target) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            // Copies in 64 KB chunks until read reports no more bytes.
            byte[] buffer = new byte[64 * 1024];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // A partly written target is deleted, so no truncated copy remains.
            target.delete();
            return false;
        } finally {
            // Both streams are closed on every path, and an error while closing is ignored.
            close(in);
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Nothing more to do.
            }
        }
    }
}
