/*
 * Reuses PushTask's behavior and only supplies the rescan pop preference key.
 */
package com.lorvono.ui;

import com.valbelix.sty.pop.checker.BasePopChecker;

/**
 * The push about apps installed since the last check: its pop card, as the pop rules allow.
 */
public class VirusPushTask extends PushTask {

    @Override
    protected String getPopKey() {
        return BasePopChecker.PopPrefKeys.rescan;
    }
}
