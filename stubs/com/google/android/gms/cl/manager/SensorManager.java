/*
 * Replacement of the outside cleaning engine library (com.google.android.gms.cl): CPU temperature
 * from the kernel thermal zones (thermalDir/thermal_zone<N>/temp, with the zone name in "type").
 * Not android.hardware.SensorManager.
 */
package com.google.android.gms.cl.manager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class SensorManager {
    /** Base of the thermal zone directories; a setting so a test can point it at a temp dir. */
    public static File thermalDir = new File("/sys/class/thermal");

    private static final String[] CPU_ZONE_TYPES = {"cpu", "tsens", "soc", "x86_pkg", "core", "apc"};

    /**
     * CPU temperature in whole degrees Celsius: the hottest zone whose type names the CPU, or, when
     * no zone type names it, the hottest zone at all. Millidegree readings are scaled. Answers 0
     * when no zone can be read.
     */
    public static int getCpuTemp() {
        File[] zones = thermalDir.listFiles();
        if (zones == null) {
            return 0;
        }
        double cpuMax = Double.NaN;
        double anyMax = Double.NaN;
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            String raw = readLine(new File(zone, "temp"));
            if (raw == null) {
                continue;
            }
            double value;
            try {
                value = Double.parseDouble(raw.trim());
            } catch (NumberFormatException e) {
                continue;
            }
            if (Math.abs(value) >= 1000) {
                value = value / 1000.0;
            }
            // Disabled or broken sensors report values no CPU reaches.
            if (value <= 0 || value > 150) {
                continue;
            }
            if (Double.isNaN(anyMax) || value > anyMax) {
                anyMax = value;
            }
            String type = readLine(new File(zone, "type"));
            if (type != null && isCpuZone(type) && (Double.isNaN(cpuMax) || value > cpuMax)) {
                cpuMax = value;
            }
        }
        double t = !Double.isNaN(cpuMax) ? cpuMax : anyMax;
        return Double.isNaN(t) ? 0 : (int) Math.round(t);
    }

    private static boolean isCpuZone(String type) {
        String t = type.toLowerCase(Locale.US);
        for (String k : CPU_ZONE_TYPES) {
            if (t.contains(k)) {
                return true;
            }
        }
        return false;
    }

    private static String readLine(File f) {
        BufferedReader r = null;
        try {
            r = new BufferedReader(new FileReader(f));
            return r.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (r != null) {
                try {
                    r.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
