/*
 * Holds the result page's logic for its Activity. It builds the ordered list of cards that follow
 * the result card, asks AdManager for an ad and passes it back to the Activity, and decides how
 * the page closes. Stored preferences steer which cards appear and whether the rating request
 * shows. The fast-charge tip flag is written by ResultCardAdapter's flip callback, and read here.
 */
package com.lorvono.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.view.card.model.BaseCardData;
import com.valbelix.sty.view.card.model.CommonCardData;
import com.valbelix.sty.view.card.model.GeneralCardData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.ui.main.home.MainActivity;

/**
 * The result page's logic: which cards follow the result card for a feature, the ad card's
 * load, and leaving the page (with the rating request when it is due).
 */
public class ResultPresenter {

    /** How many cards about other features the page shows. */
    public static final int GENERAL_CARD_LIMIT = 2;
    /** Set once the fast-charge tip card has been turned over; it is not shown again. */
    public static final String PREF_FAST_CHARGE_TIP_READ = "fast_charge_tip_read";
    /** The rating request comes back at most this often. */
    static final long RATING_INTERVAL_MILLIS = 2 * 24 * 60 * 60 * 1000L;

    /** The features the page can point to, in the order they take turns. */
    static final List<GeneralCardData.GeneralCardType> FEATURE_ORDER = Arrays.asList(
            GeneralCardData.GeneralCardType.CLEAN,
            GeneralCardData.GeneralCardType.PHONEBOOSTER,
            GeneralCardData.GeneralCardType.CPUCOOLING,
            GeneralCardData.GeneralCardType.BATTERY,
            GeneralCardData.GeneralCardType.SCAN,
            GeneralCardData.GeneralCardType.SDSCAN,
            GeneralCardData.GeneralCardType.WIFI,
            GeneralCardData.GeneralCardType.NOTIFICATION_CLEANER);

    private final Activity activity;

    public ResultPresenter(Activity activity) {
        this.activity = activity;
    }

    /**
     * The cards after the result card for the feature whose page this is:
     * <ul>
     * <li>cards about two other features, taking turns by the page's entry count (1 to 6); the
     * notification cleaner only takes part while it has notification access (without it the page
     * has its own card asking for it);</li>
     * <li>the function card;</li>
     * <li>after a clean or boost that freed space, the share card with the freed size;</li>
     * <li>on the battery page, the fast-charge tip until it has been turned over, and the battery
     * manager and battery saver app cards when the config promotes such apps;</li>
     * <li>on the CPU page, the cooler app card when the config promotes one; on the boost page, the
     * phone-boost guide card when the config names a target; the Facebook card when the config
     * has a page link;</li>
     * <li>every third entry, until the user has rated, the rating card.</li>
     * </ul>
     */
    public List<BaseCardData> loadGeneralCards(int enterCount, GeneralCardData.GeneralCardType type) {
        List<BaseCardData> cards = new ArrayList<>();
        List<GeneralCardData.GeneralCardType> others = new ArrayList<>();
        // Builds the rotation pool in FEATURE_ORDER, leaving out this page's own feature. The
        // notification cleaner is also left out unless ForegroundChecker reports it both available
        // and running.
        for (GeneralCardData.GeneralCardType feature : FEATURE_ORDER) {
            if (feature == type) {
                continue;
            }
            if (feature == GeneralCardData.GeneralCardType.NOTIFICATION_CLEANER
                    && !(ForegroundChecker.isAvailable(activity) && ForegroundChecker.isRunning(activity))) {
                continue;
            }
            others.add(feature);
        }
        // The start index comes from the entry count. On the clean page with a pool of 6, entry 3
        // starts at index 2 and shows BATTERY and SCAN; entry 7 wraps back to index 0. A count of
        // 0 or below starts at 0.
        int start = Math.max(enterCount - 1, 0);
        // A pool smaller than two gives fewer cards, and an empty pool gives none, so the modulo
        // never divides by zero.
        for (int i = 0; i < GENERAL_CARD_LIMIT && i < others.size(); i++) {
            cards.add(CardFactory.createGeneralCard(activity, others.get((start + i) % others.size())));
        }

        // The process type ScanManager holds takes precedence; the mapping from the card type is
        // used only when it is null.
        AppEntity.ProcessType processType = ScanManager.getInstance().getProcessType();
        cards.add(new FunctionCard(processType != null ? processType : processTypeOf(type)));

        // Only the clean and boost pages can have a positive value here; every other page gets 0.
        long freed = freedBytes(type);
        if (freed > 0) {
            // The page's card type is passed as its ordinal, so reordering GeneralCardType changes
            // the value this card receives.
            cards.add(new ShareCard(SizeFormatter.getInstalledApps(activity).size(), 0, freed, type.ordinal()));
        }

        switch (type) {
            case BATTERY:
                if (!PrefUtils3.getBoolean(activity, PREF_FAST_CHARGE_TIP_READ, false)) {
                    cards.add(new FlipCardData());
                }
                addIfAny(cards, CardFactory.createBatteryCard(activity));
                addIfAny(cards, CardFactory.createPromoteCard(activity, CommonCardData.CommonCardType.POWWERSAVE));
                break;
            case CPUCOOLING:
                addIfAny(cards, CardFactory.createPromoteCard(activity, CommonCardData.CommonCardType.COOLDOWN));
                break;
            case PHONEBOOSTER:
                addIfAny(cards, CardFactory.createPromoteCard(activity, CommonCardData.CommonCardType.PHONEBOOSTER));
                break;
            default:
                break;
        }
        // Added on every page whenever CardFactory returns a card.
        addIfAny(cards, CardFactory.createPromoteCard(activity, CommonCardData.CommonCardType.FACEBOOK));

        // Due on entries 3, 6, 9 and so on. An entry count of 0 also passes the test.
        if (enterCount % 3 == 0 && !PrefUtils3.getBoolean(activity, Constant.Pref.IS_ALREADY_SCORE, false)) {
            cards.add(new RatingCard());
        }
        return cards;
    }

    /**
     * Loads an ad for the slot when the ad rules allow one there, and hands it to the page (an
     * AdLoadListener) with the slot as its style. With no ad nothing is handed on.
     */
    public void loadAd(final String slot) {
        // Both conditions must hold: the Activity must receive ads through AdLoadListener, and
        // AdManager must allow an ad in this slot.
        if (!(activity instanceof AdLoadListener) || !AdManager.getInstance().canShowAd(slot)) {
            return;
        }
        AdManager.getInstance().loadAdForSlot(slot, R.layout.external_ad_card_normal, new AdListener<AdObject>() {
            @Override
            public void onAdLoaded(AdObject ad) {
                // The load may finish after the page has started closing; such an ad, or a null
                // one, is dropped.
                if (ad != null && !activity.isFinishing()) {
                    ((AdLoadListener) activity).onAdLoaded(ad, slot);
                }
            }
        });
    }

    /**
     * Leaves the page. When the rating request is due it shows first, and the page closes when it
     * is dismissed. A page that is the first of its task (opened from a notification or pop-up)
     * opens the home screen as it closes, so the user lands in the app.
     */
    public void close() {
        if (isRatingDue()) {
            RatingDialog dialog = new RatingDialog(activity);
            // Leaves however the dialog is dismissed, so the page always closes after the request.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    leave();
                }
            });
            dialog.show();
            return;
        }
        leave();
    }

    /**
     * The rating request is due when the user has not rated, has used the app since an earlier
     * day (the first result page was at least a day ago), and was not asked in the last two days.
     */
    boolean isRatingDue() {
        if (activity.isFinishing() || PrefUtils3.getBoolean(activity, Constant.Pref.IS_ALREADY_SCORE, false)) {
            return false;
        }
        // A first-scan time less than a day old does not qualify, and neither does a result of
        // Long.MAX_VALUE.
        long daysUsed = TimeUtil.daysSince(PrefUtils3.getString(activity, Constant.Pref.FIRST_SCAN_TIME));
        if (daysUsed < 1 || daysUsed == Long.MAX_VALUE) {
            return false;
        }
        // SCORE_TIME is only read in this class. When it is missing it defaults to 0, so the
        // interval check passes.
        long lastAsked = PrefUtils3.getLong(activity, Constant.Pref.SCORE_TIME, 0L);
        return System.currentTimeMillis() - lastAsked >= RATING_INTERVAL_MILLIS;
    }

    private void leave() {
        // Prevents a second exit, for example when the dismiss arrives after the page has already
        // begun finishing.
        if (activity.isFinishing()) {
            return;
        }
        if (activity.isTaskRoot()) {
            activity.startActivity(new Intent(activity, MainActivity.class));
        }
        activity.finish();
    }

    /** The space the run freed, from the page's intent: the clean size or the boost size. */
    private long freedBytes(GeneralCardData.GeneralCardType type) {
        Intent intent = activity.getIntent();
        if (intent == null) {
            return 0L;
        }
        if (type == GeneralCardData.GeneralCardType.CLEAN) {
            return intent.getLongExtra(Constant.ProcessKey.Booster.CleanSpace, 0L);
        }
        if (type == GeneralCardData.GeneralCardType.PHONEBOOSTER) {
            return intent.getLongExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, 0L);
        }
        return 0L;
    }

    /**
     * Fallback mapping for when ScanManager has no process type. CLEAN and any type not listed
     * here map to CLEAN.
     */
    private static AppEntity.ProcessType processTypeOf(GeneralCardData.GeneralCardType type) {
        switch (type) {
            case BATTERY:
                return AppEntity.ProcessType.BATTERY;
            case PHONEBOOSTER:
                return AppEntity.ProcessType.PHONE_BOOST;
            case CPUCOOLING:
                return AppEntity.ProcessType.CPU_COOLER;
            case SCAN:
                return AppEntity.ProcessType.SECURITY_SCAN;
            case SDSCAN:
                return AppEntity.ProcessType.DEEP_SCAN;
            case WIFI:
                return AppEntity.ProcessType.WIFI;
            case NOTIFICATION_CLEANER:
                return AppEntity.ProcessType.NOTIFICATION_CLEANER;
            default:
                return AppEntity.ProcessType.CLEAN;
        }
    }

    private static void addIfAny(List<BaseCardData> cards, BaseCardData card) {
        if (card != null) {
            cards.add(card);
        }
    }
}
