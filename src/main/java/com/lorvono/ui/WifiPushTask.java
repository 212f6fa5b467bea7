/*
 * Supplies PushTask with a Wi-Fi condition, a fixed notification id, and a notification that opens
 * ResultActivity marked as coming from a push.
 */
package com.lorvono.ui;

import android.app.Notification;
import android.content.Intent;

import com.common.DeviceUtils;
import com.valbelix.sty.R;
import com.valbelix.sty.constant.Constant;

import app.result.ResultActivity;

/**
 * The Wi-Fi push: while a Wi-Fi network is connected, a notification that opens the Wi-Fi check.
 */
public class WifiPushTask extends PushTask {
    public static final int NOTIFICATION_ID = 110;

    @Override
    protected boolean shouldNotify() {
        // Uses the context field inherited from PushTask.
        return DeviceUtils.isWifiConnected(context);
    }

    @Override
    protected int getNotificationId() {
        return NOTIFICATION_ID;
    }

    @Override
    protected Notification buildNotification() {
        Intent intent = new Intent(context, ResultActivity.class);
        // Marks the launch source as frompush in the intent extras.
        intent.putExtra(Constant.ProcessKey.ProcessTypeSource, Constant.ProcessKey.ProcessTypeFromSource.frompush);
        // NOTIFICATION_ID, 110, is also the request code of the tap intent.
        return MessageDispatcher.newNotification(context)
                .setContentTitle(context.getString(R.string.g2_push_wifi_title))
                .setContentText(context.getString(R.string.g2_push_wifi_text))
                .setContentIntent(MessageDispatcher.activityIntent(context, NOTIFICATION_ID, intent))
                .build();
    }
}
