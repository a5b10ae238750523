/*
 * Adds the amplitude last played by AmplitudeVibrationTask to one entry of the wrapped array, in
 * place, capping the result at VibrationEffect.MAX_AMPLITUDE.
 */
package com.belrebex.framework;

import android.os.VibrationEffect;

import java.util.function.IntConsumer;

public final class AmplitudeClamper implements IntConsumer {
    public final int[] amplitudes;

    public AmplitudeClamper(int[] amplitudes) {
        this.amplitudes = amplitudes;
    }

    @Override
    public void accept(int index) {
        long newAmplitude = amplitudes[index] + AmplitudeVibrationTask.lastPlayedAmplitude;

        // Example: a stored 200 plus a last-played 100 gives 300, so the entry is set to
        // MAX_AMPLITUDE (255).
        if (newAmplitude < VibrationEffect.MAX_AMPLITUDE) {
            amplitudes[index] = (int) newAmplitude;
        } else {
            amplitudes[index] = VibrationEffect.MAX_AMPLITUDE;
        }
    }
}
