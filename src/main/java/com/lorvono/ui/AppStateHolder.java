package com.lorvono.ui;

import android.content.Context;

/**
 * State the app keeps while it runs: the memory use last measured, whether the screen ad may
 * show, and the remote config's texts.
 */
public class AppStateHolder {
    private static AppStateHolder instance;

    private float memoryUsage;
    private final RemoteConfig remoteConfig = new RemoteConfig();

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

    /**
     * The screen (splash) ad may show when native ads are on in the ad config and the ad service
     * has ads to give.
     */
    public boolean isScreenAdEnabled() {
        Context context = ContextHolder.get();
        return context != null
                && AppConfig.getInstance(context).adConfigBean.nativeAd.isAvailable()
                && AdLoader.fillEnabled;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    /**
     * Texts the remote-config server would send. No server is asked, so every key answers the
     * app's own default, an empty text (a share then carries no link).
     */
    public static class RemoteConfig {
        public String getString(String key) {
            return "";
        }
    }
}
