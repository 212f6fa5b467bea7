/*
 * Helpers for the battery action screen. They load the result ad slots and check that at least one
 * app is selected before storing the list and tracking the source. They also query the overlay
 * permission and open BatteryActivity in place of the current screen.
 */
package com.lorvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.constant.protoConstants;
import com.valbelix.sty.entity.BatteryBean;

import java.lang.reflect.Method;
import java.util.List;

import app.battery.BatteryActivity;

public class BatterySaveHelper {

    private BatteryActionView view;

    public BatterySaveHelper(BatteryActionView view) {
        this.view = view;
    }

    /**
     * Loads the first result slot into the gift native layout and only preloads the full-screen
     * slot.
     */
    public void loadAds() {
        AdManager.getInstance().loadAdForSlot(Constant.AD_SLOT_NAME.SLOT_RESULT_ONE, R.layout.gift_native_ad_layout, null);
        AdManager.getInstance().preloadAd(Constant.AD_SLOT_NAME.SLOT_RESULT_Full_SCREEN, R.layout.result_full_screen_ad_layout, null);
    }

    /**
     * Stops at the first selected bean; an empty list gives false.
     */
    private boolean hasSelection(List<BatteryBean> batteries) {
        for (BatteryBean b : batteries) {
            if (b.getIsSelected())
                return true;
        }
        return false;
    }

    public void performSave(List<BatteryBean> batteries, int source) {
        // A null or empty list and a list with nothing selected all end in the same toast.
        if (batteries != null && batteries.size() > 0 && hasSelection(batteries)) {
            BatteryResultHolder.getInstance().setBatteryList(batteries);
            AnalyticsTracker.getInstance().track(source, view.getOwnContext());
        } else {
            Toast.makeText(view.getOwnContext(), protoConstants.BATTERY_SAVE_TIPS, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Calls Settings.canDrawOverlays by reflection from API 23 (M) on. Older versions, and any
     * exception during the lookup or call, give true.
     */
    public boolean canDrawOverlays(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 通过反射调用 Settings.canDrawOverlays
            try {
                Class<Settings> clz = Settings.class;
                Method method = clz.getDeclaredMethod("canDrawOverlays", Context.class);
                return (Boolean) method.invoke(null, context);
            } catch (Exception e) {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * getOwnContext() must be an Activity, since finish() is called on it after the new screen
     * starts.
     */
    public void openResultActivity() {
        Intent intent = new Intent(view.getOwnContext(), BatteryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra(protoConstants.OPERATE, true);
        view.getOwnContext().startActivity(intent);
        view.getOwnContext().finish();
    }
}
