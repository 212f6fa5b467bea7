/*
 * Runs a CPU cooling flow. onCreate builds the presenter, and startScan starts a repeating
 * scan-line animation and hands scanProcesses to the presenter, which reads the CPU temperature,
 * gathers non-system running apps into processes and fills the list adapter. A task posted with a
 * delay derived from the read time then stops the dots and shows the temperature. If the scan
 * animation is still running, the task cancels it and shows either the scan result or, when no app
 * was found, the final results. A tap on the scan button starts killRunnable, which drains the
 * list on the shared handler and ends in showResults. The handler, the processes list and the
 * scanning flag are shared across these steps.
 */
package app.cooler;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;
import com.cm.clnlib.LibConstants;
import com.facebook.rebound.SpringSystem;
import com.valbelix.sty.R;
import com.google.android.gms.cl.data.process.ProcessInfo;
import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.CPUManager;
import com.google.android.gms.cl.manager.SensorManager;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ProcessAdapter;
import com.lorvono.ScanPresenter;
import com.lorvono.ScanListener;
import com.lorvono.ui.ScanTransitionDialog;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ListItemAnimator;
import com.lorvono.ui.PrefKeys;
import com.lorvono.ui.StatsManager;
import com.lorvono.ui.PrefUtils3;
import com.lorvono.ui.FloatAnimator;
import com.lorvono.ui.TimeUtils;
import com.lorvono.ui.ColorCompat;
import com.lorvono.ColorEvaluator;

import ui.widget.ScanButtonView;

import java.util.ArrayList;
import java.util.List;

public class CpuCoolerActivity extends BaseActivity implements View.OnClickListener, ScanListener {
    private TextView dotsText;
    private TextView countText;
    private TextView statusText;
    private TextView resultText;
    private RecyclerView processList;
    private ProcessAdapter processAdapter;
    /**
     * Filled in scanProcesses. A reading of 50 or below is replaced by TimeUtils.randomBetween(50,
     * 60) before any branch on 50 reads it.
     */
    private int cpuTemp;
    /**
     * The same list object is kept across scans. scanProcesses clears and refills it, killRunnable
     * reads it by index, and onDestroy clears it.
     */
    private List<AppEntity.ProcessInfoWrapper> processes;
    private ScanPresenter presenter;
    private ScanButtonView scanButton;
    private View doneView;
    private View circleView;
    private Toolbar toolbar;
    private View contentView;
    private View arrowView;
    private View loadingHint;
    /**
     * The delayed scan task shows results only while this is still running. With 10 repeats it
     * plays 11 times at 1500 ms, about 16.5 s in all.
     */
    ObjectAnimator progressAnimator;
    private ClipDrawable levelDrawable;
    private View headerView;
    private View scanHintView;
    private View loadingLayout;
    private View loadingView;
    private ImageView iconView = null;
    private View scanLineView = null;
    private ScanTransitionDialog transitionDialog = null;
    /**
     * Set to false in initViews and to true in cancelScan.
     */
    boolean stopRequested = false;
    /**
     * The six dimension fields from here down are filled by loadDimensions and read while the scan
     * line moves.
     */
    private float topInset = 0.0f;
    private float bottomInset = 0.0f;
    private float travelDistance = 0.0f;
    private float gapSize = 0.0f;
    private float paddingSize = 0.0f;
    private float containerHeight = 0.0f;
    /**
     * Set to true by scanProcesses and by the animation start, and to false by the delayed scan
     * task. The dots loop stops on it, and the exit log reads it.
     */
    private boolean scanning = false;
    private boolean resumed = false;
    /**
     * Cycles 1, 2, 3, 1 to show one, two or three dots.
     */
    private int dotsStep = 1;
    /**
     * Reposts itself every 300 ms while scanning is true. The first run after scanning turns false
     * leaves the dots as they are and does not repost.
     */
    Runnable dotsRunnable = new Runnable() {
        @Override
        public void run() {
            if (CpuCoolerActivity.this.scanning) {
                if (CpuCoolerActivity.this.dotsStep == 1) {
                    CpuCoolerActivity.this.dotsText.setText(".");
                    CpuCoolerActivity.this.dotsStep = 2;
                } else if (CpuCoolerActivity.this.dotsStep == 2) {
                    CpuCoolerActivity.this.dotsText.setText("..");
                    CpuCoolerActivity.this.dotsStep = 3;
                } else if (CpuCoolerActivity.this.dotsStep == 3) {
                    CpuCoolerActivity.this.dotsText.setText("...");
                    CpuCoolerActivity.this.dotsStep = 1;
                }
                CpuCoolerActivity.this.handler.postDelayed(CpuCoolerActivity.this.dotsRunnable, 300L);
            }
        }
    };
    private View tintView;
    long lastClickTime = 0;
    // Set by the first accepted Cool down tap; the screen closes on the results.
    boolean cooling = false;
    /**
     * The position in processes of the next app to handle. startKillQueue resets it to 0.
     */
    int processIndex = 0;
    // Kills the first few selected apps one at a time, then kills and clears the rest at once.
    Runnable killRunnable = new Runnable() {
        @Override
        public void run() {
            // The queue ends when processIndex reaches the list size or the adapter empties. Each
            // round reads the app at processIndex and removes adapter item 0 (the adapter keeps
            // its own copy of the list, so processes keeps its size).
            if (CpuCoolerActivity.this.processIndex < CpuCoolerActivity.this.processes.size() && !CpuCoolerActivity.this.processAdapter.isEmpty()) {
                // After seven single removals (rounds 0 to 6), the ticked apps left are killed and
                // everything left is cleared at once.
                // processIndex jumps to the end, so the next run 500 ms later shows results. For
                // example, 10 apps give 7 rounds of 320 ms, then one bulk clear.
                if (CpuCoolerActivity.this.processIndex > 6) {
                    for (int i = CpuCoolerActivity.this.processIndex; i < CpuCoolerActivity.this.processes.size(); i++) {
                        if (CpuCoolerActivity.this.processes.get(i).selected) {
                            AppManager.killApp(CpuCoolerActivity.this, CpuCoolerActivity.this.processes.get(i).processInfo.getProcess_PackgeName());
                        }
                    }
                    CpuCoolerActivity.this.processAdapter.removeAll();
                    CpuCoolerActivity.this.processIndex = CpuCoolerActivity.this.processes.size();
                    CpuCoolerActivity.this.handler.postDelayed(this, 500L);
                    return;
                }
                AppEntity.ProcessInfoWrapper wrapper = CpuCoolerActivity.this.processes.get(CpuCoolerActivity.this.processIndex);
                if (wrapper.selected) {
                    ProcessInfo processInfo = wrapper.processInfo;
                    AppManager.killApp(CpuCoolerActivity.this, processInfo.getProcess_PackgeName());
                }
                CpuCoolerActivity.this.processAdapter.removeItem(0);
                CpuCoolerActivity.this.processIndex++;
                CpuCoolerActivity.this.handler.postDelayed(this, 320L);
                return;
            }
            CpuCoolerActivity.this.showResults();
        }
    };
    /**
     * Both colours are set on the handler just after the scan and then passed to
     * animateBackground.
     */
    Integer startColor;
    Integer endColor;
    // The result page this screen ends on.
    private final AppEntity.ProcessType resultType = AppEntity.ProcessType.CPU_COOLER;
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0 || msg.what != 1) {
            }
        }
    };
    /**
     * Updated on each scan-line frame. direction becomes 0 when the position grows, 1 when it
     * shrinks, and stays the same when the position is equal.
     */
    private float lastProgress = 0.0f;
    private int direction = 0;
    SpringSystem springSystem = SpringSystem.create();

    /**
     * Hides the spinner and hint, then passes the result type, temperature and list to the
     * presenter. The 100 ms follow-up is posted to a separate Handler, so clearing this activity's
     * handler does not remove it.
     */
    private void showResults() {
        hideLoading();
        this.presenter.showResult(resultType, this.cpuTemp, this.processes);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CpuCoolerActivity.this.onAnimationsDone();
            }
        }, 100L);
    }

    /**
     * The arrow rises from 3.5 of its heights below its place in 500 ms. Then the done mark
     * becomes visible and rises from 1.4 heights in 200 ms.
     */
    private void startEnterAnimation() {
        // The done circle fades in over 500 ms while the arrow rises.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.circleView, "alpha", 0.0f, 1.0f);
        fadeIn.setDuration(500L);
        fadeIn.start();
        TranslateAnimation arrowDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 3.5f, Animation.RELATIVE_TO_SELF, 0.0f);
        TranslateAnimation arrowExit = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.4f, Animation.RELATIVE_TO_SELF, 0.0f);
        // Created before the arrow listener so that the listener can start it when the arrow
        // lands.
        TranslateAnimation checkEnter = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.4f, Animation.RELATIVE_TO_SELF, 0.0f);
        arrowExit.setDuration(500L);
        arrowDown.setDuration(500L);
        checkEnter.setDuration(200L);
        arrowExit.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        arrowDown.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // initViews hides the done mark with GONE, so it appears only here, once the arrow
                // animation has ended.
                CpuCoolerActivity.this.doneView.setVisibility(View.VISIBLE);
                CpuCoolerActivity.this.doneView.startAnimation(checkEnter);
            }
        });
        this.arrowView.startAnimation(arrowDown);
    }

    /**
     * Runs only when the two colours differ, since negating both sides keeps the comparison an
     * equality. It then tints the overlay and header together over 1000 ms. When the colours are
     * equal, the animator is never started and both backgrounds keep their colour.
     */
    private void animateBackground(Integer start, Integer end) {
        FloatAnimator colorAnimator = FloatAnimator.ofObject(new ColorEvaluator(), start, end);
        if ((-start.intValue()) != (-end.intValue())) {
            colorAnimator.addUpdateListener(new FloatAnimator.FloatUpdateListener() {
                @Override
                public void onAnimationUpdate(FloatAnimator animator) {
                    CpuCoolerActivity.this.tintView.setBackgroundColor((Integer) animator.getAnimatedValue());
                    CpuCoolerActivity.this.headerView.setBackgroundColor((Integer) animator.getAnimatedValue());
                }
            });
            colorAnimator.setDuration(1000L);
            colorAnimator.start();
        }
    }

    private void scanProcesses() {
        int next = 0;
        ScanManager.getInstance().setScanType(AppEntity.ProcessType.CPU_COOLER);
        long scanStart = System.currentTimeMillis();
        // The flag defaults to true, so the first scan logs "1". It is then written as false, so
        // every later scan logs "0".
        if (PrefUtils3.getBoolean(this, "cpu_fist_scan", true)) {
            StatsManager.getInstance().logEvent(LibConstants.CpuEvent.FIRST_SCAN, "1");
        } else {
            StatsManager.getInstance().logEvent(LibConstants.CpuEvent.FIRST_SCAN, "0");
        }
        PrefUtils3.putBoolean(this, "cpu_fist_scan", false);
        StatsManager.getInstance().logEvent(LibConstants.CpuEvent.SCAN_STATE, LibConstants.CpuEvent.STATE_SCANNING);
        long readStart = System.currentTimeMillis();
        this.scanning = true;
        this.cpuTemp = SensorManager.getCpuTemp();
        if (this.cpuTemp <= 50) {
            this.cpuTemp = TimeUtils.randomBetween(50, 60);
        }
        List<ProcessInfo> runningApps = CPUManager.getCpuUsage(this);
        List<AppEntity.ProcessInfoWrapper> tempProcesses = new ArrayList<>();
        int size = runningApps.size();
        for (int index = 0; index < size; index++) {
            AppEntity.ProcessInfoWrapper processInfoWrapper = new AppEntity.ProcessInfoWrapper();
            ProcessInfo runningApp = runningApps.get(index);
            processInfoWrapper.processInfo = runningApp;
            processInfoWrapper.appIcon = SizeFormatter.getAppIcon(this, runningApp.getProcess_PackgeName());
            // Duplicates are dropped with contains, which relies on ProcessInfoWrapper's equals.
            // System apps are skipped by package name.
            if (!tempProcesses.contains(processInfoWrapper) && !AppManager.isSystemApp(runningApp.getProcess_PackgeName())) {
                tempProcesses.add(processInfoWrapper);
            }
        }
        // With fewer than three apps, a second pass starts over from index 0 with the same filter.
        // It stops once the list holds three entries or the running list ends.
        if (tempProcesses.size() < 3) {
            while (true) {
                int index = next;
                if (index >= size) {
                    break;
                }
                ProcessInfo runningApp = runningApps.get(index);
                AppEntity.ProcessInfoWrapper processInfoWrapper = new AppEntity.ProcessInfoWrapper();
                processInfoWrapper.processInfo = runningApp;
                processInfoWrapper.appIcon = SizeFormatter.getAppIcon(this, runningApp.getProcess_PackgeName());
                if (!tempProcesses.contains(processInfoWrapper) && !AppManager.isSystemApp(runningApp.getProcess_PackgeName())) {
                    tempProcesses.add(processInfoWrapper);
                }
                if (tempProcesses.size() == 3) {
                    break;
                }
                next = index + 1;
            }
        }
        // The list is cleared in place rather than replaced, so every holder of the reference sees
        // the new scan.
        if (this.processes != null) {
            this.processes.clear();
        } else {
            this.processes = new ArrayList();
        }
        this.processes.addAll(tempProcesses);
        // Each scan builds a new adapter and layout manager and attaches the custom item animator
        // that animates the removals.
        this.processAdapter = new ProcessAdapter(this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        this.processList.setLayoutManager(layoutManager);
        this.processList.setAdapter(this.processAdapter);
        this.processAdapter.setItems(this.processes);
        this.processList.setItemAnimator(new ListItemAnimator());
        // This aims for about 3 s after readStart and never less than 1.5 s. A 500 ms scan gives
        // 2500 ms. A 2000 ms scan leaves 1000 ms, under 1500, so 2000 ms is used.
        final long extraDelay = 3000 - (System.currentTimeMillis() - readStart);
        final long delay = extraDelay < 1500 ? 2000L : extraDelay;
        // Posted to the handler. Both colours start as space_bg, and the end colour becomes hot_bg
        // above 50 and normal_bg otherwise. For example, 55 gives hot_bg, while a randomized 50
        // gives normal_bg.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                CpuCoolerActivity.this.startColor = Integer.valueOf(ColorCompat.getColor(CpuCoolerActivity.this, R.color.space_bg));
                CpuCoolerActivity.this.endColor = Integer.valueOf(ColorCompat.getColor(CpuCoolerActivity.this, R.color.space_bg));
                if (CpuCoolerActivity.this.cpuTemp > 50) {
                    CpuCoolerActivity.this.endColor = Integer.valueOf(ColorCompat.getColor(CpuCoolerActivity.this, R.color.hot_bg));
                } else {
                    CpuCoolerActivity.this.endColor = Integer.valueOf(ColorCompat.getColor(CpuCoolerActivity.this, R.color.normal_bg));
                }
                CpuCoolerActivity.this.animateBackground(CpuCoolerActivity.this.startColor, CpuCoolerActivity.this.endColor);
            }
        });
        // scanTime counts from scanStart, so it includes the pref and logging work. It is logged
        // together with the final app count.
        long scanTime = System.currentTimeMillis() - scanStart;
        StatsManager.getInstance().logValue(LibConstants.CpuEvent.SCAN_DURATION, scanTime + "");
        StatsManager.getInstance().logValue(LibConstants.CpuEvent.PROCESS_COUNT, this.processes.size() + "");
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CpuCoolerActivity.this.scanning = false;
                // The temperature and its unit are shown through ScanManager's conversion.
                CpuCoolerActivity.this.countText.setText("" + ScanManager.getInstance().convertTemp(CpuCoolerActivity.this.cpuTemp));
                CpuCoolerActivity.this.statusText.setText(ScanManager.getInstance().getUnitText());
                // The outcome is shown only while the scan animation is still running. Cancelling
                // the animation there stops the scan line before the content slides in.
                if (CpuCoolerActivity.this.progressAnimator != null && CpuCoolerActivity.this.progressAnimator.isRunning()) {
                    CpuCoolerActivity.this.progressAnimator.cancel();
                    if (CpuCoolerActivity.this.processes.size() > 0) {
                        CpuCoolerActivity.this.showScanResult();
                    } else {
                        CpuCoolerActivity.this.showResults();
                    }
                }
            }
        }, delay);
    }

    /**
     * Called once from onCreate after the layout is set.
     */
    private void initViews() {
        this.stopRequested = false;
        this.headerView = findViewById(R.id.header);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar.setTitle("");
        this.scanHintView = findViewById(R.id.scan_hint);
        setSupportActionBar(this.toolbar);
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CpuCoolerActivity.this.onAnimationsDone();
                CpuCoolerActivity.this.finishActivity();
            }
        });
        this.dotsText = (TextView) findViewById(R.id.dots);
        this.resultText = (TextView) findViewById(R.id.result_text);
        this.countText = (TextView) findViewById(R.id.count_number);
        this.statusText = (TextView) findViewById(R.id.count_text);
        this.processList = (RecyclerView) findViewById(R.id.process_list);
        this.arrowView = findViewById(R.id.view_arrow);
        this.scanButton = (ScanButtonView) findViewById(R.id.scanButton);
        this.scanButton.setBtnTitle(getResources().getString(R.string.unlock_cooling));
        this.doneView = findViewById(R.id.view_done);
        this.iconView = (ImageView) findViewById(R.id.icon);
        // The cast needs the icon's drawable to be a ClipDrawable, because its level is what fills
        // the icon during the scan.
        this.levelDrawable = (ClipDrawable) this.iconView.getDrawable();
        this.contentView = findViewById(R.id.content_view);
        this.circleView = findViewById(R.id.view_done_bg);
        this.tintView = findViewById(R.id.view_tint);
        this.scanButton.setOnClickListener(this);
        this.doneView.setVisibility(View.GONE);
        this.loadingLayout = findViewById(R.id.loadingView);
        this.resultText.setVisibility(View.INVISIBLE);
        this.scanLineView = findViewById(R.id.scan_progress_view);
        this.loadingView = findViewById(R.id.loading_view);
        this.loadingHint = findViewById(R.id.loading_hint);
    }

    private void startScan() {
        // The animation starts before the presenter runs the scan, so the line and the dots are
        // already moving while apps are read.
        startProgressAnimation();
        this.presenter.scan(new Runnable() {
            @Override
            public void run() {
                CpuCoolerActivity.this.scanProcesses();
            }
        });
    }

    /**
     * Hides the spinner and the hint together.
     */
    private void hideLoading() {
        this.loadingView.setVisibility(View.GONE);
        this.loadingHint.setVisibility(View.GONE);
    }

    private void onAnimationsDone() {
    }

    /**
     * travelDistance is the header height minus the top and bottom insets, minus another 100 px.
     * For example, 600 - 100 - 80 - 100 = 320 px. offsetPx is reset to 50.
     */
    private void loadDimensions() {
        Resources res = getResources();
        this.containerHeight = res.getDimension(R.dimen.cooler_header_height);
        this.gapSize = res.getDimension(R.dimen.battery_tip_space_center);
        this.topInset = res.getDimension(R.dimen.battery_tip_space_top);
        this.bottomInset = res.getDimension(R.dimen.battery_tip_space_bottom);
        this.paddingSize = res.getDimension(R.dimen.bm_exo_poe);
        this.travelDistance = (this.containerHeight - this.topInset) - this.bottomInset;
        this.travelDistance -= 100.0f;
        this.offsetPx = 50.0f;
    }

    private void startProgressAnimation() {
        loadDimensions();
        // For example, with a travel of 320 and padding of 20, totalTravel is 320 + 50 + 50 + 40 =
        // 460. The line then goes from 0 up to -(20 + 460) = -480 and back within each 1500 ms
        // play.
        final float totalTravel = (this.travelDistance + this.offsetPx + this.offsetPx) + (this.paddingSize * 2.0f);
        this.progressAnimator = ObjectAnimator.ofFloat(this.scanLineView, "translationY", 0.0f, -(this.paddingSize + totalTravel), 0.0f);
        this.progressAnimator.setRepeatCount(10);
        this.progressAnimator.setDuration(1500L);
        this.progressAnimator.setInterpolator(new LinearInterpolator());
        // Used only when the position falls below 0, to decide whether to empty the icon.
        final float proximityThreshold = this.bottomInset - this.gapSize;
        // Fill the icon's clip level as the scan line moves across it.
        this.progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = Float.parseFloat(animation.getAnimatedValue().toString());
                // For example, a value of -250 with padding 20 and offset 50 gives a position of
                // 250 - 40 - 50 = 160. That is 160/320 = 0.5 of the travel, so the level is 5000.
                float currentPosition = (Math.abs(value) - (CpuCoolerActivity.this.paddingSize * 2.0f)) - CpuCoolerActivity.this.offsetPx;
                if (currentPosition > CpuCoolerActivity.this.lastProgress) {
                    CpuCoolerActivity.this.direction = 0;
                } else if (currentPosition < CpuCoolerActivity.this.lastProgress) {
                    CpuCoolerActivity.this.direction = 1;
                }
                CpuCoolerActivity.this.lastProgress = currentPosition;
                float maxTravel = totalTravel + CpuCoolerActivity.this.gapSize;
                // The highest reachable position is totalTravel - padding - offset, so the range
                // check fails only for negative positions. Those empty the icon when they are
                // below proximityThreshold and otherwise leave the level as it was.
                if (0.0f <= currentPosition && currentPosition <= maxTravel) {
                    float progress = currentPosition / CpuCoolerActivity.this.travelDistance;
                    CpuCoolerActivity.this.levelDrawable.setLevel((int) (10000.0f * progress));
                } else if (proximityThreshold > currentPosition) {
                    CpuCoolerActivity.this.levelDrawable.setLevel(0);
                }
            }
        });
        this.progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The dots start 400 ms after the animation begins.
                CpuCoolerActivity.this.scanning = true;
                CpuCoolerActivity.this.handler.postDelayed(CpuCoolerActivity.this.dotsRunnable, 400L);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        this.progressAnimator.start();
    }

    private void showResultLabel() {
        this.resultText.setVisibility(View.VISIBLE);
    }

    /**
     * The presenter is told cleaning has started, and then the kill queue begins.
     */
    private void startCooling() {
        this.presenter.startClean();
        startKillQueue();
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A new intent makes the presenter refresh.
        super.handleIntent(intent);
        this.presenter.refresh();
    }

    void clearResumed() {
        this.resumed = false;
    }

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    /**
     * Posting with a 0 ms delay runs the first round on a later pass of the message loop, not
     * inside the click.
     */
    void startKillQueue() {
        StatsManager.getInstance().logEvent(LibConstants.CpuEvent.SCAN_STATE, LibConstants.CpuEvent.STATE_CLEANING);
        this.processIndex = 0;
        this.handler.postDelayed(this.killRunnable, 0L);
    }

    /**
     * Extra travel in pixels added at both ends of the scan line. loadDimensions sets it to 50
     * again.
     */
    float offsetPx = 50.0f;

    @Override
    public void onClick(View v) {
        // Taps within 2000 ms of the last accepted scan-button tap are ignored, and so are taps
        // once cooling has started. Only that button updates lastClickTime.
        long clickInterval = System.currentTimeMillis() - this.lastClickTime;
        if (clickInterval >= 2000 && !this.cooling) {
            switch (v.getId()) {
                case R.id.scanButton:
                    this.cooling = true;
                    startCooling();
                    this.lastClickTime = System.currentTimeMillis();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The presenter exists before super.onCreate, so any overridden method reached from there,
        // such as handleIntent, which calls presenter.refresh, finds it set.
        this.presenter = new ScanPresenter(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cpu_cooler);
        initViews();
        // The scan starts as soon as the screen is created, with no user action.
        startScan();
        StatsManager.getInstance().logScreen(PrefKeys.HostKeys.cpuCoolerPage);
    }

    @Override
    protected void onDestroy() {
        // Pending dots, kill rounds and delayed results on this handler are dropped, and the scan
        // animation is stopped, so none of them touches views after destruction.
        if (this.progressAnimator != null) {
            this.progressAnimator.cancel();
        }
        if (this.transitionDialog != null) {
            this.transitionDialog.dismiss();
        }
        // Clearing the shared list means no queued step can read stale entries.
        if (this.processes != null) {
            this.processes.clear();
        }
        super.onDestroy();
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is consumed here; other keys go on to the system.
            case KeyEvent.KEYCODE_BACK:
                finishActivity();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any toolbar item cancels and finishes. cancelScan does not change scanning, so the log
        // records whether the scan was still running.
        cancelScan();
        StatsManager.getInstance().logEvent(LibConstants.CpuEvent.EXIT_STATE, this.scanning ? "isScanning" : "normal");
        return true;
    }

    void cancelScan() {
        // Cancels the presenter's work, marks the stop, clears the resumed flag and closes the
        // screen, in that order.
        this.presenter.cancel();
        this.stopRequested = true;
        clearResumed();
        finishActivity();
    }

    /**
     * Hides the spinner and hint, and picks the cooldown text for 50 and above, otherwise the
     * normal text.
     */
    public void showScanResult() {
        StatsManager.getInstance().logEvent(LibConstants.CpuEvent.RESULT_SHOWN, "");
        this.loadingView.setVisibility(View.GONE);
        this.loadingHint.setVisibility(View.GONE);
        if (this.cpuTemp >= 50) {
            this.resultText.setText(R.string.cpu_cooldown);
        } else {
            this.resultText.setText(R.string.cpu_cooldown_normal);
        }
        Animation contentEnter = AnimationUtils.loadAnimation(this, R.anim.cpu_content_enter);
        contentEnter.setInterpolator(new AccelerateDecelerateInterpolator());
        this.contentView.startAnimation(contentEnter);
        // The content becomes visible only at the start of its enter animation. That same callback
        // shows the result label and starts the circle, arrow and done-mark animations.
        contentEnter.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                CpuCoolerActivity.this.contentView.setVisibility(View.VISIBLE);
                CpuCoolerActivity.this.showResultLabel();
                CpuCoolerActivity.this.startEnterAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        // onAnimationsDone runs 500 ms later on the shared handler, so onDestroy drops it if the
        // screen closes first.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CpuCoolerActivity.this.onAnimationsDone();
            }
        }, 500L);
    }
}
