/*
 * Drives the cooler screen's flow. scan records the starting temperature and posts the scan onto
 * the main loop, startClean notes that ticked apps are being stopped, and showResult builds the
 * result intent and closes the screen. A cancelled flag, set by cancel and cleared by scan or
 * refresh, stops both the posted scan and the result page once the screen is closing.
 */
package com.lorvono;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cl.manager.SensorManager;
import com.lorvono.ui.PrefsHelper;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

import java.util.List;

import app.process.ScanResultActivity;

/**
 * Drives the CPU cooler: runs its scan on the main thread, and when cooling is over records the
 * time and opens the result page: COOLED when ticked apps were stopped (with the drop of the
 * temperature read from the sensor, when it fell), EMPTY otherwise.
 */
public class ScanPresenter {
    private final ScanListener view;
    /**
     * Tied to the main looper, so the posted scan runs on the UI thread and cancel can remove it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Once set, a pending scan and any later result are both skipped.
     */
    private boolean cancelled = false;
    /**
     * Set only by startClean. Ticked apps are counted as stopped only after it is set.
     */
    private boolean cleaning = false;
    /** The sensor's reading when the scan started, 0 when unreadable. */
    private int startTemp = 0;

    public ScanPresenter(ScanListener view) {
        this.view = view;
    }

    /** A new intent: a cancelled screen may run again. */
    public void refresh() {
        cancelled = false;
    }

    /** Reads the temperature, then runs the scan on the next pass of the main loop (it binds views). */
    public void scan(final Runnable scanTask) {
        // Both flags are reset, so every scan starts as a fresh run.
        cancelled = false;
        cleaning = false;
        // The starting reading is taken before the scan is posted, so it comes before any cooling.
        startTemp = SensorManager.getCpuTemp();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // cancelled is checked again when the task runs, because cancel may come between
                // the post and the run.
                if (!cancelled) {
                    scanTask.run();
                }
            }
        });
    }

    /** The user asked to cool down; the ticked apps are being stopped. */
    public void startClean() {
        cleaning = true;
    }

    /** The screen is closing: nothing more runs or opens. */
    public void cancel() {
        cancelled = true;
        // A null token removes every pending post on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    public void showResult(AppEntity.ProcessType type, int cpuTemp, List<AppEntity.ProcessInfoWrapper> processes) {
        if (cancelled) {
            return;
        }
        // For example, cleaning with 2 of 5 wrappers ticked gives COOLED. Without startClean, the
        // result is EMPTY whatever is ticked.
        int stopped = 0;
        if (cleaning && processes != null) {
            for (AppEntity.ProcessInfoWrapper wrapper : processes) {
                if (wrapper.selected) {
                    stopped++;
                }
            }
        }
        Constant.DoneWithType doneWith = stopped > 0 ? Constant.DoneWithType.COOLED : Constant.DoneWithType.EMPTY;
        // The time is recorded for every result, EMPTY ones included.
        PrefsHelper.getInstance().putLong(PrefsHelper.CoolerPref.lastTimeKey, System.currentTimeMillis());

        Intent intent = new Intent(view.getApplicationContext(), ScanResultActivity.class);
        Intent from = view.getIntent();
        // Passes on the source from the screen's own intent, or -1 when there is no intent or no
        // such extra.
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, from == null ? -1 : from.getIntExtra(Constant.ProcessKey.ProcessTypeSource, -1));
        intent.putExtra(Constant.ProcessKey.ProcessType, type);
        intent.putExtra(Constant.ProcessKey.DoneWithType, doneWith);
        intent.putExtra(Constant.ProcessKey.CpuClean.CPUTempRature, cpuTemp);
        if (doneWith == Constant.DoneWithType.COOLED) {
            int nowTemp = SensorManager.getCpuTemp();
            // The drop is added only when both readings are positive and the temperature fell. For
            // example, 48 then 45 gives convertTemp(48) − convertTemp(45) followed by the unit
            // text.
            if (startTemp > 0 && nowTemp > 0 && nowTemp < startTemp) {
                ScanManager scanManager = ScanManager.getInstance();
                int drop = scanManager.convertTemp(startTemp) - scanManager.convertTemp(nowTemp);
                intent.putExtra(Constant.ProcessKey.CpuClean.CPUDropedTempRature, drop + scanManager.getUnitText());
            }
        }
        // The result page is started before this screen finishes.
        view.startActivity(intent);
        view.finish();
    }
}
