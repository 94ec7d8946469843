/* Stand-in for the maker's libartcom2java.so (not available): the CCJob and SRM modules. The job
 * queue daemon is not rebuilt: a submitted job runs as a background process of this machine, a
 * limit class is a set of lock files, and a resource is a lock file, all in $TMP. */
#define _GNU_SOURCE
#include "artcom.h"
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>
#include <fcntl.h>
#include <sys/file.h>
#include <sys/wait.h>

static const char *tmpdir(void) {
    const char *t = getenv("TMP");
    return (t != NULL && *t != 0) ? t : "/tmp";
}

/* the lock file of a resource or limit class; '/' in names becomes '_' */
static void lockname(char *buf, size_t len, const char *kind, const char *name, int slot) {
    char clean[512];
    snprintf(clean, sizeof clean, "%s", name);
    for (char *p = clean; *p; p++)
        if (*p == '/')
            *p = '_';
    if (slot < 0)
        snprintf(buf, len, "%s/%s.%s.lock", tmpdir(), kind, clean);
    else
        snprintf(buf, len, "%s/%s.%s.%d.lock", tmpdir(), kind, clean, slot);
}

/* locks the named file; waits when wait is set; returns the open descriptor or -1 */
static int lockfile(const char *path, int wait) {
    int fd = open(path, O_RDWR | O_CREAT | O_CLOEXEC, 0666);
    if (fd < 0)
        return -1;
    if (flock(fd, LOCK_EX | (wait ? 0 : LOCK_NB)) != 0) {
        close(fd);
        return -1;
    }
    return fd;
}

/* SRM: reserved resources of this process */
#define MAXRES 64
static char *resname[MAXRES];
static int resfd[MAXRES];

/* waits until the resource is free and holds it; the lock ends with the process in any case */
JNIEXPORT jint FN(JNISRMJNI, JNI_1SRM_1Reserve)(JNIEnv *env, jclass c, jstring name, jint trapDeath) {
    char path[1024];
    int i;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    for (i = 0; i < MAXRES && resname[i] != NULL; i++)
        ;
    if (i == MAXRES) {
        (*env)->ReleaseStringUTFChars(env, name, n);
        return 0;
    }
    lockname(path, sizeof path, "SRM", n, -1);
    int fd = lockfile(path, 1);
    if (fd >= 0) {
        resname[i] = strdup(n);
        resfd[i] = fd;
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
    return fd >= 0;
}

JNIEXPORT void FN(JNISRMJNI, JNI_1SRM_1Release)(JNIEnv *env, jclass c, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    for (int i = 0; i < MAXRES; i++) {
        if (resname[i] != NULL && strcmp(resname[i], n) == 0) {
            close(resfd[i]);
            free(resname[i]);
            resname[i] = NULL;
        }
    }
    (*env)->ReleaseStringUTFChars(env, name, n);
}

/* the job: waits for a slot of its limit class and its resource, then runs the command with sh
 * in workDir, its output going to $TMP/CCJob.<id>.log after the description */
static void runjob(const char *cmd, const char *desc, const char *workDir, int maxPar,
                   const char *limitClass, const char *resource) {
    char path[1024];
    close_range(3, ~0U, 0);   /* the JVM's files and sockets are not the job's */
    if (maxPar > 0 && limitClass != NULL) {
        int got = -1;
        while (got < 0) {
            for (int s = 0; s < maxPar && got < 0; s++) {
                lockname(path, sizeof path, "CCJob", limitClass, s);
                got = lockfile(path, 0);
            }
            if (got < 0)
                sleep(1);
        }
    }
    if (resource != NULL && *resource != 0) {
        lockname(path, sizeof path, "SRM", resource, -1);
        lockfile(path, 1);
    }
    snprintf(path, sizeof path, "%s/CCJob.%d.log", tmpdir(), (int) getpid());
    int log = open(path, O_WRONLY | O_CREAT | O_TRUNC, 0666);
    if (log >= 0) {
        dprintf(log, "%s\n", desc);
        dup2(log, 1);
        dup2(log, 2);
        close(log);
    }
    int devnull = open("/dev/null", O_RDONLY);
    if (devnull >= 0 && devnull != 0) {
        dup2(devnull, 0);
        close(devnull);
    }
    if (workDir != NULL && *workDir != 0 && strcmp(workDir, ".") != 0 && chdir(workDir) != 0)
        _exit(1);
    pid_t sh = fork();
    if (sh == 0) {
        execl("/bin/sh", "sh", "-c", cmd, (char *) NULL);
        _exit(127);
    }
    int status = 1;
    if (sh > 0)
        waitpid(sh, &status, 0);
    _exit(WIFEXITED(status) ? WEXITSTATUS(status) : 1);
}

/* starts the job detached from the JVM; returns its id (the job's process id), 0 on failure */
static jint submit(JNIEnv *env, jstring cmd, jbyteArray desc, jint desclen, jstring workDir,
                   jint maxPar, jstring limitClass, jstring resource) {
    const char *c = (*env)->GetStringUTFChars(env, cmd, NULL);
    const char *w = workDir ? (*env)->GetStringUTFChars(env, workDir, NULL) : NULL;
    const char *l = limitClass ? (*env)->GetStringUTFChars(env, limitClass, NULL) : NULL;
    const char *r = resource ? (*env)->GetStringUTFChars(env, resource, NULL) : NULL;
    char *d = calloc(desclen + 1, 1);
    (*env)->GetByteArrayRegion(env, desc, 0, desclen, (jbyte *) d);
    int p[2];
    jint id = 0;
    if (pipe2(p, O_CLOEXEC) == 0) {
        pid_t first = fork();
        if (first == 0) {
            setsid();
            pid_t job = fork();
            if (job == 0) {
                close(p[0]);
                close(p[1]);
                runjob(c, d, w, maxPar, l, r);
            }
            if (write(p[1], &job, sizeof job) < 0)
                _exit(1);
            _exit(0);
        }
        close(p[1]);
        if (first > 0) {
            pid_t job = 0;
            if (read(p[0], &job, sizeof job) == sizeof job && job > 0)
                id = job;
            waitpid(first, NULL, 0);
        }
        close(p[0]);
    }
    free(d);
    (*env)->ReleaseStringUTFChars(env, cmd, c);
    if (w) (*env)->ReleaseStringUTFChars(env, workDir, w);
    if (l) (*env)->ReleaseStringUTFChars(env, limitClass, l);
    if (r) (*env)->ReleaseStringUTFChars(env, resource, r);
    return id;
}

JNIEXPORT jint FN(JNICCJobJNI, JNI_1CCJob_1submit)(JNIEnv *env, jclass k, jstring cmd, jbyteArray desc, jint desclen, jstring workDir) {
    return submit(env, cmd, desc, desclen, workDir, -1, NULL, NULL);
}

JNIEXPORT jint FN(JNICCJobJNI, JNI_1CCJob_1submit_1maxJobsParallel)(JNIEnv *env, jclass k, jstring cmd, jbyteArray desc, jint desclen, jstring workDir, jint maxPar, jstring limitClass) {
    return submit(env, cmd, desc, desclen, workDir, maxPar, limitClass, NULL);
}

JNIEXPORT jint FN(JNICCJobJNI, JNI_1CCJob_1submit_1maxJobsParallel_1reserveResource)(JNIEnv *env, jclass k, jstring cmd, jbyteArray desc, jint desclen, jstring workDir, jint maxPar, jstring limitClass, jstring resource) {
    return submit(env, cmd, desc, desclen, workDir, maxPar, limitClass, resource);
}
