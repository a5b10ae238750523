/*
 * Stand-in for the game engine (libGridAutosportEdition.so): the natives of the SDL activity and
 * of the hub's core. Each prints one line; the version is the one the Java side expects, and the
 * build type is a store build, so the licence check runs.
 */
#include "engine.h"

#define SDL(name) Java_com_belrebex_framework_sdl_FeralSDLActivity_##name
#define HUB(name) Java_com_belrebex_framework_FeralGameActivity_##name

JNIEXPORT jint JNICALL SDL(nativeSetupJNI)(JNIEnv *env, jclass cls)
{
    engine_log("nativeSetupJNI()");
    return 0;
}

JNIEXPORT jstring JNICALL SDL(nativeGetVersion)(JNIEnv *env, jclass cls)
{
    engine_log("nativeGetVersion()");
    return (*env)->NewStringUTF(env, "2.28.5");
}

JNIEXPORT void JNICALL SDL(nativeSetenv)(JNIEnv *env, jclass cls, jstring name, jstring value)
{
    engine_log("nativeSetenv(%s, %s)", engine_str(env, name), engine_str(env, value));
}

JNIEXPORT void JNICALL SDL(nativePause)(JNIEnv *env, jclass cls)
{
    engine_log("nativePause()");
}

JNIEXPORT void JNICALL SDL(nativeResume)(JNIEnv *env, jclass cls)
{
    engine_log("nativeResume()");
}

JNIEXPORT void JNICALL SDL(nativeFocusChanged)(JNIEnv *env, jclass cls, jboolean hasFocus)
{
    engine_log("nativeFocusChanged(%d)", hasFocus);
}

JNIEXPORT void JNICALL SDL(nativeSendQuit)(JNIEnv *env, jclass cls)
{
    engine_log("nativeSendQuit()");
}

JNIEXPORT void JNICALL SDL(nativeQuit)(JNIEnv *env, jclass cls)
{
    engine_log("nativeQuit()");
}

JNIEXPORT jboolean JNICALL HUB(nativeGetBuildType)(JNIEnv *env, jclass cls)
{
    engine_log("nativeGetBuildType()");
    return JNI_TRUE;
}

JNIEXPORT void JNICALL HUB(nativeFinishDialog)(JNIEnv *env, jclass cls, jint id, jint button, jint choice)
{
    engine_log("nativeFinishDialog(%d, %d, %d)", id, button, choice);
}

JNIEXPORT void JNICALL HUB(nativeStartupComplete)(JNIEnv *env, jclass cls)
{
    engine_log("nativeStartupComplete()");
}
