/* Stand-in for the maker's libartcom2java.so (not available): LibArtCom, DirAcces and Utilities
 * modules, done with the C library. */
#define _GNU_SOURCE
#include "artcom.h"
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <signal.h>
#include <libgen.h>
#include <sys/stat.h>
#include <sys/utsname.h>
#include <sys/resource.h>
#include <gnu/libc-version.h>
#include <dlfcn.h>

extern char **environ;
static char runfile[4096];
static char bitslib[4096];

/* the bitslib folder with a trailing slash: the one given to init (<bitslib>java/lib/<main
 * class>), else the one this library was loaded from (<bitslib>java/lib/libartcom2java.so) */
const char *artcom_bitslib(void) {
    if (bitslib[0] == 0) {
        Dl_info info;
        if (dladdr((void *) artcom_bitslib, &info) && info.dli_fname != NULL) {
            const char *lib = strstr(info.dli_fname, "java/lib/");
            if (lib != NULL)
                snprintf(bitslib, sizeof bitslib, "%.*s", (int) (lib - info.dli_fname), info.dli_fname);
        }
    }
    return bitslib;
}

/* LibArtCom */

JNIEXPORT void FN(JNILibArtComJNI, JNI_1libArtCom_1init)(JNIEnv *env, jclass c, jstring procname) {
    const char *p = (*env)->GetStringUTFChars(env, procname, NULL);
    char copy[4096];
    snprintf(copy, sizeof copy, "%s", p);
    (*env)->ReleaseStringUTFChars(env, procname, p);
    char *lib = strstr(copy, "java/lib/");
    if (lib != NULL) {
        snprintf(bitslib, sizeof bitslib, "%.*s", (int) (lib - copy), copy);
    }
    /* a run file names the running program and its process id */
    const char *tmp = getenv("TMP");
    if (tmp == NULL || *tmp == 0)
        tmp = "/tmp";
    snprintf(runfile, sizeof runfile, "%s/%s.%d.run", tmp, basename(copy), (int) getpid());
    FILE *f = fopen(runfile, "w");
    if (f != NULL) {
        fprintf(f, "%d\n", (int) getpid());
        fclose(f);
    } else {
        runfile[0] = 0;
    }
}

JNIEXPORT void FN(JNILibArtComJNI, JNI_1libArtCom_1RemoveRunFile)(JNIEnv *env, jclass c) {
    if (runfile[0] != 0) {
        unlink(runfile);
        runfile[0] = 0;
    }
}

/* the caller (LibArtCom.sendSignal) passes the process id first, then the signal */
JNIEXPORT void FN(JNILibArtComJNI, JNI_1libArtCom_1SendSignal)(JNIEnv *env, jclass c, jint pid, jint sig) {
    kill((pid_t) pid, sig);
}

/* DirAcces */

JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1CheckFlag)(JNIEnv *env, jclass c, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = getenv(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return v != NULL;
}

JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1EnvVar)(JNIEnv *env, jclass c, jstring key, jbyteArray buf, jint cap) {
    const char *n = (*env)->GetStringUTFChars(env, key, NULL);
    const char *v = getenv(n);
    (*env)->ReleaseStringUTFChars(env, key, n);
    if (v == NULL)
        return 0;
    int len = (int) strlen(v);
    return put_bytes(env, buf, cap, v, len < cap ? len : cap);
}

JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1ChMod)(JNIEnv *env, jclass c, jstring path, jint mode) {
    const char *p = (*env)->GetStringUTFChars(env, path, NULL);
    int r = chmod(p, (mode_t) mode);
    (*env)->ReleaseStringUTFChars(env, path, p);
    return r;
}

/* returns the length of the name; one larger than the buffer tells the size needed */
JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1GetCurrentDirName)(JNIEnv *env, jclass c, jbyteArray buf, jint cap) {
    char *cwd = getcwd(NULL, 0);
    if (cwd == NULL)
        return 0;
    int len = (int) strlen(cwd);
    if (len <= cap)
        put_bytes(env, buf, cap, cwd, len);
    free(cwd);
    return len;
}

JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1Symlink)(JNIEnv *env, jclass c, jstring src, jstring dst) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = (*env)->GetStringUTFChars(env, dst, NULL);
    int r = symlink(s, d);
    (*env)->ReleaseStringUTFChars(env, src, s);
    (*env)->ReleaseStringUTFChars(env, dst, d);
    return r;
}

JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1isSymlink)(JNIEnv *env, jclass c, jstring name) {
    struct stat st;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int r = lstat(n, &st);
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (r != 0)
        return -1;
    return S_ISLNK(st.st_mode) ? 1 : 0;
}

/* the environment as zero-ended entries back to back; returns their count, or -1 when the
 * buffer is too small */
JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1getenv)(JNIEnv *env, jclass c, jbyteArray buf, jint cap) {
    int off = 0, n = 0;
    for (char **e = environ; *e != NULL; e++) {
        int len = (int) strlen(*e) + 1;
        if (off + len > cap)
            return -1;
        (*env)->SetByteArrayRegion(env, buf, off, len, (const jbyte *) *e);
        off += len;
        n++;
    }
    return n;
}

JNIEXPORT jint FN(JNIDirAccesJNI, JNI_1DirAcces_1umask)(JNIEnv *env, jclass c, jint mode) {
    return (jint) umask((mode_t) mode);
}

/* Utilities */

JNIEXPORT jint FN(JNIUtilitiesJNI, JNI_1utilities_1uname_1machine)(JNIEnv *env, jclass c, jbyteArray buf, jint cap) {
    struct utsname u;
    if (uname(&u) != 0)
        return -1;
    int len = (int) strlen(u.machine);
    return put_bytes(env, buf, cap, u.machine, len < cap ? len : cap);
}

JNIEXPORT jint FN(JNIUtilitiesJNI, JNI_1utilities_1getpid)(JNIEnv *env, jclass c) {
    return (jint) getpid();
}

JNIEXPORT jint FN(JNIUtilitiesJNI, JNI_1utilities_1getppid)(JNIEnv *env, jclass c) {
    return (jint) getppid();
}

JNIEXPORT jint FN(JNIUtilitiesJNI, JNI_1utilities_1setenv)(JNIEnv *env, jclass c, jstring name, jstring value, jint overwrite) {
    if (value == NULL)
        return -1;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    int r = setenv(n, v, overwrite);
    (*env)->ReleaseStringUTFChars(env, name, n);
    (*env)->ReleaseStringUTFChars(env, value, v);
    return r;
}

JNIEXPORT void FN(JNIUtilitiesJNI, JNI_1utilities_1unsetenv)(JNIEnv *env, jclass c, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    unsetenv(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

JNIEXPORT jint FN(JNIUtilitiesJNI, JNI_1utilities_1sysconf_1PAGESIZE)(JNIEnv *env, jclass c) {
    return (jint) sysconf(_SC_PAGESIZE);
}

/* the soft data-segment limit in bytes; unlimited gives -1 */
JNIEXPORT jdouble FN(JNIUtilitiesJNI, JNI_1utilities_1getrlimit_1DATA)(JNIEnv *env, jclass c) {
    struct rlimit r;
    if (getrlimit(RLIMIT_DATA, &r) != 0 || r.rlim_cur == RLIM_INFINITY)
        return -1;
    return (jdouble) r.rlim_cur;
}

JNIEXPORT void FN(JNIUtilitiesJNI, JNI_1utilities_1invert_1bytes)(JNIEnv *env, jclass c, jbyteArray buf, jint len) {
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    for (int i = 0; i < len; i++)
        b[i] = (jbyte) ~b[i];
    (*env)->ReleaseByteArrayElements(env, buf, b, 0);
}

JNIEXPORT jint FN(JNIUtilitiesJNI, JNI_1utilities_1get_1libc_1version)(JNIEnv *env, jclass c, jbyteArray buf, jint cap) {
    const char *v = gnu_get_libc_version();
    int len = (int) strlen(v);
    return put_bytes(env, buf, cap, v, len < cap ? len : cap);
}
