package unnamed;

import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;

import com.belrebex.framework.sdl.FeralSDLAudioManager;

/**
 * Tells the engine's audio back end of audio devices plugged in or out: each device goes with its
 * id and whether it is a capture device (a source).
 */
public final class AudioDeviceListener extends AudioDeviceCallback {
    @Override
    public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
        for (AudioDeviceInfo deviceInfo : addedDevices) {
            FeralSDLAudioManager.addAudioDevice(deviceInfo.isSource(), deviceInfo.getId());
        }
    }

    @Override
    public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
        for (AudioDeviceInfo deviceInfo : removedDevices) {
            FeralSDLAudioManager.removeAudioDevice(deviceInfo.isSource(), deviceInfo.getId());
        }
    }
}
