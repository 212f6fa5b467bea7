/*
 * A stateless front over greenrobot's default EventBus. getInstance and getDefault return the same
 * object, and every call goes straight to EventBus.getDefault().
 */
package com.lorvono.ui;

import de.greenrobot.event.EventBus;

/**
 * The app's event bus.
 */
public class EventBusManager {
    private static final EventBusManager INSTANCE = new EventBusManager();

    public static EventBusManager getInstance() {
        return INSTANCE;
    }

    public static EventBusManager getDefault() {
        return INSTANCE;
    }

    public void register(Object subscriber) {
        // EventBus refuses a subscriber that is registered twice, so this check makes a repeated
        // register do nothing.
        if (!EventBus.getDefault().isRegistered(subscriber)) {
            EventBus.getDefault().register(subscriber);
        }
    }

    public void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public boolean isRegistered(Object subscriber) {
        return EventBus.getDefault().isRegistered(subscriber);
    }

    public void post(Object event) {
        EventBus.getDefault().post(event);
    }
}
