/*
 * Shows the result screen after a feature run: security or deep scan, junk clean, phone boost,
 * battery, CPU cooling, WiFi, privacy clean or notification cleaning. onCreate binds the header
 * views. handleResultIntent then reads the intent, writes the header text through
 * applyProcessResult, and fills the shared cards list in a fixed order for each type.
 * initRecyclerView shows that list, and loadAd asks for an ad that onAdLoaded inserts at position
 * 1. Header text is also shown in a transition dialog, and dismissing it slides the card layout
 * in. Fast charger cards are removed by index after a short delay. onNewIntent resets the
 * per-build flags and rebuilds the same list in place.
 */
package app.process;

import app.scan.DeepScannerActivity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.CleanerApp;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.constant.protoConstants;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.event.ScanResultEvent;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.ui.FastChargerDialog;
import com.valbelix.sty.view.card.model.BaseCardData;
import com.valbelix.sty.view.card.model.CommonCardData;
import com.valbelix.sty.view.card.model.GeneralCardData;
import com.cm.clnlib.LibConstants;
import com.valbelix.sty.R;
import com.msg.lck.utils.PreferenceSettingUtils;
import com.lorvono.ui.AdLoadListener;
import com.lorvono.ui.AdResult;
import com.lorvono.ui.AppComparator;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ui.BatteryStatsManager;
import com.lorvono.ui.CardFactory;
import com.lorvono.ui.CardItemAnimator;
import com.lorvono.ui.CardItemView;
import com.lorvono.ui.InterstitialAdManager;
import com.lorvono.ui.ResultCardAdapter;
import com.lorvono.ui.EventTracker;
import com.lorvono.ui.ResultPresenter;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.ScanTransitionDialog;
import com.lorvono.ui.FormatUtils;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.FlipCard;
import com.lorvono.ui.PagerCard;
import com.lorvono.ui.Analytics;
import com.lorvono.ui.AppConfig;
import com.lorvono.ui.PrefUtils3;
import com.lorvono.ui.ScanSession;
import com.lorvono.ui.ForegroundChecker;
import com.lorvono.ui.EventBusManager;
import com.lorvono.ui.ColorCompat;

import scan.ui.ScanProgressActivity;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ScanResultActivity extends BaseActivity implements View.OnClickListener, AdLoadListener {

    private static int defaultLimit = 2;
    private final String TAG = "ResultSafetyActivity";
    /**
     * The one list read by the adapter, the visibility tracking and the fast charger removal. It
     * is handed to ResultCardAdapter in initRecyclerView, cleared and refilled by
     * handleResultIntent, and edited by index in onAdLoaded and removeFastChargerCard, so
     * positions shift for all of them when a card is added or removed.
     */
    List<BaseCardData> cards = new ArrayList<>();
    /**
     * -1 means no fast charger card position is waiting to be removed.
     */
    int fastChargerIndex = -1;
    /**
     * Created lazily on the first showFastCharger call and reused after that; onDestroy dismisses
     * it if it exists.
     */
    FastChargerDialog fastChargerDialog;
    private RecyclerView cardList;
    private ResultCardAdapter cardAdapter;
    /**
     * Persisted visit counter that cycles through 1 to 6 (see handleResultIntent); passed to
     * presenter.loadGeneralCards so the general cards can vary between visits.
     */
    private int enterCount;
    private RelativeLayout rescanLayout;
    private RelativeLayout headerLayout;
    private TextView subText;
    private TextView primaryText;
    private TextView summaryText;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBar;
    private RelativeLayout slideLayout;
    /**
     * Read from the intent in handleResultIntent, falling back to NOTIFICATION_CLEANER. It decides
     * the header text, the card set and what the rescan button does.
     */
    private AppEntity.ProcessType processType;
    private ResultPresenter presenter;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper. It runs the delayed fast charger removal, the background-change event
     * and the permission polling.
     */
    private Handler handler = new Handler();
    /**
     * Holds only the most recent dialog; each showResultDialog call replaces the reference.
     * onDestroy dismisses that last one.
     */
    private ScanTransitionDialog resultDialog;
    private int pendingCount = 0;
    /**
     * Card total after the list is built, refreshed when the ad card is inserted.
     */
    private int cardCount = 0;
    private boolean fastChargeGuide = false;
    /**
     * Set by closeResult and by the deep scan rescan. Once true, showResultDialog opens no new
     * dialogs.
     */
    private boolean finishing = false;
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Keeps addGeneralCard to one guide card per build; onNewIntent resets it before rebuilding.
     */
    private boolean generalCardAdded = false;
    /**
     * While true, addOptionalCard adds nothing; onNewIntent resets it to false.
     */
    private boolean noAdCard = false;
    /**
     * Set only for some process types. When non-empty at the end of handleResultIntent, a daily
     * interstitial show is recorded and the feature is marked as used.
     */
    private String trackingKey = null;
    /**
     * Allows at most one ad card per activity instance. onNewIntent does not reset it.
     */
    private boolean cardAdded;
    private boolean reportSent = false;
    /**
     * Overwritten only when the intent carries a non-empty value, so a later intent without one
     * keeps the earlier state. updateSummary compares it with SAFE.
     */
    private String scanState;

    /**
     * Passed to the adapter in initRecyclerView. After a flip it finds the fast charger card and
     * schedules its removal.
     */
    FlipCard.FlipCallback cardChangeListener = new FlipCard.FlipCallback() {

        @Override
        public void onFlipped() {
            // The loop does not break, so the last FastCharger card wins. If there is none,
            // fastChargerIndex keeps its current value, normally -1, and removeFastChargerCard
            // does nothing.
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).getCardType() == BaseCardData.CardType.FastCharger) {
                    fastChargerIndex = i;
                }
            }
            removeFastChargerCard();
        }
    };

    /**
     * Distinct interaction results, one entry per kind, collected while the list scrolls.
     * onDestroy reports them only if at least one was recorded.
     */
    List<LibConstants.AnalyseDealResultEnum> analyseResults = new ArrayList<LibConstants.AnalyseDealResultEnum>();


    /**
     * The optional card needs all four conditions: ForegroundChecker reports available and not
     * running, noAdCard is false, and SizeFormatter enables the optional card.
     */
    private void addOptionalCard() {
        if (ForegroundChecker.isAvailable(this) && !ForegroundChecker.isRunning(this)) {
            if (!noAdCard && SizeFormatter.isOptionalCardEnabled(this)) {
                cards.add(CardFactory.createOptionalCard(this));
            }
        }

    }

    /**
     * finishing is set before presenter.close so that any later showResultDialog call opens
     * nothing. Called from the toolbar navigation click and the back key.
     */
    private void closeResult() {
        finishing = true;
        presenter.close();
    }

    /**
     * fraction is the collapsed share of the app bar. In [0, 1) the header fades linearly, e.g.
     * 0.25 gives alpha 0.75, and subText stays hidden. At 1.0 the header is transparent and
     * subText shows in the collapsed bar. A NaN fraction, e.g. 0/0 when the scroll range is 0,
     * fails both comparisons and takes the else branch.
     */
    private void updateHeaderAlpha(float fraction) {
        if (fraction < 1.0f && fraction >= 0.0f) {
            headerLayout.setAlpha(1.0f - fraction);

            subText.setVisibility(View.GONE);
        } else {
            headerLayout.setAlpha(0.0f);
            subText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for DEEP_SCAN and SECURITY_SCAN. The problem count is read from ScanManager's current
     * scan result, not from the intent.
     */
    private void updateSummary(AppEntity.ProcessType type) {
        summaryText.setVisibility(View.VISIBLE);
        rescanLayout.setVisibility(View.VISIBLE);
        primaryText.setVisibility(View.VISIBLE);

        int problemNum = ScanManager.getInstance().getScanResult().fondProblemNum;
        // && binds tighter than ||, so this reads (state non-empty and equal to SAFE) or
        // problemNum <= 0. Example: scanState null and problemNum 3 goes to the else branch and
        // shows "3 " followed by the scan_problem text.
        if (!TextUtils.isEmpty(scanState) && scanState.equals(protoConstants.SAFE) || problemNum <= 0) {
            summaryText.setText(getResources().getString(R.string.feature_status_safe));
            showResultDialog(type, getResources().getString(R.string.security_scan_safe));
        } else {
            String summaryStr = problemNum + " " + getResources().getString(R.string.scan_problem);
            summaryText.setText(summaryStr);
            showResultDialog(type, getResources().getString(R.string.security_scan_safe));

        }

        primaryText.setText(getResources().getString(R.string.security_scan_safe));
        subText.setText(getResources().getString(R.string.security_scan_safe));
    }

    /**
     * slideLayout is hidden first so that slideInLayout can reveal it later. Each case sets which
     * header views are visible and, in most cases, writes the same text to primaryText (expanded
     * header) and subText (collapsed bar) and opens the transition dialog with it. Some cases also
     * call slideInLayout directly instead of waiting for the dialog to be dismissed.
     */
    private void applyProcessResult(AppEntity.ProcessType type, Intent intent) {
        slideLayout.setVisibility(View.INVISIBLE);
        switch (type) {
            case DEEP_SCAN:
                updateSummary(AppEntity.ProcessType.DEEP_SCAN);
                break;
            case SECURITY_SCAN:
                updateSummary(AppEntity.ProcessType.SECURITY_SCAN);
                break;
            case BATTERY:
                rescanLayout.setVisibility(View.GONE);
                summaryText.setVisibility(View.GONE);
                primaryText.setVisibility(View.VISIBLE);
                // Each extra defaults to 0 when missing. Only scanType 0 and 1 are handled; any
                // other value leaves the texts unchanged and opens no dialog.
                int scanType = intent.getIntExtra(Constant.ProcessKey.Battery.BatteryScanType, 0);
                int saveHour = intent.getIntExtra(Constant.ProcessKey.Battery.SaveTimeHour, 0);
                int saveMin = intent.getIntExtra(Constant.ProcessKey.Battery.SaveTimeMinute, 0);
                switch (scanType) {
                    case 0:
                        primaryText.setText(getResources().getString(R.string.battery_is_healthy));
                        subText.setText(getResources().getString(R.string.battery_is_healthy));
                        showResultDialog(AppEntity.ProcessType.BATTERY, getResources().getString(R.string.battery_is_healthy));
                        break;
                    case 1:
                        float healthFloat = BatteryStatsManager.getInstance(this).getHealthLevel();
                        // Only an exact health level of 1.0f counts as healthy; any other value
                        // shows the saved time.
                        if (healthFloat == 1.0f) {
                            primaryText.setText(getResources().getString(R.string.battery_is_healthy));
                            subText.setText(getResources().getString(R.string.battery_is_healthy));
                            showResultDialog(AppEntity.ProcessType.BATTERY, getResources().getString(R.string.battery_is_healthy));
                        } else {
                            // Hours appear only when non-zero. saveHour 0, saveMin 45 gives
                            // "45mins " plus result_charge; saveHour 2, saveMin 5 gives "2h 5mins
                            // ...", recorded below as 2 * 60 + 5 = 125 minutes.
                            String batteryText = (saveHour == 0 ? "" : saveHour + "h ") + saveMin + "mins" + " " + getString(R.string.result_charge);
                            primaryText.setText(batteryText);
                            subText.setText(batteryText);
                            showResultDialog(AppEntity.ProcessType.BATTERY, batteryText);
                            EventTracker.getInstance(this).record(LibConstants.StatKey.BATTERY_SAVE_TIME
                                    , saveHour * 60 + saveMin
                            );
                        }
                        break;
                }
                break;
            case CLEAN:
                rescanLayout.setVisibility(View.GONE);
                summaryText.setVisibility(View.GONE);
                primaryText.setVisibility(View.VISIBLE);

                // A missing extra defaults to 0 and takes the "done" branch, so nothing is
                // recorded.
                long cleandSpace = intent.getLongExtra(Constant.ProcessKey.Booster.CleanSpace, 0);
                if (cleandSpace <= 0) {
                    primaryText.setText(getResources().getString(R.string.done));
                    subText.setText(getResources().getString(R.string.done));
                    showResultDialog(AppEntity.ProcessType.CLEAN, getResources().getString(R.string.done));
                    // Some languages get smaller header text after the text is set. Which views
                    // shrink depends on the language, and the rest keep their layout sizes.
                    if ("fr".equals(SizeFormatter.getLanguage(this))) {
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
                    } else if ("el".equals(SizeFormatter.getLanguage(this))) {
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                    } else if ("ms".equals(SizeFormatter.getLanguage(this))) {
                        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                    }
                } else {
                    // Number and unit come from separate SizeFormatter calls and are joined with
                    // no space, then " " plus the junked text. The same string is built three
                    // times, for the header, the bar and the dialog.
                    primaryText.setText(SizeFormatter.formatSizeNumber(cleandSpace) + SizeFormatter.formatSizeUnit(cleandSpace) + " " + getString(R.string.junked));
                    subText.setText(SizeFormatter.formatSizeNumber(cleandSpace) + SizeFormatter.formatSizeUnit(cleandSpace) + " " + getString(R.string.junked));
                    showResultDialog(AppEntity.ProcessType.CLEAN, SizeFormatter.formatSizeNumber(cleandSpace) + SizeFormatter.formatSizeUnit(cleandSpace) + " " + getString(R.string.junked));
                    EventTracker.getInstance(this).record(
                            LibConstants.StatKey.CLEAN_SIZE
                            , cleandSpace);
                }
                break;
            case PRIVACY_CLEAN:
                rescanLayout.setVisibility(View.GONE);
                summaryText.setVisibility(View.VISIBLE);
                primaryText.setVisibility(View.VISIBLE);
                int cleanCount = 0;
                cleanCount = intent.getIntExtra(Constant.ProcessKey.PrivacyClean.CleanCount, 0);
                // A zero count still opens the dialog with "0 " plus privacy_cleaned, but the
                // summary shows the safe status and the layout slides in at once.
                if (cleanCount > 0) {
                    summaryText.setText(cleanCount + " " + getResources().getString(R.string.privacy_cleaned));
                    showResultDialog(AppEntity.ProcessType.PRIVACY_CLEAN, cleanCount + " " + getResources().getString(R.string.privacy_cleaned));
                } else {
                    showResultDialog(AppEntity.ProcessType.PRIVACY_CLEAN, cleanCount + " " + getResources().getString(R.string.privacy_cleaned));
                    summaryText.setText(getResources().getString(R.string.feature_status_safe));
                    slideInLayout();
                }
                break;
            case PHONE_BOOST:
                rescanLayout.setVisibility(View.GONE);
                primaryText.setVisibility(View.VISIBLE);
                // boost is shown as a percentage after result_free, e.g. 30 gives the result_free
                // text followed by "30%". freeSpace drives both the branch and the summary line.
                int boost = intent.getIntExtra(Constant.ProcessKey.PhoneBoost.UseMemory, 0);
                long freeSpace = intent.getLongExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, 0);
                // With no freed space the header shows the high-usage status and the summary is
                // hidden.
                if (freeSpace <= 0) {
                    primaryText.setText(getResources().getString(R.string.feature_status_high));
                    subText.setText(getResources().getString(R.string.feature_status_high));
                    summaryText.setVisibility(View.GONE);
                    showResultDialog(AppEntity.ProcessType.PHONE_BOOST, getResources().getString((R.string.feature_status_high)));
                } else {
                    primaryText.setText(getString(R.string.result_free) + boost + "%");
                    subText.setText(getString(R.string.result_free) + boost + "%");
                    summaryText.setVisibility(View.VISIBLE);
                    summaryText.setText(SizeFormatter.formatSize(freeSpace) + " " + getString(R.string.boosted));
                    showResultDialog(AppEntity.ProcessType.PHONE_BOOST, SizeFormatter.formatSize(freeSpace) + " " + getString(R.string.boosted));
                    EventTracker.getInstance(this).record(LibConstants.StatKey.BOOST_SIZE
                            , freeSpace);
                }
                // Runs for both branches. adjustTextSizes follows so the per-language sizes apply
                // to the text just set.
                slideInLayout();
                adjustTextSizes();
                break;
            case NOTIFICATION_CLEANER:
                rescanLayout.setVisibility(View.GONE);
                summaryText.setVisibility(View.GONE);
                primaryText.setVisibility(View.VISIBLE);
                // The count comes from the "listSize" extra and defaults to 0. Every literal "%s"
                // in the resource string is replaced with the count, e.g. 4 turns "%s" into "4".
                int len = intent.getIntExtra("listSize", 0);
                if (len > 0) {
                    String goodNotificationStr = getResources().getString(R.string.clean_notice_good_res);
                    String desc = goodNotificationStr.replace("%s", "" + len);
                    primaryText.setText(desc);
                    subText.setText(desc);
                    showResultDialog(AppEntity.ProcessType.NOTIFICATION_CLEANER, desc);
                } else {
                    primaryText.setText(getResources().getString(R.string.clean_notice_perfect_res));
                    subText.setText(getString(R.string.clean_notice_perfect_res));
                    showResultDialog(AppEntity.ProcessType.NOTIFICATION_CLEANER, getString(R.string.clean_notice_perfect_res));
                }
                // For these languages only subText is reduced; primaryText keeps its layout size.
                if ("ru".equals(SizeFormatter.getLanguage(this)) || "fr".equals(SizeFormatter.getLanguage(this)) || "nl".equals(SizeFormatter.getLanguage(this)) ||
                        "hr".equals(SizeFormatter.getLanguage(this)) || "ms".equals(SizeFormatter.getLanguage(this)) ||
                        "pt".equals(SizeFormatter.getLanguage(this)) ||
                        "ja".equals(SizeFormatter.getLanguage(this)) || "es".equals(SizeFormatter.getLanguage(this)) || "hu".equals(SizeFormatter.getLanguage(this)) ||
                        "in".equals(SizeFormatter.getLanguage(this)) || "id".equals(SizeFormatter.getLanguage(this))) {
                    subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                }
                slideInLayout();
                break;
            case WIFI:
                // Here the dialog opens before the header text is set, unlike the other cases.
                showResultDialog(AppEntity.ProcessType.WIFI, getResources().getString(R.string.connected));
                rescanLayout.setVisibility(View.GONE);
                summaryText.setVisibility(View.GONE);
                primaryText.setVisibility(View.VISIBLE);
                primaryText.setText(R.string.connected);
                subText.setText(R.string.connected);
                slideInLayout();
                break;
            case CPU_COOLER:
                // The DoneWithType extra is read as a Serializable and compared by ordinal against
                // EMPTY.
                Constant.DoneWithType doneWith = (Constant.DoneWithType) intent.getSerializableExtra(Constant.ProcessKey.DoneWithType);
                int doneWithHeat = doneWith.ordinal();
                String cpuStatus = intent.getStringExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature);
                rescanLayout.setVisibility(View.GONE);
                // EMPTY shows the plain done text with per-language sizing. Otherwise a non-empty
                // cpuStatus is appended after boostBack, and an empty one falls back to the same
                // done text and sizing.
                if (doneWithHeat == Constant.DoneWithType.EMPTY.ordinal()) {
                    summaryText.setVisibility(View.GONE);
                    primaryText.setText(getString(R.string.doneWithBoost));
                    subText.setText(getString(R.string.doneWithBoost));
                    showResultDialog(AppEntity.ProcessType.CPU_COOLER, getResources().getString(R.string.doneWithBoost));
                    if ("el".equals(SizeFormatter.getLanguage(this))) {
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                    } else if ("de".equals(SizeFormatter.getLanguage(this)) || "pt".equals(SizeFormatter.getLanguage(this))) {
                        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                    } else if ("it".equals(SizeFormatter.getLanguage(this))) {
                        primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
                        subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                    }
                } else {
                    if (!TextUtils.isEmpty(cpuStatus)) {
                        subText.setText(getResources().getString(R.string.boostBack) + " " + cpuStatus);
                        summaryText.setVisibility(View.GONE);
                        primaryText.setText(getResources().getString(R.string.boostBack) + " " + cpuStatus);
                        showResultDialog(AppEntity.ProcessType.CPU_COOLER, getResources().getString(R.string.boostBack) + " " + cpuStatus);
                    } else {
                        summaryText.setVisibility(View.GONE);
                        primaryText.setText(getString(R.string.doneWithBoost));
                        subText.setText(getString(R.string.doneWithBoost));
                        showResultDialog(AppEntity.ProcessType.CPU_COOLER, getResources().getString(R.string.doneWithBoost));
                        if ("el".equals(SizeFormatter.getLanguage(this))) {
                            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                        } else if ("de".equals(SizeFormatter.getLanguage(this)) || "pt".equals(SizeFormatter.getLanguage(this))) {
                            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
                            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                        } else if ("it".equals(SizeFormatter.getLanguage(this))) {
                            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
                            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
                        }
                    }
                }

                break;
        }
    }

    /**
     * Each call builds a new dialog. Dismissing it triggers slideInLayout, which is how the
     * DEEP_SCAN, SECURITY_SCAN, BATTERY and CLEAN results reveal their cards. Nothing opens once
     * finishing is set.
     */
    private void showResultDialog(AppEntity.ProcessType type, String desc) {
        if (!finishing) {
            resultDialog = new ScanTransitionDialog(this, type, desc);
            resultDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    slideInLayout();
                }
            });
            resultDialog.show();
        }
    }


    /**
     * Appends whatever the presenter returns for this type and the current enterCount, after the
     * cards already in the list.
     */
    private void addGeneralCards(GeneralCardData.GeneralCardType type) {
        cards.addAll(presenter.loadGeneralCards(enterCount, type));
    }

    private void onStateReady(String state) {
    }

    /**
     * list holds the adapter positions currently visible. Each card counts once because it is
     * marked selected the first time it is seen. Positions past the end of cards are skipped.
     * result is not reset per position, so a card with no mapping leaves the previous value, and
     * the contains check below then ignores it.
     */
    private void collectDealResults(List<Integer> list) {
        LibConstants.AnalyseDealResultEnum result = LibConstants.AnalyseDealResultEnum.NONE;
        for (int i = 0; i < list.size(); i++) {
            int index = list.get(i);
            // Guards against positions that no longer exist, e.g. after the fast charger card was
            // removed while an older position list is processed.
            if (index > cards.size() - 1 || cards.get(index).isSelected()) {
                continue;
            }
            cards.get(index).setSelected(true);
            BaseCardData.CardType type = cards.get(index).getCardType();
            switch (type) {
                case PagerCard:
                    // Pager cards are classified by the type of their inner card; an inner type
                    // not listed leaves result unchanged.
                    BaseCardData.CardType innerType = ((PagerCard) cards.get(index)).getInnerCardType();
                    if (innerType == BaseCardData.CardType.IgnoreCard) {
                        result = LibConstants.AnalyseDealResultEnum.INGORE;
                    } else if (innerType == BaseCardData.CardType.ShareCard) {
                        result = LibConstants.AnalyseDealResultEnum.SHARE;
                    } else if (innerType == BaseCardData.CardType.ScanSummerCard) {
                        result = LibConstants.AnalyseDealResultEnum.PHONE_STATUE;
                    } else if (innerType == BaseCardData.CardType.ScanWeekCard) {
                        result = LibConstants.AnalyseDealResultEnum.SUMMARISE;
                    }
                    break;
                case Battery:
                    result = LibConstants.AnalyseDealResultEnum.BATTERY_INFO;
                    break;
                case AppLock:
                    result = LibConstants.AnalyseDealResultEnum.APPLOCK_MORE_APPS;
                    break;
                case FuncitonCard:
                    result = LibConstants.AnalyseDealResultEnum.FUNCTION_CARD;
                    break;
                case FastCharger:
                    result = LibConstants.AnalyseDealResultEnum.FAST_CHARGE;
                    break;
                case GeneralCard:
                    GeneralCardData.GeneralCardType generaltype = ((GeneralCardData) cards.get(index)).getType();
                    if (generaltype == GeneralCardData.GeneralCardType.BATTERY) {
                        result = LibConstants.AnalyseDealResultEnum.BATTERY_INNER;
                    } else if (generaltype == GeneralCardData.GeneralCardType.CLEAN) {
                        result = LibConstants.AnalyseDealResultEnum.CLEAN_INNER;
                    } else if (generaltype == GeneralCardData.GeneralCardType.PHONEBOOSTER) {
                        result = LibConstants.AnalyseDealResultEnum.BOOST_INNER;
                    } else if (generaltype == GeneralCardData.GeneralCardType.SDSCAN) {
                        result = LibConstants.AnalyseDealResultEnum.FILE_SCAN;
                    } else if (generaltype == GeneralCardData.GeneralCardType.CPUCOOLING) {
                        // A timestamp of -1 maps to CPU_NORMAL; any other timestamp maps to
                        // CPU_HIGH.
                        if (((GeneralCardData) cards.get(index)).getTimestamp() == -1) {
                            result = LibConstants.AnalyseDealResultEnum.CPU_NORMAL;
                        } else {
                            result = LibConstants.AnalyseDealResultEnum.CPU_HIGH;
                        }
                    } else if (generaltype == GeneralCardData.GeneralCardType.NOTIFICATION_CLEANER) {
                        result = LibConstants.AnalyseDealResultEnum.NOTIFICATION_CLEANER;
                    }
                    break;
                case CommonCard:
                    CommonCardData.CommonCardType commontype = ((CommonCardData) cards.get(index)).getType();
                    if (commontype == CommonCardData.CommonCardType.FACEBOOK) {
                        result = LibConstants.AnalyseDealResultEnum.FACEBOOK;
                    } else if (commontype == CommonCardData.CommonCardType.POWWERSAVE) {
                        result = LibConstants.AnalyseDealResultEnum.SUPO_BATTERY;
                    } else if (commontype == CommonCardData.CommonCardType.COOLDOWN) {
                        result = LibConstants.AnalyseDealResultEnum.SUPO_CLEAN;
                    } else if (commontype == CommonCardData.CommonCardType.PHONEBOOSTER) {
                    } else if (commontype == CommonCardData.CommonCardType.PROTECTION) {
                        result = LibConstants.AnalyseDealResultEnum.APPLOCK_GUIDE;
                    }
                    break;
            }
            // Keeps analyseResults free of duplicates and of NONE, so onDestroy reports each kind
            // once.
            if (!analyseResults.contains(result) && result != LibConstants.AnalyseDealResultEnum.NONE) {
                analyseResults.add(result);
            }
        }
    }


    private void checkFastChargeGuide(boolean beforeDelete) {
        if (fastChargeGuide || AppConfig.getInstance(this).fastcharge_guid_open) {
        }
    }

    /**
     * Binds primaryText and summaryText. It runs inside handleResultIntent, so that call must come
     * after setContentView. The vertical gradient spans one text-size height in pixels and mirrors
     * beyond it.
     */
    private void initTitleGradient() {
        primaryText = (TextView) findViewById(R.id.primary_text);
        summaryText = (TextView) findViewById(R.id.summary_text);
        LinearGradient gradient = new LinearGradient(0, 0, 0, primaryText.getPaint().getTextSize(),
                ColorCompat.getColor(CleanerApp.getAppContext(), R
                        .color.res_gradient_green_top),
                ColorCompat.getColor(CleanerApp.getAppContext(), R
                        .color.res_gradient_green_bottom), Shader.TileMode.MIRROR);
        // Setting the shader on the text paint makes the glyphs draw with the gradient instead of
        // the plain text color.
        primaryText.getPaint().setShader(gradient);

    }

    /**
     * Binds the header views that applyProcessResult writes to, so it must run before
     * handleResultIntent.
     */
    private void initToolbar() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeResult();
            }
        });
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBar = (AppBarLayout) findViewById(R.id.appbar);
        subText = (TextView) findViewById(R.id.sub_text);
        rescanLayout = (RelativeLayout) findViewById(R.id.rescan_layout);
        headerLayout = (RelativeLayout) findViewById(R.id.header_layout);
        slideLayout = (RelativeLayout) findViewById(R.id.slide_layout);
        // From Lollipop on, the status bar is made translucent and given its own color, and the
        // header views fit system windows so their content is not drawn under the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            slideLayout.setFitsSystemWindows(true);
            appBar.setFitsSystemWindows(true);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(ColorCompat.getColor(CleanerApp.getAppContext(), R
                    .color.result_status_bar_color));
        }

    }

    /**
     * Called only from the PHONE_BOOST case. pt and ja get the large sizes; fr, ms and it get the
     * smaller fr sizes; other languages keep the layout sizes.
     */
    private void adjustTextSizes() {
        if ("pt".equals(SizeFormatter.getLanguage(this)) || "ja".equals(SizeFormatter.getLanguage(this))) {
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_large));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_large2));
        } else if ("fr".equals(SizeFormatter.getLanguage(this))) {
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
        } else if ("ms".equals(SizeFormatter.getLanguage(this))) {
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
        } else if ("it".equals(SizeFormatter.getLanguage(this))) {
            primaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr_primary));
            subText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.result_card_subtext_desc_size_fr));
        }
    }

    private void initListeners() {
        // Registers for event-bus delivery such as onEventMainThread below; onDestroy unregisters.
        // onNewIntent does not call this again, so registration happens once per instance.
        EventBusManager.getDefault().register(ScanResultActivity.this);
        rescanLayout.setOnClickListener(this);
        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when fully expanded and becomes more negative as the bar
                // collapses. Example: range 400 and offset -100 give fraction 0.25.
                int range = appBarLayout.getTotalScrollRange();
                float fraction = Math.abs(verticalOffset) / (float) range;
                updateHeaderAlpha(fraction);
            }
        });
    }

    /**
     * No app card is added while app lock is enabled. Otherwise it needs the SizeFormatter flag
     * and at least 3 apps in the scan session, and it uses the first 5 after sorting: 8 apps give
     * 5 entries, 2 apps give no card.
     */
    private void addAppCards() {
        if (!PreferenceSettingUtils.getInstance().isAppLockEnabled()) {
            return;
        }
        if (SizeFormatter.isAppCardEnabled(this)) {
            List topApps = new ArrayList<AppEntity>();
            List<AppEntity> installedApps = ScanSession.getInstance().getApps();
            // Collections.sort reorders the session's own list in place, so other readers of
            // ScanSession.getApps see the new order.
            if (installedApps != null && installedApps.size() > 0)
                Collections.sort(installedApps, new AppComparator(true));
            if (installedApps != null && installedApps.size() >= 3) {
                // The loop walks the whole list but adds only indices 0 to 4.
                for (int i = 0; i < installedApps.size(); i++) {
                    if (i < 5)
                        topApps.add(installedApps.get(i));
                }
                cards.add(CardFactory.createAppListCard(this, topApps));
            }
        }
    }

    private void loadAd() {
        // The activity implements AdLoadListener, and its onAdLoaded inserts the ad card, so
        // cardList and cardAdapter must exist before this runs.
        presenter.loadAd(Constant.AD_SLOT_NAME.SLOT_RESULT_ONE);
    }

    /**
     * The removal runs 250 ms later and reads fastChargerIndex when it runs, not when it is
     * posted; once done the index goes back to -1. remove(int) removes by position. Setting the
     * adapter again before notifying forces every row to rebind.
     */
    private void removeFastChargerCard() {
        if (fastChargerIndex != -1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Two removals can be queued, e.g. by a flip and by the dialog's close
                    // listener. The first one resets the index to -1, so the second returns here
                    // and does not remove another card.
                    if (fastChargerIndex == -1) {
                        return;
                    }
                    cards.remove(fastChargerIndex);
                    cardList.setAdapter(cardAdapter);
                    cardAdapter.notifyItemRemoved(fastChargerIndex);
                    cardAdapter.setCards(cards);
                    fastChargerIndex = -1;
                }
            }, 250);
        }
    }

    /**
     * The layout is made visible, then moves up from one own-height below to its resting place
     * over 600 ms. When that ends, startFastChargeAnimation runs. It can be called more than once
     * per result, directly and from the dialog dismiss, and each call restarts the slide.
     */
    private void slideInLayout() {
        slideLayout.setVisibility(View.VISIBLE);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        animation.setDuration(600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startFastChargeAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        slideLayout.startAnimation(animation);
    }

    /**
     * Wraps the shared cards list in a new adapter. onNewIntent calls this again, so each rebuild
     * gets a fresh adapter and scroll listener.
     */
    private void initRecyclerView() {
        cardList = (RecyclerView) findViewById(R.id.card_list);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        cardAdapter = new ResultCardAdapter(this, cards);
        cardList.setLayoutManager(linearLayoutManager);
        cardList.setItemAnimator(new CardItemAnimator());
        cardList.setAdapter(cardAdapter);
        cardList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Visible positions are collected only when scrolling stops, so quick flings do
                // not count cards that pass by.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    collectDealResults(FormatUtils.getVisiblePositions(ScanResultActivity.this, cardList));
                }
            }
        });
        // Listeners are handed over after the adapter is attached, so rows that bind before this
        // call may not have them.
        cardAdapter.setListeners(cardChangeListener, cardClickListener);
    }

    private void postBackgroundChange() {
        // The background-change event goes out on the event bus 500 ms after the screen is built
        // or rebuilt.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScanResultEvent.ProcessFinishedChangeBackground event = new ScanResultEvent.ProcessFinishedChangeBackground();
                EventBusManager.getDefault().post(event);
            }
        }, 500);
    }

    private void showFastCharger() {
        if (fastChargerDialog == null) {
            fastChargerDialog = new FastChargerDialog(ScanResultActivity.this);
        }
        // The dialog object is kept even when SizeFormatter says not to show it. In that case
        // nothing is shown or reported.
        if (SizeFormatter.shouldShowFastCharger(this)) {
            fastChargerDialog.show();
            // The width is applied after show(), through the window's attributes, so the dialog
            // spans the full display width.
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams lp = fastChargerDialog.getWindow().getAttributes();
            lp.width = display.getWidth(); //设置dialog的宽度为当前手机屏幕的宽度
            fastChargerDialog.getWindow().setAttributes(lp);
            fastChargerDialog.setOnCloseListener(new FastChargerDialog.OnCloseListener() {
                @Override
                public void onClose() {
                    // Same search as the flip callback: the last FastCharger card's position is
                    // stored, and removal then runs 250 ms later.
                    for (int i = 0; i < cards.size(); i++) {
                        if (cards.get(i).getCardType() == BaseCardData.CardType.FastCharger) {
                            fastChargerIndex = i;
                        }
                    }
                    removeFastChargerCard();
                }
            });

            Analytics.reportFastChargerShown("0");
        }
    }

    private void onInitDone() {
    }


    private void handleResultIntent(Intent intent) {
        // The stored counter goes up by one and wraps from 7 back to 1, so it stays in 1 to 6.
        // Example: stored 6 becomes 7 and is reset to 1; on the first visit the default 0 becomes
        // 1.
        enterCount = PrefUtils3.getInt(this, protoConstants.ENTER_RESULT_COUNT, 0);
        enterCount++;
        if (enterCount == 7) {
            enterCount = 1;
        }
        PrefUtils3.putInt(this, protoConstants.ENTER_RESULT_COUNT, enterCount);
        // Clears the list and pushes the empty list to an existing adapter before rebuilding. On
        // the first call from onCreate the adapter is still null.
        cards.clear();
        if (cardAdapter != null) {
            cardAdapter.setCards(cards);
        }
        if (!TextUtils.isEmpty(intent.getStringExtra(protoConstants.SCAN_STATE))) {
            scanState = intent.getStringExtra(protoConstants.SCAN_STATE);
        }
        // A failing cast or a missing extra both end in NOTIFICATION_CLEANER, so processType is
        // never null past this point.
        try {
            processType = (AppEntity.ProcessType) intent.getSerializableExtra(Constant.ProcessKey.ProcessType);
        } catch (Exception e) {
            processType = AppEntity.ProcessType.NOTIFICATION_CLEANER;
        }
        if (processType == null)
            processType = AppEntity.ProcessType.NOTIFICATION_CLEANER;
        Analytics.reportResultShown(processType.ordinal(), processSource);
        if (processType == AppEntity.ProcessType.SECURITY_SCAN) {
            ScanManager.getInstance().onSecurityScanDone();
        }
        ScanManager.getInstance().setProcessType(processType);
        // The first-scan time is written only once, while the stored value is still empty, in the
        // dateFormat pattern.
        if (TextUtils.isEmpty(PrefUtils3.getString(CleanerApp.getAppContext(), Constant.Pref.FIRST_SCAN_TIME, ""))) {
            PrefUtils3.putString(CleanerApp.getAppContext(), Constant.Pref.FIRST_SCAN_TIME, dateFormat.format(new Date()));
        }
        EventTracker.getInstance(this).refresh();
        // Rebinds primaryText and summaryText and reapplies the gradient on every build, before
        // applyProcessResult writes to them.
        initTitleGradient();
        applyProcessResult(processType, intent);
        // Card order per type: result card (not for SECURITY_SCAN), guide card if set to the top,
        // the feature's general cards, the optional card (not for WIFI or NOTIFICATION_CLEANER),
        // the app list card, the statistics card (SECURITY_SCAN only), and the guide card if set
        // to the bottom.
        switch (processType) {
            case BATTERY:
                trackingKey = PrefsHelper.Feature.BATTERY;
                int phoneOn = intent.getIntExtra(Constant.ProcessKey.Battery.PhoneTimeOn, 0);
                int wifiOn = intent.getIntExtra(Constant.ProcessKey.Battery.WifiTimeOn, 0);
                int videoOn = intent.getIntExtra(Constant.ProcessKey.Battery.VidioTimeOn, 0);
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.BATTERY));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.BATTERY);
                checkFastChargeGuide(false);
                addOptionalCard();
                addAppCards();
                addGeneralCard(false);
                onStateReady(LibConstants.ResultState.BATTERY);
                break;
            case SECURITY_SCAN:
                trackingKey = PrefsHelper.Feature.SECURITY_SCAN;
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.SCAN);
                checkFastChargeGuide(false);
                addOptionalCard();
                addAppCards();
                AppEntity.StatisticResult result = ScanManager.getInstance().getStatisticResult();
                cards.add(CardFactory.createStatisticCard(result));
                addGeneralCard(false);
                break;
            case WIFI:
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.WIFI));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.WIFI);
                checkFastChargeGuide(false);
                addAppCards();
                addGeneralCard(false);
                break;
            case DEEP_SCAN:
                trackingKey = PrefsHelper.Feature.DEEP_SCAN;
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.DEEP_SCAN));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.SDSCAN);
                checkFastChargeGuide(false);
                addOptionalCard();
                addAppCards();
                AppEntity.StatisticResult deepScanResult = ScanManager.getInstance().getStatisticResult();
                addGeneralCard(false);
                break;
            case PRIVACY_CLEAN:
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.PRIVACY_CLEAN));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.SDSCAN);
                checkFastChargeGuide(false);
                addOptionalCard();
                addAppCards();
                addGeneralCard(false);
                break;
            case PHONE_BOOST:
                trackingKey = PrefsHelper.Feature.PHONE_BOOST;
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.PHONE_BOOST));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.PHONEBOOSTER);
                checkFastChargeGuide(false);
                addOptionalCard();
                addAppCards();
                addGeneralCard(false);
                break;
            case NOTIFICATION_CLEANER:
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.NOTIFICATION_CLEANER));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.NOTIFICATION_CLEANER);
                checkFastChargeGuide(false);
                addAppCards();
                addGeneralCard(false);
                break;
            case CPU_COOLER:
                trackingKey = PrefsHelper.Feature.CPU_COOLER;
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.CPU_COOLER));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.CPUCOOLING);
                checkFastChargeGuide(false);
                addOptionalCard();
                addAppCards();
                addGeneralCard(false);
                break;
            case CLEAN:
                trackingKey = PrefsHelper.Feature.CLEAN;
                cards.add(CardFactory.createResultCard(AppEntity.ProcessType.CLEAN));
                addGeneralCard(true);
                checkFastChargeGuide(true);
                addGeneralCards(GeneralCardData.GeneralCardType.CLEAN);
                checkFastChargeGuide(false);
                addOptionalCard();
                addAppCards();
                addGeneralCard(false);
                onStateReady(LibConstants.ResultState.CLEAN);
                break;

        }

        // Counted after every type's cards are added; onAdLoaded updates it again.
        cardCount = cards.size();
        if (!TextUtils.isEmpty(trackingKey)) {
            InterstitialAdManager.getInstance().recordDailyShow();
            PrefsHelper.getInstance().markFeatureUsed(trackingKey);
        }
    }

    /**
     * Called once with before = true ahead of the feature cards and once with false at the end.
     * The configured position decides which call adds the guide card. It is added at most once per
     * handleResultIntent, and never while app lock is enabled.
     */
    private void addGeneralCard(boolean before) {
        if (generalCardAdded || PreferenceSettingUtils.getInstance().isAppLockEnabled()) {
            return;
        }
        // A position other than TOP or BOTTOM adds no guide card on either call.
        if (SizeFormatter.getGuideCardPosition() == PrefsHelper.CardPosition.TOP && before) {
            cards.add(CardFactory.createGuideCard(this));
            generalCardAdded = true;
        } else if (SizeFormatter.getGuideCardPosition() == PrefsHelper.CardPosition.BOTTOM && !before) {
            cards.add(CardFactory.createGuideCard(this));
            generalCardAdded = true;

        }


    }

    private void expandAppBar() {
        // Used by onNewIntent so a rebuilt result starts with the header fully expanded.
        appBar.setExpanded(true);
    }


    private void startFastChargeAnimation() {
        // The animation moves from rest up by one own-height and back, 300 ms each way, repeating
        // without end. Its end listener would open the fast charger dialog.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
        animation.setDuration(300);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                showFastCharger();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    @Override
    public void onAdLoaded(AdResult ad, String style) {
        // Only the first loaded ad is shown; later calls do nothing.
        if (cardAdded) {

        } else {
            // Inserts below the first card, usually the result card. add(1, ...) needs at least
            // one card already in the list. Setting the adapter again and then setCards makes
            // every row rebind with the shifted positions.
            cards.add(1, CardFactory.createAdCard(style, ad));
            cardCount = cards.size();
            cardList.setAdapter(cardAdapter);
            cardAdapter.setCards(cards);
            cardAdded = true;
        }
    }

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 12345 stops the permission polling that checkRunnable performs.
        if (requestCode == 12345) {
            handler.removeCallbacks(checkRunnable);
        }
    }

    // Polls every 500 ms until the permission is no longer pending.
    Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing pending copies first keeps at most one checkRunnable queued.
            handler.removeCallbacks(checkRunnable);
            // Reposts only while SizeFormatter reports a pending permission that is not yet
            // granted; otherwise the polling stops.
            if (SizeFormatter.isWaitingForPermission(ScanResultActivity.this)) {
                if (!SizeFormatter.isPermissionGranted(ScanResultActivity.this)) {
                    handler.postDelayed(checkRunnable, 500);
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the rescan button is handled. It rescans only SECURITY_SCAN and DEEP_SCAN; other
        // types do nothing.
        switch (v.getId()) {
            case R.id.rescan_layout: {
                switch (processType) {
                    case SECURITY_SCAN:
                        // A security rescan opens the progress screen and leaves this activity
                        // running.
                        Intent rescanIntent = new Intent(ScanResultActivity.this, ScanProgressActivity.class);
                        rescanIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromResultRescan);
                        rescanIntent.putExtra(Constant.IntentAction.INTNT_TYPE, Constant.IntentAction.INTNT_TYPE_RESCAN);
                        startActivity(rescanIntent);
                        break;
                    case DEEP_SCAN:
                        // A deep rescan sets finishing so no new result dialog opens, then
                        // finishes this activity after starting the scanner.
                        finishing = true;
                        rescanIntent = new Intent(ScanResultActivity.this, DeepScannerActivity.class);
                        rescanIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromResultRescan);
                        startActivity(rescanIntent);
                        finish();
                        break;
                }
            }
            break;
        }
    }

    /**
     * Views are bound before handleResultIntent fills the cards. The recycler view is built around
     * that list next. loadAd comes after that, because onAdLoaded uses cardList and cardAdapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter is created before super.onCreate, so it exists for everything that runs
        // later in onCreate.
        presenter = new ResultPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main3);
        initToolbar();
        handleResultIntent(getIntent());
        initListeners();
        initRecyclerView();
        postBackgroundChange();
        loadAd();
        onInitDone();

    }


    @Override
    protected void onDestroy() {
        // Dismisses both dialogs, stops permission polling, unregisters from the event bus and
        // sends any collected interaction results.
        super.onDestroy();
        if (fastChargerDialog != null) {
            fastChargerDialog.dismiss();
        }
        if (resultDialog != null) {
            resultDialog.dismiss();
        }
        if (handler != null) {
            handler.removeCallbacks(checkRunnable);
        }
        EventBusManager.getDefault().unregister(ScanResultActivity.this);
        if (analyseResults.size() > 0) {
            Analytics.reportDealResults(analyseResults);
        }

    }

    /**
     * Delivered through the event bus registration made in initListeners. The null check covers
     * the case where slideLayout is not bound yet.
     */
    public void onEventMainThread(ScanResultEvent.HideSafeResultActivity event) {
        if (slideLayout != null) {
            slideLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // closeResult runs first. The key is still passed to super, so the default back
            // handling follows.
            case KeyEvent.KEYCODE_BACK:
                closeResult();
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // These per-build flags are reset so the new intent can add guide and optional cards
        // again. cardAdded is not reset and loadAd is not called, so no new ad card is inserted.
        fastChargeGuide = false;
        generalCardAdded = false;
        noAdCard = false;
        expandAppBar();
        handleResultIntent(intent);
        // Called after handleResultIntent so the new adapter wraps the rebuilt list.
        initRecyclerView();
        postBackgroundChange();
    }

    /**
     * Passed to the adapter together with cardChangeListener in initRecyclerView.
     */
    CardItemView.OnCardClickListener cardClickListener = new CardItemView.OnCardClickListener() {
    };

}
