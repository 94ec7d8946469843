/* Stand-in for the maker's libartcom2java.so (not available): shared helpers of the JNI modules
 * in this folder. Built by stubs/build.sh. */
#ifndef ARTCOM_H
#define ARTCOM_H
#include <jni.h>
#include <string.h>

#define FN(cls, name) JNICALL Java_de_ralvimex_libartcom_jni_##cls##_##name

/* copies len bytes of s into the Java byte array (at most cap bytes); returns len */
static inline int put_bytes(JNIEnv *env, jbyteArray buf, jint cap, const char *s, int len) {
    int n = len < cap ? len : cap;
    if (buf != NULL && n > 0)
        (*env)->SetByteArrayRegion(env, buf, 0, n, (const jbyte *) s);
    return len;
}

/* like put_bytes, with a terminating zero when it fits */
static inline int put_cstr(JNIEnv *env, jbyteArray buf, jint cap, const char *s) {
    int len = (int) strlen(s);
    put_bytes(env, buf, cap, s, len + 1 <= cap ? len + 1 : len);
    return len;
}

const char *artcom_bitslib(void);
#endif
