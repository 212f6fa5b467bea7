/*
 * Runs a deep storage scan behind a permission gate and shows its progress before handing the
 * results to ScanResultAdapter. onReady either starts the scan at once or shows a confirm dialog
 * that requests storage permission or opens app settings. onPermissionGranted then calls
 * startScan. The ScanManager listener stores the total and current path in fields, while
 * ScanProgressView reports percent back through onProcessChange, which updates the circle, bar and
 * texts. When the scan finishes the progress container fades out; the scan state is fetched as the
 * fade starts and the result page opens when it ends.
 */
package app.scan;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.valbelix.sty.Iface.IDialogCallBack;
import com.valbelix.sty.mgr.ScanManager;
import com.valbelix.sty.R;
import com.lorvono.ui.PermissionActivity;
import com.lorvono.ui.EventTracker;
import com.lorvono.ui.ScanResultAdapter;
import com.lorvono.ui.ScanPageView;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.ExitDialog;
import com.lorvono.ui.ConfirmDialog2;
import com.lorvono.ui.SizeFormatter;
import com.lorvono.ui.LineProgressView;
import com.lorvono.ui.ProcessChangeListener;
import com.lorvono.ui.ScanListener;
import com.lorvono.ui.ScanState;
import com.lorvono.ui.ScanResultItem;
import com.lorvono.ui.PermissionUtils;
import com.lorvono.ui.PermissionRequester;

import progress.ScanProgressView;

import com.lorvono.ui.CircleProgressView;

import java.util.ArrayList;
import java.util.List;

public class DeepScannerActivity extends PermissionActivity implements ScanPageView, ProcessChangeListener {

    private final String TAG = "DeepScannerActivity";
    @Override
    public void initViews() {
        // The adapter is created before the layout is bound because onDestroy, onKeyDown and the
        // scan callback all use it.
        resultAdapter = new ScanResultAdapter(this);
        setContentView(R.layout.activity_deep_scanner);
        bindViews();
    }

    private View emptyView;
    private View progressContainer;
    private View headerView;
    private TextView pathText;
    private TextView sizeText;
    private TextView percentText;
    private LineProgressView progressBar;
    private ScanProgressView scanProgressView = null;
    private CircleProgressView circleProgress;

    private ScanState scanResult;
    private long totalCount;
    protected ConfirmDialog2 confirmDialog;
    private long scannedCount;
    private String currentPath;

    Toolbar toolbar;
    private ExitDialog loadingDialog = null;

    private List<ScanResultItem> results = new ArrayList<>();

    private void bindViews() {
        headerView = findViewById(R.id.deep_scan_header);
        progressContainer = findViewById(R.id.deep_scan_progress_container);
        progressBar = (LineProgressView) findViewById(R.id.deep_scan_line_progress);
        scanProgressView = (ScanProgressView) findViewById(R.id.deep_scan_progress_view);
        // Registering this activity as the change listener is what routes the progress view's
        // updates into onProcessChange.
        scanProgressView.setiProcessChange(this);
        circleProgress = (CircleProgressView) findViewById(R.id.deep_scan_circle);
        pathText = (TextView) findViewById(R.id.deep_scan_path_text);
        percentText = (TextView) findViewById(R.id.deep_scan_percent_text);
        sizeText = (TextView) findViewById(R.id.deep_scan_size_text);
        emptyView = findViewById(R.id.deep_scan_empty);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        toolbar.setBackgroundResource(R.color.deep_scan_toolbar_bg);


        setSupportActionBar(toolbar);
        circleProgress.setMaxProgress(100);
        // The percent text sits in the circle, so the circle draws no text of its own.
        circleProgress.setCenterText("");
        // Shows a count of zero with its unit until the first progress update arrives.
        sizeText.setText("0" + getResources().getString(R.string.deep_scan_files_unit));
    }


    @Override
    protected boolean isHaveToolbar() {
        return true;
    }

    private void bindScanResult() {
        scanResult = ScanManager.getInstance().getScanState();
    }


    private void startScan() {
        // Shows the progress container and closes any leftover permission dialog before the scan
        // begins.
        progressContainer.setVisibility(View.VISIBLE);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        try{
            // Resetting the counter makes onProcessChange count from zero on every scan.
            scannedCount = 0;
            ScanManager.getInstance().scan(new ScanListener() {
                @Override
                public void onProgress(final float progress, final long totalSize) {
                    scanProgressView.updateProgress(progress);
                    // The total is kept so onProcessChange can derive and cap the shown file
                    // count.
                    totalCount = totalSize;

                }

                @Override
                public void onScanPath(String path, String category, String desc) {
                    // An empty description keeps the previous path, so the path text never goes
                    // blank mid-scan.
                    if(!TextUtils.isEmpty(desc)) currentPath = desc;
                }

                @Override
                public void onScanFinished(final List<ScanResultItem> systemJunkItemList, final List<ScanResultItem> adJunkItemList, final long totalSize, final boolean isCurRunning) {
                    // Only the system junk list is kept; the ad junk list is not used.
                    results = systemJunkItemList;
                    totalCount = totalSize;
                    // The fade runs as an animation, so setData below runs before the fade ends,
                    // when openResultPage shows the result.
                    fadeOutProgress();

                    resultAdapter.setData(totalCount, results);
                }

                @Override
                public void onAdJunkSize(long adJunkSize) {

                }
            });
        } catch (Exception e) {
            // If starting the scan throws, the error is only printed and the progress container
            // stays visible.
            e.printStackTrace();
        }

    }

    @Override
    public void onReady() {
        // With the permission already granted there is nothing to ask: the scan starts at once.
        if (PermissionUtils.hasPermission(this)) {
            onPermissionGranted();
            return;
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }

        IDialogCallBack dialogcallback = new IDialogCallBack() {
            @Override
            public void onPostive() {
                // When permission can no longer be requested, the user is sent to app settings and
                // the guide follows 500 ms later on the main thread.
                if (!PrefsHelper.getInstance().canRequestPermission()) {
                    PermissionUtils.openAppSettings(DeepScannerActivity.this);
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            SizeFormatter.showPermissionGuide(DeepScannerActivity.this);
                        }
                    }, 500);
                } else {
                    EventTracker.getInstance().trackPermissionRequest();
                    // Request code 3 identifies this permission request.
                    PermissionRequester.requestPermissions(DeepScannerActivity.this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            3);
                }
            }

            @Override
            public void onNegePostive() {
                onPermissionDenied();
            }
        };

        confirmDialog = new ConfirmDialog2(this,
               dialogcallback);

        // The dialog can't be dismissed by back or an outside touch, so it closes only through its
        // own buttons or through code.
        confirmDialog.setCancelable(false);
        confirmDialog.setCanceledOnTouchOutside(false);

        confirmDialog.show();
    }

    @Override
    public void onPermissionGranted() {
        startScan();
    }


    @Override
    public void onProcessChange(final float pecent) {
        if(circleProgress != null) circleProgress.setProgress(pecent);
        progressBar.setProgress(pecent);
        // The percent is truncated, not rounded; for example, 42.7 shows as "42%".
        percentText.setText((int)pecent + "%");
        pathText.setText(currentPath);
        scannedCount ++;
        // The shown count is the larger of the estimate and the number of updates, capped at the
        // total; for example, with a total of 200 at 30%, the estimate is 60, 75 updates show 75,
        // and 250 updates are capped at 200.
        long shownCount = (int) (totalCount * pecent / 100);
        shownCount = scannedCount > shownCount ? scannedCount : shownCount;
        shownCount = shownCount > totalCount ? totalCount : shownCount;
        sizeText.setText(shownCount + getResources().getString(R.string.deep_scan_files_unit));
    }

    public void fadeOutProgress() {
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(progressContainer, "alpha",
                new float[] { 1.0F, 0.0F });
        fadeOut.setDuration(400L);
        fadeOut
                .addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // The scan state is fetched from ScanManager as soon as the fade begins.
                        bindScanResult();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The result page opens only once the container has fully faded.
                        openResultPage();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
        fadeOut.start();
    }


    public void openResultPage() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }

        resultAdapter.showResult(hostActivity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the adapter and closes any dialog still showing, so neither outlives the
        // activity.
        resultAdapter.release();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The adapter handles back first; the key is still passed on to the default handling
            // below.
            resultAdapter.handleBack(loadingDialog);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, including the toolbar's home button, is treated as back and marked
        // handled.
        resultAdapter.handleBack(loadingDialog);
        return true;
    }

    private ScanResultAdapter resultAdapter;


}
