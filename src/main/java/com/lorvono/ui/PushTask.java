/*
 * Subclasses choose the route by overriding getPopKey. A non-null key hands the push to PopManager
 * at once on the calling thread. Otherwise the rest runs on TaskExecutor. The notification route
 * keeps its last post time in PrefUtils3, under a key built from the subclass's simple name. A
 * subclass that keeps the default methods posts nothing, because shouldNotify returns false.
 */
package com.lorvono.ui;

import android.app.Notification;
import android.content.Context;

/**
 * One push reminder, run by CleanerApp's push router. A push type with a pop card asks PopManager
 * for that card, so the pop rules (global and the card's own) decide whether it shows. A type
 * without one posts a notification that opens its feature, at most once per NOTIFY_INTERVAL, and
 * only while its condition holds (checked off the main thread).
 */
public abstract class PushTask {
    /** The shortest time between two notifications of one push type. */
    public static final long NOTIFY_INTERVAL = 24 * 60 * 60 * 1000L;
    private static final String KEY_LAST_NOTIFY = "push_last_notify_";

    /**
     * The context is taken from ContextHolder when the task object is made, not when execute runs.
     */
    protected final Context context = ContextHolder.get();

    public void execute() {
        String popKey = getPopKey();
        if (popKey != null) {
            // The return skips the notification route completely, so a push with a card never
            // records a notification time.
            PopManager.getInstance(context).showSpecialPop(popKey);
            return;
        }
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The key uses getSimpleName, so renaming a subclass starts its interval over
                // under a new key.
                String key = KEY_LAST_NOTIFY + PushTask.this.getClass().getSimpleName();
                // Passes the interval and the last post time (0 when there has never been a post)
                // to SizeFormatter.isWithin. A false result, or a false shouldNotify, ends the run
                // before anything is built or posted.
                if (!SizeFormatter.isWithin(NOTIFY_INTERVAL, PrefUtils3.getLong(context, key, 0L)) || !shouldNotify()) {
                    return;
                }
                MessageDispatcher.getInstance(context).notify(getNotificationId(), buildNotification());
                // The time is saved only after notify returns, so a run that ends early never
                // restarts the interval.
                PrefUtils3.putLong(context, key, System.currentTimeMillis());
            }
        });
    }

    /** The rule name of this push's pop card, or null when it has none. */
    protected String getPopKey() {
        return null;
    }

    /** For a push without a card: whether its notification is worth posting now. */
    protected boolean shouldNotify() {
        return false;
    }

    protected int getNotificationId() {
        return 0;
    }

    protected Notification buildNotification() {
        return null;
    }
}
