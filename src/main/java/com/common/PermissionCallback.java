package com.common;

/**
 * A screen that asked for accessibility and waits for the grant.
 */
public interface PermissionCallback {

    /** Shows the guide and polls until accessibility is granted. */
    void startAccessPolling();
}
