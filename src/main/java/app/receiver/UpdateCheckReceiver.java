/*
 * Reacts to a check-update broadcast by deciding whether an update notice may be shown, then
 * loading update info and showing its first entry. onReceive filters on the action and an enabled
 * flag. checkShowLimit applies a minimum time gap and a per-key show cap, both kept in shared
 * preferences. loadAndRecord shows the notice and bumps the counter and timestamp only when the
 * load returns a non-empty list. UpdateHelper.afterCheck is called once checkShowLimit returns,
 * whether or not a load was started.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvono.ui.UpdateLoadCallback;
import com.lorvono.ui.UpdateConfig;
import com.lorvono.ui.UpdateLoader;
import com.lorvono.ui.UpdateInfo;
import com.lorvono.ui.PrefKeys;
import com.lorvono.ui.Actions;
import com.lorvono.ui.UpdateNotifier;
import com.lorvono.ui.SharedPrefs;
import com.lorvono.ui.UpdateHelper;

import java.util.List;

public class UpdateCheckReceiver extends BroadcastReceiver {

    private void checkShowLimit() {
        String savedKey = SharedPrefs.getString(PrefKeys.LAST_SHOW_KEY, "");
        int showTimes = SharedPrefs.getInt(PrefKeys.SHOW_TIMES, 1);
        String currentKey = UpdateHelper.getCurrentKey();
        long lastShowTime = SharedPrefs.getLong(PrefKeys.LAST_SHOW_TIME, 0L);

        // Hours are turned into milliseconds to compare with the stored show time; for example, 6
        // hours gives 21,600,000 ms. With no stored time the default 0 makes the gap the whole
        // current time, so a first check passes.
        long minInterval = UpdateConfig.getInstance().getShowIntervalHours() * 60 * 60 * 1000;
        if (System.currentTimeMillis() - lastShowTime < minInterval) {
            // too frequent, drop this
            return;
        }

        // A missing or changed key resets the counter to 1 and skips the cap, so the first check
        // under a new key always loads once the interval has passed.
        if (TextUtils.isEmpty(savedKey) || !savedKey.equals(currentKey)) {
            SharedPrefs.putString(PrefKeys.LAST_SHOW_KEY, currentKey);
            SharedPrefs.putInt(PrefKeys.SHOW_TIMES, 1);
        } else {
            // The counter starts at 1 and grows after each shown notice, so with a maximum of 3
            // notices show at counts 1, 2 and 3, and the check at count 4 stops.
            if (showTimes > UpdateConfig.getInstance().getMaxShowTimes()) {
                // limit
                return;
            }
        }
        loadAndRecord();
    }

    private void loadAndRecord() {
        UpdateLoader loadTask = new UpdateLoader();
        loadTask.setCallback(new UpdateLoadCallback() {
            @Override
            public void onLoaded(List<UpdateInfo> resultList) {
                // Only the first entry is shown, and the counter and time are written only here,
                // so an empty list or onFailed leaves both unchanged for the next broadcast.
                if (resultList.size() > 0) {
                    UpdateInfo result = resultList.get(0);
                    UpdateNotifier.show(result);
                    // Re-reads the stored count rather than the value read in checkShowLimit,
                    // which may have just been reset to 1.
                    SharedPrefs.putInt(PrefKeys.SHOW_TIMES, SharedPrefs.getInt(PrefKeys.SHOW_TIMES, 0) + 1);
                    SharedPrefs.putLong(PrefKeys.LAST_SHOW_TIME, System.currentTimeMillis());
                }
            }

            @Override
            public void onFailed() {

            }
        });
        loadTask.load();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action) && action.equals(Actions.CHECK_UPDATE)) {
            if (!UpdateConfig.getInstance().isEnabled()) {
                // not open, drop
                return;
            }
            checkShowLimit();
            UpdateHelper.afterCheck();
        }
    }
}
