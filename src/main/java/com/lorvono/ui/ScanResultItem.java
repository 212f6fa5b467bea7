/*
 * Carries one scan finding, built through forApp for apps and .apk files or forFile for junk. A
 * deep-scan group holds its files in the children list and its summed size. Icons are resolved
 * lazily through a process-wide cache shared by all items.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One thing a scan found: an installed app judged a virus or risky (by the security scan), a
 * harmful .apk file, or a junk file or a group of junk files (by the deep scan). Apps carry their
 * package name; files their path and size. getType is an ItemType value for apps and .apk files,
 * TYPE_NONE for junk.
 */
public class ScanResultItem {
    /** The type of an item that is neither a virus nor a risk (a junk file or group). */
    public static final int TYPE_NONE = -1;

    /** Icons put aside by package name, used before asking PackageManager. */
    private static final Map<String, Drawable> ICONS = new HashMap<>();

    /**
     * Stays TYPE_NONE for items from forFile; only forApp sets it.
     */
    private int type = TYPE_NONE;
    private String packageName;
    private CharSequence label;
    private String path;
    private long size;
    private long time;
    private String detail;
    private String category;
    private boolean checked;
    /** For a group: the files it stands for. */
    private final List<ScanResultItem> children = new ArrayList<>();

    public ScanResultItem() {
    }

    /** An installed app or an .apk file: its package, label, the file it comes from and its size. */
    public static ScanResultItem forApp(int type, String packageName, CharSequence label, String path, long size, long time) {
        ScanResultItem item = new ScanResultItem();
        item.type = type;
        item.packageName = packageName;
        item.label = label;
        item.path = path;
        item.size = size;
        item.time = time;
        return item;
    }

    /** A junk file of the given category. */
    public static ScanResultItem forFile(String category, String path, String name, long size, long time) {
        ScanResultItem item = new ScanResultItem();
        item.category = category;
        item.path = path;
        item.label = name;
        item.size = size;
        item.time = time;
        return item;
    }

    public static void cacheIcon(String packageName, Drawable icon) {
        if (packageName == null) {
            return;
        }
        // The cache is a static map reached from any thread, so every access locks on it.
        synchronized (ICONS) {
            // Passing a null icon clears the entry for that package.
            if (icon == null) {
                ICONS.remove(packageName);
            } else {
                ICONS.put(packageName, icon);
            }
        }
    }

    /**
     * The app's icon: put aside with cacheIcon, else the installed app's, else the .apk file's;
     * null for junk files and apps that are gone.
     */
    public Drawable getIcon(Context context) {
        if (packageName == null) {
            return null;
        }
        // The lock is held only for the lookup and is released before the slower PackageManager
        // calls. Icons found there are not added to the cache.
        synchronized (ICONS) {
            Drawable cached = ICONS.get(packageName);
            if (cached != null) {
                return cached;
            }
        }
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            // not installed: try the .apk file it was found in
        }
        // Only .apk paths are tried. Junk items never get here, since forFile leaves packageName
        // null.
        if (path != null && path.endsWith(".apk")) {
            PackageInfo archive = pm.getPackageArchiveInfo(path, 0);
            if (archive != null && archive.applicationInfo != null) {
                ApplicationInfo ai = archive.applicationInfo;
                // The archive's ApplicationInfo does not point at the file, so both source paths
                // are set before loadIcon can read its resources.
                ai.sourceDir = path;
                ai.publicSourceDir = path;
                return ai.loadIcon(pm);
            }
        }
        return null;
    }

    public int getType() {
        return type;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLabel() {
        // Null when there is no label, unlike getName, which falls back to the package name.
        return label == null ? null : label.toString();
    }

    public String getName() {
        return label == null ? packageName : label.toString();
    }

    public CharSequence getTitle() {
        return getLabel();
    }

    public String getPath() {
        return path;
    }

    /** Size in bytes, written as a decimal number. */
    public String getSize() {
        // For example, 2048 bytes gives "2048"; formatting for display is left to the caller.
        return String.valueOf(size);
    }

    public long getSizeBytes() {
        return size;
    }

    public void setSizeBytes(long size) {
        this.size = size;
    }

    /** Install time of an app, last change of a file (System.currentTimeMillis() scale). */
    public long getTime() {
        return time;
    }

    /** The line under the title: for a group, its file count and size; for a file, its path. */
    public String getDetail() {
        // Groups get a detail from buildRows; single files fall back to their path.
        return detail != null ? detail : path;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    /** The junk category of a file or group, null for apps. */
    public String getCategory() {
        return category;
    }

    public List<ScanResultItem> getChildren() {
        return children;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** A CheckState value; the same as setChecked. */
    public void setCheckState(int checkState) {
        // Only the CHECKED value ticks the item; any other value unticks it.
        this.checked = checkState == CheckState.CHECKED.getValue();
    }
}
