/*
 * Connects the Android activity lifecycle to the native library. onCreate first checks that the
 * native library reports the exact version the Java side expects, and returns early if it does
 * not. It then sets up JNI, resets the static audio state shared with FeralSDLAudioManager,
 * registers the audio device callback, and finally publishes the activity through ActivityHolder.
 * onStart, onStop and gaining focus record a state code, and applyLifecycleState forwards only
 * real changes to nativePause or nativeResume. onDestroy unregisters the callback and tells the
 * native side to quit.
 */
package com.belrebex.framework.sdl;

import android.app.NativeActivity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;

import unnamed.ActivityHolder;
import unnamed.AudioDeviceListener;

public class FeralSDLActivity extends NativeActivity {

  public static native int nativeSetupJNI();

  public static native String nativeGetVersion();

  public static native void nativeSetenv(String name, String value);

  public static native void nativePause();

  public static native void nativeResume();

  public static native void nativeFocusChanged(boolean hasFocus);

  public static native void nativeSendQuit();

  public static native void nativeQuit();

  /**
   * lifecycleState is the most recently requested state. appliedState is the last one acted on, so
   * comparing the two stops repeated pause or resume calls reaching native code.
   */
  public static int lifecycleState = 0;
  public static int appliedState = 0;
  /**
   * This only acts when the state has changed. For example, onStart and then focus gained both set
   * 2; the second call finds appliedState already 2 and skips a second nativeResume. A state
   * outside 1 to 3 leaves appliedState unchanged.
   */
  public static void applyLifecycleState() {
    if(lifecycleState != appliedState) {
      if(lifecycleState == 1) { // 1 - Initialised
        appliedState = lifecycleState;
      }
      else if(lifecycleState == 3) { // 3 - On Stop occurred
        nativePause();
        appliedState = lifecycleState;
      }
      else if(lifecycleState == 2) { // 2 - On Start or focus gained
        nativeResume();
        appliedState = lifecycleState;
      }
    }
  }

  public static Context getContext() {
    return ActivityHolder.activity;
  }

  /**
   * Each application meta-data key that starts with "SDL_ENV." becomes a native environment
   * variable: the 8-character prefix is cut off, so "SDL_ENV.FOO" sets FOO to the value's string
   * form. The method returns false when there is no context, no meta-data, or any exception (for
   * example, a null value).
   */
  public static boolean getManifestEnvironmentVariables() {
    try {
      if (getContext() == null){
        return false;
      }

      final int flags = PackageManager.GET_META_DATA;
      PackageManager pm = getContext().getPackageManager();
      ApplicationInfo ai = pm.getApplicationInfo(getContext().getPackageName(), flags);

      if(ai.metaData == null) {
        return false;
      }

      for ( String key : ai.metaData.keySet() ) {
        if ( key.startsWith("SDL_ENV.") ) {
          nativeSetenv( key.substring(8), ai.metaData.get(key).toString());
        }
      }
    } catch(Exception e) {
        e.toString();
        return false;
    }

    return true;
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The saved instance state is not passed to the superclass, so the native activity never
    // restores prior state.
    super.onCreate(null);

    // SDL version the Java side expects from the native library
    String currentSDLVersion =
        String.valueOf(2) +
        "." + String.valueOf(28) +
        "." + String.valueOf(5);

    String nativeSDLVersion = FeralSDLActivity.nativeGetVersion();
    // On a mismatch nothing below runs: no JNI setup, no callback registration, and this instance
    // is not stored in ActivityHolder.
    if(nativeSDLVersion.equals(currentSDLVersion) == false) {
      return;
    }

    FeralSDLActivity.nativeSetupJNI();
    FeralSDLAudioManager.nativeSetupJNI();
    // Static fields outlive an activity instance, so audio objects and the context left over from
    // a previous instance are cleared before new ones are set.
    FeralSDLAudioManager.context = null;
    ActivityHolder.activity = null;
    lifecycleState = 1;
    appliedState = 1;
    FeralSDLAudioManager.playbackTrack = null;
    FeralSDLAudioManager.captureRecord = null;
    FeralSDLAudioManager.deviceCallback = null;
    FeralSDLAudioManager.deviceCallback = new AudioDeviceListener();
    FeralSDLAudioManager.context = this;
    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    // A null handler means device callbacks run on the main looper.
    audioManager.registerAudioDeviceCallback(FeralSDLAudioManager.deviceCallback, null);

    // This is stored last, so getContext returns this activity only after all the setup above has
    // finished.
    ActivityHolder.activity = this;
  }

  @Override
  public void onDestroy() {
    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
    audioManager.unregisterAudioDeviceCallback(FeralSDLAudioManager.deviceCallback);

    // The quit request is sent and completed before the superclass tears down the native activity.
    FeralSDLActivity.nativeSendQuit();
    FeralSDLActivity.nativeQuit();
    super.onDestroy();
  }

  @Override
  public void onPause() {
   super.onPause();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onStart() {
    super.onStart();
    lifecycleState = 2;
    FeralSDLActivity.applyLifecycleState();
  }

  @Override
  public void onStop() {
    super.onStop();
    lifecycleState = 3;
    FeralSDLActivity.applyLifecycleState();
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);

    // Gaining focus resumes the same way onStart does. Losing focus only reports the focus change;
    // pausing waits for onStop.
    if(hasFocus) {
      lifecycleState = 2;
      FeralSDLActivity.applyLifecycleState();
      FeralSDLActivity.nativeFocusChanged(true);
    }
    else {
      FeralSDLActivity.nativeFocusChanged(false);
    }
  }
}
