package com.valbelix.sty.Iface;

import java.io.IOException;

/**
 * Reports of a SpeedTester run. Calls come on the tester's own thread; a TestSpeedResult is passed
 * as the Object of onProgress and onSuccess.
 */
public interface TestSpeedCallback {
    /** The run was stopped before it ended. */
    void onCancel();

    /** The download failed; onSuccess still follows with what was measured up to then. */
    void onError(IOException ioException);

    /** The bytes downloaded so far, at least one second into the run. */
    void onProgress(Object obj);

    /** The final measurement. */
    void onSuccess(Object obj);
}
