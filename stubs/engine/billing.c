/*
 * Stand-in for the game engine: the natives of billing, sign-in and push messages
 * (FeralGoogleBillingServices, FeralCloudMessagingService, and FeralGameActivity's setPlayerName).
 * Each prints its call; an array is shown by its length.
 */
#include "engine.h"

static int length(JNIEnv *env, jobjectArray a)
{
    return a == NULL ? -1 : (*env)->GetArrayLength(env, a);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGoogleBillingServices_nativeProductDetails(JNIEnv *env, jclass cls, jobjectArray details)
{
    engine_log("nativeProductDetails(%d)", length(env, details));
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGoogleBillingServices_nativeAcknowledgePurchase(JNIEnv *env, jclass cls, jobject purchase)
{
    engine_log("nativeAcknowledgePurchase(%s)", purchase == NULL ? "null" : "purchase");
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGoogleBillingServices_nativeConsumePurchaseCompleted(JNIEnv *env, jclass cls, jstring productId, jstring token, jboolean success)
{
    engine_log("nativeConsumePurchaseCompleted(%s, %s, %d)", engine_str(env, productId), engine_str(env, token), success);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGoogleBillingServices_nativeProcessPurchaseItems(JNIEnv *env, jclass cls, jboolean success, jobjectArray purchases, jboolean isRestore)
{
    engine_log("nativeProcessPurchaseItems(%d, %d, %d)", success, length(env, purchases), isRestore);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGoogleBillingServices_nativeRequestPurchaseCompleted(JNIEnv *env, jclass cls, jint result, jstring productId)
{
    engine_log("nativeRequestPurchaseCompleted(%d, %s)", result, engine_str(env, productId));
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGoogleBillingServices_nativeSetObfuscatedAccountID(JNIEnv *env, jclass cls, jstring id)
{
    engine_log("nativeSetObfuscatedAccountID(%s)", engine_str(env, id));
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_firebase_FeralCloudMessagingService_nativeTokenObtained(JNIEnv *env, jclass cls, jstring token)
{
    engine_log("nativeTokenObtained(%s)", engine_str(env, token));
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeSetPlayerName(JNIEnv *env, jclass cls, jstring name, jboolean signedIn)
{
    engine_log("nativeSetPlayerName(%s, %d)", engine_str(env, name), signedIn);
}
