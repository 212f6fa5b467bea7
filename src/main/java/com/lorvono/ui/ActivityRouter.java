/*
 * Connects the app to the app-lock library. init stores the context, icon, main screen and
 * callback, sets homeActivity, initialises the library's settings and then updates AppLockWatcher.
 * The on-methods pass app-lock events on to the stored callback. Before init runs, they do
 * nothing.
 */
package com.lorvono.ui;

import android.app.Application;
import android.content.Context;

import com.msg.lck.Iterface.ILockerCallBack;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.valbelix.sty.mgr.ScanManager;

/**
 * The app's join to the app-lock library: CleanerApp hands it the app's icons, name, main and
 * result screens and its ILockerCallBack; it initialises the library's settings and starts the
 * watcher that locks the chosen apps.
 */
public class ActivityRouter {
    /**
     * Created once, eagerly, when the class loads.
     */
    private static final ActivityRouter INSTANCE = new ActivityRouter();

    /** The screen the lock screens fall back to (the app's main activity). */
    public static Class<?> homeActivity;

    private Context context;
    private int smallIcon;
    private Class<?> mainActivityClass;
    private ILockerCallBack callBack;

    public static ActivityRouter getInstance() {
        return INSTANCE;
    }

    /**
     * The channel, the app and large icons, the app name, the result screen and the product type
     * configured the original library's own screens; the app's screens here take them from R.
     */
    public void init(Application application, String channel, Integer smallIcon, Integer appIcon, Integer largeIcon,
                     String appName, Class<?> mainActivityClass, Class<?> resultActivityClass, int productType,
                     ILockerCallBack callBack) {
        // Uses the application itself when its application context is null.
        this.context = application.getApplicationContext() != null ? application.getApplicationContext() : application;
        // A null icon is stored as 0.
        this.smallIcon = smallIcon != null ? smallIcon : 0;
        this.mainActivityClass = mainActivityClass;
        this.callBack = callBack;
        // The main screen is also published through the static field.
        homeActivity = mainActivityClass;
        // The library's settings are initialised before the watcher is updated with the context.
        PreferenceSettingUtils.init(application);
        AppLockWatcher.getInstance().update(this.context);
    }

    public Class<?> getMainActivityClass() {
        return mainActivityClass;
    }

    /** The icon the lock module shows in its notifications (0 before init). */
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * Whether auto scan is on: the settings' auto scan switch shows this, and turns it on and off
     * through ScanManager.
     */
    public boolean isEnabled() {
        // Holds no state of its own: it reads the auto-scan setting from ScanManager on each call.
        return ScanManager.getInstance().isAutoScanEnabled();
    }

    /** Tells the app that the user entered the app lock. */
    public void onAppEnter() {
        if (callBack != null) {
            callBack.onAppEnter();
        }
    }

    /** Tells the app that a locked app was unlocked and opened. */
    void onAppLaunched(String packageName) {
        if (callBack != null) {
            // The event is passed to the callback's method as it is named there.
            callBack.onAppLuncher(packageName);
        }
    }

    /** Tells the app that the user left an unlocked app. */
    void onAppExit(AppInfo app) {
        if (callBack != null) {
            callBack.onAppExit(app);
        }
    }
}
