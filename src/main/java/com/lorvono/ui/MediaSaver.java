/*
 * One shared instance. save picks the first existing file of two paths and copies it into the
 * app's Pictures folder under a free name. It then asks the media scanner to index the copy and
 * shows a toast for success or failure.
 */
package com.lorvono.ui;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.widget.Toast;

import com.valbelix.sty.R;

import com.common.RecycleManager;

import java.io.File;

/**
 * Saves a copy of a photo into the public Pictures folder (a sub-folder named after the app) and
 * adds it to the media store, so galleries show it.
 */
public class MediaSaver {
    private static MediaSaver instance;

    public static synchronized MediaSaver getInstance() {
        if (instance == null) {
            instance = new MediaSaver();
        }
        return instance;
    }

    /**
     * Copies the photo at path, or the one at thumbnailPath when path is null or missing, and
     * tells the user where it went. Returns the copy, or null when nothing could be saved.
     */
    public File save(Context context, String path, String thumbnailPath) {
        // The full photo wins. The thumbnail is used only when path is null or names no regular
        // file.
        File source = existing(path);
        if (source == null) {
            source = existing(thumbnailPath);
        }
        File copy = source == null ? null : copy(source, targetDir(context));
        if (copy == null) {
            Toast.makeText(context, context.getString(R.string.e_photo_save_failed), Toast.LENGTH_SHORT).show();
            return null;
        }
        // Null MIME types let the scanner judge the type from the file name; no scan callback is
        // waited for.
        MediaScannerConnection.scanFile(context, new String[]{copy.getAbsolutePath()}, null, null);
        Toast.makeText(context, context.getString(R.string.e_photo_saved, copy.getAbsolutePath()), Toast.LENGTH_SHORT).show();
        return copy;
    }

    /** Pictures/<app name>. */
    File targetDir(Context context) {
        // Characters not allowed in file names become underscores, so an app label A/B gives the
        // folder A_B.
        String name = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager())).replaceAll("[\\\\/:*?\"<>|]", "_");
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
    }

    private static File existing(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    /** Copies source into dir under its own name, numbered when the name is taken; null on failure. */
    private static File copy(File source, File dir) {
        // An existing folder is used as it is; a folder that cannot be made fails the save.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        String name = source.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that starts with a dot, like .nomedia, whole, with no extension.
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        File target = new File(dir, name);
        // If IMG.jpg is taken, the copy becomes IMG (1).jpg, then IMG (2).jpg, and so on, up to
        // the first name not yet used.
        for (int i = 1; target.exists(); i++) {
            target = new File(dir, base + " (" + i + ")" + ext);
        }
        return RecycleManager.copyFile(source, target) ? target : null;
    }
}
