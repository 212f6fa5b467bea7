/*
 * Static builders for the result page's cards. Each reads what it shows at call time and fills a
 * card model, with nothing cached between calls. Sources include PrefsHelper's saved times,
 * ActivityManager and StatFs, the battery broadcast through BatteryStatsManager, and AppConfig's
 * ad and link settings. Builders whose source is missing return null, so callers must skip a null
 * card. The phone-boost general card also records the memory use it measured in AppStateHolder.
 */
package com.lorvono.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.cm.clnlib.LibConstants;
import com.cm.clnlib.config.jsonbean.AppConfigBean;
import com.google.android.gms.cl.manager.SensorManager;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.view.card.model.BaseCardData;
import com.valbelix.sty.view.card.model.CommonCardData;
import com.valbelix.sty.view.card.model.GeneralCardData;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the result page's cards with their texts and figures.
 */
public class CardFactory {

    /** A CPU cooled this recently counts as running normally. */
    static final long CPU_NORMAL_MILLIS = 5 * 60 * 1000L;

    /** The first card: the state of what the feature looks after. */
    public static BaseCardData createResultCard(AppEntity.ProcessType type) {
        return new ResultCardData(type);
    }

    /** The app-lock guide card (a common card of type PROTECTION). */
    public static BaseCardData createGuideCard(Context context) {
        CommonCardData card = new CommonCardData();
        card.setType(CommonCardData.CommonCardType.PROTECTION);
        // CommonCard shows the button text as the card's title and the title on its button.
        card.setButtonText(context.getString(R.string.b_guide_lock_title));
        card.setSummary(context.getString(R.string.b_guide_lock_summary));
        card.setTitle(context.getString(R.string.b_guide_lock_button));
        // setRank and setCount carry drawable ids here, the lock icon and the arrow, not numbers.
        card.setRank(R.drawable.b_ic_card_lock);
        card.setCount(R.drawable.b_ic_card_go);
        return card;
    }

    /** The card that asks to turn on the notification cleaner (it opens the access settings). */
    public static BaseCardData createOptionalCard(Context context) {
        // Uses the enable text as the subtitle and Turn on as the button. The general card of the
        // same type says Open instead.
        return new GeneralCardData(context.getString(R.string.b_general_notification_title),
                context.getString(R.string.b_general_notification_enable),
                context.getString(R.string.b_button_turn_on), 0,
                GeneralCardData.GeneralCardType.NOTIFICATION_CLEANER, 0L);
    }

    /** The app-lock card with the given apps (AppEntity items), in their order. */
    public static BaseCardData createAppListCard(Context context, List apps) {
        // apps is a raw List, and every element is cast to AppEntity, so any other element type
        // throws ClassCastException.
        List<AppInfo> infos = new ArrayList<>();
        for (Object item : apps) {
            AppEntity app = (AppEntity) item;
            // With no stored name, AppInfo is built from the package with the context; otherwise
            // the stored name is used as is.
            infos.add(TextUtils.isEmpty(app.appName) ? new AppInfo(context, app.packageName) : new AppInfo(app.packageName, app.appName));
        }
        return new GridCardData(infos);
    }

    /** The security scan's figures on a share card: apps checked and problems found. */
    public static BaseCardData createStatisticCard(AppEntity.StatisticResult result) {
        return new ShareCard(result.appCount, result.problemCount, 0L, result.scanCount);
    }

    /** The ad card for an ad loaded for the slot. */
    public static BaseCardData createAdCard(String slot, AdResult ad) {
        AdCard card = new AdCard();
        // An ad that is not already an AdObject is wrapped in a new AdObject made from its slot
        // alone, so nothing else of that ad reaches the card.
        card.setAd(ad instanceof AdObject ? (AdObject) ad : new AdObject(ad.getSlot()));
        card.setSlot(slot);
        return card;
    }

    /**
     * A card about another feature, with the device's figure for it now: junk clean (when it last
     * ran), memory use, CPU temperature, battery charge, storage use, security scan (when it last
     * ran), Wi-Fi check, notification cleaner. The CPU card's time is -1 while the CPU counts as
     * normal (cooled within five minutes) and the last cooling time otherwise.
     */
    public static GeneralCardData createGeneralCard(Context context, GeneralCardData.GeneralCardType type) {
        switch (type) {
            case CLEAN: {
                // 0 means never run, which lastDone shows as not run yet and daysSince as -1.
                long last = PrefsHelper.getInstance().getLong(PrefsHelper.Feature.CLEAN, 0L);
                return new GeneralCardData(context.getString(R.string.b_general_clean_title), lastDone(context, last),
                        context.getString(R.string.b_button_clean), daysSince(last), type, last);
            }
            case PHONEBOOSTER: {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
                int percent = ResultCardView.usedPercent(info.totalMem, info.availMem);
                // As a side effect, the percent just measured becomes AppStateHolder's memory use
                // for other screens.
                AppStateHolder.getInstance().setMemoryUsage(percent);
                return new GeneralCardData(context.getString(R.string.b_general_memory_title, percent),
                        context.getString(R.string.b_general_memory_subtitle), context.getString(R.string.b_button_boost),
                        percent, type, PrefsHelper.getInstance().getLong(PrefsHelper.Feature.PHONE_BOOST, 0L));
            }
            case CPUCOOLING: {
                long cooled = PrefsHelper.getInstance().getLong(PrefsHelper.Feature.CPU_COOLER, 0L);
                // Normal only for a real cooling time under 300000 ms old. Cooled 2 minutes ago
                // counts as normal, and the card's time is -1. Cooled 10 minutes ago, or never
                // (0), does not, and the card carries that time.
                boolean normal = cooled > 0 && System.currentTimeMillis() - cooled < CPU_NORMAL_MILLIS;
                // A reading of 0 or less leaves the temperature out of the title. A positive
                // reading is converted to the user's unit and shown with its unit text.
                int celsius = SensorManager.getCpuTemp();
                String title = celsius > 0
                        ? context.getString(R.string.b_general_cpu_title_temp,
                        ScanManager.getInstance().convertTemp(celsius) + ScanManager.getInstance().getUnitText())
                        : context.getString(R.string.b_general_cpu_title);
                return new GeneralCardData(title,
                        context.getString(normal ? R.string.b_general_cpu_normal : R.string.b_general_cpu_subtitle),
                        context.getString(R.string.b_button_cool), celsius, type, normal ? -1L : cooled);
            }
            case BATTERY: {
                int level = BatteryStatsManager.getInstance(context).getLevelPercent();
                // A -1 from getLevelPercent, meaning no battery state, picks the title without a
                // level.
                String title = level >= 0 ? context.getString(R.string.b_general_battery_title_level, level)
                        : context.getString(R.string.b_general_battery_title);
                return new GeneralCardData(title, context.getString(R.string.b_general_battery_subtitle),
                        context.getString(R.string.b_button_save), level, type,
                        PrefsHelper.getInstance().getLong(PrefsHelper.Feature.BATTERY, 0L));
            }
            case SDSCAN: {
                // Storage use is measured on the data partition, not on external storage.
                StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
                int percent = ResultCardView.usedPercent(stat.getTotalBytes(), stat.getAvailableBytes());
                return new GeneralCardData(context.getString(R.string.b_general_storage_title, percent),
                        context.getString(R.string.b_general_storage_subtitle), context.getString(R.string.b_button_scan),
                        percent, type, PrefsHelper.getInstance().getLong(PrefsHelper.Feature.DEEP_SCAN, 0L));
            }
            case SCAN: {
                long last = PrefsHelper.getInstance().getLong(PrefsHelper.PrefKey.LAST_SCAN_TIME, 0L);
                return new GeneralCardData(context.getString(R.string.b_general_security_title), lastDone(context, last),
                        context.getString(R.string.b_button_scan), daysSince(last), type, last);
            }
            case WIFI:
                return new GeneralCardData(context.getString(R.string.b_general_wifi_title),
                        context.getString(R.string.b_general_wifi_subtitle), context.getString(R.string.b_button_check),
                        0, type, 0L);
            case NOTIFICATION_CLEANER:
                return new GeneralCardData(context.getString(R.string.b_general_notification_title),
                        context.getString(R.string.b_general_notification_subtitle), context.getString(R.string.b_button_open),
                        0, type, 0L);
            // Any other type gives null.
            default:
                return null;
        }
    }

    /**
     * A card for a promoted app or a configured link, or null when the config has nothing for
     * it: battery saver and cooler apps need an entry in the ad config's promoted apps, the
     * Facebook card a page link, the phone-boost card a guide target.
     */
    public static BaseCardData createPromoteCard(Context context, CommonCardData.CommonCardType type) {
        AppConfig config = AppConfig.getInstance(context);
        int title;
        int summary;
        int button;
        // Each case first checks that the config has something to open, returning null if not, and
        // only then picks the three texts.
        switch (type) {
            case POWWERSAVE:
                if (!hasPromotedApp(context, LibConstants.PromoteApp.POWER_SAVE)) {
                    return null;
                }
                title = R.string.b_promo_power_title;
                summary = R.string.b_promo_power_summary;
                button = R.string.b_button_get;
                break;
            case COOLDOWN:
                if (!hasPromotedApp(context, LibConstants.PromoteApp.COOL_DOWN)) {
                    return null;
                }
                title = R.string.b_promo_cool_title;
                summary = R.string.b_promo_cool_summary;
                button = R.string.b_button_get;
                break;
            case FACEBOOK:
                if (TextUtils.isEmpty(config.getProtocolUrl().getGuidFacebook())) {
                    return null;
                }
                title = R.string.b_promo_facebook_title;
                summary = R.string.b_promo_facebook_summary;
                button = R.string.b_button_open;
                break;
            case PHONEBOOSTER:
                // The phone-boost promotion depends on the guidClean config value, not on a
                // promoted-app entry.
                if (TextUtils.isEmpty(config.guidClean)) {
                    return null;
                }
                title = R.string.b_promo_boost_title;
                summary = R.string.b_promo_boost_summary;
                button = R.string.b_button_open;
                break;
            default:
                return null;
        }
        CommonCardData card = new CommonCardData();
        card.setType(type);
        // As in the guide card, the button text field takes the title and the title field takes
        // the button label.
        card.setButtonText(context.getString(title));
        card.setSummary(context.getString(summary));
        card.setTitle(context.getString(button));
        card.setRank(R.drawable.b_ic_card_promo);
        card.setCount(R.drawable.b_ic_card_go);
        return card;
    }

    /** The battery-manager app card, or null when the config promotes no battery app. */
    public static BaseCardData createBatteryCard(Context context) {
        // BatteryCard carries no texts here and is returned only when the battery package key has
        // an entry.
        return hasPromotedApp(context, LibConstants.AppPackages.BATTERY) ? new BatteryCard() : null;
    }

    /** Whether the ad config names an app to promote under the key. */
    static boolean hasPromotedApp(Context context, String key) {
        AppConfigBean.AdConfigBean adConfig = AppConfig.getInstance(context).adConfigBean;
        // A config missing either part means no promotion.
        if (adConfig == null || adConfig.importAd == null) {
            return false;
        }
        AppConfigBean.AdConfigBean.PromoteAdItem item = adConfig.importAd.get(key);
        // An entry without a package name counts as absent.
        return item != null && !TextUtils.isEmpty(item.getPackageName());
    }

    /** "Last run 3 days ago", "Last run just now" within the last minute, or "Not run yet" for never. */
    static String lastDone(Context context, long time) {
        // 0 or any negative time means never.
        if (time <= 0) {
            return context.getString(R.string.b_never_done);
        }
        long now = System.currentTimeMillis();
        // Under one minute shows the just-now text. Otherwise the relative span is given in minute
        // steps, so three days back reads as 3 days ago inside the last-done text.
        CharSequence when = now - time < DateUtils.MINUTE_IN_MILLIS
                ? context.getString(R.string.b_just_now)
                : DateUtils.getRelativeTimeSpanString(time, now, DateUtils.MINUTE_IN_MILLIS);
        return context.getString(R.string.b_last_done, when);
    }

    /** Whole days since the time; -1 for never. */
    private static int daysSince(long time) {
        // Whole days are truncated: 50 hours ago gives 2.
        return time <= 0 ? -1 : (int) ((System.currentTimeMillis() - time) / DateUtils.DAY_IN_MILLIS);
    }
}
