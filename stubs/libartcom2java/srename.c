/* Stand-in for the maker's libartcom2java.so (not available): the SRename module. A rename
 * scheme is a plain text file:
 *     # comment
 *     match  <NAME1>_<NUM1>.pdf
 *     rename <NAME1>-S<NUM1>.pdf        (optional)
 * Keywords, numbered as in libartcom/SRename: <CHARS> any text, <DELIMITER> one of "-_. ",
 * <LETTERS>, <DIGITS>, <VARIANT> an optional letter or digit, <NUM1> <NUM2> <COUNTER> digits,
 * <NAME1> <NAME2> <NAME3> letters and digits; all other text stands for itself. */
#include "artcom.h"
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <regex.h>

static const char *keys[] = {"CHARS", "DELIMITER", "LETTERS", "DIGITS", "VARIANT", "NUM1",
                             "NUM2", "COUNTER", "NAME1", "NAME2", "NAME3"};
static const char *classes[] = {"(.+)", "([-_. ])", "([A-Za-z]+)", "([0-9]+)", "([A-Za-z0-9]?)",
                                "([0-9]+)", "([0-9]+)", "([0-9]+)", "([A-Za-z0-9]+)",
                                "([A-Za-z0-9]+)", "([A-Za-z0-9]+)"};
#define NKEYS 11
#define MAXGROUPS 32

typedef struct {
    char *match, *rename;
    regex_t re;
    int groupkey[MAXGROUPS];    /* keyword of each group */
    int groups;
    char *last;                 /* the name last matched */
    regmatch_t m[MAXGROUPS + 1];
} scheme_t;

#define R(p) ((scheme_t *) (intptr_t) (p))

/* the keyword at p ("<NAME1>..."), or -1 */
static int keyword(const char *p, int *len) {
    for (int k = 0; k < NKEYS; k++) {
        size_t l = strlen(keys[k]);
        if (p[0] == '<' && strncmp(p + 1, keys[k], l) == 0 && p[l + 1] == '>') {
            *len = (int) l + 2;
            return k;
        }
    }
    return -1;
}

static int compile(scheme_t *s) {
    char re[4096] = "^";
    size_t o = 1;
    for (const char *p = s->match; *p && o < sizeof re - 32;) {
        int len, k = keyword(p, &len);
        if (k >= 0) {
            if (s->groups == MAXGROUPS)
                return 0;
            s->groupkey[s->groups++] = k;
            o += snprintf(re + o, sizeof re - o, "%s", classes[k]);
            p += len;
        } else {
            if (strchr(".[]()*+?{}|^$\\", *p))
                re[o++] = '\\';
            re[o++] = *p++;
        }
    }
    re[o++] = '$';
    re[o] = 0;
    return regcomp(&s->re, re, REG_EXTENDED) == 0;
}

static char *trimmed(char *t) {
    while (*t == ' ' || *t == '\t')
        t++;
    t[strcspn(t, "\r\n")] = 0;
    return strdup(t);
}

JNIEXPORT jlong FN(JNISRenameJNI, JNI_1SRename_1Nil)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint FN(JNISRenameJNI, JNI_1SRename_1IsNil)(JNIEnv *env, jclass c, jlong p) { return R(p) == NULL; }
JNIEXPORT void FN(JNISRenameJNI, JNI_1SRename_1FreeBuffer)(JNIEnv *env, jclass c) {}

JNIEXPORT void FN(JNISRenameJNI, JNI_1SRename_1Destroy)(JNIEnv *env, jclass c, jlong p) {
    scheme_t *s = R(p);
    if (s == NULL)
        return;
    regfree(&s->re);
    free(s->match);
    free(s->rename);
    free(s->last);
    free(s);
}

JNIEXPORT jlong FN(JNISRenameJNI, JNI_1SRename_1Load)(JNIEnv *env, jclass c, jstring file) {
    const char *n = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(n, "r");
    (*env)->ReleaseStringUTFChars(env, file, n);
    if (f == NULL)
        return 0;
    scheme_t *s = calloc(1, sizeof *s);
    char line[2048];
    while (fgets(line, sizeof line, f) != NULL) {
        if (strncmp(line, "match", 5) == 0 && (line[5] == ' ' || line[5] == '\t') && s->match == NULL)
            s->match = trimmed(line + 5);
        else if (strncmp(line, "rename", 6) == 0 && (line[6] == ' ' || line[6] == '\t') && s->rename == NULL)
            s->rename = trimmed(line + 6);
    }
    fclose(f);
    if (s->match == NULL || *s->match == 0 || !compile(s)) {
        free(s->match);
        free(s->rename);
        free(s);
        return 0;
    }
    return (jlong) (intptr_t) s;
}

JNIEXPORT jint FN(JNISRenameJNI, JNI_1SRename_1IsRenaming)(JNIEnv *env, jclass c, jlong p) {
    return R(p) != NULL && R(p)->rename != NULL;
}

static int domatch(scheme_t *s, const char *name) {
    if (regexec(&s->re, name, MAXGROUPS + 1, s->m, 0) != 0)
        return 0;
    free(s->last);
    s->last = strdup(name);
    return 1;
}

JNIEXPORT jint FN(JNISRenameJNI, JNI_1SRename_1Match)(JNIEnv *env, jclass c, jlong p, jstring name) {
    if (R(p) == NULL)
        return 0;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int r = domatch(R(p), n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    return r;
}

/* the group of the first occurrence of keyword k, or -1 */
static int group(scheme_t *s, int k) {
    for (int g = 0; g < s->groups; g++)
        if (s->groupkey[g] == k && s->m[g + 1].rm_so >= 0)
            return g + 1;
    return -1;
}

/* the name matched last, with keyword k's text replaced (repl NULL: that text alone) */
JNIEXPORT jstring FN(JNISRenameJNI, JNI_1SRename_1GetContentKeyReplaced)(JNIEnv *env, jclass c, jlong p, jint k, jstring repl) {
    scheme_t *s = R(p);
    int g;
    if (s == NULL || s->last == NULL || (g = group(s, k)) < 0)
        return NULL;
    regoff_t so = s->m[g].rm_so, eo = s->m[g].rm_eo;
    if (repl == NULL) {
        char *t = strndup(s->last + so, eo - so);
        jstring r = (*env)->NewStringUTF(env, t);
        free(t);
        return r;
    }
    const char *r = (*env)->GetStringUTFChars(env, repl, NULL);
    size_t len = strlen(s->last) - (eo - so) + strlen(r) + 1;
    char *t = malloc(len);
    snprintf(t, len, "%.*s%s%s", (int) so, s->last, r, s->last + eo);
    (*env)->ReleaseStringUTFChars(env, repl, r);
    jstring res = (*env)->NewStringUTF(env, t);
    free(t);
    return res;
}

JNIEXPORT jstring FN(JNISRenameJNI, JNI_1SRename_1GetContentForKey)(JNIEnv *env, jclass c, jlong p, jint k) {
    return Java_de_ralvimex_libartcom_jni_JNISRenameJNI_JNI_1SRename_1GetContentKeyReplaced(env, c, p, k, NULL);
}

/* the rename pattern with each keyword's text taken from name; null when name does not match */
JNIEXPORT jstring FN(JNISRenameJNI, JNI_1SRename_1Rename)(JNIEnv *env, jclass c, jlong p, jstring name) {
    scheme_t *s = R(p);
    if (s == NULL || s->rename == NULL)
        return NULL;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    char out[4096];
    size_t o = 0;
    int ok = domatch(s, n);
    for (const char *q = s->rename; ok && *q && o < sizeof out - 1;) {
        int len, k = keyword(q, &len), g;
        if (k >= 0 && (g = group(s, k)) >= 0) {
            o += snprintf(out + o, sizeof out - o, "%.*s", (int) (s->m[g].rm_eo - s->m[g].rm_so), n + s->m[g].rm_so);
            q += len;
        } else if (k >= 0) {
            q += len;
        } else {
            out[o++] = *q++;
        }
    }
    out[o < sizeof out ? o : sizeof out - 1] = 0;
    (*env)->ReleaseStringUTFChars(env, name, n);
    return ok ? (*env)->NewStringUTF(env, out) : NULL;
}
