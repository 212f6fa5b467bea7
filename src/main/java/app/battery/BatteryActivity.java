/*
 * Stops the ticked apps on a worker thread and posts one progress line per app to the main thread.
 * After the last app it saves the count with the battery level and stamps the last run time. It
 * then clears the holder's list and forwards to the battery scan with the holder's source. Without
 * the OPERATE extra the list stays empty, so it goes straight to saving zero stopped apps and
 * forwarding.
 */
package app.battery;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.cl.manager.AppManager;
import com.lorvono.ui.BaseActivity;
import com.lorvono.ui.BatteryAppLoader;
import com.lorvono.ui.BatteryConfig;
import com.lorvono.ui.BatteryResultHolder;
import com.lorvono.ui.BatterySettings;
import com.lorvono.ui.BatteryView;
import com.lorvono.ui.PrefsHelper;
import com.lorvono.ui.TaskExecutor;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.protoConstants;
import com.valbelix.sty.entity.BatteryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver's operate step: with the OPERATE extra it stops the ticked apps the saver
 * handed over, keeps the time this gives back, and opens the battery result page.
 */
public class BatteryActivity extends BaseActivity implements BatteryView {
    /**
     * All worker results come back through this main-looper handler, so view updates stay on the
     * UI thread. onDestroy empties its queue.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView statusText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery_stop);
        statusText = (TextView) findViewById(R.id.battery_stop_status);
        ((com.vallevan.battery.BatteryView) findViewById(R.id.battery_stop_level_view)).setChargePercent(Math.max(BatterySettings.readLevel(this), 0) / 100.0);

        // The ticked apps are copied out on the main thread before the worker starts. The worker
        // therefore never reads the holder's list, which finishSave later sets to null.
        final List<BatteryBean> toStop = new ArrayList<>();
        if (getIntent().getBooleanExtra(protoConstants.OPERATE, false)) {
            for (BatteryBean bean : BatteryResultHolder.getInstance().getBatteryList()) {
                if (bean.getIsSelected()) {
                    toStop.add(bean);
                }
            }
        }
        final Context context = getApplicationContext();
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < toStop.size(); i++) {
                    final BatteryBean bean = toStop.get(i);
                    AppManager.killApp(context, bean.getPackageName());
                    // The count is 1-based, so after the second of five apps the status gets 2 and
                    // 5.
                    final int done = i + 1;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            statusText.setText(getString(R.string.battery_stop_progress, bean.getAppName(), done, toStop.size()));
                        }
                    });
                }
                // This is posted on the same handler after every progress post, so it always runs
                // after them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishSave(toStop.size());
                    }
                });
            }
        });
    }

    private void finishSave(int stopped) {
        // If the screen is already closing when the worker ends, nothing is saved or opened.
        if (isFinishing()) {
            return;
        }
        BatteryAppLoader loader = new BatteryAppLoader(this);
        loader.saveBatteryConfig(new BatteryConfig(stopped, BatterySettings.readLevel(this)));
        PrefsHelper.getInstance().putLong(PrefsHelper.BatteryPref.lastTimeKey, System.currentTimeMillis());
        // The handed-over list is dropped once its apps are handled. The scan is opened with the
        // source still read from the holder.
        BatteryResultHolder.getInstance().setBatteryList(null);
        loader.openBatteryScan(BatteryResultHolder.getInstance().getSource());
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    public Context getOwnContext() {
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
