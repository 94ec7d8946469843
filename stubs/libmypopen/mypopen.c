/* Stand-in for the maker's libmypopen.so (not available): std/io/jni/NativePOpenJNI, pipes to
 * programs through popen(3)/pclose(3) of the C library. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>

#define FN(name) JNICALL Java_de_ralvimex_std_io_jni_NativePOpenJNI_##name
#define READ 0
#define WRITE 1

typedef struct { FILE *file; } FileHandle;
#define H(p) ((FileHandle *) (intptr_t) (p))

JNIEXPORT jint FN(get_1READ)(JNIEnv *env, jclass c) { return READ; }
JNIEXPORT jint FN(get_1WRITE)(JNIEnv *env, jclass c) { return WRITE; }

JNIEXPORT jlong FN(NativePipeOpen)(JNIEnv *env, jclass c, jstring command, jint mode) {
    const char *cmd = (*env)->GetStringUTFChars(env, command, NULL);
    FILE *f = popen(cmd, mode == WRITE ? "w" : "r");
    (*env)->ReleaseStringUTFChars(env, command, cmd);
    if (f == NULL)
        return 0;
    FileHandle *h = malloc(sizeof *h);
    h->file = f;
    return (jlong) (intptr_t) h;
}

/* returns the number of bytes read, -1 at the end */
JNIEXPORT jint FN(NativePipeRead)(JNIEnv *env, jclass c, jlong p, jbyteArray data, jint offset, jint length) {
    if (H(p) == NULL || length <= 0)
        return -1;
    char *buf = malloc(length);
    size_t n = fread(buf, 1, length, H(p)->file);
    if (n > 0)
        (*env)->SetByteArrayRegion(env, data, offset, (jsize) n, (jbyte *) buf);
    free(buf);
    return n > 0 ? (jint) n : -1;
}

/* the next line with its line end; an empty string at the end */
JNIEXPORT jstring FN(NativePipeReadString)(JNIEnv *env, jclass c, jlong p) {
    char *line = NULL;
    size_t cap = 0;
    if (H(p) == NULL || getline(&line, &cap, H(p)->file) < 0) {
        free(line);
        return (*env)->NewStringUTF(env, "");
    }
    jstring s = (*env)->NewStringUTF(env, line);
    free(line);
    return s;
}

JNIEXPORT void FN(NativePipeWrite)(JNIEnv *env, jclass c, jlong p, jbyteArray data, jint length) {
    if (H(p) == NULL || length <= 0)
        return;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(b, 1, length, H(p)->file);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
}

/* the program's exit status, as pclose gives it */
JNIEXPORT jint FN(NativePipeClose)(JNIEnv *env, jclass c, jlong p) {
    if (H(p) == NULL || H(p)->file == NULL)
        return -1;
    int r = pclose(H(p)->file);
    H(p)->file = NULL;
    return r;
}

JNIEXPORT void FN(set_1FileHandle_1file)(JNIEnv *env, jclass c, jlong p, jlong f) { H(p)->file = (FILE *) (intptr_t) f; }
JNIEXPORT jlong FN(get_1FileHandle_1file)(JNIEnv *env, jclass c, jlong p) { return (jlong) (intptr_t) H(p)->file; }
JNIEXPORT jlong FN(new_1FileHandle)(JNIEnv *env, jclass c) { return (jlong) (intptr_t) calloc(1, sizeof(FileHandle)); }
JNIEXPORT void FN(delete_1FileHandle)(JNIEnv *env, jclass c, jlong p) { free(H(p)); }
