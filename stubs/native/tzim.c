/* Stand-in for the native core libtzim. NativeLoader's System.loadLibrary("tzim") loads it; the core's
 * JNI surface lives in Java (stubs/me/syvovik/app/im/tp/TpClientForJNI.java). Here only the log
 * writer that TZLog declares native: each line is appended to the file TZLog names. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static char log_path[4096];

JNIEXPORT void JNICALL Java_me_syvovik_app_im_log_TZLog_nativeSetLogPath(JNIEnv *env, jclass cls,
        jstring path, jstring key, jstring key2) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    strncpy(log_path, p, sizeof(log_path) - 1);
    (*env)->ReleaseStringUTFChars(env, path, p);
}

JNIEXPORT void JNICALL Java_me_syvovik_app_im_log_TZLog_nativeFlush(JNIEnv *env, jclass cls) {
}

JNIEXPORT jint JNICALL Java_me_syvovik_app_im_log_TZLog_nativeLog(JNIEnv *env, jclass cls,
        jint level, jstring tag, jstring msg) {
    FILE *f = log_path[0] ? fopen(log_path, "a") : NULL;
    if (f == NULL) {
        return -1;
    }
    const char *t = (*env)->GetStringUTFChars(env, tag, NULL);
    const char *m = (*env)->GetStringUTFChars(env, msg, NULL);
    int n = fprintf(f, "%d/%s: %s\n", level, t, m);
    (*env)->ReleaseStringUTFChars(env, msg, m);
    (*env)->ReleaseStringUTFChars(env, tag, t);
    fclose(f);
    return n < 0 ? -1 : 0;
}
