/*
 * Gives native audio code static entry points over a single playback AudioTrack and a single
 * capture AudioRecord, both kept in static fields. Native code opens a stream through audioOpen or
 * captureOpen, which both lead to openAudioStream. It then pushes samples with the write methods
 * or pulls them with the read methods, and closes the stream to release it. The device-list
 * methods and device-id lookups use context, which the activity must set first. deviceCallback is
 * created and registered by the activity, and the two native add/remove methods take a capture
 * flag and a device id.
 */
package com.belrebex.framework.sdl;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.util.Arrays;

import unnamed.DeviceIdFilter;
import unnamed.DeviceIdMapper;
import unnamed.AudioDeviceListener;

public class FeralSDLAudioManager {

  public static native int nativeSetupJNI();

  /**
   * This is set in the activity's onCreate. Every method that calls context.getSystemService
   * throws if it is still null.
   */
  public static Context context;

  /**
   * At most one of each stream exists. Opening while one already exists reuses it and ignores the
   * new sample rate, format and channels.
   */
  public static AudioRecord captureRecord;
  public static AudioTrack playbackTrack;

  public static int[] captureOpen(
      int sampleRate, int inputEncoding, int inputChannels, int desiredFrames, int deviceId) {
    return openAudioStream(
        true, sampleRate, inputEncoding, inputChannels, desiredFrames, deviceId);
  }

  /**
   * Closing when nothing is open does nothing. Setting the field to null lets the next captureOpen
   * build a fresh recorder.
   */
  public static void captureClose() {
    if(captureRecord != null) {
      captureRecord.stop();
      captureRecord.release();
      captureRecord = null;
    }
  }

  public static int[] audioOpen(
      int sampleRate, int outputEncoding, int outputChannels, int desiredFrames, int deviceId) {
    return openAudioStream(
        false, sampleRate, outputEncoding, outputChannels, desiredFrames, deviceId);
  }

  /**
   * Returns {sampleRate, format, channelCount, bufferFrames} read back from the stream actually in
   * use, or null if the new recorder or track fails to initialize. Slot 3 always holds the frame
   * count computed from this call's arguments, even when an existing stream is reused.
   */
  public static int[] openAudioStream(boolean isRecording,
      int sampleRate, int audioFormat, int desiredChannels, int desiredFrames, int deviceId) {

    if (audioFormat != AudioFormat.ENCODING_PCM_8BIT &&
        audioFormat != AudioFormat.ENCODING_PCM_16BIT &&
        audioFormat != AudioFormat.ENCODING_PCM_FLOAT) {
      Integer.toString(audioFormat);
    }

    int channelConfig = 0;
    int bytesPerFrame = 1;
    int bytesPerSample = 0;

    // Because the default label sits on the 16-bit case, any unrecognised format falls through to
    // 16-bit. Float keeps its format and uses 4 bytes per sample.
    switch (audioFormat) {
      case AudioFormat.ENCODING_PCM_8BIT:
        bytesPerSample = 1;
        audioFormat = AudioFormat.ENCODING_PCM_8BIT;
        break;
      default:
      case AudioFormat.ENCODING_PCM_16BIT:
        bytesPerSample = 2;
        audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        break;
      case AudioFormat.ENCODING_PCM_FLOAT:
        bytesPerSample = 4;
    }

    if (isRecording) {
      // Capture only maps mono and stereo. Any other count is rewritten to 2 so that bytesPerFrame
      // matches the stereo config.
      switch (desiredChannels) {
        case 2:
          channelConfig = AudioFormat.CHANNEL_IN_STEREO;
          break;
        case 1:
          channelConfig = AudioFormat.CHANNEL_IN_MONO;
          break;
        default:
          desiredChannels = 2;
          channelConfig = AudioFormat.CHANNEL_IN_STEREO;
          break;
      }
    } else {
      // Playback maps 1 to 8 channels to masks. Any other count, including 0, becomes stereo.
      switch (desiredChannels) {
        case 8:
          channelConfig = AudioFormat.CHANNEL_OUT_7POINT1_SURROUND;
          break;
        case 7:
          channelConfig = AudioFormat.CHANNEL_OUT_5POINT1 | AudioFormat.CHANNEL_OUT_BACK_CENTER;
          break;
        case 6:
          channelConfig = AudioFormat.CHANNEL_OUT_5POINT1;
          break;
        case 5:
          channelConfig = AudioFormat.CHANNEL_OUT_QUAD | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
          break;
        case 4:
          channelConfig = AudioFormat.CHANNEL_OUT_QUAD;
          break;
        case 3:
          channelConfig = AudioFormat.CHANNEL_OUT_STEREO | AudioFormat.CHANNEL_OUT_FRONT_CENTER;
          break;
        case 2:
          channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
          break;
        case 1:
          channelConfig = AudioFormat.CHANNEL_OUT_MONO;
          break;
        default:
          desiredChannels = 2;
          channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
          break;
      }
    }

    bytesPerFrame = bytesPerSample * desiredChannels;
    int minBufferSize =
        isRecording
            ? AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)
            : AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);

    // Ceiling division turns the minimum byte size into whole frames. For 16-bit stereo,
    // bytesPerFrame is 4; a minimum of 3530 bytes gives (3530+3)/4 = 883 frames. A desiredFrames
    // of 1024 then wins, so the buffer is 4096 bytes.
    int minDesiredBufferFrames = (minBufferSize + bytesPerFrame - 1) / bytesPerFrame;
    if (minDesiredBufferFrames < desiredFrames) {
      minDesiredBufferFrames = desiredFrames;
    }

    int initializationStatus = 0;
    int[] initializedSettings = new int[4];

    if (isRecording) {
      if (captureRecord == null) {
        captureRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT, 
        sampleRate, channelConfig, audioFormat, 
        bytesPerFrame * minDesiredBufferFrames);

        // A recorder that did not initialize is released and dropped, so the caller gets null and
        // the next open tries again.
        initializationStatus = captureRecord.getState();
        if (initializationStatus != AudioRecord.STATE_INITIALIZED) {
          captureRecord.release();
          captureRecord = null;
          return null;
        }

        // A deviceId of 0 keeps the system routing. Otherwise the first input device that
        // DeviceIdFilter accepts is preferred; if none matches, null is passed, which clears any
        // preferred device.
        if(deviceId != 0) {
          AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
          AudioDeviceInfo[] inputAudioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
          AudioDeviceInfo deviceInfo = Arrays.stream(inputAudioDevices).filter(new DeviceIdFilter(deviceId, 0)).findFirst().orElse(null);
          captureRecord.setPreferredDevice(deviceInfo);
        }

        // Recording starts here, so capture reads can follow the open call at once.
        captureRecord.startRecording();
      }

      // These values are read from the recorder, so they report what it actually uses.
      initializedSettings[0] = captureRecord.getSampleRate();
      initializedSettings[1] = captureRecord.getAudioFormat();
      initializedSettings[2] = captureRecord.getChannelCount();
    } else {
      if (playbackTrack == null) {
        // MODE_STREAM means audio is supplied by later write calls rather than loaded up front.
        playbackTrack =
            new AudioTrack(AudioManager.STREAM_MUSIC,
            sampleRate,
            channelConfig,
            audioFormat,
            bytesPerFrame * minDesiredBufferFrames,
            AudioTrack.MODE_STREAM);

        initializationStatus = playbackTrack.getState();
        if (initializationStatus != AudioTrack.STATE_INITIALIZED) {
          playbackTrack.release();
          playbackTrack = null;
          return null;
        }
        
        if(deviceId != 0) {
          AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
          AudioDeviceInfo[]  outputAudioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
          AudioDeviceInfo deviceInfo = Arrays.stream(outputAudioDevices).filter(new DeviceIdFilter(deviceId, 1)).findFirst().orElse(null);
          playbackTrack.setPreferredDevice(deviceInfo);
        }

        playbackTrack.play();
      }

      initializedSettings[0] = playbackTrack.getSampleRate();
      initializedSettings[1] = playbackTrack.getAudioFormat();
      initializedSettings[2] = playbackTrack.getChannelCount();
    }

    initializedSettings[3] = minDesiredBufferFrames;
    int currentAudioFormat = initializedSettings[1];
    if (currentAudioFormat != AudioFormat.ENCODING_PCM_8BIT &&
        currentAudioFormat != AudioFormat.ENCODING_PCM_16BIT &&
        currentAudioFormat != AudioFormat.ENCODING_PCM_FLOAT) {
      Integer.toString(currentAudioFormat);
    }

    return initializedSettings;
  }

  /**
   * Returns one int per input device, produced by DeviceIdMapper.
   */
  public static int[] getAudioInputDevices() {
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    AudioDeviceInfo[] inputAudioDevices =
      audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);

    return Arrays.stream(inputAudioDevices).mapToInt(new DeviceIdMapper(0)).toArray();
  }

  public static int[] getAudioOutputDevices() {
    AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    AudioDeviceInfo[] outputAudioDevices =
      audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);

    return Arrays.stream(outputAudioDevices).mapToInt(new DeviceIdMapper(0)).toArray();
  }

  /**
   * Writes in a loop until the whole array is accepted. A positive count advances the offset, in
   * floats. Zero sleeps 1 ms and retries. A negative error code stops the loop, and the rest of
   * the buffer is dropped. Interrupts are ignored. With no open track the call returns at once.
   */
  public static void audioWriteFloatBuffer(float[] buffer) {
    if (playbackTrack == null) {
      return;
    }

    int offset = 0;
    int remaining = buffer.length;
    while (remaining > 0) {
      int written = playbackTrack.write(buffer, offset, remaining, AudioTrack.WRITE_BLOCKING);

      if (written > 0) {
        offset += written;
        remaining -= written;
      } else if (written == 0) {      
        try {
          Thread.sleep(1);
        } catch (InterruptedException ie) {}
      } else {
        break;
      }
    }
  }

  public static void audioWriteShortBuffer(short[] buffer) {
    if (playbackTrack == null) {
      return;
    }

    int offset = 0;
    int remaining = buffer.length;
    while (remaining > 0) {
      // This overload has no mode argument and uses blocking mode; the offset counts shorts.
      int written = playbackTrack.write(buffer, offset, remaining);

      if (written > 0) {
        offset += written;
        remaining -= written;
      } else if (written == 0) {      
        try {
          Thread.sleep(1);
        } catch (InterruptedException ie) {}

      } else {
        break;
      }
    }
  }

  public static void audioWriteByteBuffer(byte[] buffer) {
    if (playbackTrack == null) {
      return;
    }

    int offset = 0;
    int remaining = buffer.length;
    while (remaining > 0) {
      // For a byte array the offset and count are in bytes.
      int written = playbackTrack.write(buffer, offset, remaining);

      if (written > 0) {
        offset += written;
        remaining -= written;
      } else if (written == 0) {      
        try {
          Thread.sleep(1);
        } catch (InterruptedException ie) {}
      } else {
        break;
      }
    }
  }

  /**
   * The capture read methods need an open recorder, because captureRecord is used without a null
   * check. Each returns the number of elements read, or a negative error code. Non-blocking mode
   * may return fewer than buffer.length, including 0.
   */
  public static int captureReadFloatBuffer(float[] buffer, boolean isBlocking) {
    return captureRecord.read(buffer, 0, buffer.length, isBlocking ? AudioRecord.READ_BLOCKING : AudioRecord.READ_NON_BLOCKING);
  }

  public static int captureReadShortBuffer(short[] buffer, boolean isBlocking) {
    return captureRecord.read(buffer, 0, buffer.length, isBlocking ? AudioRecord.READ_BLOCKING : AudioRecord.READ_NON_BLOCKING);
  }

  public static int captureReadByteBuffer(byte[] buffer, boolean isBlocking) {
    return captureRecord.read(buffer, 0, buffer.length,  isBlocking ? AudioRecord.READ_BLOCKING : AudioRecord.READ_NON_BLOCKING);
  }

  /**
   * Stops and releases the track, then clears the field so the next audioOpen builds a new one.
   */
  public static void audioClose() {
    if(playbackTrack != null) {
      playbackTrack.stop();
      playbackTrack.release();
      playbackTrack = null;
    }
  }

  /**
   * The thread name carries the requested value, for example playback with 5 gives "SDLAudioP5".
   * The priority actually applied is always THREAD_PRIORITY_AUDIO, whatever value is passed in.
   * Any exception is ignored.
   */
  public static void audioSetThreadPriority(
      boolean isRecording, int threadPriority) {
    try {
      if (isRecording) {
        Thread.currentThread().setName("SDLAudioC" + threadPriority);
      } else {
        Thread.currentThread().setName("SDLAudioP" + threadPriority);
      }

      android.os.Process.setThreadPriority(
          android.os.Process.THREAD_PRIORITY_AUDIO);
    } catch (Exception e) {
      e.toString();
    }
  }

  public static native void addAudioDevice(boolean isCaptureDevice, int deviceId);
  public static native void removeAudioDevice(boolean isCaptureDevice, int deviceId);

  /**
   * The same instance is registered in onCreate and unregistered in onDestroy, so replacing it
   * between those two calls would leave the first one registered.
   */
  public static AudioDeviceListener deviceCallback;
}
