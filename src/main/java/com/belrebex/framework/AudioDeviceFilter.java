package com.belrebex.framework;

import android.media.AudioDeviceInfo;

import java.util.function.Predicate;

/**
 * Tests the type of an audio device. Kind 0: BLE headset or speaker (26, 27); kinds 1 and 2:
 * Bluetooth A2DP (8), kind 1 for outputs and kind 2 for inputs; kind 3: Bluetooth SCO (7).
 */
public final class AudioDeviceFilter implements Predicate<AudioDeviceInfo> {
    public final int kind;

    public AudioDeviceFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean test(AudioDeviceInfo info) {
        int type = info.getType();
        switch (kind) {
            case 0:
                return type == AudioDeviceInfo.TYPE_BLE_HEADSET || type == AudioDeviceInfo.TYPE_BLE_SPEAKER;
            case 3:
                return type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
            default:
                return type == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP;
        }
    }
}
