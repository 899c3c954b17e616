/*
 * Stand-in for the game's native library libguaji: prints each call that GuaJi makes into it, on
 * standard output and to the Android log (tag "libguaji").
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *line)
{
    printf("libguaji: %s\n", line);
    fflush(stdout);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "libguaji"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_dorbelor_guaji_GuaJi_nativeOnGotUserInfo(JNIEnv *env, jclass cls, jstring userId, jstring userName)
{
    const char *id = (*env)->GetStringUTFChars(env, userId, NULL);
    const char *name = (*env)->GetStringUTFChars(env, userName, NULL);
    char line[1024];
    snprintf(line, sizeof line, "nativeOnGotUserInfo(\"%s\", \"%s\")", id, name);
    (*env)->ReleaseStringUTFChars(env, userId, id);
    (*env)->ReleaseStringUTFChars(env, userName, name);
    report(env, line);
}

JNIEXPORT void JNICALL Java_com_dorbelor_guaji_GuaJi_nativeOnGotPayInfo(JNIEnv *env, jclass cls, jint payResult, jstring userData)
{
    const char *data = (*env)->GetStringUTFChars(env, userData, NULL);
    char line[1024];
    snprintf(line, sizeof line, "nativeOnGotPayInfo(%d, \"%s\")", (int) payResult, data);
    (*env)->ReleaseStringUTFChars(env, userData, data);
    report(env, line);
}
