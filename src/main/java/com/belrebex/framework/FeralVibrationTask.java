/*
 * Base timer task for vibration playback that holds the vibrator and audio attributes and decides
 * once whether amplitude control is usable.
 */
package com.belrebex.framework;

import android.media.AudioAttributes;
import android.os.Vibrator;

import java.util.TimerTask;

public abstract class FeralVibrationTask extends TimerTask {
    public final boolean amplitudeControl;
    public final Vibrator vibrator;
    public final AudioAttributes attributes;

    public FeralVibrationTask(Vibrator vibrator, AudioAttributes attributes) {
        this.vibrator = vibrator;
        this.attributes = attributes;
        // This is fixed at construction, so later changes to the global disable flag do not reach
        // this field.
        amplitudeControl = vibrator.hasAmplitudeControl() && !FeralVibration.forceNoAmplitude;
    }
}
