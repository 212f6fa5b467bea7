/*
 * Replacement of the outside library com.cm.clnlib (push module): base of a pop-up item. It holds
 * what the item shows (showInfo or showData) and its priority; show(context, style) picks how it
 * is shown: STYLE_NOTIFY as a notification-like card (showAsNotify), any other style as the
 * item's own card (show). joinShowData fills the one of the two the item left empty from the other.
 */
package com.cm.clnlib.push.model.notify;

import android.content.Context;

public abstract class BaseShow {
    public static final int STYLE_CARD = 1;
    public static final int STYLE_NOTIFY = 2;

    public enum FakeStyle {
        NOTIFY
    }

    public static class ShowInfo {
        public FakeStyle style;
        public CharSequence title;
        public CharSequence description;
        public int iconRes;
        public String subtitle;
        public String value;
        public String unit;
    }

    public static class ShowData {
        public FakeStyle fakeStyle;
        public CharSequence title;
        public CharSequence subTitle;
        public int iconRes;
        public CharSequence buttonText;
        public CharSequence detailTitle;
        public CharSequence detailDesc;
    }

    public ShowInfo showInfo;
    public ShowData showData;
    /** Ordering hint of the pop-up; 1 unless a subclass sets another. */
    public int priority = 1;

    public abstract boolean show(Context context);

    /** Fills showData from showInfo, or showInfo from showData, whichever is missing. */
    public void joinShowData() {
        if (showData == null && showInfo != null) {
            showData = new ShowData();
            showData.fakeStyle = showInfo.style;
            showData.title = showInfo.title;
            showData.subTitle = showInfo.subtitle;
            showData.iconRes = showInfo.iconRes;
            showData.detailDesc = showInfo.description;
        } else if (showInfo == null && showData != null) {
            showInfo = new ShowInfo();
            showInfo.style = showData.fakeStyle;
            showInfo.title = showData.title;
            showInfo.subtitle = showData.subTitle != null ? showData.subTitle.toString() : null;
            showInfo.iconRes = showData.iconRes;
            showInfo.description = showData.detailDesc;
        }
    }

    public abstract boolean showAsNotify(Context context);

    public boolean show(Context context, int style) {
        if (style == STYLE_NOTIFY) {
            return showAsNotify(context);
        }
        return show(context);
    }
}
