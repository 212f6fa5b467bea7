/*
 * Finishes the exit view's screen and first opens MainActivity when the process type is frompush,
 * persistPush or fromDialog.
 */
package com.lorvono.ui;

import com.valbelix.sty.constant.Constant;

import app.ui.main.home.MainActivity;

public class ProcessFinisher {

    private ExitView exitView;

    public ProcessFinisher(ExitView exitView) {
        this.exitView = exitView;
    }

    /**
     * Any other type just finishes the screen, so the user goes back to whatever lies below it.
     */
    public void finishWithProcessType(int processType) {
        if (processType == Constant.ProcessKey.ProcessTypeFromSource.frompush){
            MainActivity.start(exitView.getOwnContext());
        }
        if (processType == Constant.ProcessKey.ProcessTypeFromSource.persistPush) {
            MainActivity.start(exitView.getOwnContext());
        }
        if (processType == Constant.ProcessKey.ProcessTypeFromSource.fromDialog) {
            MainActivity.start(exitView.getOwnContext());
        }
        exitView.getOwnContext().finish();
    }
}
