/*
 * Stand-in for the game engine (libGridAutosportEdition.so): the natives of the dialogs, overlay,
 * settings screens and preference widgets, and the hub's text-input and dialog natives. Each
 * prints one line. Preference values are kept per key ("pref:<key>", Utilities.VariantData
 * objects) and web-tab properties per category and name ("prop:<category>/<name>", strings), so
 * a value set is the value read next time.
 */
#include "engine.h"

#include <stdio.h>

#define HUB(name) Java_com_belrebex_framework_FeralGameActivity_##name
#define SCREEN(name) Java_com_belrebex_framework_fragments_FeralSettingsScreen_##name
#define WEB(name) Java_com_belrebex_framework_fragments_FeralOverlay_1FeralNet_##name
#define WIDGET(name) Java_com_belrebex_framework_layoutComponents_##name

#define VARIANT "com/belrebex/framework/Utilities$VariantData"

/* ---- settings screens ---- */

/* The stored value of each key; a key never set reads as an invalid value (type -1). */
JNIEXPORT jobjectArray JNICALL SCREEN(nativeGetPreferenceValues)(JNIEnv *env, jclass cls, jobjectArray keys, jintArray types)
{
    jclass variant = (*env)->FindClass(env, VARIANT);
    jmethodID init = (*env)->GetMethodID(env, variant, "<init>", "(I)V");
    jsize count = keys == NULL ? 0 : (*env)->GetArrayLength(env, keys);
    jobjectArray values = (*env)->NewObjectArray(env, count, variant, NULL);
    engine_log("nativeGetPreferenceValues(%d keys)", count);
    for (jsize i = 0; i < count; i++) {
        char key[600];
        jstring name = (*env)->GetObjectArrayElement(env, keys, i);
        jobject value = engine_get(engine_key(key, sizeof key, "pref:", env, name, NULL));
        if (value == NULL) {
            value = (*env)->NewObject(env, variant, init, -1);
        }
        (*env)->SetObjectArrayElement(env, values, i, value);
        (*env)->DeleteLocalRef(env, name);
    }
    return values;
}

JNIEXPORT void JNICALL SCREEN(nativeSetPreferenceValues)(JNIEnv *env, jclass cls, jobjectArray keys, jobjectArray values, jboolean refresh)
{
    jsize count = keys == NULL ? 0 : (*env)->GetArrayLength(env, keys);
    engine_log("nativeSetPreferenceValues(%d keys, %d)", count, refresh);
    for (jsize i = 0; i < count; i++) {
        char key[600];
        jstring name = (*env)->GetObjectArrayElement(env, keys, i);
        jobject value = (*env)->GetObjectArrayElement(env, values, i);
        jstring text = value == NULL ? NULL : (*env)->CallObjectMethod(env, value,
            (*env)->GetMethodID(env, (*env)->GetObjectClass(env, value), "toString", "()Ljava/lang/String;"));
        engine_key(key, sizeof key, "pref:", env, name, NULL);
        engine_log("  %s = %s", key, engine_str(env, text));
        engine_put(env, key, value);
        (*env)->DeleteLocalRef(env, name);
    }
}

/* True when the stored value of key is a non-zero integer. */
JNIEXPORT jboolean JNICALL WIDGET(HideablePreferenceCategory_nativeGetPreferenceBool)(JNIEnv *env, jclass cls, jstring name)
{
    char key[600];
    jobject value = engine_get(engine_key(key, sizeof key, "pref:", env, name, NULL));
    jboolean result = JNI_FALSE;
    if (value != NULL) {
        jclass variant = (*env)->GetObjectClass(env, value);
        jint type = (*env)->GetIntField(env, value, (*env)->GetFieldID(env, variant, "mType", "I"));
        jint number = (*env)->GetIntField(env, value, (*env)->GetFieldID(env, variant, "mInt", "I"));
        result = type == 0 && number != 0;
    }
    engine_log("nativeGetPreferenceBool(%s) = %d", engine_str(env, name), result);
    return result;
}

JNIEXPORT jstring JNICALL WIDGET(BuildInfoPreference_nativeGetBuildInfo)(JNIEnv *env, jclass cls)
{
    engine_log("nativeGetBuildInfo()");
    return (*env)->NewStringUTF(env, "2.28.5 (engine stand-in)");
}

/* ---- web tab properties ---- */

JNIEXPORT jstring JNICALL WEB(nativeGetPropertyValue)(JNIEnv *env, jclass cls, jstring category, jstring property)
{
    return engine_property_get(env, category, property);
}

JNIEXPORT jboolean JNICALL WEB(nativeRegisterProperty)(JNIEnv *env, jclass cls, jstring category, jstring displayName, jstring property)
{
    return engine_property_register(env, category, displayName, property);
}

JNIEXPORT jboolean JNICALL WEB(nativeResetPropertyList)(JNIEnv *env, jclass cls)
{
    return engine_property_reset(env);
}

JNIEXPORT jboolean JNICALL WEB(nativeSetPropertyValue)(JNIEnv *env, jclass cls, jstring category, jstring property, jstring value)
{
    return engine_property_set(env, category, property, value);
}

/* ---- the hub: dialogs, overlay, text input ---- */

JNIEXPORT void JNICALL HUB(nativeEventKeyboardClosed)(JNIEnv *env, jclass cls)
{
    engine_log("nativeEventKeyboardClosed()");
}

JNIEXPORT void JNICALL HUB(nativeOnTouchEvent)(JNIEnv *env, jclass cls, jobject event)
{
    engine_log("nativeOnTouchEvent(%s)", event == NULL ? "null" : "event");
}

JNIEXPORT void JNICALL HUB(nativeDialogFocusChanged)(JNIEnv *env, jclass cls, jboolean focused)
{
    engine_log("nativeDialogFocusChanged(%d)", focused);
}

JNIEXPORT void JNICALL HUB(nativeOverlayUpdated)(JNIEnv *env, jclass cls, jboolean opened)
{
    engine_log("nativeOverlayUpdated(%d)", opened);
}

/* False: the custom dialog closes. */
JNIEXPORT jboolean JNICALL HUB(nativeDialogCompleteCustom)(JNIEnv *env, jclass cls, jint resultCode, jstring tag)
{
    engine_log("nativeDialogCompleteCustom(%d, %s)", resultCode, engine_str(env, tag));
    return JNI_FALSE;
}

/* False: the dialog closes. */
JNIEXPORT jboolean JNICALL HUB(nativeDialogAction)(JNIEnv *env, jclass cls, jint dialogId, jint button, jint value, jobjectArray args)
{
    engine_log("nativeDialogAction(%d, %d, %d, %d args)", dialogId, button, value,
               args == NULL ? 0 : (*env)->GetArrayLength(env, args));
    return JNI_FALSE;
}

JNIEXPORT void JNICALL HUB(nativeTextInputComplete)(JNIEnv *env, jclass cls, jstring text, jboolean submitted)
{
    engine_log("nativeTextInputComplete(%s, %d)", engine_str(env, text), submitted);
}

/* The edit is kept as typed. */
JNIEXPORT jstring JNICALL HUB(nativeUpdateTextInput)(JNIEnv *env, jclass cls, jstring current, jstring proposed, jint start, jint before, jint count)
{
    engine_log("nativeUpdateTextInput(%s, %s, %d, %d, %d)", engine_str(env, current), engine_str(env, proposed), start, before, count);
    return proposed;
}

JNIEXPORT void JNICALL HUB(nativeSetLocale)(JNIEnv *env, jclass cls, jstring locale)
{
    engine_log("nativeSetLocale(%s)", engine_str(env, locale));
}
