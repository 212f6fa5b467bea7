/*
 * Describes side-menu entries: an enum of every entry kind, and an immutable NavigateItem pairing
 * a kind with its title and icon resource ids and a badge flag.
 */
package com.valbelix.sty.entity;

/**
 * Side menu entries.
 */
public class UIBean {

    /**
     * Constant names mix upper and mixed case; any code that stores or compares them by name()
     * must use them exactly as spelled.
     */
    public enum NavigateItemType {
        HIDDEN, SCAN, APPLOCKER, MSG_LOCKER, ALBUM, Booster, Batter, PhoneBooster, CPUCOOL, Monitor,
        NOTIFICATION_CLEANER, WIFI, SdScan, OneTap, Privacy, RealtimeScan, FeedBack, Setting, Share, Update
    }

    /**
     * One entry: its type, title string id, icon id and whether it shows a badge.
     */
    public static class NavigateItem {
        /**
         * All four fields are final, so an item cannot change after it is built.
         */
        private final NavigateItemType itemId;
        private final boolean badge;
        private final int titleId;
        private final int iconId;

        public NavigateItem(NavigateItemType itemId, int titleId, int iconId) {
            // The three-argument form delegates with the badge off.
            this(itemId, false, titleId, iconId);
        }

        public NavigateItem(NavigateItemType itemId, boolean badge, int titleId, int iconId) {
            this.itemId = itemId;
            this.badge = badge;
            this.titleId = titleId;
            this.iconId = iconId;
        }

        public NavigateItemType getItemId() {
            return itemId;
        }

        public boolean hasBadge() {
            return badge;
        }

        public int getTitleId() {
            return titleId;
        }

        public int getIconId() {
            return iconId;
        }
    }
}
