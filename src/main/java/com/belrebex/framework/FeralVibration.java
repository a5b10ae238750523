/*
 * Drives a device vibrator through a shared static instance, with all work on a Timer thread.
 * Single amplitudes go to one repeating AmplitudeVibrationTask that runs every waveformLength ms;
 * further calls while it exists only raise its pending amplitude, so the largest request is kept.
 * A pattern is split so its first part plays at once and the rest is scheduled from the next
 * period. stopVibrate hands cancellation to the timer and drops it, and setVibrator swaps the
 * target vibrator.
 */
package com.belrebex.framework;

import android.annotation.SuppressLint;
import android.media.AudioAttributes;
import android.os.Vibrator;

import androidx.annotation.Keep;

import java.util.Arrays;
import java.util.Timer;

@SuppressLint("NewApi") class FeralVibration
{
	public boolean enabled;
	public Vibrator vibrator;
	public AmplitudeVibrationTask pendingTask;
	public Timer timer;
	public AudioAttributes audioAttributes;

	/**
	 * The period in ms of the repeating tasks; setVibrationPeriod accepts only positive values
	 * because Timer.schedule rejects a period of zero or less.
	 */
	public static int waveformLength = 100;
	public static boolean forceNoAmplitude = true;

	// Object

	public static FeralVibration instance;

	public FeralVibration()
	{
		super();
	}

	@Keep
	public static boolean isSupported()
	{
		return (instance != null && instance.vibrator != null && instance.vibrator.hasVibrator());
	}

	@Keep
	public static boolean isAmplitudeSupported()
	{
		return (isSupported() && instance.vibrator.hasAmplitudeControl());
	}

	@Keep
	public static void setForceNoAmplitude(boolean force)
	{
		forceNoAmplitude = force;
	}

	@Keep
	public static void setVibrationPeriod(int period)
	{
		if (period > 0)
		{
			waveformLength = period;
		}
	}

	@Keep
	public static void vibrate(int amplitude)
	{
		if (instance != null)
		{
			// The timer is created lazily because stopVibrate leaves it null.
			if (instance.timer == null)
			{
				instance.timer = new Timer("FeralVibration");
			}
			instance.scheduleAmplitude(amplitude);
		}
	}

	@Keep
	public static void vibratePattern(int[] amplitudes, long[] timings)
	{
		if (instance == null)
			return;
		if (instance.timer == null)
		{
			instance.timer = new Timer("FeralVibration");
		}
		FeralVibration vibration = instance;
		// Patterns are ignored while disabled or without a vibrator.
		if (vibration.enabled && vibration.vibrator != null)
		{
			long milliTimeSinceLastVibration = System.currentTimeMillis() - AmplitudeVibrationTask.lastRunTime;
			// For example, with waveformLength 100 and the last run 30 ms ago, this gives 70.
			int milliTimeBeforeNextRun = (int)(waveformLength - milliTimeSinceLastVibration);
			// the (timings.length - milliTimeBeforeNextRun) last values are scheduled after the next period
			int durationLengthThatCanBeScheduled = timings.length;
			// The first part holds min(timings.length, milliTimeBeforeNextRun) entries: with 100
			// timings and 70, the first 70 play now and 30 remain.
			if (milliTimeBeforeNextRun < timings.length)
			{
				durationLengthThatCanBeScheduled = milliTimeBeforeNextRun;
			}
			// When the last run was a full period ago or longer, the value is zero or negative and
			// nothing is scheduled.
			if (durationLengthThatCanBeScheduled > 0)
			{
				int[] amplitudesOne = Arrays.copyOfRange(amplitudes, 0, durationLengthThatCanBeScheduled);
				long[] timingsOne = Arrays.copyOfRange(timings, 0, durationLengthThatCanBeScheduled);
				WaveformVibrationTask vibrationTaskOne = new WaveformVibrationTask(vibration.vibrator, vibration.audioAttributes, amplitudesOne, timingsOne);
				vibration.timer.schedule(vibrationTaskOne, 0L);
				int durationLeft = timings.length - durationLengthThatCanBeScheduled;
				if (durationLeft > 0)
				{
					int[] amplitudesTwo = Arrays.copyOfRange(amplitudes, durationLengthThatCanBeScheduled, amplitudes.length);
					long[] timingsTwo = Arrays.copyOfRange(timings, durationLengthThatCanBeScheduled, timings.length);
					WaveformVibrationTask vibrationTaskTwo = new WaveformVibrationTask(vibration.vibrator, vibration.audioAttributes, amplitudesTwo, timingsTwo);
					// The remainder starts at the next period and repeats every waveformLength ms.
					vibration.timer.schedule(vibrationTaskTwo, milliTimeBeforeNextRun, waveformLength);
				}
			}
		}
	}

	@Keep
	public static void stopVibrate()
	{
		if (instance == null || instance.timer == null || instance.vibrator == null)
		{
			return;
		}
		// The cancel runs on the timer thread, in order with the vibration tasks. Dropping the
		// reference makes the next vibrate build a new Timer.
		instance.timer.schedule(new TimedVibrationCancel(instance.vibrator, instance.timer), 0L);
		instance.timer = null;
		instance.pendingTask = null;
	}

	public final void scheduleAmplitude(int amplitude)
	{
		if (!this.enabled)
		{
			return;
		}
		if (this.vibrator == null)
		{
			return;
		}
		// An existing task is only raised to the larger amplitude, never lowered.
		if (this.pendingTask != null)
		{
			AmplitudeVibrationTask task = this.pendingTask;
			synchronized (task.lock)
			{
				if (amplitude > task.pendingAmplitude)
				{
					task.pendingAmplitude = amplitude;
				}
			}
		}
		else
		{
			// The timer must be non-null here; vibrate and setVibrator create it first.
			AmplitudeVibrationTask task = new AmplitudeVibrationTask(this.vibrator, this.audioAttributes);
			AmplitudeVibrationTask previous = this.pendingTask;
			if (previous != null)
			{
				previous.cancel();
			}
			synchronized (task.lock)
			{
				if (amplitude > task.pendingAmplitude)
				{
					task.pendingAmplitude = amplitude;
				}
			}
			this.pendingTask = task;
			// Runs now, then every waveformLength ms. Changing the period later does not affect a
			// task already scheduled.
			this.timer.schedule(task, 0L, waveformLength);
		}
	}

	public final void setVibrator(Vibrator vibrator)
	{
		if (this.vibrator != null && this.vibrator.hasVibrator())
		{
			this.vibrator.cancel();
		}
		if (this.pendingTask != null)
		{
			this.pendingTask.cancel();
			this.pendingTask = null;
		}
		if (this.timer != null)
		{
			this.timer.purge();
		}
		// stopVibrate acts on the shared instance; when this object is that instance, its timer
		// becomes null here and is recreated below.
		FeralVibration.stopVibrate();
		this.vibrator = vibrator;
		if (vibrator != null)
		{
			if (this.timer == null)
			{
				this.timer = new Timer("FeralVibration");
			}
			// This starts the repeating task at amplitude 0, but only if enabled is set.
			this.scheduleAmplitude(0);
		}
	}

}
