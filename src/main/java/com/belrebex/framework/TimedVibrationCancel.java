/*
 * Cancels the given Timer, which discards its remaining scheduled tasks, and then stops the
 * vibrator.
 */
package com.belrebex.framework;

import android.os.Vibrator;

import java.util.Timer;

public final class TimedVibrationCancel extends VibrationTask {
    public final Timer timer;

    public TimedVibrationCancel(Vibrator vibrator, Timer timer) {
        super(vibrator, null);
        this.timer = timer;
    }

    @Override
    public void run() {
        this.timer.cancel();
        vibrator.cancel();
    }
}
