/*
 * Inflates the result card's layout and fills it on every bind. Bind picks a reader by process
 * type, and each reader queries a system service or an app singleton, then packs four display
 * values into a Figures. Nothing is cached. The memory reader also stores the percent it computes
 * in AppStateHolder.
 */
package com.lorvono.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.cl.manager.SensorManager;
import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;
import com.valbelix.sty.mgr.ScanManager;

/**
 * Shows the result card: what the finished feature looks after, read from the device each time
 * the card is bound.
 */
public class ResultCardView extends BaseCard<ResultCardData> {

    /** Title, value and summary texts and the icon colour, in that order. */
    static final class Figures {
        String title;
        String value;
        String summary;
        int colorRes;
    }

    public ResultCardView(Context context, ResultCardData data) {
        super(context, data);
    }

    /**
     * Nothing to prepare here: all content is written in bind.
     */
    @Override
    protected void onViewReady() {
    }

    @Override
    protected void onActionDone() {
    }

    @Override
    protected void inflateView(ViewGroup parent) {
        rootView = inflater.inflate(R.layout.b_card_result, parent, false);
    }

    @Override
    public void bind() {
        // Called on each bind, so the device queries below run on the UI thread every time the row
        // is shown.
        Figures figures = read(context, data.getProcessType());
        ((TextView) rootView.findViewById(R.id.b_result_title)).setText(figures.title);
        ((TextView) rootView.findViewById(R.id.b_result_value)).setText(figures.value);
        ((TextView) rootView.findViewById(R.id.b_result_summary)).setText(figures.summary);
        ((ImageView) rootView.findViewById(R.id.b_result_icon)).setColorFilter(ColorCompat.getColor(context, figures.colorRes));
    }

    /** The figures for the type, read now. */
    static Figures read(Context context, AppEntity.ProcessType type) {
        // The default covers CLEAN, DEEP_SCAN and any other type not listed, which all show
        // storage.
        switch (type) {
            case PHONE_BOOST:
                return memory(context);
            case CPU_COOLER:
                return cpu(context);
            case BATTERY:
                return battery(context);
            case WIFI:
                return wifi(context);
            case SECURITY_SCAN:
                return security(context);
            case NOTIFICATION_CLEANER:
                return notifications(context);
            default:
                return storage(context);
        }
    }

    private static Figures storage(Context context) {
        // Measures the internal data partition. Used space is total minus available, so space the
        // system reserves counts as used.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long total = stat.getTotalBytes();
        long free = stat.getAvailableBytes();
        Figures f = new Figures();
        f.title = context.getString(R.string.b_result_storage_title);
        f.value = context.getString(R.string.b_result_storage_value, SizeFormatter.formatSize(free));
        f.summary = context.getString(R.string.b_result_used_of, SizeFormatter.formatSize(total - free),
                SizeFormatter.formatSize(total));
        f.colorRes = R.color.b_result_storage;
        return f;
    }

    private static Figures memory(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        // For example, 4 000 000 000 bytes total with 1 000 000 000 available gives 75.
        int percent = usedPercent(info.totalMem, info.availMem);
        // A side effect of showing the card: later readers of AppStateHolder see this fresh
        // percent.
        AppStateHolder.getInstance().setMemoryUsage(percent);
        Figures f = new Figures();
        f.title = context.getString(R.string.b_result_memory_title);
        f.value = context.getString(R.string.b_percent_used, percent);
        f.summary = context.getString(R.string.b_result_free_of, SizeFormatter.formatSize(info.availMem),
                SizeFormatter.formatSize(info.totalMem));
        f.colorRes = R.color.b_result_memory;
        return f;
    }

    private static Figures cpu(Context context) {
        // A reading of 0 or below counts as unreadable. Otherwise ScanManager converts it, and its
        // unit text is appended.
        int celsius = SensorManager.getCpuTemp();
        // Defaults to 0 when no cooling time is stored; CardFactory.lastDone turns the value into
        // the summary.
        long cooled = PrefsHelper.getInstance().getLong(PrefsHelper.Feature.CPU_COOLER, 0L);
        Figures f = new Figures();
        f.title = context.getString(R.string.b_result_cpu_title);
        f.value = celsius > 0
                ? ScanManager.getInstance().convertTemp(celsius) + ScanManager.getInstance().getUnitText()
                : context.getString(R.string.b_result_cpu_unreadable);
        f.summary = CardFactory.lastDone(context, cooled);
        f.colorRes = R.color.b_result_cpu;
        return f;
    }

    private static Figures battery(Context context) {
        BatteryStatsManager stats = BatteryStatsManager.getInstance(context);
        int level = stats.getLevelPercent();
        int temperature = stats.getTemperature();
        String state = context.getString(stats.isCharging() ? R.string.b_result_battery_charging : R.string.b_result_battery_not_charging);
        Figures f = new Figures();
        f.title = context.getString(R.string.b_result_battery_title);
        // A negative level means unknown. Integer.MIN_VALUE as the temperature drops the
        // temperature part and leaves only the charging state.
        f.value = level >= 0 ? context.getString(R.string.b_percent, level) : context.getString(R.string.b_unknown);
        f.summary = temperature == Integer.MIN_VALUE ? state
                : context.getString(R.string.b_result_battery_summary, state,
                ScanManager.getInstance().convertTemp(temperature) + ScanManager.getInstance().getUnitText());
        f.colorRes = R.color.b_result_battery;
        return f;
    }

    @SuppressWarnings("deprecation")
    private static Figures wifi(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info;
        try {
            // A SecurityException is treated like no connection information at all.
            info = wifi == null ? null : wifi.getConnectionInfo();
        } catch (SecurityException e) {
            info = null;
        }
        // A network id of -1 means the device is not associated with any network.
        boolean connected = info != null && info.getNetworkId() != -1;
        Figures f = new Figures();
        f.title = context.getString(R.string.b_result_wifi_title);
        if (connected) {
            // The network's name is hidden ("<unknown ssid>") without location access.
            String ssid = info.getSSID();
            // SSIDs come wrapped in double quotes, which are stripped here. The length check stops
            // a lone quote character, which both starts and ends with a quote, from reaching
            // substring(1, 0).
            if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            f.value = ssid == null || ssid.isEmpty() || "<unknown ssid>".equals(ssid)
                    ? context.getString(R.string.b_result_wifi_connected) : ssid;
            // calculateSignalLevel with 5 levels gives 0 to 4, and 4 is passed as the top of the
            // scale.
            f.summary = context.getString(R.string.b_result_wifi_signal, WifiManager.calculateSignalLevel(info.getRssi(), 5), 4);
        } else {
            f.value = context.getString(R.string.b_result_wifi_not_connected);
            f.summary = context.getString(R.string.b_result_wifi_connect);
        }
        f.colorRes = R.color.b_result_wifi;
        return f;
    }

    private static Figures security(Context context) {
        AppEntity.StatisticResult stats = ScanManager.getInstance().getStatisticResult();
        Figures f = new Figures();
        f.title = context.getString(R.string.b_result_security_title);
        // The count picks the plural form and also fills the number in the text.
        f.value = stats.problemCount > 0
                ? context.getResources().getQuantityString(R.plurals.b_problems, stats.problemCount, stats.problemCount)
                : context.getString(R.string.b_result_security_safe);
        f.summary = CardFactory.lastDone(context, stats.lastScanTime);
        f.colorRes = R.color.b_result_security;
        return f;
    }

    private static Figures notifications(Context context) {
        boolean on = ForegroundChecker.hasNotificationAccess(context);
        Figures f = new Figures();
        f.title = context.getString(R.string.b_result_notification_title);
        f.value = context.getString(on ? R.string.b_on : R.string.b_off);
        f.summary = context.getString(on ? R.string.b_result_notification_on : R.string.b_result_notification_off);
        f.colorRes = R.color.b_result_notification;
        return f;
    }

    /** Used share of a total, in whole percent; 0 for an unknown total. */
    static int usedPercent(long total, long available) {
        // A total of 0 or below would mean dividing by zero, so 0 is returned instead.
        if (total <= 0) {
            return 0;
        }
        // The multiplication is done in long arithmetic and the division truncates; for example 2
        // 999 of 4 000 used gives 74.
        return (int) ((total - available) * 100L / total);
    }
}
