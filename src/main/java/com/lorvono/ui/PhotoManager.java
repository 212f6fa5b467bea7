/*
 * A lazily created singleton that owns at most one PhotoModel at a time and hands out the recycle
 * bin from RecycleManager. Recycling trims the current model in place. Restoring drops the model,
 * so the next getPhotoModel call builds and starts a fresh scan.
 */
package com.lorvono.ui;

import com.common.RecycleManager;
import com.valbelix.sty.modules.photomanager.bean.MediaStoreData;

import java.util.List;

/**
 * Holds the photo manager's shared parts: the photo scan both photo screens read, and the recycle
 * bin.
 */
public class PhotoManager {
    private static PhotoManager instance;

    private PhotoModel photoModel;

    public static synchronized PhotoManager getInstance() {
        if (instance == null) {
            instance = new PhotoManager();
        }
        return instance;
    }

    /**
     * The shared scan of the media store's photos. The first call starts it, and so does the
     * first call after photos were restored from the recycle bin.
     */
    public synchronized PhotoModel getPhotoModel() {
        // The model is created and started under this object's lock, so two screens asking at once
        // share one scan.
        if (photoModel == null) {
            photoModel = new PhotoModel();
            photoModel.startScan(ContextHolder.get());
        }
        return photoModel;
    }

    /** The recycle bin the photo screens move photos into. */
    public RecycleManager getRecycleModel() {
        return RecycleManager.getInstance(ContextHolder.get());
    }

    /** The recycle bin took these photos: the scan forgets them. */
    public synchronized void onPhotosRecycled(List<MediaStoreData> photos) {
        // With no model yet, nothing is trimmed; a later scan skips files in the bin folder
        // anyway.
        if (photoModel != null) {
            photoModel.removePhotos(photos);
        }
    }

    /** Photos came back from the recycle bin: the next screen scans again to see them. */
    public synchronized void onPhotosRestored() {
        // Screens still holding the old model keep its lists and listeners; only later
        // getPhotoModel callers see the new scan.
        photoModel = null;
    }
}
