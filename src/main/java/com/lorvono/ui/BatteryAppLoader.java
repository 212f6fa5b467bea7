/*
 * Loads installed-app icons and settings into the battery-saving screens. openBatteryScan reads
 * the saved time and phone, Wi-Fi and video on-time values from BatterySettings and starts
 * ScanResultActivity with them as extras. loadAppIcons does its per-app work on a new thread. It
 * then posts the results back through the caller's Handler, which passes the icons to the view and
 * the selected apps to BatteryResultHolder. The view field supplies the context for every one of
 * these calls.
 */
package com.lorvono.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.valbelix.sty.constant.Constant;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.entity.BatteryBean;

import app.core.CleanerApp;
import app.process.ScanResultActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import battery.BatteryScanActivity;

public class BatteryAppLoader {

    /**
     * Only getOwnContext() is called on it; that context starts activities and loads icons, and
     * loadAppIcons casts it to BatteryScanActivity.
     */
    private BatteryView view;

    public BatteryAppLoader(BatteryView view) {
        this.view = view;
    }

    /**
     * Reuses the backing bitmap of a BitmapDrawable when it has one; any other drawable is
     * rendered into a new ARGB_8888 bitmap of its intrinsic size.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            if (((BitmapDrawable) drawable).getBitmap() != null) {
                return ((BitmapDrawable) drawable).getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size report zero or a negative value, and createBitmap
        // rejects those, so a 1x1 bitmap is used instead.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Without bounds matching the canvas the drawable would draw at its old bounds, possibly
        // empty, leaving the bitmap blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void openBatteryScan(int source) {
        Intent batteryTwinkleIntent = new Intent(view.getOwnContext(), ScanResultActivity.class);
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.ProcessTypeSource, source);
        // Index 0 is read as the hour and index 1 as the minute below, so the returned list must
        // hold at least two entries.
        List<Integer> timelist = BatterySettings.getSaveTime(view.getOwnContext());//获得保存的时间
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.ProcessType, AppEntity.ProcessType.BATTERY);
        // Scan type 1 is passed as is; its meaning is decided by the receiving activity.
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.Battery.BatteryScanType, 1);
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.Battery.SaveTimeHour, timelist.get(0));
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.Battery.SaveTimeMinute, timelist.get(1));
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.Battery.PhoneTimeOn, BatterySettings.getPhoneTimeOn(view.getOwnContext()));
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.Battery.WifiTimeOn, BatterySettings.getWifiTimeOn(view.getOwnContext()));
        batteryTwinkleIntent.putExtra(Constant.ProcessKey.Battery.VidioTimeOn, BatterySettings.getVideoTimeOn(view.getOwnContext()));
        view.getOwnContext().startActivity(batteryTwinkleIntent);
    }

    public void saveBatteryConfig(BatteryConfig batteryConfig) {
        StatsManager.getInstance().record(PrefKeys.AppKeys.batterySave);
        BatterySettings.save(batteryConfig);
    }

    /**
     * The batteries list is filled on the worker thread and handed to BatteryResultHolder only
     * after the loop, on the Handler's thread, so the caller should not touch it in the meantime.
     */
    public void loadAppIcons(List<AppInfoItem> appInfoItems, final List<BatteryBean> batteries, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<Bitmap> list = new ArrayList<>();
                for (AppInfoItem item : appInfoItems) {
                    try {
                        Drawable drawable = AppUtils.getAppIcon(view.getOwnContext(), item.getPackageName());
                        Bitmap bitmap = drawableToBitmap(drawable);

                        if (bitmap != null) {
                            // nextInt(20) + 25 gives a size from 25 to 44 dp, used for both sides,
                            // so every icon is square. For example, 13 gives 38 dp, which
                            // DensityUtils turns into pixels.
                            int randomSize = new Random().nextInt(20) + 25;
                            list.add(Bitmap.createScaledBitmap(bitmap, DensityUtils.dp2px(CleanerApp.getAppContext(), randomSize), DensityUtils.dp2px(CleanerApp.getAppContext(), randomSize), false));
                        }
                        // 判断是否是默认首选列表，如果是，添加到DataResultHolder
                        if (AppUtils.isDefaultSelected(CleanerApp.getAppContext(), item.getPackageName())) {
                            BatteryBean bean = new BatteryBean();
                            bean.setPackageName(item.getPackageName());
                            bean.setAppName(item.getAppName());
                            // The icon is fetched again here, and the bean keeps it as a Drawable
                            // rather than the scaled bitmap.
                            bean.setAppIcon(AppUtils.getAppIcon(CleanerApp.getAppContext(), item.getPackageName()));
                            bean.setSelected(true);
                            batteries.add(bean);
                        }
                    } catch (Exception e) {
                        // A failure for one package skips both its icon and its bean, and the loop
                        // goes on with the next item.
                        e.printStackTrace();
                    }
                }

                // Both the view update and the holder write happen on the Handler's looper thread,
                // after all items are processed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // When the context is not a BatteryScanActivity the icons are dropped
                        // silently, but the battery list below is still stored.
                        try {
                            ((BatteryScanActivity) view.getOwnContext()).showAppIcons(list);
                        } catch (ClassCastException e) {
                            // 支持不同的context
                        }

                        BatteryResultHolder.getInstance().setBatteryList(batteries);
                    }
                });
            }
        }).start();
    }
}
