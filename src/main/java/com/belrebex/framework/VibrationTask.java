package com.belrebex.framework;

import android.media.AudioAttributes;
import android.os.Vibrator;

import java.util.TimerTask;

/**
 * amplitudeControl is fixed at construction. Later changes to
 * FeralVibration.forceNoAmplitude do not affect existing tasks.
 */
public abstract class VibrationTask extends TimerTask {
    public final Vibrator vibrator;
    public final AudioAttributes attributes;
    public final boolean amplitudeControl;

    public VibrationTask(Vibrator vibrator, AudioAttributes audioAttributes) {
        super();

        this.vibrator = vibrator;
        this.attributes = audioAttributes;
        this.amplitudeControl = vibrator.hasAmplitudeControl() && !FeralVibration.forceNoAmplitude;
    }
}
