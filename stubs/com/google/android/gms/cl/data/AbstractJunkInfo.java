/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): one junk item
 * found on storage, with its category, size, whether cleaning it is advised, and the user's choice.
 */
package com.google.android.gms.cl.data;

import android.graphics.drawable.Drawable;

public abstract class AbstractJunkInfo {

    /** Junk categories the engine finds on external storage. */
    public enum JunkType {
        APP_CACHE, TEMP_FILE, LOG_FILE, APK_FILE, EMPTY_FOLDER
    }

    private boolean choosed;

    public abstract JunkType getJunkType();

    public abstract String getJunkName();

    /** Bytes the item takes (the whole tree for a folder). */
    public abstract long getFileSize();

    public abstract boolean isAdviceClean();

    /** App or file icon; null when there is none. */
    public abstract Drawable getIconDrawable();

    /** Deletes the item from storage and answers the bytes freed. */
    public abstract long clean();

    public void setChoosed(boolean choosed) {
        this.choosed = choosed;
    }

    public boolean isJunkChoosed() {
        return choosed;
    }
}
