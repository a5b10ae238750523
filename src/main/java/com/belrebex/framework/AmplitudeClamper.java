package com.belrebex.framework;

import android.os.VibrationEffect;

import java.util.function.IntConsumer;

/**
 * Adds the last played amplitude to one waveform sample, capped at 255. For example, 200 + 100
 * gives 255.
 */
public final class AmplitudeClamper implements IntConsumer {
    public final int[] amplitudes;

    public AmplitudeClamper(int[] amplitudes) {
        this.amplitudes = amplitudes;
    }

    @Override
    public void accept(int value) {
        long newAmplitude = amplitudes[value] + AmplitudeVibrationTask.lastPlayedAmplitude;

        if (newAmplitude < VibrationEffect.MAX_AMPLITUDE) {
            amplitudes[value] = (int) newAmplitude;
        } else {
            amplitudes[value] = VibrationEffect.MAX_AMPLITUDE;
        }
    }
}
