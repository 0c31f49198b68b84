/*
 * Stand-in for MufSDK, the game's native bridge to its engine, which is not here. It reports what
 * AnalyticsManager hands it through android.util.Log with tag MufSDK: logcat on Android, ShadowLog
 * under Robolectric.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void report(JNIEnv *env, const char *format, jstring first, jstring second, jstring third) {
    jstring values[3] = {first, second, third};
    const char *chars[3] = {"", "", ""};
    for (int i = 0; i < 3; ++i) {
        if (values[i] != NULL) {
            chars[i] = (*env)->GetStringUTFChars(env, values[i], NULL);
        }
    }

    char *message = NULL;
    if (asprintf(&message, format, chars[0], chars[1], chars[2]) >= 0) {
        jclass log = (*env)->FindClass(env, "android/util/Log");
        jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
        (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "MufSDK"), (*env)->NewStringUTF(env, message));
        free(message);
    }

    for (int i = 0; i < 3; ++i) {
        if (values[i] != NULL) {
            (*env)->ReleaseStringUTFChars(env, values[i], chars[i]);
        }
    }
}

JNIEXPORT void JNICALL Java_com_weltara_sdk_analytics_AnalyticsManager_nativeTrackEvent(
        JNIEnv *env, jclass clazz, jstring eventName, jstring parameters) {
    report(env, "nativeTrackEvent, eventName: %s, parameters: %s", eventName, parameters, NULL);
}

JNIEXPORT void JNICALL Java_com_weltara_sdk_analytics_AnalyticsManager_nativeOnEventCallback(
        JNIEnv *env, jclass clazz, jstring analyticsType, jstring callbackName, jstring parameters) {
    report(env, "nativeOnEventCallback, analyticsType: %s, callbackName: %s, parameters: %s",
            analyticsType, callbackName, parameters);
}
