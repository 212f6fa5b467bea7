/*
 * Builds the settings screen's rows and carries out what its click rows open, all through the
 * Activity passed in at construction. Auto scan follows a fixed order. requestUsagePermission
 * opens the system usage-access page and posts the caller's poller. onPermissionCheckFinished,
 * called once that poller stops, cancels it, checks access and starts auto scan. The language
 * choice is stored through PrefsHelper and read back by applyLanguage. Other screens can call
 * applyLanguage statically to put the saved locale into any context's resources.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.about.AboutActivity;
import app.feedback.FeedbackActivity;
import app.web.page.view.WebViewActivity;

/**
 * The rows of the settings screen and what its click rows open: language, About, rating,
 * feedback, privacy policy and the system notification settings. It also leads the user to the
 * usage-access page for auto scan and starts auto scan once access is granted.
 */
public class SettingsHelper {
    /** The page the privacy policy row and About's privacy and terms rows open. */
    public static final String PRIVACY_POLICY_URL = "https://docs.example/privacy-policy";
    /** Raw title ids SettingsActivity switches on: feedback, privacy policy, notification settings. */
    static final int FEEDBACK_TITLE = 2131296507;
    static final int PRIVACY_TITLE = 2131297178;
    static final int NOTIFICATION_SETTINGS_TITLE = 2131297183;

    private final Activity activity;

    public SettingsHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Switch rows first (TOGGLE, built from setting_toggle, whose switch is iv_item_icon_layout),
     * then the click rows (MIDTEXT, built from setting_text, clicked through rl_setting_item).
     * SettingsActivity binds each one by its title id.
     */
    public List<AppEntity.AppSetItem> getSettingItems() {
        List<AppEntity.AppSetItem> items = new ArrayList<>();
        // Row order here is the order shown on screen.
        addSwitch(items, R.string.notification_settings, -1);
        // Only the auto-clear switch passes a description id; every other row passes -1.
        addSwitch(items, R.string.notification_auto_clear, R.string.g1_desc_auto_scan);
        addSwitch(items, R.string.memory_title, -1);
        addSwitch(items, R.string.dialog_title, -1);
        addSwitch(items, R.string.desktop_widget_setting_title, -1);
        addSwitch(items, R.string.battery_saver_title, -1);
        addSwitch(items, R.string.game_mode_title, -1);
        addSwitch(items, R.string.cpu_cooler_title, -1);
        addSwitch(items, R.string.content_activate_auto_clear, -1);
        addSwitch(items, R.string.notifycation_setting, -1);

        addEntry(items, R.string.check_update);
        addEntry(items, R.string.about_us);
        addEntry(items, R.string.setting_comment_label);
        // These three rows use the raw ids above in place of R.string references; SettingsActivity
        // matches rows on the same values.
        addEntry(items, FEEDBACK_TITLE);
        addEntry(items, PRIVACY_TITLE);
        addEntry(items, NOTIFICATION_SETTINGS_TITLE);
        addEntry(items, R.string.recommend_at_google);
        return items;
    }

    private void addSwitch(List<AppEntity.AppSetItem> items, int titleId, int descriptionId) {
        items.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.TOGGLE,
                AppEntity.GapType.NONE, titleId, descriptionId, "", true));
    }

    private void addEntry(List<AppEntity.AppSetItem> items, int titleId) {
        items.add(AppEntity.AppSetItem.formatItem(-1, AppEntity.AppSetItemType.MIDTEXT,
                AppEntity.GapType.NONE, titleId, -1, "", true));
    }

    /**
     * Opens the system usage-access page for the request code, and starts the poller that
     * watches for the grant.
     */
    public void requestUsagePermission(Handler handler, Runnable poller, int requestCode) {
        try {
            // The request code comes back in onActivityResult when the user leaves the system
            // page.
            activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode);
        } catch (ActivityNotFoundException e) {
            // When no activity handles the page, the user is told so, but the poller below is
            // still posted.
            Toast.makeText(activity, R.string.g1_usage_settings_missing, Toast.LENGTH_LONG).show();
        }
        // Removing first keeps a repeated request from queuing a second copy of the same poller.
        handler.removeCallbacks(poller);
        // The first check runs 500 ms later; the poller decides itself whether to post again.
        handler.postDelayed(poller, 500);
    }

    /**
     * The poller has stopped. With access granted, auto scan starts (the user turned its switch
     * on to get here) and the settings screen comes back over the system page; its
     * onActivityResult then rebuilds the rows.
     */
    public void onPermissionCheckFinished(Handler handler, Runnable poller) {
        // Cancels any poll still queued, so no check runs after this one.
        handler.removeCallbacks(poller);
        // Without access nothing happens, and auto scan stays off.
        if (SizeFormatter.hasUsageAccess(activity)) {
            ScanManager.getInstance().startAutoScan();
            if (!activity.isFinishing()) {
                Intent back = new Intent(activity, activity.getClass());
                // CLEAR_TOP with SINGLE_TOP brings the existing settings instance back to the
                // front rather than stacking a new one.
                back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                activity.startActivity(back);
            }
        }
    }

    /**
     * Lists Auto and the app's languages; a choice is saved, applied and the screen reloaded.
     */
    public void openLanguageSettings() {
        final String[] codes = activity.getResources().getStringArray(R.array.g1_language_codes);
        // Index 0 is Auto, so language i of codes sits at i + 1. For example, with 3 codes, names
        // has 4 entries.
        String[] names = new String[codes.length + 1];
        names[0] = activity.getString(R.string.auto);
        String current = PrefsHelper.getInstance().getLanguageCode();
        int checked = 0;
        for (int i = 0; i < codes.length; i++) {
            Locale locale = new Locale(codes[i]);
            // Each language is named in its own language, so the user can find it whatever
            // language the app is in now.
            names[i + 1] = locale.getDisplayLanguage(locale);
            // If the saved code equals codes[1], entry 2 is ticked. When it matches no code, Auto,
            // entry 0, stays ticked.
            if (current.equals(codes[i])) {
                checked = i + 1;
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.g1_language_title)
                .setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is shifted back by one to index codes. Picking Auto clears the
                        // saved code, so applyLanguage follows the system locale.
                        PrefsHelper.getInstance().setLanguage(which == 0 ? "" : codes[which - 1]);
                        // Both the application's and this activity's resources are updated.
                        // Strings loaded through either context then match before recreate
                        // rebuilds the screen.
                        applyLanguage(activity.getApplicationContext());
                        applyLanguage(activity);
                        activity.recreate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Puts the saved language (or the system's, for Auto) into the context's resources.
     */
    public static void applyLanguage(Context context) {
        String code = PrefsHelper.getInstance().getLanguageCode();
        // Auto reads the locale from the system's own resources, not from this app's possibly
        // overridden configuration.
        Locale locale = code.isEmpty() ? Resources.getSystem().getConfiguration().locale : new Locale(code);
        // Also changes the process-wide default used for formatting outside resources.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Works on a copy and applies it through updateConfiguration, rather than editing the
        // returned configuration in place.
        Configuration config = new Configuration(res.getConfiguration());
        config.locale = locale;
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    public void openAbout() {
        activity.startActivity(new Intent(activity, AboutActivity.class));
    }

    /**
     * Rating happens on the app's store page; without a store the user is told so.
     */
    public void rateApp() {
        // The store is opened only when AppConfig reports one. Otherwise a toast explains why
        // rating is not possible.
        if (AppConfig.get(activity).isMarketAvailable()) {
            CleanNavigator.openStore(activity, activity.getPackageName());
        } else {
            Toast.makeText(activity, R.string.no_google_play_tips, Toast.LENGTH_LONG).show();
        }
    }

    /** The side menu's feedback screen. */
    public void openFeedback() {
        activity.startActivity(new Intent(activity, FeedbackActivity.class));
    }

    public void openPrivacyPolicy() {
        Intent intent = new Intent(activity, WebViewActivity.class);
        // The page address and the title go to WebViewActivity as the url and title extras.
        intent.putExtra("url", PRIVACY_POLICY_URL);
        intent.putExtra("title", activity.getString(R.string.setting_privacy));
        activity.startActivity(intent);
    }

    /**
     * The system page of this app's notifications; the app's details page where there is none.
     */
    public void openNotificationSettings() {
        String pkg = activity.getPackageName();
        Intent intent;
        // From Android O the public action with EXTRA_APP_PACKAGE is used. Lollipop up to O passes
        // the same action string with app_package and app_uid extras. Older versions open the
        // app's details page.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, pkg);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", pkg);
            intent.putExtra("app_uid", activity.getApplicationInfo().uid);
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Falls back to the app details page, and shows a toast only if that is missing too.
            try {
                activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:" + pkg)));
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(activity, R.string.g1_settings_page_missing, Toast.LENGTH_LONG).show();
            }
        }
    }
}
