/*
 * Replacement of the outside library com.cm.clnlib (push module): push action names and the tip
 * type and event codes handed to the app's message dispatcher.
 */
package com.cm.clnlib.push;

public class PushConstants {

    public static class PushType {
        public static final String JUNK = "junk";
        public static final String BOOST = "boost";
        public static final String CPU = "cpu";
        public static final String BATTERY = "battery";
        public static final String WIFI = "wifi";
        public static final String VIRUS = "virus";
        public static final String NOTIFICATION = "notification";
        public static final String APP_MANAGER = "app_manager";
    }

    public static class TipType {
        public static final int TOAST = 1;
    }

    public static class ToastEvent {
        public static final int TOAST_DISMISS = 1;
    }
}
