/*
 * Gives PushTask the pop preference key for CPU cooling; everything else about the push is
 * inherited.
 */
package com.lorvono.ui;

import com.valbelix.sty.pop.checker.BasePopChecker;

/**
 * The push about CPU temperature: its pop card, as the pop rules allow.
 */
public class CpuPushTask extends PushTask {

    @Override
    protected String getPopKey() {
        return BasePopChecker.PopPrefKeys.cpuCool;
    }
}
