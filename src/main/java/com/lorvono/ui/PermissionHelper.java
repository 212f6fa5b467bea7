/*
 * Counts the three guide permissions into a level from 0 to 3 and keeps the last level in
 * PrefUtils3. It posts PermissionLevelChange on EventBusManager only when the new level differs
 * from the stored one.
 */
package com.lorvono.ui;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.common.PermissionChecker;
import com.valbelix.sty.entity.EventBusEvent;

import app.access.AccessChecker;

/**
 * The permission level the side menu header follows: how many of the permission guide's three
 * permissions (usage access, overlay, accessibility) are granted. refresh re-reads them and tells
 * the header when the level changed outside the guide.
 */
public class PermissionHelper {
    private static final String KEY_LEVEL = "permission_level";
    private static PermissionHelper instance;
    private final Context context;

    private PermissionHelper(Context context) {
        // The application context is held when there is one, so this long-lived singleton keeps no
        // screen alive.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PermissionHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PermissionHelper(context);
        }
        return instance;
    }

    public void refresh() {
        int level = 0;
        // This PermissionChecker is the imported com.common one; a single-type import shadows the
        // package's own PermissionChecker class.
        if (PermissionChecker.isGranted(context)) {
            level++;
        }
        // Below M there is no overlay permission to ask for, so it counts as granted, as in the guide.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) {
            level++;
        }
        if (AccessChecker.isGranted()) {
            level++;
        }
        // The default -1 is never a level, so the first refresh always stores and posts. Example:
        // usage access and overlay granted but accessibility not gives 2, and a second refresh
        // with the same grants posts nothing.
        if (level != PrefUtils3.getInt(context, KEY_LEVEL, -1)) {
            PrefUtils3.putInt(context, KEY_LEVEL, level);
            EventBusManager.getInstance().post(new EventBusEvent.PermissionLevelChange());
        }
    }
}
