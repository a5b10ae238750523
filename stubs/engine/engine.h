/*
 * Stand-in for the game engine (the native library libGridAutosportEdition.so, which is not in
 * this repository). Shared helpers of the stand-in's C files: every native call prints one line
 * with its name and arguments to standard error, and a small keyed store keeps the values the
 * Java side hands over (preferences, properties) so that a value set is the value read next time.
 */
#ifndef ENGINE_H
#define ENGINE_H

#include <jni.h>
#include <stddef.h>

/* Prints one line: the native method's name and its arguments, printf style. */
void engine_log(const char *fmt, ...);

/* A Java string as a C string in a static ring of buffers ("null" for null). */
const char *engine_str(JNIEnv *env, jstring s);

/* The keyed store: values are Java objects held as global references; NULL when absent. */
void engine_put(JNIEnv *env, const char *key, jobject value);
jobject engine_get(const char *key);
void engine_clear(JNIEnv *env, const char *prefix);

/* A store key: prefix, then a, then "/b" when b is given. */
const char *engine_key(char *buf, size_t size, const char *prefix, JNIEnv *env, jstring a, jstring b);

/* The property store of the web pages (the overlay's web tab and the off-screen view share it). */
jobject engine_property_get(JNIEnv *env, jstring category, jstring property);
jboolean engine_property_register(JNIEnv *env, jstring category, jstring displayName, jstring property);
jboolean engine_property_reset(JNIEnv *env);
jboolean engine_property_set(JNIEnv *env, jstring category, jstring property, jstring value);

#endif
