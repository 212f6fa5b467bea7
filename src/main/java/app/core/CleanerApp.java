/*
 * Application class that runs start-up for the app's main process and keeps the shared context and
 * instance reachable through static getters. onCreate always stores the application context and
 * instance. Only when the current process name matches the main package does it go on to register
 * activity lifecycle tracking, configure features and ad slots, and call initModules. initModules
 * loads configuration, connects the statistics bridge, registers the screen and power receivers,
 * wires the locker router and the push listener, and hands the rest of start-up, in startTask, to
 * TaskExecutor. The lifecycle callbacks keep a started-activity count that drives the flag
 * returned by isForeground.
 */
package app.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.mgr.NetWiFiManager;
import com.valbelix.sty.mgr.ScanManager;
import com.cm.clnlib.LibConstants;
import com.cm.clnlib.push.PushConstants;
import com.common.lib.analyse.IStatics;
import com.google.android.gms.cl.CleanAgent;
import com.msg.lck.Iterface.ILockerCallBack;
import com.msg.lck.Iterface.ILockerStatics;
import com.lorvono.ui.ActivityRouter;
import com.lorvono.ui.AdManager;
import com.lorvono.ui.Analytics;
import com.lorvono.ui.AppConfig;
import com.lorvono.ui.AppExitTask;
import com.lorvono.ui.AppInfo;
import com.lorvono.ui.AppInitializer;
import com.lorvono.ui.AppManagerPushTask;
import com.lorvono.ui.AppSettings;
import com.lorvono.ui.BaseApplication;
import com.lorvono.ui.BatteryPushTask;
import com.lorvono.ui.BatterySettings;
import com.lorvono.ui.BoostPushTask;
import com.lorvono.ui.BusinessConfig;
import com.lorvono.ui.ConfigLoader;
import com.lorvono.ui.ContextHolder;
import com.lorvono.ui.CpuPushTask;
import com.lorvono.ui.DensityUtils;
import com.lorvono.ui.FeatureManager;
import com.lorvono.ui.ForegroundCallback;
import com.lorvono.ui.ForegroundChecker;
import com.lorvono.ui.InterstitialAdManager;
import com.lorvono.ui.JunkPushTask;
import com.lorvono.ui.LogConfig;
import com.lorvono.ui.MessageDispatcher;
import com.lorvono.ui.NotificationPushTask;
import com.lorvono.ui.PowerReceiver;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.PushTask;
import com.lorvono.ui.QuickNotification;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.StartTypeConfig;
import com.lorvono.ui.StartupHelper;
import com.lorvono.ui.StatsManager;
import com.lorvono.ui.StatsReporter;
import com.lorvono.ui.TaskExecutor;
import com.lorvono.ui.VideoConfig;
import com.lorvono.ui.VirusPushTask;
import com.lorvono.ui.WifiPushTask;
import com.valbelix.sty.R;

import app.welcome.WelcomeActivity;

import app.ui.main.home.MainActivity;

import java.util.Map;

import app.service.CleanerService;

import app.process.ScanResultActivity;

import app.receiver.ScreenReceiver;

public class CleanerApp extends BaseApplication {
    /**
     * Set in onCreate from getApplicationContext and null until then, so the static getter and
     * every callback here that reads it depend on onCreate having run.
     */
    private static Context appContext;
    /**
     * Set to this in onCreate in every process, before the main-process check.
     */
    private static CleanerApp instance;
    /**
     * Second half of start-up, handed to TaskExecutor at the end of initModules; by then
     * ConfigLoader, SizeFormatter and both receivers have been set up.
     */
    private final Runnable startTask = new Runnable() {
        @Override
        public void run() {
            // initConfig sets the start type to 2 earlier in onCreate; types 1 and 2 both install
            // a crash handler through dispatchStartType.
            int startType = StartTypeConfig.getInstance().getStartType();
            CleanerApp.this.dispatchStartType(startType);
            AppInitializer.init(CleanerApp.this);
            MessageDispatcher.getInstance(appContext);
            MessageDispatcher.start(appContext);
            QuickNotification.update(appContext, false);
            // A failure to start the service is printed and swallowed, so the steps after it still
            // run.
            try {
                CleanerService.start(appContext, "com.example.super.cleaner.service.action.ACTION_APP_START");
            } catch (Exception e) {
                e.printStackTrace();
            }
            ScanManager.reset();
            ScanManager.init(appContext);
            CleanerApp.this.initAdConfig();
            NetWiFiManager.init(appContext);
        }
    };
    /**
     * Number of activities started and not yet stopped; only the start and stop lifecycle
     * callbacks change it.
     */
    private int activityCount;
    /**
     * Business id read from BusinessConfig at the start of initModules.
     */
    private int bizId;
    /**
     * Registered for the power and close-dialog broadcasts in registerPowerReceiver, and removed
     * by unregisterPowerReceiver.
     */
    private PowerReceiver powerReceiver = new PowerReceiver();
    /**
     * Starts true, turns false when the first activity other than WelcomeActivity resumes, and
     * turns true again whenever activityCount drops to zero. Example: Welcome starts and resumes
     * (count 1, still true), Main starts and resumes (count 2, false), then both stop (count 0,
     * true).
     */
    boolean foreground = true;

    /**
     * Passes the enabled flag from SizeFormatter to ForegroundChecker and registers a callback
     * that overrides nothing.
     */
    private void initAdConfig() {
        boolean enabled = SizeFormatter.isEnabled(appContext);
        ForegroundChecker.init(appContext, enabled);
        ForegroundChecker.setCallback(new ForegroundCallback() {

        });
    }

    /**
     * Runs once from onCreate, and only in the main process.
     */
    private void initModules() {
        // Loads AsyncTask early so it is first initialized on the main thread.
        try {
            // Any Throwable from the lookup is swallowed so start-up continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable th) {
        }
        bizId = BusinessConfig.getBizId(this);
        ConfigLoader.init(this);
        ConfigLoader.getInstance().load();
        onContextReady(appContext);
        BatterySettings.init(this);
        initSdks();
        initPlaceholder();
        registerScreenReceiver();
        SizeFormatter.init(getAppContext(), SizeFormatter.getDefault());
        // SizeFormatter is initialised on the line above, before this task is queued, because the
        // task's initAdConfig reads SizeFormatter.isEnabled.
        TaskExecutor.execute(startTask);
        CleanAgent.getInstance().init(appContext, AppConfig.getInstance(appContext).getCleanConfigBean());
        registerPowerReceiver();
        InterstitialAdManager.getInstance().recordDailyShow();
        // Gives the router the channel, icons, app name, the main and scan-result activities and a
        // callback: entering the app marks it as entered and cancels dispatcher messages 112 and
        // 113, exiting runs an AppExitTask for that app, and the launcher hook does nothing.
        ActivityRouter.getInstance().init(this, AppSettings.channel, Integer.valueOf(R.drawable.ic_lock_small), Integer.valueOf(R.mipmap.ic_launcher), Integer.valueOf(R.mipmap.ic_launcher), appContext.getString(R.string.app_name), MainActivity.class, ScanResultActivity.class, LibConstants.Product.TYPE, new ILockerCallBack() {
            @Override
            public void onAppEnter() {
                PrefsHelper.getInstance().setAppEntered(true);
                MessageDispatcher.getInstance(appContext).cancel(113);
                MessageDispatcher.getInstance(appContext).cancel(112);
            }

            @Override
            public void onAppExit(AppInfo app) {
                new AppExitTask(app).execute();
            }

            @Override
            public void onAppLuncher(String packageName) {
            }
        });
        registerPushHandlers();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static CleanerApp getInstance() {
        return instance;
    }

    /**
     * Types 1 and 2 both install the crash handler; any other type does nothing.
     */
    private void dispatchStartType(int type) {
        switch (type) {
            case 1:
                installCrashHandler();
                break;
            case 2:
                installCrashHandler();
                break;
            default:
                break;
        }
    }

    // Exits the process when the thread that installed the handler crashes; other crashes go on to
    // the previous default handler.
    private void installCrashHandler() {
        // The id is captured when the handler is installed. Each call wraps the previous default
        // handler, so a crash on the thread of any call exits the process. It is called from
        // initSdks on the onCreate thread and again inside startTask.
        final long threadId = Thread.currentThread().getId();
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (threadId == t.getId()) {
                    System.exit(0);
                } else if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    /**
     * Maps each push action, compared case-insensitively against the PushConstants types, to a new
     * PushTask and executes it; an action that matches none of them is ignored.
     */
    private void registerPushHandlers() {
        MessageDispatcher.getInstance(this).setOnPushListener(new MessageDispatcher.OnPushListener() {
            @Override
            public void onPush(String action) {
                PushTask pushHandler = null;
                if (action.equalsIgnoreCase(PushConstants.PushType.JUNK)) {
                    pushHandler = new JunkPushTask();
                } else if (action.equalsIgnoreCase(PushConstants.PushType.BOOST)) {
                    pushHandler = new BoostPushTask();
                } else if (action.equalsIgnoreCase(PushConstants.PushType.CPU)) {
                    pushHandler = new CpuPushTask();
                } else if (action.equalsIgnoreCase(PushConstants.PushType.BATTERY)) {
                    pushHandler = new BatteryPushTask();
                } else if (action.equalsIgnoreCase(PushConstants.PushType.WIFI)) {
                    pushHandler = new WifiPushTask();
                } else if (action.equalsIgnoreCase(PushConstants.PushType.VIRUS)) {
                    pushHandler = new VirusPushTask();
                } else if (action.equalsIgnoreCase(PushConstants.PushType.NOTIFICATION)) {
                    pushHandler = new NotificationPushTask();
                } else if (action.equalsIgnoreCase(PushConstants.PushType.APP_MANAGER)) {
                    pushHandler = new AppManagerPushTask();
                }
                if (pushHandler != null) {
                    pushHandler.execute();
                }
            }
        });
    }

    /**
     * Tracks started activities to drive the foreground flag; only the start, resume and stop
     * callbacks do any work.
     */
    private void registerLifecycleCallbacks() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                CleanerApp.this.activityCount = CleanerApp.this.activityCount + 1;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // A resume of WelcomeActivity leaves the flag unchanged, so a launch that has
                // shown only the welcome screen still reports true.
                if (CleanerApp.this.foreground && !(activity instanceof WelcomeActivity)) {
                    CleanerApp.this.foreground = false;
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                CleanerApp.this.activityCount = CleanerApp.this.activityCount - 1;
                // Uses <= 0 rather than == 0, so the flag is also restored if stops ever outnumber
                // starts.
                if (CleanerApp.this.activityCount <= 0) {
                    CleanerApp.this.foreground = true;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Installs the crash handler for start types 1 and 2, then connects the stats library to
     * Analytics through an IStatics bridge and initialises StatsReporter with the product type and
     * channel.
     */
    private void initSdks() {

        switch (StartTypeConfig.getInstance().getStartType()) {
            case 1:
                installCrashHandler();
                break;
            case 2:
                installCrashHandler();
                break;
            default:
                break;
        }
        IStatics statics = new IStatics() {
            @Override
            public String getSegmentId() {
                // The segment id is looked up from AppConfig on every call rather than cached.
                return AppConfig.getInstance(appContext).getSegmentId();
            }

            @Override
            public void sendEvent(String sEvent) {
                Analytics.logEvent(sEvent);
            }

            @Override
            public void sendCategoryEvent(String categoryName, String eventName) {
                Analytics.logCategoryEvent(categoryName, eventName);
            }

            @Override
            public void sendValueEvent(String categoryName, String eventName, Long id) {
                // A null id is sent as 0.
                Analytics.logValueEvent(categoryName, eventName, id != null ? id.longValue() : 0L);
            }

            @Override
            public void sendDataEvent(String categoryName, String eventName, Long productId, Map<String, Object> productData) {
                Analytics.logDataEvent(categoryName, eventName, productId, productData);
            }

            @Override
            public void onPageStart(String pageName) {
                Analytics.onPageStart(pageName);
            }

            @Override
            public void onPageEnd(String pageName) {
                Analytics.onPageEnd(pageName);
            }
        };
        StatsManager.getInstance().init(appContext, statics);
        StatsReporter.init(appContext, LibConstants.Product.TYPE, AppSettings.channel);
        new ILockerStatics() {

            @Override
            public void onActivityStart(Activity activity) {
                Analytics.onPageStart(activity.getLocalClassName());
            }

            @Override
            public void onActivityStop(Activity activity) {
                Analytics.onPageEnd(activity.getLocalClassName());
            }

            @Override
            public void onFragmentStart(android.support.v4.app.Fragment fragment, String fragmentName) {
                Analytics.onFragmentStart(fragment);
            }

            @Override
            public void onFragmentStop(android.support.v4.app.Fragment fragment, String fragmentName) {
                Analytics.onFragmentEnd(fragment);
            }

            @Override
            public void onFragmentStart(Fragment fragment, String fragmentName) {
                Analytics.onFragmentStart(fragment);
            }

            @Override
            public void onFragmentStop(Fragment fragment, String fragmentName) {
                Analytics.onFragmentEnd(fragment);
            }

            @Override
            public void onPageBegin(String categoryName, String eventName) {
                Analytics.onPageStart(categoryName);
            }

            @Override
            public void onPageEnd(String categoryName) {
                Analytics.onPageEnd(categoryName);
            }

            @Override
            public void onInterfaceBegin(String name) {
                Analytics.logLabeledEvent("onInterfaceBegin", name);
            }

            @Override
            public String getBid() {
                return bizId + "";
            }

            @Override
            public String getsid() {
                return AppConfig.getInstance(appContext).getSegmentId();
            }

            @Override
            public void sendCountableEvent(String categoryName, String eventName, String lable) {
                Analytics.logCountableEvent(categoryName, eventName, lable, 1L);
            }

            @Override
            public void sendCountableEvent(String categoryName, String eventName, String lable, int id) {
                Analytics.logCountableEvent(categoryName, eventName, lable, id);
            }

            @Override
            public void sendEvent(String categoryName, String eventName, String eventLable, Long productId, Map<String, Object> productData) {
                Analytics.logDetailedEvent(categoryName, eventName, eventLable, productId, productData);
            }
        };
    }

    private void initPlaceholder() {
    }

    /**
     * Runs in onCreate before initModules. It sets start type 2, which initSdks and startTask read
     * later, disables FeatureManager and registers each screen and popup with the built config. It
     * then enables BusinessConfig, configures the video tab and finally requests the ad slots.
     */
    private void initConfig() {
        StartTypeConfig.getInstance().setStartType(2);
        FeatureManager.setEnabled(this, false);
        FeatureManager.Config cfg = FeatureManager.setup(this, FeatureManager.newBuilder(this).setLaunchActivity(WelcomeActivity.class).setDebug(false));
        FeatureManager.setup(this, cfg);
        FeatureManager.registerLockScreen(this, cfg);
        FeatureManager.registerChargeScreen(this, cfg);
        FeatureManager.registerBoostPopup(this, cfg);
        FeatureManager.registerCleanPopup(this, cfg);
        FeatureManager.registerBatteryPopup(this, cfg);
        FeatureManager.registerWifiPopup(this, cfg);
        FeatureManager.registerInstallPopup(this, cfg);
        FeatureManager.registerUninstallPopup(this, cfg);
        FeatureManager.registerHomePopup(this, cfg);
        FeatureManager.registerUnlockPopup(this, cfg);
        FeatureManager.registerNotificationBar(this, cfg);
        BusinessConfig.getInstance(this).setEnabled(true);
        // The product id is the same one passed to AppSettings.init in onCreate.
        VideoConfig.getInstance().with(this).setConfigUrl("https://config.cleaner.example/v1/config").setProductId("super_cleaner_180423").setVideoUrl("https://video.cleaner.example").setTab(getString(R.string.video_tab_title), R.mipmap.ic_video_tab).apply();
        initAdSlots();
    }

    /**
     * Requests two ad slots sized in dp from the screen width. Example for a screen 360 dp wide:
     * the real-time slot is 330 dp wide, with its height taken from realtime_ad_height. The result
     * slot is 310 dp wide and 310*300/320 = 290 dp high after integer division.
     */
    private void initAdSlots() {
        AdManager.getInstance().requestAd(Constant.AD_SLOT_NAME.SLOT_REAL_TIME_AD, null, R.layout.security_scan_realtime_ad_layout, DensityUtils.pxToDp(DensityUtils.getScreenWidth()) - 30, DensityUtils.pxToDp(getResources().getDimension(R.dimen.realtime_ad_height)), true);
        int resultOneWidth = DensityUtils.pxToDp(DensityUtils.getScreenWidth()) - 50;
        AdManager.getInstance().requestAdForSlot(Constant.AD_SLOT_NAME.SLOT_RESULT_ONE, null, R.layout.external_ad_card_normal, resultOneWidth, (resultOneWidth * 300) / 320, false);
    }

    /**
     * Registers a new ScreenReceiver for screen-on, screen-off, user-present and
     * system-dialog-close broadcasts.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        registerReceiver(new ScreenReceiver(), filter);
    }

    /**
     * Returns null until onCreate has stored the context.
     */
    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Hook called from initModules right after the configuration loads; it does nothing here.
     */
    public void onContextReady(Context context) {
    }

    /**
     * True at launch and whenever no started activity remains, false once a non-welcome activity
     * has resumed; see the foreground field.
     */
    public boolean isForeground() {
        return this.foreground;
    }

    public void unregisterPowerReceiver() {
        super.unregisterReceiver(this.powerReceiver);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogConfig.setLevel(3);
        ContextHolder.init(this);
        appContext = getApplicationContext();
        instance = this;
        // Null when no running process has this pid and empty when ActivityManager is unavailable;
        // both fail the check below, so such a process gets only the setup above.
        String name = getCurrentProcessName(this);

        // Full initialization runs only in the main process.
        if ("com.example.super.cleaner".equalsIgnoreCase(name)) {
            AppSettings.init(this, "super_cleaner_180423", "com.example.super.cleaner");
            registerLifecycleCallbacks();
            initConfig();
            StartupHelper.prepare(appContext);
            initModules();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterPowerReceiver();
    }

    /**
     * Walks the running app processes and returns the name of the entry whose pid matches this
     * process.
     */
    String getCurrentProcessName(Context cxt) {
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
            return null;
        }
        return "";
    }

    /**
     * Listens for power connect, power disconnect and system-dialog close at priority 1001,
     * reusing the single powerReceiver field.
     */
    public void registerPowerReceiver() {
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction(LibConstants.Action.POWER_CONNECTED);
        localIntentFilter.addAction(LibConstants.Action.POWER_DISCONNECTED);
        localIntentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        localIntentFilter.setPriority(1001);
        registerReceiver(powerReceiver, localIntentFilter);
    }
}
