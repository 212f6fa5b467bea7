/*
 * Keeps one process-wide map from package name to icon. Once the map grows past MAX_ICONS it drops
 * the entry used least recently.
 */
package com.lorvono.ui;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * App icons already loaded, by package name. It keeps the MAX_ICONS used last.
 */
public class IconCache {
    static final int MAX_ICONS = 100;
    private static final IconCache INSTANCE = new IconCache();

    /**
     * Access order (true) makes a get count as use, so adding the 101st icon evicts the one read
     * or added longest ago. Iterating the map needs a synchronized block on it.
     */
    private final Map<String, Drawable> iconMap = Collections.synchronizedMap(new LinkedHashMap<String, Drawable>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
            return size() > MAX_ICONS;
        }
    });

    public static IconCache getInstance() {
        return INSTANCE;
    }

    public Map<String, Drawable> getIconMap() {
        return iconMap;
    }
}
