/*
 * Stand-in for the game engine (libGridAutosportEdition.so): the natives of the devices area
 * (input devices, SDL audio, display cutout, off-screen web view) and of the hub's devices
 * section. Each prints one line. The web view's property bridge keeps its values in the keyed
 * store, per category and name, in the same keys as the web tab's (ui.c).
 */
#include "engine.h"

#include <stdio.h>
#include <string.h>

#define INPUT(name) Java_com_belrebex_framework_FeralInputDeviceDetector_##name
#define AUDIO(name) Java_com_belrebex_framework_sdl_FeralSDLAudioManager_##name
#define CUTOUT(name) Java_com_belrebex_framework_FeralDisplayCutoutWatcher_##name
#define WEB(name) Java_com_belrebex_framework_FeralOffscreenWebView_##name
#define HUB(name) Java_com_belrebex_framework_FeralGameActivity_##name

/* Input devices: the detector works only when this answers true. */
JNIEXPORT jboolean JNICALL INPUT(nativeInitialise)(JNIEnv *env, jclass cls)
{
    engine_log("nativeInitialise()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL INPUT(nativeInputDeviceAdded)(JNIEnv *env, jclass cls, jint deviceId, jstring descriptor,
        jstring name, jint vendorId, jint productId, jint keyboardType, jobjectArray motionRanges)
{
    jsize ranges = motionRanges == NULL ? 0 : (*env)->GetArrayLength(env, motionRanges);
    engine_log("nativeInputDeviceAdded(%d, %s, %s, %d, %d, %d, %d ranges)", deviceId, engine_str(env, descriptor),
            engine_str(env, name), vendorId, productId, keyboardType, ranges);
}

JNIEXPORT void JNICALL INPUT(nativeInputDeviceRemoved)(JNIEnv *env, jclass cls, jint deviceId)
{
    engine_log("nativeInputDeviceRemoved(%d)", deviceId);
}

/* SDL audio back end. */
JNIEXPORT jint JNICALL AUDIO(nativeSetupJNI)(JNIEnv *env, jclass cls)
{
    engine_log("FeralSDLAudioManager.nativeSetupJNI()");
    return 0;
}

JNIEXPORT void JNICALL AUDIO(addAudioDevice)(JNIEnv *env, jclass cls, jboolean isCapture, jint deviceId)
{
    engine_log("addAudioDevice(%d, %d)", isCapture, deviceId);
}

JNIEXPORT void JNICALL AUDIO(removeAudioDevice)(JNIEnv *env, jclass cls, jboolean isCapture, jint deviceId)
{
    engine_log("removeAudioDevice(%d, %d)", isCapture, deviceId);
}

/* Display cutout: the first rectangle is printed. */
JNIEXPORT void JNICALL CUTOUT(nativeSetCutouts)(JNIEnv *env, jclass cls, jint count, jfloatArray left,
        jfloatArray top, jfloatArray right, jfloatArray bottom)
{
    jfloat r[4] = {0, 0, 0, 0};
    if (count > 0) {
        (*env)->GetFloatArrayRegion(env, left, 0, 1, &r[0]);
        (*env)->GetFloatArrayRegion(env, top, 0, 1, &r[1]);
        (*env)->GetFloatArrayRegion(env, right, 0, 1, &r[2]);
        (*env)->GetFloatArrayRegion(env, bottom, 0, 1, &r[3]);
    }
    engine_log("nativeSetCutouts(%d, [%g %g %g %g]...)", count, r[0], r[1], r[2], r[3]);
}

/* Off-screen web view: the snapshot's size and pixel format are printed. */
JNIEXPORT jboolean JNICALL WEB(onCaptureDraw)(JNIEnv *env, jclass cls, jobject bitmap, jint requestId)
{
    if (bitmap == NULL) {
        engine_log("onCaptureDraw(null, %d)", requestId);
        return JNI_TRUE;
    }
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    jint width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    jint height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
    jobject config = (*env)->CallObjectMethod(env, bitmap,
            (*env)->GetMethodID(env, bitmapClass, "getConfig", "()Landroid/graphics/Bitmap$Config;"));
    jstring name = config == NULL ? NULL : (jstring) (*env)->CallObjectMethod(env, config,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, config), "name", "()Ljava/lang/String;"));
    engine_log("onCaptureDraw(%dx%d %s, %d)", width, height, engine_str(env, name), requestId);
    return JNI_TRUE;
}

/*
 * The page's property bridge, the store the web tab shares (engine.c): values per category and property
 * ("prop:<category>/<property>"), registrations with their display names ("propreg:...").
 */
JNIEXPORT jstring JNICALL WEB(nativeGetPropertyValue)(JNIEnv *env, jclass cls, jstring category, jstring property)
{
    return engine_property_get(env, category, property);
}

JNIEXPORT jboolean JNICALL WEB(nativeResetPropertyList)(JNIEnv *env, jclass cls)
{
    return engine_property_reset(env);
}

JNIEXPORT jboolean JNICALL WEB(nativeRegisterProperty)(JNIEnv *env, jclass cls, jstring category, jstring displayName, jstring property)
{
    return engine_property_register(env, category, displayName, property);
}

JNIEXPORT jboolean JNICALL WEB(nativeSetPropertyValue)(JNIEnv *env, jclass cls, jstring category, jstring property, jstring value)
{
    return engine_property_set(env, category, property, value);
}

/* The hub's devices section. */
JNIEXPORT void JNICALL HUB(nativeMouseConnected)(JNIEnv *env, jclass cls, jboolean connected)
{
    engine_log("nativeMouseConnected(%d)", connected);
}

JNIEXPORT void JNICALL HUB(nativeKeyboardConnected)(JNIEnv *env, jclass cls, jboolean connected)
{
    engine_log("nativeKeyboardConnected(%d)", connected);
}

JNIEXPORT void JNICALL HUB(nativeAudioDevicesChanged)(JNIEnv *env, jclass cls, jboolean hasOutput, jboolean hasInput)
{
    engine_log("nativeAudioDevicesChanged(%d, %d)", hasOutput, hasInput);
}

JNIEXPORT void JNICALL HUB(nativeSetAudioFocus)(JNIEnv *env, jclass cls, jboolean focus)
{
    engine_log("nativeSetAudioFocus(%d)", focus);
}

JNIEXPORT void JNICALL HUB(nativeSystemUiVisibilityChanged)(JNIEnv *env, jclass cls, jint visibility)
{
    engine_log("nativeSystemUiVisibilityChanged(%d)", visibility);
}

JNIEXPORT void JNICALL HUB(nativeSetSafeInsets)(JNIEnv *env, jclass cls, jint left, jint top, jint right, jint bottom)
{
    engine_log("nativeSetSafeInsets(%d, %d, %d, %d)", left, top, right, bottom);
}

JNIEXPORT void JNICALL HUB(nativeSetNotchSizeOverride)(JNIEnv *env, jclass cls, jint offset)
{
    engine_log("nativeSetNotchSizeOverride(%d)", offset);
}
