/*
 * Timer task that plays a waveform of timings and amplitudes in chunks of at most
 * FeralVibration.waveformLength entries per run, keeping the rest for later runs.
 */
package com.belrebex.framework;

import android.media.AudioAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import java.util.Arrays;
import java.util.stream.IntStream;

public final class WaveformVibrationTask extends FeralVibrationTask {
    public int[] amplitudes;
    public long[] timings;

    public WaveformVibrationTask(Vibrator vibrator, AudioAttributes attributes, int[] amplitudes, long[] timings) {
        super(vibrator, attributes);
        this.amplitudes = amplitudes;
        this.timings = timings;
    }

    @Override
    public final void run() {
        int[] amps;
        long[] timings;
        timings = this.timings;
        // Play at most one chunk per run and keep the rest for the next run.
        if (timings.length > FeralVibration.waveformLength) {
            // For example, with a chunk length of 20 and 45 entries, successive runs play 20, 20
            // and then 5 entries.
            timings = Arrays.copyOfRange(timings, 0, FeralVibration.waveformLength);
            amps = Arrays.copyOfRange(this.amplitudes, 0, FeralVibration.waveformLength);
            this.timings = Arrays.copyOfRange(this.timings, FeralVibration.waveformLength, this.timings.length);
            this.amplitudes = Arrays.copyOfRange(this.amplitudes, FeralVibration.waveformLength, this.amplitudes.length);
        } else {
            amps = this.amplitudes;
            // Once the final chunk is taken, the task cancels itself so the timer stops running
            // it.
            this.cancel();
        }

        // Amplitude control is checked again here because the global disable flag can change after
        // construction.
        if (this.amplitudeControl && !FeralVibration.forceNoAmplitude) {
            IntStream.range(0, amps.length).parallel().forEach(new AmplitudeClamper(amps));
        }

        // A repeat index of -1 plays the chunk once without looping.
        VibrationEffect effect = VibrationEffect.createWaveform(timings, amps, -1);
        vibrator.vibrate(effect);
    }
}
