/*
 * Reduces an audio device to the integer from AudioDeviceInfo.getId(), in the ToIntFunction form
 * used by stream mapping.
 */
package unnamed;

import android.media.AudioDeviceInfo;

import java.util.function.ToIntFunction;

/**
 * Maps an audio device to its id.
 */
public final class DeviceIdMapper implements ToIntFunction<AudioDeviceInfo> {
    public final int kind;

    public DeviceIdMapper(int kind) {
        this.kind = kind;
    }

    @Override
    public int applyAsInt(AudioDeviceInfo info) {
        return info.getId();
    }
}
