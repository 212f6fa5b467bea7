/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): a junk item that
 * is a file or folder on storage (an app's cache folder, a temporary, log or .apk file, or an empty
 * folder).
 */
package com.google.android.gms.cl.data;

import android.graphics.drawable.Drawable;

import java.io.File;

public class FileJunkInfo extends AbstractJunkInfo {
    private final JunkType type;
    private final File file;
    private final String name;
    private final long size;
    private final boolean adviceClean;
    private final Drawable icon;

    public FileJunkInfo(JunkType type, File file, String name, long size, boolean adviceClean, Drawable icon) {
        this.type = type;
        this.file = file;
        this.name = name;
        this.size = size;
        this.adviceClean = adviceClean;
        this.icon = icon;
        setChoosed(adviceClean);
    }

    @Override
    public JunkType getJunkType() {
        return type;
    }

    @Override
    public String getJunkName() {
        return name;
    }

    @Override
    public long getFileSize() {
        return size;
    }

    @Override
    public boolean isAdviceClean() {
        return adviceClean;
    }

    @Override
    public Drawable getIconDrawable() {
        return icon;
    }

    /** A cache folder is emptied and kept (its app expects it); anything else is removed whole. */
    @Override
    public long clean() {
        long before = sizeOf(file);
        if (type == JunkType.APP_CACHE) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        } else {
            delete(file);
        }
        return before - sizeOf(file);
    }

    public static long sizeOf(File f) {
        if (!f.exists() || isSymlink(f)) {
            return 0;
        }
        if (f.isFile()) {
            return f.length();
        }
        long total = 0;
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                total += sizeOf(c);
            }
        }
        return total;
    }

    private static void delete(File f) {
        if (f.isDirectory() && !isSymlink(f)) {
            File[] children = f.listFiles();
            if (children != null) {
                for (File c : children) {
                    delete(c);
                }
            }
        }
        f.delete();
    }

    /** True when the path is a symbolic link (its canonical form differs from its own path). */
    public static boolean isSymlink(File f) {
        try {
            File parent = f.getParentFile();
            File inCanonicalParent = parent == null ? f : new File(parent.getCanonicalFile(), f.getName());
            return !inCanonicalParent.getCanonicalFile().equals(inCanonicalParent.getAbsoluteFile());
        } catch (java.io.IOException e) {
            return true;
        }
    }
}
