/*
 * Reads used memory and stops every boostable running app on a worker thread, posting progress
 * after each one. It then waits SETTLE_TIME, reads memory again on the main thread and passes the
 * freed amount and its share to ScanResultActivity. usedBefore is the state shared between
 * startBoost and showResult. The handler returns each worker step to the UI thread in order, and
 * onDestroy drops any pending steps.
 */
package app.boost;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.cl.manager.AppManager;
import com.google.android.gms.cl.manager.IgnoreListManager;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.SystemInfo;
import com.lorvono.ui.TaskExecutor;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import app.process.ScanResultActivity;

/**
 * The phone boost screen (side menu, phone boost pop card): stops the background apps that are
 * neither on the ignore list nor system apps, then opens the result page with the memory freed
 * and its share of the memory that was in use.
 */
public class BoostCleanActivity extends BaseActivity {
    /** Time the system gets to reclaim the memory of the stopped apps before it is read again. */
    private static final long SETTLE_TIME = 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView statusText;
    private long usedBefore;

    /** The running apps a boost stops: not on the ignore list, not system apps. */
    public static List<String> getBoostableApps(Context context) {
        List<String> apps = new ArrayList<>();
        // The ignore set is fetched once per call; a package in it, or a system app, is never
        // added.
        Set<String> ignores = IgnoreListManager.getIgnore_NoShow_Pkg();
        for (String pkg : AppManager.getRunningTaskList(context)) {
            if (!ignores.contains(pkg) && !AppManager.isSystemApp(pkg)) {
                apps.add(pkg);
            }
        }
        return apps;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_clean);
        statusText = (TextView) findViewById(R.id.boost_clean_status);
        startBoost();
    }

    private void startBoost() {
        // Read on the main thread before any app is stopped, so it is the baseline for the freed
        // figure.
        usedBefore = SystemInfo.getUsedMemory();
        final Context context = getApplicationContext();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                List<String> apps = getBoostableApps(context);
                for (int i = 0; i < apps.size(); i++) {
                    AppManager.killApp(context, apps.get(i));
                    final int done = i + 1;
                    // The list is not changed inside the loop, so every post carries the same
                    // total, e.g. 1 of 4, then 2 of 4.
                    final int count = apps.size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(getString(R.string.boost_clean_progress, done, count));
                        }
                    });
                }
                // The wait runs on the worker thread, not the UI thread. If it is interrupted, the
                // flag is restored and the result is still shown, only sooner.
                try {
                    Thread.sleep(SETTLE_TIME);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showResult();
                    }
                });
            }
        });
    }

    private void showResult() {
        if (isFinishing()) {
            return;
        }
        // Used memory can grow in the meantime, so the difference is clamped at 0. Example: 3000
        // before and 2400 after give 600.
        long freed = Math.max(0L, usedBefore - SystemInfo.getUsedMemory());
        PrefsHelper.getInstance().putLong(PrefsHelper.BoostPref.lastTimeKey, System.currentTimeMillis());
        Intent intent = new Intent(this, ScanResultActivity.class);
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, processSource);
        intent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.PHONE_BOOST);
        intent.putExtra(Constant.ProcessKey.PhoneBoost.CleanSpace, freed);
        // The header's "Memory freed N%": the share of the memory in use that the boost freed.
        intent.putExtra(Constant.ProcessKey.PhoneBoost.UseMemory, usedBefore <= 0 ? 0 : (int) (freed * 100 / usedBefore));
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
