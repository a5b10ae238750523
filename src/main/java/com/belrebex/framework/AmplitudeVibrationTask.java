/*
 * Timer task that plays a continuous vibration at the most recently requested amplitude. It takes
 * the pending value under a lock and acts only when the amplitude changes.
 */
package com.belrebex.framework;

import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

public final class AmplitudeVibrationTask extends FeralVibrationTask {
    public static long lastRunTime;
    public static long lastPlayedAmplitude;
    public final Object lock = new Object();
    /**
     * A value of -1 means no new request, and runs that see it do nothing beyond recording the
     * time.
     */
    public int pendingAmplitude = -1;
    public int lastAmplitude;

    public AmplitudeVibrationTask(Vibrator vibrator, AudioAttributes attributes) {
        super(vibrator, attributes);
    }

    @Override
    public final boolean cancel() {
        synchronized (lock) {
            // Queues a zero amplitude before cancelling, so a run that reads it afterwards stops
            // the vibrator.
            pendingAmplitude = 0;
        }
        return super.cancel();
    }

    @Override
    public final void run() {
        lastRunTime = System.currentTimeMillis();
        int amplitude;
        synchronized (lock) {
            amplitude = pendingAmplitude;
            if (amplitude >= 0) {
                pendingAmplitude = -1;
            } else {
                amplitude = -1;
            }
        }

        if (amplitude >= 0 && amplitude != lastAmplitude) {
            if (amplitude > 0 || lastAmplitude > 0) {
                VibrationEffect effect = null;
                // Amplitudes of 32 or less leave the effect null, which cancels the vibration.
                // Values from 33 to 63 are scaled down, for example 48 becomes (48-32)/32*48 = 24.
                if (amplitude > 32) {
                    if (amplitude < 64) {
                        amplitude = (int) ((float) (amplitude - 32) / 32.0F * (float) amplitude);
                    }

                    if (amplitudeControl || amplitude == VibrationEffect.MAX_AMPLITUDE) {
                        effect = VibrationEffect.createWaveform(new long[]{0L, FeralVibration.waveformLength}, new int[]{amplitude, amplitude}, 0);
                    } else {
                        // Without amplitude control, approximate the strength with a full-power pulse at a random offset.
                        int onTime = (int) ((float) FeralVibration.waveformLength * ((float) amplitude / 255.0F));
                        int offTime = FeralVibration.waveformLength - onTime;
                        int offset = (int) Math.floor(Math.random() * (double) offTime * 0.75D);
                        effect = VibrationEffect.createWaveform(new long[]{0L, (long) offset, (long) onTime, (long) (offTime - offset)}, new int[]{0, 0, VibrationEffect.MAX_AMPLITUDE, 0}, 0);
                    }
                }

                if (effect != null) {
                    vibrator.vibrate(effect, attributes);
                } else {
                    vibrator.cancel();
                }
            }

            // The value stored here is the scaled one, so a later request for 48 after 48 still
            // counts as a match and is skipped.
            lastAmplitude = amplitude;
            lastPlayedAmplitude = amplitude;
        }

    }
}
