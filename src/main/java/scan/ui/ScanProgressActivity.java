/*
 * Runs a three-stage security scan screen (virus, then privacy, then junk) and animates each
 * result as a shared scan manager reports back through scanCallback. onCreate binds the views,
 * builds the row shake animators and sets the first state. startScan then starts the manager,
 * plays an intro fade and registers the callback. When a stage finishes, its result row shows its
 * count, onScanTypeDone picks a new ScanState, and the status icon moves to the next row while
 * that row's shake starts. After the junk stage, scanInfo (filled by all callbacks) is sent as
 * JSON, a closing animation opens the results screen, and finishScan ends this activity a second
 * later.
 */
package scan.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.event.ScanResultEvent;
import com.valbelix.sty.mgr.ScanManager;
import com.cm.clnlib.analyse.jasonbean.ScanInfo;
import com.valbelix.sty.R;
import com.google.gson.Gson;
import com.lorvono.ui.AnalyseEvents;
import com.lorvono.ui.AnimatorUtils;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ui.ColorCompat;
import com.lorvono.ui.EventBusManager;
import com.lorvono.ui.ExitDialog;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.ScanCallback;
import com.lorvono.ui.ScanPhase;
import com.lorvono.ui.ScanResultItem;
import com.lorvono.ui.ScanState;
import com.lorvono.ui.SizeFormatter;

import app.virus.scan.ScanResultActivity;

import app.ui.main.home.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScanProgressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Shake for the junk row icon, created in createShakeAnimators, started by showScanDoneIcon
     * once the privacy stage completes, and cancelled when the junk stage completes.
     */
    private ValueAnimator garbageIconAnimator;
    /**
     * Created lazily in showExitDialog and reused; openSecurityScan dismisses it so it does not
     * stay open over the results screen.
     */
    private ExitDialog exitDialog = null;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the activity, so its
     * posts run on that thread; onDestroy removes every pending message and post, including the
     * delayed finishScan.
     */
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // A message with what 1 rebuilds the three shake animators, replacing the current
                // fields.
                case 1:
                    initAnimators();
                    break;
            }
        }
    };
    private ImageView scanRingIcon;
    /**
     * Cleared on the first onStateChanged call, which comes from refreshState in onCreate; from
     * then on colour changes are animated.
     */
    private boolean firstStateChange = true;
    private RelativeLayout scanLayout, contentLayout, privacyRowLayout, privacyRowBg, garbageRowLayout, garbageRowBg;
    private ImageView pulseIcon;
    private TextView statusText, virusSizeText, privacySizeText, garbageSizeText, garbageUnitText, scanCountText, headerText;
    private ImageView virusIcon, privacyIcon, garbageIcon, statusIcon;
    private ProgressBar progressBar;
    private RelativeLayout virusLayout;
    private LinearLayout infoLayout;
    private RelativeLayout virusBg;
    /**
     * Starts as WARNING, so the first setState reports WARNING as the previous state; the first
     * call ignores the previous colour anyway because firstStateChange is still true.
     */
    private ScanState scanState = ScanState.WARNING;
    private ValueAnimator virusIconAnimator;
    private ValueAnimator privacyIconAnimator;
    private ValueAnimator rotateAnimator;
    boolean finishing = false;
    /**
     * Set in startScan and subtracted from the clock in onGarbageScanDone to give the scan
     * duration.
     */
    private long scanStartTime = 0;
    /**
     * While true, computeState returns IDLE without reading the saved state or the last scan time.
     */
    boolean firstScan = true;

    /**
     * Registered in startScan and removed in onDestroy. Most methods touch views directly; only
     * onScanPhaseChanged posts through uiHandler before doing so.
     */
    private final ScanCallback scanCallback = new ScanCallback() {

        @Override
        public void onVirusScanDone() {
            // Only changes the state if threats already exist, because onScanTypeDone with VIRUS
            // stops after the threat check.
            onScanTypeDone(Constant.ScanType.VIRUS,true);
        }

        @Override
        public void onProgress(final float progress) {
            // The float is truncated before display, so 42.7 shows as "42".
            scanCountText.setText("" + (int) progress);
        }

        @Override
        public void onPrivacyScanDone(final int count) {
            // Records the browser, search and clipboard counts now, so they are in scanInfo when
            // onGarbageScanDone serializes it.
            scanInfo.setBrowserSize(ScanManager.getInstance().getBrowserRecords().size());
            scanInfo.setSearchSize(ScanManager.getInstance().getSearchRecords().size());
            scanInfo.setShearPlateSize(ScanManager.getInstance().getShearPlateSize());

            headerText.setText(R.string.scan_header_junk);
            // Stops the virus and privacy shakes before the result animation, so the privacy icon
            // does not keep moving while it scales and fades.
            AnimatorUtils.cancelAnimators(virusIconAnimator, privacyIconAnimator);
            // The first runnable writes the count and recomputes the state; the second moves the
            // status icon to the junk row and starts the junk shake.
            buildResultAnimator(privacyRowLayout, privacyRowBg, privacyIcon, privacySizeText, null, new Runnable() {
                @Override
                public void run() {
                    privacySizeText.setText("" + count);
                    onScanTypeDone(Constant.ScanType.PRIVATE,true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    showScanDoneIcon(garbageRowLayout, garbageRowBg, statusIcon, R.drawable.ic_status_junk, garbageIconAnimator);
                }
            }).start();
        }

        @Override
        public void onGarbageScanDone(final long size) {
            // Clears the first-scan flag and stamps the scan time, so later reads of the last scan
            // time see this scan as recent.
            PrefsHelper.getInstance().setFirstScan(false);
            PrefsHelper.getInstance().setLong(PrefsHelper.PrefKey.LAST_SCAN_TIME,System.currentTimeMillis());

            scanInfo.setGarbageSize(ScanManager.getInstance().getGarbageSize());
            //扫描时间，单位：毫秒
            scanInfo.setScanTime(System.currentTimeMillis() - scanStartTime + "");

            // The over type is "2" when the manager reports an interruption and "1" otherwise.
            scanInfo.setOverType(Integer.valueOf(ScanManager.getInstance().isScanInterrupted() ? 2 : 1)+"");

            // Fields set by earlier callbacks (the virus and risk lists, the privacy counts) are
            // only in this JSON if those callbacks have already run.
            AnalyseEvents.onCleanStop(new Gson().toJson(scanInfo));


            // All three shakes are cancelled here because junk is the last stage.
            AnimatorUtils.cancelAnimators(virusIconAnimator, privacyIconAnimator, garbageIconAnimator);
            buildResultAnimator(garbageRowLayout, garbageRowBg, garbageIcon, garbageSizeText, garbageUnitText, new Runnable() {
                @Override
                public void run() {
                    // The size is split into a number and a unit shown in two text views.
                    garbageSizeText.setText("" + SizeFormatter.formatNumber(size));
                    garbageUnitText.setText(SizeFormatter.formatUnit(size));
                    onScanTypeDone(Constant.ScanType.GARBAGE,true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Stops the endless rotation before the closing sequence holds the ring at 360
                    // degrees and fades it.
                    AnimatorUtils.cancelAnimators(rotateAnimator);
                    // contentLayout is made visible only when the intro animation in startScan
                    // ends. If it is still hidden here, the closing animation is skipped, so
                    // the results screen is not opened and finishScan is not called from this
                    // path.
                    if (!isContentVisible()) {
                        return;
                    }
                    Animator finishAnimator = AnimatorUtils.playSequentially(
                            // 1. scan ring stop rotating
                            AnimatorUtils.rotation(400, new float[]{360, 360}, scanRingIcon),
                            AnimatorUtils.alphaTo(400, 0, scanRingIcon),
                            // 2. pulse ring appears and scale up
                            AnimatorUtils.playTogether(
                                    AnimatorUtils.alphaKeyframes(600, new float[]{0f, 1f, 0.8f, 0f}, pulseIcon),
                                    AnimatorUtils.applyInterpolator(
                                            AnimatorUtils.scaleKeyframes(600, new float[]{1f, 5f}, pulseIcon),
                                            new AccelerateInterpolator(1.5f)))//同时执行
                    );
                    // The results screen opens only when the closing animation ends. finishScan
                    // runs 1000 ms later through uiHandler, so onDestroy drops it if the activity
                    // is destroyed first.
                    finishAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            openSecurityScan();
                            uiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finishScan();
                                }
                            }, 1000);
                        }
                    });
                    finishAnimator.start();
                }
            }).start();
        }

        // Makes the row fully opaque (resetViews dims rows to 0.2) and restores the normal row
        // background. It then swaps the status icon: the icon fades out while moving up, the image
        // is changed, and it fades in while sliding back from below. Example: a slide dimension of
        // 80 px gives inAmount 20, so the icon moves from 0 to -20 and then from +20 to 0. The
        // next animator, the row's shake, is started at the same time when it is not null.
        void showScanDoneIcon(final ViewGroup rowLayout, final ViewGroup bgLayout, final ImageView icon, final int imageResId, Animator next) {
            // View.setAlpha exists only from API 11 (HONEYCOMB), so older devices skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                rowLayout.setAlpha(1f);
            }
            final int inAmount = getResources().getDimensionPixelOffset(R.dimen.scan_icon_slide) / 4;
            bgLayout.setBackgroundResource(R.drawable.scan_row_bg);
            Animator iconAnimator = AnimatorUtils.playTogether(
                    AnimatorUtils.playSequentially(
                            AnimatorUtils.alphaTo(200, 0f, icon),
                            AnimatorUtils.translateY(200, 0, -inAmount, icon)
                    ),
                    AnimatorUtils.runnableAction(new Runnable() {
                        @Override
                        public void run() {
                            icon.setImageResource(imageResId);
                        }
                    }),
                    AnimatorUtils.playSequentially(
                            AnimatorUtils.alphaTo(200, 1f, icon),
                            AnimatorUtils.translateY(200, inAmount, 0, icon)
                    )
            );
            iconAnimator.start();
            if (next != null) {
                next.start();
            }
        }


        // Builds the animator but does not start it; callers call start(). The first runnable runs
        // doSetContent, sets the done background and makes the row opaque. The icon scales 1 to
        // 1.3 to 0.4 and then fades out, the text views are shown and fade in, and a final
        // runnable runs nextPhase.
        Animator buildResultAnimator(final ViewGroup rootGroup, final ViewGroup bgGroup, final ImageView icon, TextView sizeText, TextView sizeUnitText,
                final Runnable doSetContent, final Runnable nextPhase) {

            // Null text views are skipped, so the array holds one view for the virus and privacy
            // rows and two (size and unit) for the junk row.
            ArrayList<TextView> viewList = new ArrayList<TextView>();
            if (sizeText != null) {
                viewList.add(sizeText);
            }
            if (sizeUnitText != null) {
                viewList.add(sizeUnitText);
            }

            final TextView[] textViews = viewList.toArray(new TextView[viewList.size()]);
            return AnimatorUtils.playTogether(

                    AnimatorUtils.runnableAction(new Runnable() {
                        @Override
                        public void run() {
                            if (doSetContent != null) {
                                doSetContent.run();
                            }
                            bgGroup.setBackgroundResource(R.drawable.scan_row_bg_done);
                            rootGroup.setAlpha(1f);

                        }
                    }),
                    AnimatorUtils.animateTo(1, 0, icon),
                    AnimatorUtils.playSequentially(AnimatorUtils.scaleKeyframes(400, new float[]{1, 1.3f, 0.4f}, icon),
                            AnimatorUtils.alphaFromTo(400, 1, 0, icon)),
                    AnimatorUtils.showViews(textViews),
                    AnimatorUtils.alphaFromTo(400, 0, 1, textViews),
                    AnimatorUtils.runnableAction(new Runnable() {
                        @Override
                        public void run() {
                            if (nextPhase != null) {
                                nextPhase.run();
                            }
                        }
                    })
            );
        }

        @Override
        public void onScanResults(Map<String, ScanResultItem> virus, Map<String, ScanResultItem> suggest, long garbageSize) {
            //病毒大小
            scanInfo.setVirusSize(virus.size());
            //建议删除应用大小
            scanInfo.setRiskSize(suggest.size());

            /**
             * 病毒列表信息
             * 1病毒MD5列表
             * 2病毒路径列表
             */
            List<String> virusNameList = new ArrayList<>();
            List<String> virusPgList = new ArrayList<>();
            // Map keys go to the MD5 list and value paths to the path list, in one loop, so index
            // i in both lists refers to the same entry.
            for (Map.Entry<String, ScanResultItem> entry : virus.entrySet()) {
                virusNameList.add(entry.getKey());
                virusPgList.add(entry.getValue().getPath());
            }
            /**
             * 建议删除列表信息
             * 1建议删除APP列表
             * 2建议删除APP路径列表
             */
            List<String> suggestNameList = new ArrayList<>();//应用名称
            List<String> suggestPgList = new ArrayList<>();

            // Paths and names are added in the same pass, keeping both lists aligned by index.
            for (Map.Entry<String, ScanResultItem> entry : suggest.entrySet()) {
                suggestPgList.add(entry.getValue().getPath());
                suggestNameList.add(entry.getValue().getName());
            }
            scanInfo.setRiskNameList(suggestNameList);
            scanInfo.setRiskPgList(suggestPgList);
            scanInfo.setVirusMD5List(virusNameList);
            scanInfo.setVirusPgList(virusPgList);


            headerText.setText(R.string.scan_header_privacy);
            AnimatorUtils.cancelAnimators(virusIconAnimator);
            // The extra count from the manager is added to the map size, for example 2 entries
            // plus 1 extra shows 3.
            final int virusCount = virus.size() + ScanManager.getInstance().getExtraVirusCount();
            // The root and background arguments are in the opposite order from the other rows
            // because, as in resetViews, virusBg is the view dimmed to 0.2 and virusLayout carries
            // the row background.
            buildResultAnimator(virusBg, virusLayout, virusIcon, virusSizeText, null, new Runnable() {
                @Override
                public void run() {
                    virusSizeText.setText("" + virusCount);
                    onScanTypeDone(Constant.ScanType.VIRUS,true);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // Moves the status icon to the privacy row and starts the privacy shake.
                    showScanDoneIcon(privacyRowLayout, privacyRowBg, statusIcon, R.drawable.ic_status_privacy, privacyIconAnimator);
                }
            }).start();
        }

        @Override
        public void onScanPath(String path) {

        }

        @Override
        public void onScanStateChanged(ScanState previousState, ScanState newState) {}

        @Override
        public void onScanPhaseChanged(ScanPhase newPhase) {
            // The FINISHED phase starts the first visible step, the virus row's icon swap and
            // shake, posted so it runs on the handler's thread.
            if (newPhase == ScanPhase.FINISHED) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showScanDoneIcon(virusBg, virusLayout, statusIcon, R.drawable.ic_status_virus, virusIconAnimator);
                    }
                });

            }
        }
    };

    /**
     * Called with the new state colour on every onStateChanged; it currently does nothing.
     */
    private void onTick(int color) {
    }

    /**
     * Marks the launch source as the home screen, which openSecurityScan forwards through
     * processSource.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ScanProgressActivity.class);
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.fromhome);
        context.startActivity(intent);
    }

    /**
     * Checks in priority order: threats for any of the three stages, then risks for privacy and
     * junk, then for junk alone a safe or clear result depending on junk size. The first match
     * sets the state and returns. Example: privacy done with 0 viruses and 3 risks gives WARNING
     * with "3 " plus the threats text. A VIRUS call with no threats changes nothing.
     */
    private void onScanTypeDone(Constant.ScanType scanType,boolean done) {
        if (scanType == Constant.ScanType.VIRUS || scanType == Constant.ScanType.PRIVATE || scanType == Constant.ScanType.GARBAGE) {
            int virusCount = ScanManager.getInstance().getVirusList().size()
                    + ScanManager.getInstance().getExtraVirusCount();
            if (virusCount > 0) {
                statusText.setText(R.string.scan_status_threats);
                setState(
                        ScanState.DANGER,
                        getString(R.string.scan_state_danger),
                        virusCount + " " + getString(R.string.scan_threats)
                );
                return;
            }
        }
        if (scanType == Constant.ScanType.PRIVATE || scanType == Constant.ScanType.GARBAGE) {
            int riskCount = ScanManager.getInstance().getRiskCount();
            if (riskCount > 0) {
                statusText.setText(R.string.scan_status_risks);
                setState(
                        ScanState.WARNING,
                        getString(R.string.scan_state_warning),
                        riskCount + " " + getString(R.string.scan_threats)
                );
                return;
            }
        }
        if (scanType == Constant.ScanType.GARBAGE) {
            // Every call shown passes true, so finishing the junk stage always refreshes the last
            // scan time.
            if (done) {
                //已经扫描
                PrefsHelper.getInstance().setLong(PrefsHelper.PrefKey.LAST_SCAN_TIME,System.currentTimeMillis());
            }
            long garbageSize = ScanManager.getInstance().getGarbageSize();
            if (garbageSize > 0) {
                //有垃圾项目 重新扫描
                statusText.setText(R.string.scan_status_junk);
                setState(
                        ScanState.IDLE,
                        getString(R.string.scan_state_safe),
                        getString(R.string.scan_summary_idle)
                );
            } else {
                //无垃圾项目 重新扫描
                statusText.setText(R.string.scan_status_clean);
                setState(
                        ScanState.IDLE,
                        getString(R.string.scan_state_clear),
                        getString(R.string.scan_summary_idle)
                );
            }
        }
    }

    /**
     * Swaps in the new state and passes the old and new states to onStateChanged, which changes
     * the status bar colour.
     */
    private void setState(ScanState scanState, String title, String summary) {
        ScanState previousState = this.scanState;
        this.scanState = scanState;

        onStateChanged(previousState, scanState);
    }


    /**
     * contentLayout becomes visible only when the startScan intro ends, so this gates both the
     * back key and the closing animation.
     */
    private boolean isContentVisible() {
        return contentLayout.getVisibility() == View.VISIBLE;
    }


    /**
     * Dismisses any open exit dialog, then opens the results screen as a security scan. A
     * processSource of -1 is replaced with the home source before it is forwarded.
     * overridePendingTransition(0, 0) turns off the window transition.
     */
    private void openSecurityScan() {
        if (exitDialog!=null){
            exitDialog.dismiss();
        }
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.SECURITY_SCAN);
        if(processSource==-1){
            processSource= Constant.ProcessKey.ProcessTypeFromSource.fromhome;
        }
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, processSource);
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    private Toolbar toolbar;

    /**
     * The dialog is built once and reused. The early return stops a second show, a second event
     * and a second listener while it is already showing. Confirm opens the main screen and then
     * runs finishScan; cancel only closes the dialog.
     */
    private void showExitDialog() {
        if (exitDialog == null) {
            exitDialog = new ExitDialog(this);
        }
        if (exitDialog.isShowing()) {
            //do nothing
            return;
        }
        AnalyseEvents.onCleanStart();
        exitDialog.setListener(new ExitDialog.ExitDialogListener() {
            @Override
            public void onConfirm() {
                AnalyseEvents.onDismiss();
                MainActivity.start(ScanProgressActivity.this);
                finishScan();
            }

            @Override
            public void onCancel() {
            }
        }).show();
    }



    /**
     * Returns every row to its start look: backgrounds normal, rows dimmed to 0.2, counts "0" and
     * hidden, icons visible and opaque. The ring, status icon, pulse, content, scan layout and
     * progress bar go to alpha 0 so the intro in startScan can fade them in.
     */
    private void resetViews() {
        virusLayout.setBackgroundResource(R.drawable.scan_row_bg);
        virusBg.setAlpha(0.2f);
        virusSizeText.setText("0");
        privacyRowBg.setBackgroundResource(R.drawable.scan_row_bg);
        privacyRowLayout.setAlpha(0.2f);
        privacySizeText.setText("0");
        garbageRowBg.setBackgroundResource(R.drawable.scan_row_bg);
        garbageRowLayout.setAlpha(0.2f);
        garbageSizeText.setText("0");
        statusText.setText(R.string.scan_status_scanning);
        statusIcon.setImageResource(R.drawable.ic_status_virus);
        headerText.setText(R.string.scan_header_virus);
        AnimatorUtils.setVisibility(View.GONE, virusSizeText, privacySizeText, garbageSizeText, garbageUnitText);
        AnimatorUtils.setVisibility(View.VISIBLE, virusIcon, privacyIcon, garbageIcon);
        AnimatorUtils.setAlpha(1, virusIcon, privacyIcon, garbageIcon);
        AnimatorUtils.resetAlpha(1, virusSizeText, privacySizeText, garbageSizeText, garbageUnitText);
        AnimatorUtils.resetAlpha(1, virusIcon, privacyIcon, garbageIcon);
        AnimatorUtils.setAlpha(0, scanRingIcon, statusIcon, pulseIcon, contentLayout, scanLayout, progressBar);
        AnimatorUtils.resetAlpha(1, pulseIcon);
        progressBar.setProgress(0);
    }


    /**
     * Checks in order: firstScan gives IDLE; a saved last state equal to the DANGER text gives
     * DANGER; no stored scan time gives WARNING; 12 hours or more since the last scan gives
     * WARNING; otherwise a saved WARNING gives WARNING and anything else gives IDLE. Example: 13 h
     * is 46,800,000 ms, which is at least 43,200,000, so the result is WARNING.
     */
    private ScanState computeState() {
        ScanState newState = ScanState.IDLE;
        if(firstScan){
            newState = ScanState.IDLE;
        }else if(ScanManager.getInstance().getLastState().equals(ScanState.DANGER+"")){
            newState = ScanState.DANGER;
        }else{
            long lastTime = PrefsHelper.getInstance().getLong(PrefsHelper.PrefKey.LAST_SCAN_TIME,0l);
            if(lastTime==0){
                newState = ScanState.WARNING;
            }else{
                long now = System.currentTimeMillis();
                long interval = now - lastTime;
                // 60*60*24*1000l is 86,400,000 ms; the long suffix makes the last multiplication a
                // long.
                if(interval>=60*60*24*1000l){
                    newState = ScanState.WARNING;
                }else if(interval>=60*60*12*1000l){
                    newState = ScanState.WARNING;
                }else{
                    if(ScanManager.getInstance().getLastState().equals(ScanState.WARNING+"")){
                        newState = ScanState.WARNING;
                    } else if(ScanManager.getInstance().getLastState().equals(ScanState.SAFE+"")){
                        newState = ScanState.IDLE;
                    }else{
                        newState = ScanState.IDLE;
                    }
                }
            }
        }
        return newState;
    }

    /**
     * Non-IDLE states use stateToText; IDLE shows the safe text if the saved state was SAFE,
     * otherwise the clear text.
     */
    private String getStateText(){
        ScanState newState = computeState();
        if(newState!= ScanState.IDLE){
            return stateToText(newState);
        }else if(ScanManager.getInstance().getLastState().equals(ScanState.SAFE+"")){
            return getString(R.string.scan_state_safe);
        }else{
            return getString(R.string.scan_state_clear);
        }
    }

    /**
     * IDLE maps to the clear text; a state matching no branch gets the literal "Unknown".
     */
    private String stateToText(ScanState state){
        if(state== ScanState.IDLE){
            return getString(R.string.scan_state_clear);
        }
        if (state == ScanState.SAFE) {
            return getString(R.string.scan_state_safe);
        } else if (state == ScanState.WARNING) {
            return getString(R.string.scan_state_warning);
        } else if (state == ScanState.DANGER) {
            return getString(R.string.scan_state_danger);
        }
        return "Unknown";
    }

    /**
     * Uses the same 12 h and 24 h thresholds as computeState. Only counts above 1 get the plural
     * text, so 0 gives "0 " plus the single-threat text.
     */
    private String getStateSummary() {
        ScanState newState = computeState();
        int threatCount = ScanManager.getInstance().getThreatCount();
        if (newState == ScanState.DANGER) {
            return threatCount > 1 ? ( threatCount + " " + getString(R.string.scan_threats)) : (threatCount + " " + getString(R.string.scan_threat_one));
        } else if (newState == ScanState.WARNING) {
            long lastTime = PrefsHelper.getInstance().getLong(PrefsHelper.PrefKey.LAST_SCAN_TIME,0l);
            if(lastTime==0){
                return getString(R.string.scan_summary_never);
            }else{
                long now = System.currentTimeMillis();
                long interval = now - lastTime;
                if(interval>=60*60*24*1000l){
                    return getString(R.string.scan_summary_over_24h);
                }else if(interval>=60*60*12*1000l){
                    return getString(R.string.scan_summary_over_12h);
                }else{
                    return threatCount > 1 ? ( threatCount + " " + getString(R.string.scan_threats) ): (threatCount + " " + getString(R.string.scan_threat_one));
                }
            }
        } else if (newState == ScanState.IDLE) {
            return getString(R.string.scan_summary_idle);
        } else {
            return getString(R.string.scan_summary_idle);
        }

    }

    /**
     * IDLE, SAFE and any unmatched state all share the safe colour, so a change between them does
     * not animate.
     */
    private int stateColor(ScanState state) {
        if (state == ScanState.IDLE) {
            return ColorCompat.getColor(this, R.color.scan_state_safe);
        } else if (state == ScanState.SAFE) {
            return ColorCompat.getColor(this, R.color.scan_state_safe);
        } else if (state == ScanState.WARNING) {
            return ColorCompat.getColor(this, R.color.scan_state_warning);
        } else if (state == ScanState.DANGER) {
            return ColorCompat.getColor(this, R.color.scan_state_danger);
        }
        return ColorCompat.getColor(this, R.color.scan_state_safe);
    }

    private void setStatusBarColor(int color) {
        statusBar.setBackgroundColor(color);
    }

    /**
     * Same mapping as stateColor: IDLE, SAFE and unmatched states share the safe icon.
     */
    private int stateIcon(ScanState state) {
        if (state == ScanState.IDLE) {
            return R.drawable.ic_state_safe;
        } else if (state == ScanState.SAFE) {
            return R.drawable.ic_state_safe;
        } else if (state == ScanState.WARNING) {
            return R.drawable.ic_state_warning;
        } else if (state == ScanState.DANGER) {
            return R.drawable.ic_state_danger;
        }
        return R.drawable.ic_state_safe;
    }

    private void initAnimators() {
        createShakeAnimators();
    }

    /**
     * Shakes through 0, +a, -a and back to 0 over 100 ms. The dimension is truncated to an int, so
     * 6.5 px gives 6.
     */
    ValueAnimator createShakeAnimator(View v) {
        int amount = (int) getResources().getDimension(R.dimen.shake_amount);
        ValueAnimator shakeAnimator = AnimatorUtils
                .shake(100, new float[]{0, amount, -amount, 0}, v);
        // An infinite repeat count means the shake never stops by itself. Every path that leaves the
        // screen cancels these animators.
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        return shakeAnimator;
    }

    /**
     * The first call sets the colour directly and calls onAnimationsDone. Later calls fade the
     * status bar from the old colour to the new one over 1000 ms, but only when the two colours
     * differ. Example: WARNING to DANGER animates, while IDLE to SAFE does nothing.
     */
    public void onStateChanged(final ScanState previousState, final ScanState newState) {
        final int previousColor = stateColor(previousState);
        final int newColor = stateColor(newState);
        final int newImage = stateIcon(newState);
        onTick(newColor);
        if (ScanState.IDLE == newState) {
        }
        // 第一次直接设置颜色，之后用动画过渡
        if (firstStateChange) {
            firstStateChange = false;
            onAnimationsDone();
            setStatusBarColor(newColor);
        } else if (previousColor != newColor) {
            ValueAnimator colorAnimator = ValueAnimator.ofObject(
                    new ArgbEvaluator(),
                    previousColor,
                    newColor);

            //上一个颜色和当前颜色不相等
            boolean colorChanges = -previousColor != -newColor;
            if (colorChanges) {
                colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        setStatusBarColor((Integer) animation.getAnimatedValue());
                    }
                });
                colorAnimator.setDuration(1000);
                colorAnimator.start();
            }
        }
    }

    public void onAnimationsDone() {
    }

    /**
     * Reached from the delayed post after the closing animation and from confirming the exit
     * dialog. It removes the back icon, hides the scan and content layouts while running
     * refreshState, resets the manager, cancels all four animators and finishes the activity.
     */
    public void finishScan() {
        toolbar.setNavigationIcon(null);
        finishing = false;
        Animator finishAnim = AnimatorUtils.playTogether(
                AnimatorUtils.visibilityAnimator(View.INVISIBLE, scanLayout, contentLayout),
                AnimatorUtils.runnableAction(new Runnable() {
                    @Override
                    public void run() {
                        refreshState();
                        onAnimationsDone();
                    }
                })
        );
        finishAnim.start();
        ScanManager.getInstance().resetScan(true);
        onAnimationsDone();

        AnimatorUtils.cancelAnimators(virusIconAnimator, privacyIconAnimator, garbageIconAnimator, rotateAnimator);

        finish();
    }

    /**
     * Replaces all three fields, so animators started earlier are no longer referenced by these
     * fields.
     */
    public void createShakeAnimators() {
        virusIconAnimator = createShakeAnimator(virusIcon);
        privacyIconAnimator = createShakeAnimator(privacyIcon);
        garbageIconAnimator = createShakeAnimator(garbageIcon);
    }

    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    /**
     * Title, summary and state each call computeState, so the stored state and saved time are read
     * three times.
     */
    public void refreshState() {
        String title = getStateText();
        String summary = getStateSummary();
        setState(computeState(), title, summary);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Views must be bound before initAnimators and refreshState use them, and the scan starts
     * last, once the state colour is set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_progress);
        bindViews();
        initAnimators();
        refreshState();
        startScan();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the delayed finishScan and any pending icon swap so they cannot touch views after
        // destroy.
        uiHandler.removeCallbacksAndMessages(null);
        // The scan goes on; a screen that opens again rejoins it through setScanCallback.
        ScanManager.getInstance().removeScanCallback(scanCallback);
        EventBusManager.getInstance().unregister(this);
        AnimatorUtils.cancelAnimators(rotateAnimator, virusIconAnimator, privacyIconAnimator, garbageIconAnimator);
    }

    /**
     * Event bus handler for ScanResultEvent.HandleDatas; it recomputes the state from the manager
     * and saved time.
     */
    public void onEventMainThread(ScanResultEvent.HandleDatas result) {
        refreshState();
    }

    /**
     * Returning true for every key stops the default back behaviour. Back shows the exit dialog
     * only once the intro has made the content visible; during the intro it is ignored.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isContentVisible()) {
                    showExitDialog();
                }
                break;
        }

        return true;
    }

    private View statusBar;

    /**
     * The toolbar navigation also opens the exit dialog, but its icon is only set when the intro
     * ends and is cleared again in finishScan.
     */
    public void bindViews() {
        statusBar = findViewById(R.id.status_bar);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        toolbar.setFocusableInTouchMode(true);
        scanLayout = (RelativeLayout) findViewById(R.id.scan_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);
        statusText = (TextView) findViewById(R.id.status_text);
        infoLayout = (LinearLayout) findViewById(R.id.info_layout);
        virusBg = (RelativeLayout) findViewById(R.id.virus_bg);
        virusLayout = (RelativeLayout) findViewById(R.id.virus_layout);
        virusIcon = (ImageView) findViewById(R.id.virus_icon);
        virusSizeText = (TextView) findViewById(R.id.virus_size_text);
        privacyRowLayout = (RelativeLayout) findViewById(R.id.privacy_row_layout);
        privacyRowBg = (RelativeLayout) findViewById(R.id.privacy_row_bg);
        privacyIcon = (ImageView) findViewById(R.id.privacy_icon);
        privacySizeText = (TextView) findViewById(R.id.privacy_size_text);
        garbageRowLayout = (RelativeLayout) findViewById(R.id.garbage_row_layout);
        garbageRowBg = (RelativeLayout) findViewById(R.id.garbage_row_bg);
        garbageIcon = (ImageView) findViewById(R.id.garbage_icon);
        garbageSizeText = (TextView) findViewById(R.id.garbage_size_text);
        garbageUnitText = (TextView) findViewById(R.id.garbage_unit_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        scanRingIcon = (ImageView) findViewById(R.id.scan_ring_icon);
        pulseIcon = (ImageView) findViewById(R.id.pulse_icon);
        statusIcon = (ImageView) findViewById(R.id.status_icon);
        scanCountText = (TextView) findViewById(R.id.scan_count_text);
        headerText = (TextView) findViewById(R.id.header_text);
    }

    private ScanInfo scanInfo;

    /**
     * Creates a fresh scanInfo with the first-scan flag as "1" or "0" and records the start time.
     * It then starts the manager and resets the views. The ring spins once every 300 ms without
     * end, the progress bar runs from 0 to 100 over 500 ms, and the intro fade plays before the
     * callback-driven stages show.
     */
    public void  startScan() {
        scanInfo = new ScanInfo();
        scanInfo.setIsFirstScan(PrefsHelper.getInstance().isFirstScan()?"1":"0");
        scanStartTime = System.currentTimeMillis();
        //开始扫描
        ScanManager.getInstance().startScan();
        resetViews();

        AnimatorUtils.cancelAnimators(rotateAnimator);
        rotateAnimator = AnimatorUtils.rotation(300, new float[]{0, 360}, scanRingIcon);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        progressBar.setVisibility(View.VISIBLE);
        AnimatorUtils.alphaKeyframes(300, new float[]{0f, 1f}, contentLayout, scanLayout, scanRingIcon, progressBar);

        // setDuration(400) on the AnimatorSet overrides the 100 ms given here, so the 0.1, 0.6, 1,
        // 1 alpha keyframes run over 400 ms with a decelerate curve.
        AnimatorSet animator = AnimatorUtils.playSequentially(
                AnimatorUtils.alphaKeyframes(100, new float[]{0.1f, 0.6f, 1f, 1f}, infoLayout, scanLayout)
        );
        Animator progressAnimator = AnimatorUtils.progressAnimator(500, new int[]{0, 100}, progressBar);
        progressAnimator.start();
        //开始旋转光环扫描
        rotateAnimator.start();
        ScanManager.getInstance().setScanCallback(scanCallback);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Makes the content visible and fully opaque and shows the back icon; from here
                // the back key, the toolbar and the closing animation in onGarbageScanDone can
                // act.
                scanLayout.setVisibility(View.VISIBLE);
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_back);
                contentLayout.setVisibility(View.VISIBLE);
                contentLayout.setAlpha(1f);
                scanLayout.setAlpha(1f);
                scanLayout.setAlpha(1f);
                scanRingIcon.setAlpha(1f);
                progressBar.setAlpha(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(400);
        animator.start();
    }
}
