/*
 * Tracks the device's audio inputs and outputs, along with the app's audio focus, and reports both
 * to the activity. The constructor takes a snapshot of the current devices, requests focus and
 * then registers for device callbacks. Additions and removals update two lists under a static
 * lock, and a real change is reported as two flags from hasOutputDevice and hasInputDevice. Focus
 * results, whether from the request or from later focus changes, are passed to setAudioFocus.
 * activity may be null, in which case lists and focus still update but nothing is reported.
 */
package com.belrebex.framework;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

import androidx.annotation.Keep;

import java.util.ArrayList;
import java.util.Arrays;

public class FeralAudioDeviceDetector extends AudioDeviceCallback implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Used only to fetch the AudioManager and never checked for null, unlike activity.
     */
    public final FeralGameActivity context;
    /**
     * Receives the device and focus reports. Every use is guarded by a null check.
     */
    public final FeralGameActivity activity;
    /**
     * Static, so every detector instance takes the same lock for all list access.
     */
    public static final Object DEVICE_LOCK;
    public final ArrayList<AudioDeviceInfo> outputDevices;
    public final ArrayList<AudioDeviceInfo> inputDevices;
    /**
     * Becomes true only when a request returns AUDIOFOCUS_REQUEST_GRANTED or a change delivers
     * AUDIOFOCUS_GAIN.
     */
    public boolean focusGranted;

    public FeralAudioDeviceDetector(final FeralGameActivity context, final FeralGameActivity activity) {
        this.context = context;
        this.activity = activity;
        this.focusGranted = false;
        final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        // Outputs and inputs are queried separately. The contains checks in the callbacks keep a
        // device that is already listed from being added again.
        this.outputDevices = new ArrayList<AudioDeviceInfo>(Arrays.asList(audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)));
        this.inputDevices = new ArrayList<AudioDeviceInfo>(Arrays.asList(audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS)));
        this.requestAudioFocus();
        // With a null handler, the callbacks are delivered on the main thread's looper.
        audioManager.registerAudioDeviceCallback(this, null);
    }

    /**
     * True if an input is a BLE headset, USB headset, Bluetooth SCO or wired headset.
     */
    public final boolean hasInputDevice() {
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            for (final AudioDeviceInfo audioDeviceInfo : this.inputDevices) {
                // Only sources count, so built-in microphones and other input types give false.
                if (audioDeviceInfo.isSource() && (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True if an output is a BLE headset or speaker, A2DP, SCO, dock, USB device or headset, or
     * wired headphones or headset. The built-in speaker does not count.
     */
    public final boolean hasOutputDevice() {
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            for (final AudioDeviceInfo audioDeviceInfo : this.outputDevices) {
                // The isSink check skips any non-sink entry in the output list.
                if (audioDeviceInfo.isSink() && (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_DOCK || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_USB_DEVICE || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onAudioDevicesAdded(final AudioDeviceInfo[] devices) {
        super.onAudioDevicesAdded(devices);
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            boolean changed = false;
            // A sink goes to the output list, and otherwise a source goes to the input list. A
            // device already in its list is skipped and does not count as a change.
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
            // A batch with nothing new is not reported.
            if (!changed) {
                return;
            }
            if (this.activity == null) {
                return;
            }
            this.hasOutputDevice();
            this.hasInputDevice();
            // The report is made while DEVICE_LOCK is still held. Java monitors are reentrant, so
            // calling back into hasOutputDevice from the same thread does not deadlock.
            this.activity.onAudioDevicesChanged(this.hasOutputDevice(), this.hasInputDevice());
        }
    }

    @Override
    public final void onAudioDevicesRemoved(final AudioDeviceInfo[] devices) {
        super.onAudioDevicesRemoved(devices);
        synchronized (FeralAudioDeviceDetector.DEVICE_LOCK) {
            boolean changed = false;
            boolean removedSco = false;
            boolean removedA2dp = false;
            boolean removedBle = false;
            // Only devices that were in a list count. The three flags record whether a BLE headset
            // or speaker, an A2DP output, or an SCO device went away.
            for (int i = 0; i < devices.length; ++i) {
                final AudioDeviceInfo audioDeviceInfo = devices[i];
                if (audioDeviceInfo.isSink()) {
                    if (!this.outputDevices.contains(audioDeviceInfo)) {
                        continue;
                    }
                    this.outputDevices.remove(audioDeviceInfo);
                    removedBle |= (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET || audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_SPEAKER);
                    removedA2dp |= (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP);
                    removedSco |= (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
                }
                else {
                    if (!audioDeviceInfo.isSource() || !this.inputDevices.contains(audioDeviceInfo)) {
                        continue;
                    }
                    this.inputDevices.remove(audioDeviceInfo);
                    // For inputs, only BLE headset and SCO removals are flagged, since A2DP is
                    // tracked only as an output.
                    final boolean bleSource = audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET;
                    removedSco |= (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO);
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
            if (this.activity == null) {
                return;
            }
            this.hasOutputDevice();
            this.hasInputDevice();
            this.activity.onAudioDevicesChanged(this.hasOutputDevice(), this.hasInputDevice());
        }
    }

    @Override
    public final void onAudioFocusChange(final int focusChange) {
        // AUDIOFOCUS_NONE is ignored. Any other change grants focus only for AUDIOFOCUS_GAIN, so
        // every loss clears it.
        if (focusChange != AudioManager.AUDIOFOCUS_NONE) {
            this.focusGranted = focusChange == AudioManager.AUDIOFOCUS_GAIN;
            if (this.activity != null) {
                this.activity.setAudioFocus(this.focusGranted);
            }
        }
    }

    @Keep
    public void requestAudioFocus() {
        boolean focusHeldOrRequested = false;
        // Focus already held: no new request is made, and the activity is not told again.
        if (this.focusGranted) {
            focusHeldOrRequested = true;
        }
        else {
            final AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
            // When the AudioManager is missing or music is already playing, no request is made,
            // and the activity is told focus is false.
            if (audioManager != null && !audioManager.isMusicActive()) {
                final AudioAttributes attributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_GAME).build();
                // A delayed grant returns AUDIOFOCUS_REQUEST_DELAYED, which leaves focusGranted
                // false until onAudioFocusChange delivers AUDIOFOCUS_GAIN.
                this.focusGranted = (audioManager.requestAudioFocus(new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attributes).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(this).build()) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
                if (this.activity != null) {
                    this.activity.setAudioFocus(this.focusGranted);
                }
                // This marks that a request was made, not that it was granted. A denial has
                // already been reported as false just above.
                focusHeldOrRequested = true;
            }
        }
        // Reached only when no request was made.
        if (!focusHeldOrRequested) {
            if (this.activity != null) {
                this.activity.setAudioFocus(false);
            }
        }
    }

    static {
        // Created once when the class loads and shared by every instance.
        DEVICE_LOCK = new Object();
    }
}
