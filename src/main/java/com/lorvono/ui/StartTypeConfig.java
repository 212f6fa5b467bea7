/*
 * Keeps one start-type number for the whole process in an eagerly built single instance. It reads
 * 0 until setStartType is first called.
 */
package com.lorvono.ui;

/**
 * How the app was started; decides whether the crash handler is installed.
 */
public class StartTypeConfig {
    private static final StartTypeConfig INSTANCE = new StartTypeConfig();
    private int startType;

    public static StartTypeConfig getInstance() {
        return INSTANCE;
    }

    public int getStartType() {
        return startType;
    }

    public void setStartType(int startType) {
        this.startType = startType;
    }
}
