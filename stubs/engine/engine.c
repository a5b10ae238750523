/*
 * Stand-in for the game engine: the shared helpers (log line, strings, keyed store).
 * See engine.h.
 */
#include "engine.h"

#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

void engine_log(const char *fmt, ...)
{
    va_list args;
    va_start(args, fmt);
    char line[1024];
    vsnprintf(line, sizeof line, fmt, args);
    va_end(args);
    pthread_mutex_lock(&lock);
    fprintf(stderr, "engine: %s\n", line);
    fflush(stderr);
    /* ENGINE_LOG names a file that gets the same lines, for whoever checks what reached the engine. */
    const char *path = getenv("ENGINE_LOG");
    FILE *log = path == NULL ? NULL : fopen(path, "a");
    if (log != NULL) {
        fprintf(log, "%s\n", line);
        fclose(log);
    }
    pthread_mutex_unlock(&lock);
}

#define RING 16
#define TEXT 512

const char *engine_str(JNIEnv *env, jstring s)
{
    static char ring[RING][TEXT];
    static int next;
    char *out;
    pthread_mutex_lock(&lock);
    out = ring[next];
    next = (next + 1) % RING;
    pthread_mutex_unlock(&lock);
    if (s == NULL) {
        return "null";
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, TEXT, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

struct entry {
    char *key;
    jobject value;
    struct entry *next;
};

static struct entry *entries;

void engine_put(JNIEnv *env, const char *key, jobject value)
{
    pthread_mutex_lock(&lock);
    struct entry *e = entries;
    while (e != NULL && strcmp(e->key, key) != 0) {
        e = e->next;
    }
    if (e == NULL) {
        e = calloc(1, sizeof *e);
        e->key = strdup(key);
        e->next = entries;
        entries = e;
    }
    if (e->value != NULL) {
        (*env)->DeleteGlobalRef(env, e->value);
    }
    e->value = value == NULL ? NULL : (*env)->NewGlobalRef(env, value);
    pthread_mutex_unlock(&lock);
}

jobject engine_get(const char *key)
{
    jobject value = NULL;
    pthread_mutex_lock(&lock);
    for (struct entry *e = entries; e != NULL; e = e->next) {
        if (strcmp(e->key, key) == 0) {
            value = e->value;
            break;
        }
    }
    pthread_mutex_unlock(&lock);
    return value;
}

void engine_clear(JNIEnv *env, const char *prefix)
{
    pthread_mutex_lock(&lock);
    for (struct entry *e = entries; e != NULL; e = e->next) {
        if (e->value != NULL && strncmp(e->key, prefix, strlen(prefix)) == 0) {
            (*env)->DeleteGlobalRef(env, e->value);
            e->value = NULL;
        }
    }
    pthread_mutex_unlock(&lock);
}

const char *engine_key(char *buf, size_t size, const char *prefix, JNIEnv *env, jstring a, jstring b)
{
    if (b == NULL) {
        snprintf(buf, size, "%s%s", prefix, engine_str(env, a));
    } else {
        snprintf(buf, size, "%s%s/%s", prefix, engine_str(env, a), engine_str(env, b));
    }
    return buf;
}

jobject engine_property_get(JNIEnv *env, jstring category, jstring property)
{
    char key[600];
    engine_log("nativeGetPropertyValue(%s, %s)", engine_str(env, category), engine_str(env, property));
    jobject value = engine_get(engine_key(key, sizeof key, "prop:", env, category, property));
    return value == NULL ? NULL : (*env)->NewLocalRef(env, value);
}

jboolean engine_property_register(JNIEnv *env, jstring category, jstring displayName, jstring property)
{
    char key[600];
    engine_log("nativeRegisterProperty(%s, %s, %s)", engine_str(env, category), engine_str(env, displayName), engine_str(env, property));
    engine_put(env, engine_key(key, sizeof key, "propreg:", env, category, property), displayName);
    return JNI_TRUE;
}

jboolean engine_property_reset(JNIEnv *env)
{
    engine_log("nativeResetPropertyList()");
    engine_clear(env, "propreg:");
    return JNI_TRUE;
}

jboolean engine_property_set(JNIEnv *env, jstring category, jstring property, jstring value)
{
    char key[600];
    engine_log("nativeSetPropertyValue(%s, %s, %s)", engine_str(env, category), engine_str(env, property), engine_str(env, value));
    engine_put(env, engine_key(key, sizeof key, "prop:", env, category, property), value);
    return JNI_TRUE;
}
