/*
 * Handles navigation that leaves a screen's own flow. Every public method ends in start, which
 * adds a new-task flag when the context is not an Activity and turns a missing target activity
 * into a short toast and a false result. navigateTo sorts a target into a link or a package name.
 * openApp falls back to openStorePage, which prefers the market scheme and otherwise uses
 * storeWebUrl. openFeature maps a card type to its screen and tags the launch as coming from a
 * result card.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.view.card.model.GeneralCardData;

import app.boost.BoostCleanActivity;
import app.clean.result.CleanScanActivity;
import app.cooler.CpuCoolerActivity;
import app.process.ScanResultActivity;
import app.result.ResultActivity;
import app.scan.DeepScannerActivity;
import scan.ui.ScanProgressActivity;

/**
 * Where the app's buttons lead outside a screen's own flow: an app's store page (the market app,
 * or the store's web page when no market app is installed), launching an app, a configured
 * link, and the feature screens the result page's cards advertise.
 */
public class CleanNavigator {

    /** Setting: the store's web page for an app, used when no market app can open market:// links. */
    public static String storeWebUrl = "https://play.google.com/store/apps/details?id=";

    /** The battery saver screen (written with the battery feature), by class name. */
    static final String BATTERY_SAVER_CLASS = "app.battery.BatterySaverActivity";

    /**
     * Opens a configured target: a link (http, https, market) is viewed, anything else is taken
     * as a package name and opened with openApp. An empty target opens nothing and gives false.
     */
    public static boolean navigateTo(Context context, String target) {
        // A null context, or a null or empty target, gives false before any intent is built.
        if (context == null || TextUtils.isEmpty(target)) {
            return false;
        }
        // The scheme check ignores case, but the target is parsed as given, so its case is kept in
        // the uri.
        String lower = target.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://") || lower.startsWith("market://")) {
            return view(context, Uri.parse(target));
        }
        // Any other text always reports true, because openApp deals with a failed launch itself by
        // falling back to the store page.
        openApp(context, target);
        return true;
    }

    /** Launches the app when it is installed; otherwise opens its store page. */
    public static void openApp(Context context, String packageName) {
        // Only a false result from AppInstallUtil.launchApp sends the user to the store page.
        if (!AppInstallUtil.launchApp(context, packageName)) {
            openStorePage(context, packageName);
        }
    }

    /**
     * Opens the app's page in the market app, or the store's web page when no market app is
     * installed. False when nothing could open it (a message is shown then).
     */
    public static boolean openStorePage(Context context, String packageName) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Resolving first avoids starting a market intent that no installed app handles. The web
        // fallback goes through view, so a device that cannot open the page gets the toast and
        // false.
        if (market.resolveActivity(context.getPackageManager()) != null) {
            return start(context, market);
        }
        // storeWebUrl is a public static setting, so the fallback uses whatever base it holds at
        // call time; for package com.x.y the uri is that base followed by com.x.y.
        return view(context, Uri.parse(storeWebUrl + packageName));
    }

    /**
     * This method and the next three only delegate to openStorePage under other names, so they
     * open the same page and return the same result.
     */
    public static boolean openAppStore(Context context, String packageName) {
        return openStorePage(context, packageName);
    }

    public static boolean openInMarket(Context context, String packageName) {
        return openStorePage(context, packageName);
    }

    public static boolean openMarket(Activity activity, String packageName) {
        return openStorePage(activity, packageName);
    }

    public static boolean openStore(Context context, String packageName) {
        return openStorePage(context, packageName);
    }

    /**
     * Opens the screen of the feature a result card advertises, tagged as opened from a result
     * card. The notification cleaner needs notification access: without it, the settings page
     * for that access opens instead (from an Activity), and false is returned.
     */
    public static boolean openFeature(Context context, GeneralCardData.GeneralCardType type) {
        Intent intent = new Intent();
        // Each case only sets the target and breaks; the shared source extra and start come after
        // the switch, so a type whose screen is opened here needs only one case.
        switch (type) {
            case CLEAN:
                intent.setClass(context, CleanScanActivity.class);
                break;
            case PHONEBOOSTER:
                intent.setClass(context, BoostCleanActivity.class);
                break;
            case CPUCOOLING:
                intent.setClass(context, CpuCoolerActivity.class);
                break;
            case BATTERY:
                // The battery screen is named as a string, so this class compiles without
                // referring to it; if no such activity exists, start shows the toast and returns
                // false.
                intent.setClassName(context, BATTERY_SAVER_CLASS);
                break;
            case SDSCAN:
                intent.setClass(context, DeepScannerActivity.class);
                break;
            case SCAN:
                intent.setClass(context, ScanProgressActivity.class);
                break;
            case WIFI:
                intent.setClass(context, ResultActivity.class);
                break;
            case NOTIFICATION_CLEANER:
                // The notification cleaner returns early with ForegroundChecker's own result, so
                // it gets neither the source extra added below nor start's new-task handling.
                if (ForegroundChecker.hasNotificationAccess(context)) {
                    return ForegroundChecker.openNotificationCleaner(context,
                            Constant.ProcessKey.ProcessTypeFromSource.fromResultCard, ScanResultActivity.class.getName());
                }
                // Asking for access needs an Activity; from any other context nothing opens and
                // only false is returned.
                if (context instanceof Activity) {
                    ForegroundChecker.requestNotificationAccess((Activity) context);
                }
                return false;
            // Types without a screen here open nothing.
            default:
                return false;
        }
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromResultCard);
        return start(context, intent);
    }

    private static boolean view(Context context, Uri uri) {
        return start(context, new Intent(Intent.ACTION_VIEW, uri));
    }

    private static boolean start(Context context, Intent intent) {
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK; an Activity keeps the new screen in its own task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            // A missing handler becomes a toast, so callers only need to check the boolean.
            Toast.makeText(context, R.string.b_nothing_to_open, Toast.LENGTH_SHORT).show();
            return false;
        }
    }
}
