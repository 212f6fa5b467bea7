/*
 * Acts on sidebar choices and shows start-up dialogs for the screen it wraps, forwarding every
 * SidebarHost query to that host. onNavigateItem maps each item type to an activity start,
 * permission request, share, store link or toast, then calls host.onFlagChanged(true). Several
 * items choose between a fresh run and a results screen by the age of a PrefsHelper time stamp.
 * The controller keeps one PageDialog and one SplashDialog, which showScreenAd checks before
 * showing the splash or preloading the screen ad.
 */
package com.lorvono.ui;

import app.battery.BatterySaverActivity;
import app.boost.BoostCleanActivity;
import app.clean.result.CleanScanActivity;
import app.result.ResultActivity;
import app.settings2.SettingsActivity;
import app.process.ScanResultActivity;
import app.cooler.CpuCoolerActivity;
import app.ui.applist.AppListActivity;
import app.protect.ProtectActivity;
import app.scan.DeepScannerActivity;
import app.feedback.FeedbackActivity;
import app.monitor.MonitorActivity;
import app.privacy.PrivacyActivity;
import app.core.CleanerApp;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.constant.protoConstants;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.UIBean;
import com.google.android.gms.cl.manager.SensorManager;

import java.util.List;

public class SidebarController implements SidebarHost {
    /**
     * The wrapped host. getActivity, isHostActive, getHostIndex and onDelayElapsed all delegate to
     * it, so it must not be null.
     */
    SidebarHost host;

    /**
     * Created the first time showPageDialog needs it and reused after that; while it is showing,
     * showScreenAd stops early.
     */
    PageDialog pageDialog = null;

    /**
     * Set back to null after each dismiss done by this class.
     */
    private SplashDialog splashDialog = null;

    public SidebarController(SidebarHost host) {
        this.host = host;
    }

    /**
     * Overwrites splashDialog without closing the old one. Its only caller, showScreenAd, closes a
     * showing splash first.
     */
    private void showSplashDialog() {
        splashDialog = new SplashDialog(host.getActivity());
        splashDialog.show();
    }

    /**
     * The checks run in a fixed order and each can end the method: the first-launch flag, closing
     * any splash, a showing page dialog, an inactive host, an enabled ad slot, then the foreground
     * and screen-ad checks.
     */
    private void showScreenAd() {
        if (host.getActivity().getIntent() != null) {
            // A missing extra counts as false, so only an explicit first-launch flag skips the
            // screen ad.
            boolean isFirstLanch = host.getActivity().getIntent().getBooleanExtra(Constant.Pref.IS_FIRST_LAUNCH, false);
            if (isFirstLanch) {
                return;
            }
        }

        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
            splashDialog = null;
        }

        // This return comes after any splash has already been closed above.
        if (pageDialog != null && pageDialog.isShowing()) {
            return;
        }

        if (!isHostActive()) {
            return;
        }

        // When the slot is enabled, the ad is only preloaded and no splash is shown.
        if (AdManager.getInstance().isSlotEnabled(Constant.AD_SLOT_NAME.SLOT_SCREEN_AD_ONE)) {
            AdManager.getInstance().preloadAd(Constant.AD_SLOT_NAME.SLOT_SCREEN_AD_ONE, R.layout.ad_screen, null);
            return;
        }


        // In the foreground with screen ads disabled, the method returns without preloading. In
        // the background it skips the splash and only preloads.
        if (CleanerApp.getInstance().isForeground()) {
            if (!AppStateHolder.getInstance().isScreenAdEnabled()) {
                return;
            }

            AnalyseEvents.onScanStart();
            showSplashDialog();
            // The time is stored only on the path where the splash was actually shown.
            PrefUtils3.putLong(CleanerApp.getAppContext(), Constant.Pref.SCREEN_AD_SHOW_TIME, System.currentTimeMillis());
        }
        AdManager.getInstance().preloadAd(Constant.AD_SLOT_NAME.SLOT_SCREEN_AD_ONE, R.layout.ad_screen, null);
    }


    /**
     * Shows only when all three UpdateChecker conditions hold. A single dialog instance is
     * reused, and if it is already showing it is dismissed first so only one copy is up.
     */
    public void showPageDialog() {
        // && stops at the first false check, so the later UpdateChecker calls are skipped.
        if (UpdateChecker.getInstance(getActivity()).hasNewVersion() && UpdateChecker.getInstance(getActivity()).isPromptEnabled() && UpdateChecker.getInstance(getActivity()).isPromptDue()) {
            if (pageDialog == null) {
                pageDialog = new PageDialog(getActivity());
            }

            if (pageDialog.isShowing()) {
                pageDialog.dismiss();
            }

            pageDialog.show();
        }
    }

    @Override
    public void onDelayElapsed(long delay) {
        // The SCAN item forwards a delay of 0 to the host through here.
        host.onDelayElapsed(delay);
    }

    public void onStatusUpdate(String message, int progress, int max) {

    }

    /**
     * Does nothing itself; the Update item calls host.onHostReady, not this.
     */
    @Override
    public void onHostReady() {
    }

    @Override
    public boolean isHostActive() {
        return host.isHostActive();
    }

    /**
     * Every case, and any type with no case, ends at host.onFlagChanged(true). A null type throws
     * NullPointerException from the enum switch.
     */
    public void onNavigateItem(UIBean.NavigateItemType type) {
        switch (type) {

            case SCAN:
                onDelayElapsed(0l);
                break;
            case APPLOCKER:/**App Lock*/
                // The string passed to onCardClose differs per item, and only some items log it.
                AnalyseEvents.onCardClose("0");
                PrefsHelper.getInstance().setAppLockEntered(true);
                Intent intentApplocker = new Intent(getActivity(), app.lock.ui.ResultActivity.class);
                intentApplocker.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);

                getActivity().startActivity(intentApplocker);
                break;
            case MSG_LOCKER:
                final Intent intentMsgLocker = new Intent(getActivity(), AppListActivity.class);
                getActivity().startActivity(intentMsgLocker);
                break;
            case Booster:/**Junk Clean*/
                AnalyseEvents.onCardClose("1");
                // When no new scan is needed, the clean results screen opens with CleanSpace 0.
                if (JunkScanner.getInstance().isScanNeeded()) {
                    Intent scanIntent = new Intent(getActivity(), CleanScanActivity.class);
                    scanIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    getActivity().startActivity(scanIntent);
                } else {
                    Intent i = new Intent(getActivity(), ScanResultActivity.class);
                    i.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    i.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.CLEAN);
                    i.putExtra(Constant.ProcessKey.Booster.CleanSpace, 0);
                    getActivity().startActivity(i);
                    // overridePendingTransition(0, 0) turns off the switch animation for the
                    // results screen; the fresh-scan path keeps the default one.
                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case PhoneBooster:/**Phone Boost*/
                AnalyseEvents.onCardClose("2");
                // Same five-minute rule as the boost pop-up card, but this path also saves the
                // current time before starting BoostCleanActivity. A second tap within five
                // minutes therefore goes to the results screen.
                if (System.currentTimeMillis() - (long) PrefsHelper.getInstance().getValue(PrefsHelper.BoostPref.lastTimeKey, 0l) > 5 * 60 * 1000) {
                    PrefsHelper.getInstance().putLong(PrefsHelper.BoostPref.lastTimeKey, System.currentTimeMillis());
                    Intent intentPhoneBoost = new Intent(getActivity(), BoostCleanActivity.class);
                    intentPhoneBoost.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);

                    getActivity().startActivity(intentPhoneBoost);
                } else {
                    Intent resultIntent = new Intent(getActivity(), ScanResultActivity.class);
                    resultIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    resultIntent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.PHONE_BOOST);
                    resultIntent.putExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, 0);
                    resultIntent.putExtra(Constant.ProcessKey.PhoneBoost.UseMemory, 0);
                    getActivity().startActivity(resultIntent);

                    getActivity().overridePendingTransition(0, 0);
                }
                break;
            case ALBUM:
                Intent intentAlbum = new Intent(getActivity(), app.lock.ui.ResultActivity.class);
                // Opens the same lock activity as APPLOCKER but adds a mode value put as a short,
                // so the reader must fetch it as a short extra.
                intentAlbum.putExtra(Constants.modeKey, (short) 1);
                getActivity().startActivity(intentAlbum);
                break;
            case Batter:/**Battery Saver*/
                AnalyseEvents.onCardClose("3");
                // Three-minute rule on the battery time stamp; unlike PhoneBooster, nothing is
                // saved here.
                if (System.currentTimeMillis() - (long) PrefsHelper.getInstance().getValue(PrefsHelper.BatteryPref.lastTimeKey, 0l) > 3 * 60 * 1000) {
                    Intent saverIntent = new Intent(getActivity(), BatterySaverActivity.class);
                    saverIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    getActivity().startActivity(saverIntent);
                } else {
                    Intent i = new Intent(getActivity(), ScanResultActivity.class);
                    i.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    // The list must hold at least two entries for the hour and minute reads below.
                    List<Integer> times = BatterySettings.getSaveTime(getActivity());
                    i.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.BATTERY);
                    i.putExtra(Constant.ProcessKey.Battery.BatteryScanType, 0);
                    i.putExtra(Constant.ProcessKey.Battery.SaveTimeHour, times.get(0));
                    i.putExtra(Constant.ProcessKey.Battery.SaveTimeMinute, times.get(1));
                    i.putExtra(Constant.ProcessKey.Battery.PhoneTimeOn, BatterySettings.getPhoneTimeOn(getActivity()));
                    i.putExtra(Constant.ProcessKey.Battery.WifiTimeOn, BatterySettings.getWifiTimeOn(getActivity()));
                    i.putExtra(Constant.ProcessKey.Battery.VidioTimeOn, BatterySettings.getVideoTimeOn(getActivity()));
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(0, 0);
                }

                break;
            case CPUCOOL:/**CPU Cooler*/
                AnalyseEvents.onCardClose("11");
                // Five-minute rule on the cooler time stamp. The results screen gets the current
                // CPU temperature, a drop of 0 and DoneWithType.EMPTY.
                if (System.currentTimeMillis() - (long) PrefsHelper.getInstance().getValue(PrefsHelper.CoolerPref.lastTimeKey, 0l) > 5 * 60 * 1000) {
                    Intent coolerIntent = new Intent(getActivity(), CpuCoolerActivity.class);
                    coolerIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    getActivity().startActivity(coolerIntent);
                } else {
                    Intent i = new Intent(getActivity(), ScanResultActivity.class);
                    i.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                    i.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.CPU_COOLER);
                    i.putExtra(Constant.ProcessKey.CpuClean.CPUTempRature, SensorManager.getCpuTemp());
                    i.putExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, 0);
                    i.putExtra(Constant.ProcessKey.DoneWithType, Constant.DoneWithType.EMPTY);
                    getActivity().startActivity(i);
                    getActivity().overridePendingTransition(0, 0);
                }

                break;
            case NOTIFICATION_CLEANER:/**Notification Cleaner*///通知清理
                // Without notification access the user is sent to grant it, and the cleaner does
                // not open on this tap. The boolean from openNotificationCleaner changes nothing.
                if (!ForegroundChecker.hasNotificationAccess(getActivity())) {
                    ForegroundChecker.requestNotificationAccess(getActivity());
                } else {
                    if (ForegroundChecker.openNotificationCleaner(CleanerApp.getAppContext(), Constant.ProcessKey.ProcessTypeFromSource.fromsidebar, ScanResultActivity.class.getName())) {

                    }
                }
                break;
            case WIFI:/**WiFi Security*/
                Intent intentWifiSecu = new Intent(getActivity(), ResultActivity.class);
                getActivity().startActivity(intentWifiSecu);

                break;
            case SdScan:/**SdScanner*/
                AnalyseEvents.onCardClose("5");
                Intent intentSdScan = new Intent(getActivity(), DeepScannerActivity.class);
                intentSdScan.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromsidebar);
                getActivity().startActivity(intentSdScan);

                break;
            case Monitor:
                Intent monitorIntent = new Intent(getActivity(), MonitorActivity.class);
                getActivity().startActivity(monitorIntent);
                // Monitor and Privacy also post a ClosePopEvent after starting their activity.
                EventBusManager.getInstance().post(new CardEvents.ClosePopEvent());
                break;
            case OneTap:
                // OneTapLauncher gets the application context instead of the host activity.
                OneTapLauncher.getInstance().launch(CleanerApp.getAppContext(), protoConstants.MAIN);
                break;
            case RealtimeScan:
                Intent protectIntent = new Intent(getActivity(), ProtectActivity.class);
                getActivity().startActivity(protectIntent);

                break;
            case FeedBack:
                Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(feedbackIntent);

                break;
            case Share:
                AnalyseEvents.onCardClose("9");
                // The share link comes from remote config; the other share arguments are fixed
                // strings plus share_text.
                String link = AppStateHolder.getInstance().getRemoteConfig().getString(PopStrings.shareLinkKey);
                SizeFormatter.share(getActivity(), link, "", "title", "subject", getActivity().getString(R.string.share_text));
                break;
            case Setting:
                AnalyseEvents.onCardClose("10");
                Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(settingsIntent);
                break;

            case Update:
                AnalyseEvents.onCardClose("6");
                // With a new version, the latest version is saved, the host is told through
                // onHostReady, and the store page for this package opens. Otherwise a long toast
                // shows error_unknown at the bottom, 30 px up.
                if (UpdateChecker.getInstance(getActivity()).hasNewVersion()) {
                    PrefsHelper.getInstance().setLatestVersion(UpdateChecker.getInstance(getActivity()).getLatestVersion());
                    host.onHostReady();
                    CleanNavigator.openMarket(getActivity(), CleanerApp.getInstance().getPackageName());
                } else {
                    Toast toast = Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.error_unknown), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM, 0, 30);
                    toast.show();
                }
                break;
            case Privacy:
                Intent privacyIntent = new Intent(getActivity(), PrivacyActivity.class);
                getActivity().startActivity(privacyIntent);
                EventBusManager.getInstance().post(new CardEvents.ClosePopEvent());
                break;
        }
        host.onFlagChanged(true);
    }

    /**
     * Does nothing itself; onNavigateItem reports to the host's onFlagChanged instead.
     */
    @Override
    public void onFlagChanged(boolean flag) {
    }

    public void showHomeTipDialog() {
        // Accepting and rejecting both store the current time with setHomeTipTime. Accepting also
        // marks the app lock as entered and opens it.
        if (SizeFormatter.shouldShowAppLockTip(getActivity())) {
            AnalyseEvents.onCleanStart("0");
            HomeTipDialog dialog = new HomeTipDialog(getActivity(), new HomeTipDialog.Callback() {
                @Override
                public void onAccept() {
                    AnalyseEvents.onDismiss("1");


                    PrefsHelper.getInstance().setHomeTipTime(System.currentTimeMillis());

                    PrefsHelper.getInstance().setAppLockEntered(true);
                    Intent lockIntent = new Intent(getActivity(), app.lock.ui.ResultActivity.class);
                    lockIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromHomeTipDilog);
                    getActivity().startActivity(lockIntent);
                }

                @Override
                public void onReject() {
                    AnalyseEvents.onDismiss("0");
                    PrefsHelper.getInstance().setHomeTipTime(System.currentTimeMillis());
                }
            });

            dialog.show();
        }
    }

    @Override
    public int getHostIndex() {
        return host.getHostIndex();
    }

    @Override
    public Activity getActivity() {
        return host.getActivity();
    }

    /**
     * The same close-and-clear step showScreenAd uses, for callers outside the class.
     */
    public void dismissSplashDialog() {
        if (splashDialog != null && splashDialog.isShowing()) {
            splashDialog.dismiss();
            splashDialog = null;
        }
    }

    public void refreshCache() {
        // Any exception is caught and ignored, so a failure in refresh also skips applyCacheState.
        try {
            PermissionHelper.getInstance(CleanerApp.getAppContext()).refresh();
            boolean cacheState = SizeFormatter.getCacheState();
            SizeFormatter.applyCacheState(CleanerApp.getAppContext(), cacheState);
        } catch (Exception e) {
        }

    }

    /**
     * Public entry point to the private showScreenAd.
     */
    public void checkScreenAd() {
        showScreenAd();
    }
}
