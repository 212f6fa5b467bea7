/*
 * A PushTask whose pop card is governed by BasePopChecker's usageHistory preference key;
 * everything else comes from PushTask.
 */
package com.lorvono.ui;

import com.valbelix.sty.pop.checker.BasePopChecker;

/**
 * The push about held notifications: its pop card, as the pop rules allow.
 */
public class NotificationPushTask extends PushTask {

    @Override
    protected String getPopKey() {
        return BasePopChecker.PopPrefKeys.usageHistory;
    }
}
