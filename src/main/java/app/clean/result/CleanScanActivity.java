/*
 * Runs the junk scan screen. Once permission is granted it starts a JunkScanner scan, and the
 * scan's callbacks feed running totals into shared size fields. Meanwhile two Handler runnables
 * animate the progress button and the counting size display. The scanner's junk heads are the
 * single source for all totals: refreshTotals and updateSelectedTotals both re-sum them into
 * totalSize, selectedSize and cleanSize. When the scan ends, the list expands, the button offers
 * to clean and a JSON report is sent. Tapping clean after scanning runs a 700 ms shrink animation,
 * cleans, then opens ScanResultActivity with the pre-animation clean size and finishes.
 */
package app.clean.result;

import ui.widget.button.ProgressButton;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.Iface.CleanScanCallBack;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.JunkHeadInfo;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.view.listview.PinnedHeaderExpandableListView;
import com.lorvono.ui.AdManager;
import com.lorvono.ui.AnalyseEvents;
import com.lorvono.ui.ColorCompat;
import com.lorvono.ui.DensityUtils;
import com.lorvono.ui.JunkGroupAdapter;
import com.lorvono.ui.JunkScanner;
import com.lorvono.ui.PermissionActivity;
import com.lorvono.ui.PrefKeys;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.StatsManager;
import com.valbelix.sty.R;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import app.core.CleanerApp;

import app.process.ScanResultActivity;

public class CleanScanActivity
        extends PermissionActivity
        implements View.OnClickListener {
    private PinnedHeaderExpandableListView junkListView;
    private JunkGroupAdapter junkAdapter;
    private JunkScanner scanner;
    private CleanReport report;
    private TextView sizeText;
    private TextView sizeUnitText;
    private TextView doneText;
    private TextView scanFileText;
    private ProgressButton progressButton;
    /**
     * Set in initReport; onAllFinish subtracts it from the current time to report the scan's cost
     * in milliseconds.
     */
    private long startTime = 0;

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);
        // preload the ads of the result page
        AdManager.getInstance().loadAdForSlot(Constant.AD_SLOT_NAME.SLOT_RESULT_ONE, R.layout.external_ad_card_normal, null);
        AdManager.getInstance().preloadAd(Constant.AD_SLOT_NAME.SLOT_RESULT_Full_SCREEN, R.layout.external_ad_card_full, null);
    }

    /**
     * Order matters here: bindViews must run before initJunkList uses junkListView, and initReport
     * sets scanner, which the adapter and progressRunnable both read.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clean_scan);

        bindViews();

        initReport();

        initJunkList();

        //report the stats event of this page
        StatsManager.getInstance().recordEvent(PrefKeys.TimeKeys.junkCleanPage);

        startProgress();
    }

    /**
     * Returning true consumes the group click, so groups cannot be expanded or collapsed by
     * tapping while the scanner is scanning; after the scan, false lets the list handle taps
     * normally.
     */
    class ScanningClickBlocker
            implements ExpandableListView.OnGroupClickListener {
        private ScanningClickBlocker() {
        }

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            return scanner.isScanning();
        }
    }

    /**
     * Sum of the chosen sizes of all junk heads; the shrink animation also decrements it in place,
     * which is why cleanSize keeps its own copy.
     */
    private long selectedSize = 0;

    /**
     * Summed head totals; counterRunnable raises it to a floor of 10,240,000 bytes while scanning
     * and counts displayedSize up toward it.
     */
    private long totalSize = 0;
    private long displayedSize = 0;
    private long sizeStep = 0;
    /**
     * Snapshot of selectedSize that is shown on the clean button and passed to the result screen;
     * animateSizeDown sets it before shrinking selectedSize.
     */
    private long cleanSize = 0;
    /**
     * Eased progress percentage, read and written only by progressRunnable, which casts it to int
     * for display.
     */
    float scanProgress = 0;

    /**
     * The first tick runs 50 ms after onCreate. Each tick reposts itself every 50 ms until the
     * progress reaches 100 or onAllFinish or onDestroy removes the callback.
     */
    private void startProgress() {
        handler.postDelayed(progressRunnable, 50);
    }

    /**
     * The target finishValue starts at 60. Each finished head at indices 0 to 4 adds 5, 10, 10, 10
     * and 5, so the target reaches 100 only when all five are over; heads past index 4 add
     * nothing. Each tick closes a twentieth of the gap: from 0 toward 60, progress moves to 3,
     * then 5.85, then about 8.56.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            //progress bar increase
            int finishValue = 60;
            for (int i = 0; i < scanner.getJunkHeads().size(); i++) {
                if (scanner.getJunkHeads().get(i).getIsOver()) {
                    switch (i) {
                        case 0:
                            finishValue += 5;
                            break;

                        case 1:
                            finishValue += 10;
                            break;
                        case 2:
                            finishValue += 10;
                            break;
                        case 3:
                            finishValue += 10;
                            break;
                        case 4:
                            finishValue += 5;
                            break;

                    }
                }
            }
            //max 100
            if (scanProgress >= 100) {

            } else {

                if (scanProgress < finishValue) {
                    float diff = finishValue - scanProgress;
                    float step = diff / 20;
                    scanProgress += step;
                } else {
                    scanProgress = finishValue;
                }
                progressButton.setProgress((int) scanProgress);
                progressButton.setText("SCANNING  " + (int) scanProgress + "%");

                // Reposting happens only in this branch, so the ticker ends on the first tick that
                // finds scanProgress at 100 or more.
                handler.postDelayed(this, 50);
            }


        }
    };

    /**
     * The adapter holds the scanner's own junk-head list, so notifyDataSetChanged picks up scan
     * results without passing new data. Selection changes re-sum the totals through
     * updateSelectedTotals.
     */
    private void initJunkList() {
        View headerView = getLayoutInflater().inflate(R.layout.junk_list_header, this.junkListView, false);
        junkListView.setHeaderView(headerView);

        junkAdapter = new JunkGroupAdapter(scanner.getJunkHeads(), getApplicationContext(), junkListView);
        junkAdapter.setListener(new JunkGroupAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged() {
                updateSelectedTotals();
            }
        });

        junkListView.setAdapter(junkAdapter);
        junkAdapter.notifyDataSetChanged();

        junkListView.setOnGroupClickListener(new ScanningClickBlocker());
    }

    private void bindViews() {
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });


        ((CardView) this.findViewById(R.id.top_panel)).setCardBackgroundColor(ColorCompat.getColor(this, R.color.progress_button_progress));

        sizeText = ((TextView) this.findViewById(R.id.junk_size_text));
        sizeUnitText = ((TextView) this.findViewById(R.id.junk_size_unit_text));
        doneText = ((TextView) this.findViewById(R.id.done_text));
        scanFileText = (TextView) this.findViewById(R.id.scan_file_text);
        junkListView = ((PinnedHeaderExpandableListView) this.findViewById(R.id.junk_list));

        progressButton = (ProgressButton) this.findViewById(R.id.clean_button);
        progressButton.setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/HelveticaNeueThn.ttf");

        sizeText.setTypeface(typeface);
        sizeUnitText.setTypeface(typeface);
    }

    /**
     * autoClean is reported as "1" only while the FIRST_SCAN preference is unset or true;
     * onAllFinish clears it, so later scans report "0". source is always "1" here, and startTime
     * marks the start for the cost-time measure.
     */
    private void initReport() {
        this.scanner = JunkScanner.getInstance();
        this.report = new CleanReport();

        if (PrefsHelper.getInstance().getBoolean(PrefsHelper.Keys.FIRST_SCAN, true)) {
            this.report.setAutoClean("1");
        } else {
            this.report.setAutoClean("0");
        }

        this.report.setSource("1");

        this.startTime = System.currentTimeMillis();
    }

    /**
     * In the shown code the scan starts only from this callback, not from onCreate, so the
     * progress ticker can already be running before any scan has begun.
     */
    @Override
    public void onPermissionGranted() {
        startScan();
    }

    private void startScan() {
        ScanManager.getInstance().setProcessType(AppEntity.ProcessType.CLEAN);
        if (this.scanner == null) {
            this.scanner = JunkScanner.getInstance();
        }
        // Stops any scan still running on the shared JunkScanner instance before a new one starts
        // with this activity's callback.
        this.scanner.stopScan();
        this.scanner.startScan(this, new CleanScanCallBack() {
            @Override
            public void onAllFinish() {
                // Stops the counting display. refreshTotals is called before the UI runnable is
                // posted, and both go through runOnUiThread in that order. So the summed
                // selectedSize and cleanSize are set before the panel and button text read them.
                handler.removeCallbacks(counterRunnable);
                refreshTotals();
                runOnUiThread(new Runnable() {
                    public void run() {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(89.0F));
                        CleanScanActivity.this.sizeText.setLayoutParams(params);
                        doneText.setVisibility(View.VISIBLE);
                        scanFileText.setVisibility(View.GONE);
                        CleanScanActivity.this.sizeText.setText("" + SizeFormatter.formatSizeNumber(selectedSize));
                        sizeUnitText.setText(SizeFormatter.getUnit(selectedSize));

                        junkAdapter.notifyDataSetChanged();

                        // The loop stops one short of the list's end, so the last junk head is
                        // never auto-expanded; the other heads expand only when their total is
                        // above zero.
                        for (int i = 0; i < scanner.getJunkHeads().size() - 1; i++) {
                            JunkHeadInfo junkHeadInfo = scanner.getJunkHeads().get(i);
                            if (junkHeadInfo.getTotal() > 0) {
                                junkListView.expandGroup(i);
                            }
                        }
                        handler.removeCallbacks(progressRunnable);
                        progressButton.setProgress(100);
                        progressButton.setText(CleanerApp.getAppContext().getString(R.string.clean_button_prefix) + SizeFormatter.formatSizeNumber(cleanSize) + SizeFormatter.getUnit(cleanSize));
                    }
                });
                junkListView.setScanning(false);

                // Gson writes the report's fields under the short keys declared in CleanReport;
                // the cost time is the elapsed milliseconds, stored as a string.
                CleanScanActivity.this.report.setCleanedSize(SizeFormatter.formatForReport(CleanScanActivity.this.selectedSize));
                CleanScanActivity.this.report.setCostTime(System.currentTimeMillis() - startTime + "");

                AnalyseEvents.onScanResult(new Gson().toJson(CleanScanActivity.this.report));

                PrefsHelper.getInstance().putBoolean(PrefsHelper.Keys.FIRST_SCAN, false);
            }

            @Override
            public void onRefresh() {
                refreshTotals();
            }

            @Override
            public void onScanFileChange(final String packageName) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        scanFileText.setText(CleanScanActivity.this.getResources().getString(R.string.scanning_prefix) + packageName);
                    }
                });
            }

            @Override
            public void onScanStart() {
                CleanScanActivity.this.junkListView.setScanning(true);
            }
        });
        // The counter ticker starts 50 ms after the scan is requested and keeps reposting itself
        // only while scanner.isScanning() is true.
        handler.postDelayed(counterRunnable, 50);
    }

    Handler handler = new Handler();
    /**
     * Every 10 ms during a scan, displayedSize climbs by a hundredth of its gap to totalSize,
     * which is first floored at 10,240,000 bytes; that floor is above 1,024,000, so the outer
     * check passes on every tick. Example: counting from 0 toward 10,240,000, the step is 102,400.
     * That is not above 1,024,000, so the text is 102,400*100/1000/1024 = 10, shown as "0.10" MB.
     * Once displayedSize passes 1,024,000, SizeFormatter formats it with its own unit.
     */
    Runnable counterRunnable = new Runnable() {
        public void run() {
            if (scanner.isScanning()) {
                if (CleanScanActivity.this.totalSize < 1024 * 10000L) {
                    CleanScanActivity.this.totalSize = 1024 * 10000L;
                }

                if (CleanScanActivity.this.totalSize > 1024 * 1000L) {
                    if (CleanScanActivity.this.displayedSize < CleanScanActivity.this.totalSize) {
                        CleanScanActivity.this.sizeStep = ((CleanScanActivity.this.totalSize - CleanScanActivity.this.displayedSize) / 100L);
                        CleanScanActivity.this.displayedSize += CleanScanActivity.this.sizeStep;
                        if (CleanScanActivity.this.displayedSize > 1024 * 1000L) {
                            CleanScanActivity.this.sizeText.setText("" + SizeFormatter.formatCountingSize(CleanScanActivity.this.displayedSize));
                            CleanScanActivity.this.sizeUnitText.setText(SizeFormatter.getUnit(CleanScanActivity.this.displayedSize));
                        } else {
                            CleanScanActivity.this.sizeText.setText("0." + displayedSize * 100 / 1000 / 1024 + "");
                            CleanScanActivity.this.sizeUnitText.setText("MB");
                        }
                    } else {
                        // Reached when the count has caught up with totalSize, so the total itself
                        // is shown.
                        CleanScanActivity.this.sizeText.setText("" + SizeFormatter.formatCountingSize(CleanScanActivity.this.totalSize));
                        CleanScanActivity.this.sizeUnitText.setText(SizeFormatter.getUnit(CleanScanActivity.this.totalSize));
                    }
                } else {
                    CleanScanActivity.this.displayedSize = CleanScanActivity.this.totalSize;
                    CleanScanActivity.this.sizeText.setText("0." + displayedSize * 100 / 1000 / 1024 + "");
                    CleanScanActivity.this.sizeUnitText.setText("MB");
                }

                CleanScanActivity.this.handler.postDelayed(CleanScanActivity.this.counterRunnable, 10);
            }
        }
    };

    public void prepareCleanAnimation() {
        animateSizeDown();
    }

    /**
     * Does the same sum as updateSelectedTotals, but is posted through runOnUiThread so the
     * scanner's callbacks can call it, and it leaves the text views alone. If summing or notifying
     * throws, the exception is printed and the previous totals stay.
     */
    public void refreshTotals() {
        runOnUiThread(new Runnable() {
            public void run() {
                try {
                    junkAdapter.notifyDataSetChanged();
                    long total = 0;
                    long select = 0;
                    for (JunkHeadInfo junkHead : scanner.getJunkHeads()) {
                        total += junkHead.getTotal();
                        select = junkHead.getmChoosedSize() + select;
                    }
                    totalSize = total;
                    selectedSize = select;
                    cleanSize = selectedSize;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * cleanSize is captured first because each 10 ms tick of the 700 ms timer removes a fifteenth
     * of selectedSize in place; for example, 15,000,000 bytes become 14,000,000 after one tick.
     * Any value at or under 1,048,576 bytes, and the finished state, reads "0.0 KB".
     */
    public void animateSizeDown() {
        cleanSize = selectedSize;
        new CountDownTimer(700, 10) {
            @Override
            public void onTick(long millisUntilFinished) {
                CleanScanActivity.this.selectedSize -= (CleanScanActivity.this.selectedSize / 15L);
                if (CleanScanActivity.this.selectedSize > 1048576) {
                    CleanScanActivity.this.sizeText.setText("" + SizeFormatter.formatShrinkingSize(CleanScanActivity.this.selectedSize));
                    CleanScanActivity.this.sizeUnitText.setText(SizeFormatter.getUnit(CleanScanActivity.this.selectedSize));
                } else {
                    CleanScanActivity.this.sizeText.setText("0.0");
                    CleanScanActivity.this.sizeUnitText.setText("KB");
                }
            }

            @Override
            public void onFinish() {
                CleanScanActivity.this.sizeText.setText("0.0");
                CleanScanActivity.this.sizeUnitText.setText("KB");
            }
        }.start();
    }


    /**
     * Both taps record their analytics event first. The clean tap also stamps LAST_CLEAN_TIME even
     * while a scan is running, but cleaning starts only once the scan has finished.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_button:
                AnalyseEvents.onScanStop();
                PrefsHelper.getInstance().putLong(PrefsHelper.Keys.LAST_CLEAN_TIME, System.currentTimeMillis());
                if (!scanner.isScanning()) {
                    // One clean per page: further taps before the result screen opens do nothing.
                    v.setOnClickListener(null);
                    junkListView.onCleanStart();
                    junkAdapter.startCollapse();
                    prepareCleanAnimation();
                    scanner.cleanJunk();
                    // The 700 ms delay matches the shrink timer, so the result screen opens as the
                    // count reaches zero. It receives cleanSize, the pre-animation selection, and
                    // overridePendingTransition(0, 0) suppresses the switch animation before this
                    // activity finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(CleanScanActivity.this, ScanResultActivity.class);
                            intent.putExtra(Constant.ProcessKey.ProcessTypeSource, processSource);
                            intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.CLEAN);
                            intent.putExtra(Constant.ProcessKey.Booster.CleanSpace, cleanSize);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    }, 700);
                }
                break;
            case R.id.back:
                AnalyseEvents.onBoostStop();
                if (scanner != null) {
                    scanner.stopScan();
                }
                goBack();

                break;
        }

    }

    /**
     * Removes both tickers so that neither reposts itself on a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressRunnable);
        handler.removeCallbacks(counterRunnable);
    }

    /**
     * Runs directly on the calling thread and updates the size text at once. The button text
     * changes only when no scan is running, so the SCANNING percentage written by progressRunnable
     * is not overwritten mid-scan.
     */
    public void updateSelectedTotals() {
        long total = 0;
        long select = 0;
        for (JunkHeadInfo junkHead : scanner.getJunkHeads()) {
            total += junkHead.getTotal();
            select = junkHead.getmChoosedSize() + select;
        }
        totalSize = total;
        selectedSize = select;
        cleanSize = selectedSize;
        sizeText.setText("" + SizeFormatter.formatSizeNumber(cleanSize));
        sizeUnitText.setText(SizeFormatter.getUnit(cleanSize));
        if (!scanner.isScanning()) {
            this.progressButton.setText(CleanerApp.getAppContext().getString(R.string.clean_button_prefix) + SizeFormatter.formatSizeNumber(cleanSize) + SizeFormatter.getUnit(cleanSize));
        }
    }

    /**
     * Report object that Gson serializes once in onAllFinish. The cost time and cleaned size are
     * filled from the finished scan, and source and autoClean hold "1" or "0" flags set in
     * initReport.
     */
    class CleanReport {
        // serialized names keep the keys of the reported JSON
        @SerializedName("e")
        public String costTime;
        @SerializedName("m")
        public String cleanedSize;
        @SerializedName("x")
        public String source;
        @SerializedName("y")
        public String autoClean;

        public void setCostTime(String costTime) {
            this.costTime = costTime;
        }

        public void setCleanedSize(String cleanedSize) {
            this.cleanedSize = cleanedSize;
        }

        public void setSource(String source) {
            this.source = source;
        }

        public void setAutoClean(String autoClean) {
            this.autoClean = autoClean;
        }
    }
}
