/*
 * An eagerly made singleton. Every accessor is synchronized, and the list is copied on the way in
 * and out. So neither the screen that filled it nor a reader can change the held list.
 */
package com.lorvono.ui;

import com.valbelix.sty.entity.BatteryBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The battery saver's apps between the list screen and the screen that stops them, and where the
 * saver was opened from.
 */
public class BatteryResultHolder {
    private static final BatteryResultHolder INSTANCE = new BatteryResultHolder();

    private List<BatteryBean> batteryList = new ArrayList<>();
    /**
     * Stays -1 until a screen stores where the saver was opened from.
     */
    private int source = -1;

    public static BatteryResultHolder getInstance() {
        return INSTANCE;
    }

    public synchronized void setBatteryList(List<BatteryBean> list) {
        // Null is kept as an empty list, so getBatteryList never returns null.
        batteryList = list == null ? new ArrayList<BatteryBean>() : new ArrayList<>(list);
    }

    public synchronized List<BatteryBean> getBatteryList() {
        return new ArrayList<>(batteryList);
    }

    public synchronized int getSource() {
        return source;
    }

    public synchronized void setSource(int source) {
        this.source = source;
    }
}
