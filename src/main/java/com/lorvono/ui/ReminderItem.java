/*
 * Plain data holder for one held notification, with no checks: the strings stay null and the time
 * stays 0 until they are set.
 */
package com.lorvono.ui;

/**
 * One notification the message locker holds: the app that posted it, when, its title and text.
 * A new one is also posted on the event bus.
 */
public class ReminderItem {
    /**
     * The posting app's package name, as set by the code that fills the item.
     */
    private String packageName;
    private long time;
    private String title;
    private String content;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /** When it was posted, in ms since the epoch. */
    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
