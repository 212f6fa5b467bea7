/*
 * Holds one day's photos, their title and a checked flag. The adapters keep that flag in line with
 * the photos' toDelete marks. The total size and the all-marked state are computed again on each
 * call from the live photo list, so they always reflect the current marks.
 */
package com.lorvono;

import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;

import java.util.ArrayList;
import java.util.List;

/**
 * The blurry photos of one day: a title (the day), whether the whole group is ticked, and its
 * photos.
 */
public class PhotoGroup {
    private final String title;
    private boolean checked;
    private final List<MediaStoreData> items;

    public PhotoGroup(String title, boolean checked, List<MediaStoreData> items) {
        this.title = title;
        this.checked = checked;
        // A null list becomes an empty one. Otherwise the caller's list itself is kept, so changes
        // made through either side show up in both.
        this.items = items == null ? new ArrayList<MediaStoreData>() : items;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MediaStoreData> getItems() {
        return items;
    }

    /** Sum of the photos' sizes in bytes. */
    public long getSize() {
        // The sizes are summed in a long.
        long size = 0;
        for (MediaStoreData item : items) {
            size += item.getSize();
        }
        return size;
    }

    /** Whether every photo of the group is marked for deletion (false for an empty group). */
    public boolean isAllToDelete() {
        for (MediaStoreData item : items) {
            if (!item.isToDelete()) {
                return false;
            }
        }
        // Returns false as soon as one photo is unmarked. With no photos, it returns false.
        return !items.isEmpty();
    }
}
