/*
 * Supplies only the pop preference key for junk clean; everything else about the push comes from
 * PushTask.
 */
package com.lorvono.ui;

import com.valbelix.sty.pop.checker.BasePopChecker;

/**
 * The push about junk files: its pop card, as the pop rules allow.
 */
public class JunkPushTask extends PushTask {

    @Override
    protected String getPopKey() {
        return BasePopChecker.PopPrefKeys.junkClean;
    }
}
