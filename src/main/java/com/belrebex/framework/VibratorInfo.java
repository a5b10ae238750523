/*
 * Looks up the vibrator of one input device by its id and records whether that device can vibrate.
 */
package com.belrebex.framework;

import android.os.Vibrator;
import android.view.InputDevice;

public final class VibratorInfo {
    public final Vibrator vibrator;
    public final boolean hasVibrator;

    public VibratorInfo(int deviceId) {
        this.vibrator = InputDevice.getDevice(deviceId).getVibrator();
        this.hasVibrator = vibrator.hasVibrator();
        this.vibrator.hasAmplitudeControl();
    }
}
