package com.belrebex.framework;

import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Handler;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Tracks audio devices and audio focus and reports changes to the activity. DEVICE_LOCK is static,
 * so all instances share one lock over their lists.
 */
public class FeralAudioDeviceDetector extends AudioDeviceCallback implements AudioManager.OnAudioFocusChangeListener {
    public final FeralGameActivity context;
    public final FeralGameActivity activity;
    public static final Object DEVICE_LOCK;
    public final ArrayList<AudioDeviceInfo> outputDevices;
    public final ArrayList<AudioDeviceInfo> inputDevices;
    public boolean focusGranted;

    /**
     * activity is set before requestAudioFocus so the first focus result reaches it. The lists are
     * filled before the callback is registered, and a null handler delivers callbacks on the main
     * looper.
     */
    public FeralAudioDeviceDetector(final FeralGameActivity context, final FeralGameActivity activity) {
        this.context = context;
        this.activity = activity;
        this.focusGranted = false;
        final AudioManager audioManager = (AudioManager)context.getSystemService("audio");
        // 2 and 1 are AudioManager.GET_DEVICES_OUTPUTS and GET_DEVICES_INPUTS.
        this.outputDevices = new ArrayList<AudioDeviceInfo>(Arrays.asList(audioManager.getDevices(2)));
        this.inputDevices = new ArrayList<AudioDeviceInfo>(Arrays.asList(audioManager.getDevices(1)));
        this.requestAudioFocus();
        audioManager.registerAudioDeviceCallback((AudioDeviceCallback)this, (Handler)null);
    }

    /**
     * True if an input is a BLE headset (26), USB headset (22), Bluetooth SCO (7) or wired headset
     * (3), per the AudioDeviceInfo type constants.
     */
    public final boolean hasInputDevice() {
        final AudioManager audioManager = (AudioManager)this.context.getSystemService("audio");
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            for (final AudioDeviceInfo audioDeviceInfo : this.inputDevices) {
                if (audioDeviceInfo.isSource() && (audioDeviceInfo.getType() == 26 || audioDeviceInfo.getType() == 22 || audioDeviceInfo.getType() == 7 || audioDeviceInfo.getType() == 3)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if an output is a BLE headset or speaker (26, 27), A2DP (8), SCO (7), dock (13), USB
     * device or headset (11, 22), or wired headphones or headset (4, 3). The built-in speaker does
     * not count.
     */
    public final boolean hasOutputDevice() {
        final AudioManager audioManager = (AudioManager)this.context.getSystemService("audio");
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            for (final AudioDeviceInfo audioDeviceInfo : this.outputDevices) {
                if (audioDeviceInfo.isSink() && (audioDeviceInfo.getType() == 26 || audioDeviceInfo.getType() == 27 || audioDeviceInfo.getType() == 8 || audioDeviceInfo.getType() == 7 || audioDeviceInfo.getType() == 13 || audioDeviceInfo.getType() == 11 || audioDeviceInfo.getType() == 22 || audioDeviceInfo.getType() == 4 || audioDeviceInfo.getType() == 3)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A device that is both sink and source goes only to outputs. contains() stops a device that
     * is reported again from being listed twice, and the activity hears only when a list grew.
     */
    @Override
    public final void onAudioDevicesAdded(final AudioDeviceInfo[] devices) {
        super.onAudioDevicesAdded(devices);
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            boolean changed = false;
            for (int i = 0; i < devices.length; ++i) {
                final AudioDeviceInfo audioDeviceInfo = devices[i];
                if (audioDeviceInfo.isSink()) {
                    if (!this.outputDevices.contains(audioDeviceInfo)) {
                        this.outputDevices.add(audioDeviceInfo);
                        changed = true;
                    }
                }
                else if (audioDeviceInfo.isSource() && !this.inputDevices.contains(audioDeviceInfo)) {
                    this.inputDevices.add(audioDeviceInfo);
                    changed = true;
                }
            }
            if (!changed) {
                return;
            }
            final FeralGameActivity activity = this.activity;
            if (activity == null) {
                return;
            }
            this.hasOutputDevice();
            this.hasInputDevice();
            // The activity is called while DEVICE_LOCK is held.
            activity.onAudioDevicesChanged(this.hasOutputDevice(), this.hasInputDevice());
        }
    }

    /**
     * The flags record whether a BLE, A2DP or SCO device went away, so the report can be held back
     * while a device of the same kind remains.
     */
    @Override
    public final void onAudioDevicesRemoved(final AudioDeviceInfo[] devices) {
        super.onAudioDevicesRemoved(devices);
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            boolean changed = false;
            boolean removedSco = false;
            boolean removedA2dp = false;
            boolean removedBle = false;
            for (int i = 0; i < devices.length; ++i) {
                final AudioDeviceInfo audioDeviceInfo = devices[i];
                if (audioDeviceInfo.isSink()) {
                    if (!this.outputDevices.contains(audioDeviceInfo)) {
                        continue;
                    }
                    this.outputDevices.remove(audioDeviceInfo);
                    removedBle |= (audioDeviceInfo.getType() == 26 || audioDeviceInfo.getType() == 27);
                    removedA2dp |= (audioDeviceInfo.getType() == 8);
                    removedSco |= (audioDeviceInfo.getType() == 7);
                }
                else {
                    if (!audioDeviceInfo.isSource() || !this.inputDevices.contains(audioDeviceInfo)) {
                        continue;
                    }
                    this.inputDevices.remove(audioDeviceInfo);
                    final boolean bleSource = audioDeviceInfo.getType() == 26;
                    removedSco |= (audioDeviceInfo.getType() == 7);
                    removedBle |= bleSource;
                }
                changed = true;
            }
            if (!changed) {
                return;
            }
            // A matching device of the same kind is still present, so nothing is reported
            if (removedBle && this.outputDevices.stream().filter(new AudioDeviceFilter(0)).count() > 0L) {
                return;
            }
            if (removedA2dp && (this.outputDevices.stream().filter(new AudioDeviceFilter(1)).count() > 0L || this.inputDevices.stream().filter(new AudioDeviceFilter(2)).count() > 0L)) {
                return;
            }
            if (removedSco && this.outputDevices.stream().filter(new AudioDeviceFilter(3)).count() > 0L) {
                return;
            }
            final FeralGameActivity activity = this.activity;
            if (activity == null) {
                return;
            }
            this.hasOutputDevice();
            this.hasInputDevice();
            activity.onAudioDevicesChanged(this.hasOutputDevice(), this.hasInputDevice());
        }
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // 0 is ignored. Any other change grants focus only for 1 (AUDIOFOCUS_GAIN), so every loss
        // clears it.
        if (focusChange != 0) {
            this.focusGranted = focusChange == 1;
            final FeralGameActivity activity = this.activity;
            if (activity != null) {
                activity.setAudioFocus(this.focusGranted);
            }
        }
    }

    /**
     * Requests focus only when it is not already held and no music is playing. When music is
     * playing, the activity is told focus is off.
     */
    @Keep
    public void requestAudioFocus() {
        boolean focusGranted = false;
        if (this.focusGranted) {
            focusGranted = true;
        }
        else {
            final AudioManager audioManager = (AudioManager)this.context.getSystemService("audio");
            if (audioManager != null && !audioManager.isMusicActive()) {
                final AudioAttributes build = new AudioAttributes.Builder().setContentType(2).setUsage(14).build();
                // Builder(1) is AUDIOFOCUS_GAIN, content type 2 is music and usage 14 is game. A
                // delayed grant returns 2, which leaves focusGranted false until
                // onAudioFocusChange delivers 1.
                this.focusGranted = (audioManager.requestAudioFocus(new AudioFocusRequest.Builder(1).setAudioAttributes(build).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener((AudioManager.OnAudioFocusChangeListener)this).build()) == 1);
                final FeralGameActivity activity2 = this.activity;
                if (activity2 != null) {
                    activity2.setAudioFocus(this.focusGranted);
                }
                focusGranted = true;
            }
        }
        if (!focusGranted) {
            final FeralGameActivity activity3 = this.activity;
            if (activity3 != null) {
                activity3.setAudioFocus(false);
            }
        }
    }

    static {
        DEVICE_LOCK = new Object();
    }
}
