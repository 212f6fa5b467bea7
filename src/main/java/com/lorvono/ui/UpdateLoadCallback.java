package com.lorvono.ui;

import java.util.List;

/**
 * Result of an UpdateLoader run, on the main thread.
 */
public interface UpdateLoadCallback {
    /** The versions offered that are newer than the installed one, newest first; may be empty. */
    void onLoaded(List<UpdateInfo> resultList);

    /** No URL is set, or the server could not be reached or answered nothing readable. */
    void onFailed();
}
