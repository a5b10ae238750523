package com.belrebex.framework;

import java.util.function.IntConsumer;

/**
 * Adds the last played amplitude to one waveform sample, capped at 255. For example, 200 + 100
 * gives 255.
 */
public final class AmplitudeClamper implements IntConsumer {
    public final WaveformVibrationTask owner;

    public AmplitudeClamper(WaveformVibrationTask owner) {
        this.owner = owner;
    }

    @Override
    public void accept(int value) {
        long newAmplitude = owner.amplitudes[value] + AmplitudeVibrationTask.lastPlayedAmplitude;

        if (newAmplitude < 255) {
            owner.amplitudes[value] = (int) newAmplitude;
        } else {
            owner.amplitudes[value] = 255;
        }
    }
}
