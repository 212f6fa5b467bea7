/*
 * Supplies PushTask with the memory boost card's pop preference key and nothing more.
 */
package com.lorvono.ui;

import com.valbelix.sty.pop.checker.BasePopChecker;

/**
 * The push about memory in use: its pop card, as the pop rules allow.
 */
public class BoostPushTask extends PushTask {

    @Override
    protected String getPopKey() {
        return BasePopChecker.PopPrefKeys.boostKey;
    }
}
