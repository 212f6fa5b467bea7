/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): finds junk on
 * external storage (apps' cache folders under Android/data, temporary and log files, leftover .apk
 * files, empty folders) and deletes the chosen items.
 */
package com.google.android.gms.cl.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.google.android.gms.cl.data.AbstractJunkInfo;
import com.google.android.gms.cl.data.FileJunkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class JunkManager {

    /** Progress and results of a scan; all calls come on the scanning thread. */
    public interface ScanListener {
        void onScanPath(String path);

        void onJunkFound(AbstractJunkInfo junk);

        /** Polled between folders; answering true ends the scan early. */
        boolean isCancelled();
    }

    private static final int MAX_DEPTH = 12;
    /** Top-level folders the system or the user keeps even when empty. */
    private static final Set<String> KEPT_FOLDERS = new HashSet<>(Arrays.asList(
            "android", "dcim", "download", "downloads", "pictures", "music", "movies", "documents",
            "alarms", "notifications", "podcasts", "ringtones", "audiobooks", "recordings"));

    private static volatile File storageRoot;

    /** Where the scan starts; by default the primary external storage. */
    public static void setStorageRoot(File root) {
        storageRoot = root;
    }

    public static File getStorageRoot() {
        File root = storageRoot;
        return root != null ? root : Environment.getExternalStorageDirectory();
    }

    /** Scans the storage root; blocking, so call it off the UI thread. Answers every item found. */
    public static List<AbstractJunkInfo> scan(Context context, ScanListener listener) {
        List<AbstractJunkInfo> found = new ArrayList<>();
        File root = getStorageRoot();
        if (root == null || !root.isDirectory()) {
            return found;
        }
        PackageManager pm = context.getPackageManager();
        scanAppCaches(pm, new File(new File(root, "Android"), "data"), found, listener);
        File[] top = root.listFiles();
        if (top != null) {
            for (File f : top) {
                if (listener != null && listener.isCancelled()) {
                    break;
                }
                if (f.isDirectory() && f.getName().equalsIgnoreCase("Android")) {
                    continue;
                }
                if (walk(pm, f, 1, found, listener)) {
                    report(new FileJunkInfo(AbstractJunkInfo.JunkType.EMPTY_FOLDER, f, f.getName(), 0, true, null), found, listener);
                }
            }
        }
        return found;
    }

    /** Cleans the chosen items and answers the bytes freed. */
    public static long clean(List<? extends AbstractJunkInfo> items) {
        long freed = 0;
        for (AbstractJunkInfo item : items) {
            if (item.isJunkChoosed()) {
                freed += item.clean();
            }
        }
        return freed;
    }

    private static void scanAppCaches(PackageManager pm, File dataDir, List<AbstractJunkInfo> found, ScanListener listener) {
        File[] apps = dataDir.listFiles();
        if (apps == null) {
            return;
        }
        for (File appDir : apps) {
            if (listener != null && listener.isCancelled()) {
                return;
            }
            File cache = new File(appDir, "cache");
            if (!cache.isDirectory()) {
                continue;
            }
            if (listener != null) {
                listener.onScanPath(cache.getAbsolutePath());
            }
            long size = FileJunkInfo.sizeOf(cache);
            if (size <= 0) {
                continue;
            }
            String pkg = appDir.getName();
            String name = pkg;
            Drawable icon = null;
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                name = String.valueOf(info.loadLabel(pm));
                icon = info.loadIcon(pm);
            } catch (PackageManager.NameNotFoundException ignored) {
                // left over by an uninstalled app
            }
            report(new FileJunkInfo(AbstractJunkInfo.JunkType.APP_CACHE, cache, name, size, true, icon), found, listener);
        }
    }

    /** Walks one file or folder. Answers true when the folder holds no file at all. */
    private static boolean walk(PackageManager pm, File f, int depth, List<AbstractJunkInfo> found, ScanListener listener) {
        if (FileJunkInfo.isSymlink(f)) {
            return false;
        }
        if (f.isFile()) {
            checkFile(pm, f, found, listener);
            return false;
        }
        if (!f.isDirectory() || depth > MAX_DEPTH) {
            return false;
        }
        if (listener != null) {
            if (listener.isCancelled()) {
                return false;
            }
            listener.onScanPath(f.getAbsolutePath());
        }
        File[] children = f.listFiles();
        if (children == null) {
            return false;
        }
        boolean empty = true;
        List<File> emptyChildren = new ArrayList<>();
        for (File c : children) {
            boolean childEmpty = walk(pm, c, depth + 1, found, listener);
            if (childEmpty) {
                emptyChildren.add(c);
            } else {
                empty = false;
            }
        }
        if (listener != null && listener.isCancelled()) {
            return false;
        }
        boolean kept = depth == 1 && KEPT_FOLDERS.contains(f.getName().toLowerCase(Locale.US));
        if (empty && !kept) {
            // The parent reports this folder (or a higher one) as a whole.
            return true;
        }
        for (File c : emptyChildren) {
            report(new FileJunkInfo(AbstractJunkInfo.JunkType.EMPTY_FOLDER, c, c.getName(), 0, true, null), found, listener);
        }
        return false;
    }

    private static void checkFile(PackageManager pm, File f, List<AbstractJunkInfo> found, ScanListener listener) {
        String name = f.getName().toLowerCase(Locale.US);
        if (name.endsWith(".apk")) {
            report(apkJunk(pm, f), found, listener);
        } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
            report(new FileJunkInfo(AbstractJunkInfo.JunkType.TEMP_FILE, f, f.getName(), f.length(), true, null), found, listener);
        } else if (name.endsWith(".log")) {
            report(new FileJunkInfo(AbstractJunkInfo.JunkType.LOG_FILE, f, f.getName(), f.length(), true, null), found, listener);
        }
    }

    /**
     * An .apk is advised for cleaning when it cannot be parsed or when its app is already
     * installed at the same or a newer version.
     */
    @SuppressWarnings("deprecation")
    private static FileJunkInfo apkJunk(PackageManager pm, File f) {
        PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(), 0);
        if (archive == null || archive.applicationInfo == null) {
            return new FileJunkInfo(AbstractJunkInfo.JunkType.APK_FILE, f, f.getName(), f.length(), true, null);
        }
        ApplicationInfo ai = archive.applicationInfo;
        ai.sourceDir = f.getAbsolutePath();
        ai.publicSourceDir = f.getAbsolutePath();
        String label = String.valueOf(ai.loadLabel(pm));
        Drawable icon = ai.loadIcon(pm);
        boolean advice;
        try {
            PackageInfo installed = pm.getPackageInfo(archive.packageName, 0);
            advice = installed.versionCode >= archive.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            advice = false;
        }
        return new FileJunkInfo(AbstractJunkInfo.JunkType.APK_FILE, f, label, f.length(), advice, icon);
    }

    private static void report(AbstractJunkInfo junk, List<AbstractJunkInfo> found, ScanListener listener) {
        found.add(junk);
        if (listener != null) {
            listener.onJunkFound(junk);
        }
    }
}
