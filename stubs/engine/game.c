/*
 * Stand-in for the game's native engine (libgame.so), which can't be had here: each callback
 * the Java side declares native only logs its name and arguments through android.util.Log.i
 * with tag "game".
 */
#include <jni.h>
#include <stdio.h>

/* Logs text through android.util.Log.i("game", text); does nothing if Log can't be found. */
static void log_line(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    if (log == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i",
                                               "(Ljava/lang/String;Ljava/lang/String;)I");
    if (info != NULL) {
        jstring tag = (*env)->NewStringUTF(env, "game");
        jstring msg = (*env)->NewStringUTF(env, text);
        if (tag != NULL && msg != NULL) {
            (*env)->CallStaticIntMethod(env, log, info, tag, msg);
        }
        if (tag != NULL) {
            (*env)->DeleteLocalRef(env, tag);
        }
        if (msg != NULL) {
            (*env)->DeleteLocalRef(env, msg);
        }
    } else {
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, log);
}

/* Returns the UTF-8 chars of s, or NULL for a null string; pair with release_chars. */
static const char *get_chars(JNIEnv *env, jstring s)
{
    return s == NULL ? NULL : (*env)->GetStringUTFChars(env, s, NULL);
}

static void release_chars(JNIEnv *env, jstring s, const char *chars)
{
    if (s != NULL && chars != NULL) {
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

JNIEXPORT void JNICALL
Java_com_og_common_OGMainLayout_onKeyboardPositionChanged(JNIEnv *env, jclass cls)
{
    log_line(env, "onKeyboardPositionChanged()");
}

JNIEXPORT void JNICALL
Java_com_og_third_AliPayThird_onAliPaySucceeded(JNIEnv *env, jclass cls, jstring no)
{
    char buf[1024];
    const char *c = get_chars(env, no);
    snprintf(buf, sizeof buf, "onAliPaySucceeded(%s)", c != NULL ? c : "null");
    release_chars(env, no, c);
    log_line(env, buf);
}

JNIEXPORT void JNICALL
Java_com_og_third_RenrenThird_onRenRenLogin(JNIEnv *env, jclass cls, jlong uid, jstring key)
{
    char buf[1024];
    const char *c = get_chars(env, key);
    snprintf(buf, sizeof buf, "onRenRenLogin(%lld, %s)", (long long) uid, c != NULL ? c : "null");
    release_chars(env, key, c);
    log_line(env, buf);
}

JNIEXPORT void JNICALL
Java_com_og_third_SinaThird_onSinaLogin(JNIEnv *env, jclass cls, jstring uid, jstring key)
{
    char buf[1024];
    const char *u = get_chars(env, uid);
    const char *k = get_chars(env, key);
    snprintf(buf, sizeof buf, "onSinaLogin(%s, %s)", u != NULL ? u : "null",
             k != NULL ? k : "null");
    release_chars(env, uid, u);
    release_chars(env, key, k);
    log_line(env, buf);
}
