package com.valbelix.sty.entity;

/**
 * Events posted on the app's event bus.
 */
public class EventBusEvent {

    /** The granted permissions, and so the permission level, changed. */
    public static class PermissionLevelChange {
    }
}
