/*
 * A lazily created singleton. memoryUsage is a plain field that CardFactory's phone-boost card
 * writes. The ad flag and the remote config are looked up anew through ContextHolder and AppConfig
 * on every call, and nothing is cached here.
 */
package com.lorvono.ui;

import android.content.Context;

/**
 * State the app keeps while it runs: the memory use last measured, whether the screen ad may
 * show, and the remote config.
 */
public class AppStateHolder {
    private static AppStateHolder instance;

    private float memoryUsage;

    /**
     * Synchronized so that two threads racing on the first call still share one instance.
     */
    public static synchronized AppStateHolder getInstance() {
        if (instance == null) {
            instance = new AppStateHolder();
        }
        return instance;
    }

    /** The memory use last measured, in percent; 0 when none was measured yet. */
    public float getMemoryUsage() {
        return memoryUsage;
    }

    public void setMemoryUsage(float percent) {
        memoryUsage = percent;
    }

    /** The screen (splash) ad may show while native ads are on in the ad config. */
    public boolean isScreenAdEnabled() {
        Context context = ContextHolder.get();
        // A null context from ContextHolder yields false before AppConfig is asked.
        return context != null && AppConfig.getInstance(context).adConfigBean.nativeAd.isAvailable();
    }

    /** The remote config (its texts by key, such as the share link). */
    public AppConfig getRemoteConfig() {
        return AppConfig.getInstance(ContextHolder.get());
    }
}
