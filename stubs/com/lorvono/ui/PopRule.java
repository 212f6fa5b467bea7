/*
 * Stand-in for the remote-config service: one pop-up rule as the config server would send it
 * (weight in the random draw, limits, styles, interval). Without a server every rule carries the
 * defaults below.
 */
package com.lorvono.ui;

import com.cm.clnlib.push.model.notify.BaseShow;

import java.util.Collections;
import java.util.List;

public class PopRule {
    private final String name;
    private int weight = 1;
    private int limit = 1;
    /** 0 or below: no daily cap and no interval. */
    private int limitMode = 1;
    private int dailyMax = 1;
    /** Minimum time between two shows of this pop-up, in ms. */
    private long interval = 4 * 60 * 60 * 1000L;
    private List<Integer> styles = Collections.singletonList(BaseShow.STYLE_CARD);

    public PopRule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getWeight() {
        return weight;
    }

    public int getLimit() {
        return limit;
    }

    public int getLimitMode() {
        return limitMode;
    }

    public int getDailyMax() {
        return dailyMax;
    }

    public long getInterval() {
        return interval;
    }

    public List<Integer> getStyles() {
        return styles;
    }

    /** The styles the pop-up takes in turn (BaseShow.STYLE_CARD, STYLE_NOTIFY). */
    public void setStyles(List<Integer> styles) {
        this.styles = styles;
    }
}
