package unnamed;

import android.media.AudioDeviceInfo;

import java.util.function.Predicate;

/**
 * Accepts the audio device with the given id. Kind 0 is used on inputs and kind 1 on outputs; both
 * test the same.
 */
public final class DeviceIdFilter implements Predicate<AudioDeviceInfo> {
    public final int deviceId;
    public final int kind;

    public DeviceIdFilter(int deviceId, int kind) {
        this.deviceId = deviceId;
        this.kind = kind;
    }

    @Override
    public boolean test(AudioDeviceInfo info) {
        return info.getId() == deviceId;
    }
}
