/*
 * Looks up the checker of one pop rule through PopCheckerFactory and runs it on TaskExecutor's
 * thread. The constructor only stores the callback and the rule name, so nothing happens until
 * execute is called.
 */
package com.lorvono.ui;

import com.valbelix.sty.pop.checker.BasePopChecker;

/**
 * Runs the checker of one pop rule off the main thread; an unknown rule fails at once.
 */
public class PopCheckTask {
    private final BasePopChecker.PopCheckerCallback callback;
    private final String popKey;

    public PopCheckTask(BasePopChecker.PopCheckerCallback callback, String popKey) {
        this.callback = callback;
        this.popKey = popKey;
    }

    public void execute() {
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A new factory is made on each run, and the same callback goes to the checker, so
                // the checker reports its own result through it.
                BasePopChecker checker = new PopCheckerFactory().create(popKey, callback);
                // For an unknown rule name no checker exists, so the failure is reported here.
                if (checker == null) {
                    callback.onCheckFailed();
                } else {
                    checker.runCheck();
                }
            }
        });
    }
}
