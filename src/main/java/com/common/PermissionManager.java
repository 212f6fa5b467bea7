/*
 * Builds the three guide rows (usage access, overlay, accessibility), each carrying the icon id
 * that identifies it. showGuide records the calling activity's class in a static field and shows a
 * long toast naming the app. hideGuide clears both; release also clears the caller's handler
 * first. Because the field is static and outlives any one manager, the latest showGuide stays in
 * effect until some hideGuide clears it.
 */
package com.common;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.valbelix.sty.R;
import com.valbelix.sty.entity.AppEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The permission guide's rows (usage access, overlay, accessibility; told apart by icon id) and
 * the hint shown over the system page while the user turns accessibility on.
 */
public class PermissionManager {
    /** Row icons; PermissionGuideActivity matches rows on these ids. */
    public static final int ICON_USAGE_ACCESS = 2130838167;
    public static final int ICON_OVERLAY = 2130837621;
    public static final int ICON_ACCESSIBILITY = 2130837589;

    /** The screen that showed the guide, while it shows; the accessibility service returns to it. */
    private static Class<? extends Activity> guideActivity;

    /**
     * The screen whose strings fill the rows and for which the guide is shown.
     */
    private final Activity activity;
    /**
     * Kept so that a second showGuide cancels the earlier toast instead of stacking another one.
     */
    private Toast guideToast;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public List<AppEntity.NavHeadData> getItems() {
        List<AppEntity.NavHeadData> items = new ArrayList<>();
        items.add(new AppEntity.NavHeadData(activity.getString(R.string.g1_perm_usage_title),
                activity.getString(R.string.g1_perm_usage_content), ICON_USAGE_ACCESS));
        items.add(new AppEntity.NavHeadData(activity.getString(R.string.g1_perm_overlay_title),
                activity.getString(R.string.g1_perm_overlay_content), ICON_OVERLAY));
        items.add(new AppEntity.NavHeadData(activity.getString(R.string.g1_perm_access_title),
                activity.getString(R.string.g1_perm_access_content), ICON_ACCESSIBILITY));
        return items;
    }

    /** Tells the user, over the system page, which entry to turn on. */
    public void showGuide() {
        // Static so getGuideActivity can read it without a manager instance.
        guideActivity = activity.getClass();
        if (guideToast != null) {
            guideToast.cancel();
        }
        // The text names this app so the user can find its entry in the system list.
        guideToast = Toast.makeText(activity.getApplicationContext(),
                activity.getString(R.string.g1_perm_access_guide, activity.getString(R.string.app_name)),
                Toast.LENGTH_LONG);
        guideToast.show();
    }

    public void hideGuide() {
        guideActivity = null;
        if (guideToast != null) {
            guideToast.cancel();
            guideToast = null;
        }
    }

    /** Drops the screen's pending polls and the guide. */
    public void release(Handler handler) {
        // Removes every pending callback and message on the handler, not only the polls, before
        // the guide is hidden.
        handler.removeCallbacksAndMessages(null);
        hideGuide();
    }

    /** The screen waiting for accessibility, or null when none is. */
    public static Class<? extends Activity> getGuideActivity() {
        return guideActivity;
    }
}
