/* Stand-in for the maker's libartcom2java.so (not available): the SwigTest module, a check that
 * strings, numbers and enum constants cross the JNI layer. */
#include "artcom.h"
#include <stdio.h>

enum { enum1, enum2, enum3, enum4 };
#define SWIGTESTCONSTANT 4711

JNIEXPORT jint FN(SwigTestJNI, get_1SWIGTESTCONSTANT)(JNIEnv *env, jclass c) { return SWIGTESTCONSTANT; }
JNIEXPORT jint FN(SwigTestJNI, get_1enum1)(JNIEnv *env, jclass c) { return enum1; }
JNIEXPORT jint FN(SwigTestJNI, get_1enum2)(JNIEnv *env, jclass c) { return enum2; }
JNIEXPORT jint FN(SwigTestJNI, get_1enum3)(JNIEnv *env, jclass c) { return enum3; }
JNIEXPORT jint FN(SwigTestJNI, get_1enum4)(JNIEnv *env, jclass c) { return enum4; }

/* prints the string it got and returns its length */
JNIEXPORT jint FN(SwigTestJNI, swigtest)(JNIEnv *env, jclass c, jstring str) {
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);
    printf("swigtest: '%s'\n", s);
    fflush(stdout);
    int len = (int) strlen(s);
    (*env)->ReleaseStringUTFChars(env, str, s);
    return len;
}
