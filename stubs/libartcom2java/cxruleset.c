/* Stand-in for the maker's libartcom2java.so (not available): the CXRuleSet module, colour
 * conversion rules that pick an ICC transform (LittleCMS, through SClMatch2's helpers) for a
 * colour space and object kind. A rule file is plain text, one entry a line:
 *     # comment
 *     rule <colour space> <object kind> <source profile> <destination profile> <intent> [flags]
 *     outputIntent <profile file> <output condition name>
 *     nomatch ignore|error
 * colour space: gray, rgb, lab, cmyk (or 0..3 as in SClMatch2); object kind: any, image,
 * linework (0..2); intent: perceptual, relative, saturation, absolute (or SClMatch2's 0..6);
 * flags: devicelink, embeddedProfiles, embeddedIntents. Profiles that are not paths are looked up
 * in <bitslib>profiles/. */
#include "artcom.h"
#include "color.h"
#include <stdio.h>
#include <stdlib.h>

#define MAXRULES 64

typedef struct {
    char *profileName, *src, *dst;
    int cs, kind, intent, devicelink, embedded, embeddedIntents;
} rule_t;

typedef struct {
    rule_t rules[MAXRULES];
    int n, nomatchIgnore;
    char *oiFile, *oiName;
} ruleset_t;

#define RS(p) ((ruleset_t *) (intptr_t) (p))

static int word(const char *w, const char **names, int n) {
    for (int i = 0; i < n; i++)
        if (strcasecmp(w, names[i]) == 0)
            return i;
    return atoi(w);
}

static char *dup(const char *s) { return s != NULL ? strdup(s) : NULL; }

JNIEXPORT jlong FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1Load)(JNIEnv *env, jclass c, jstring file) {
    static const char *spaces[] = {"gray", "rgb", "lab", "cmyk"};
    static const char *kinds[] = {"any", "image", "linework"};
    static const char *intents[] = {"perceptual", "relative", "saturation", "absolute"};
    const char *n = (*env)->GetStringUTFChars(env, file, NULL);
    FILE *f = fopen(n, "r");
    (*env)->ReleaseStringUTFChars(env, file, n);
    if (f == NULL)
        return 0;
    ruleset_t *rs = calloc(1, sizeof *rs);
    char line[4096], a[1024], b[1024], s1[64], s2[64], s3[64];
    int off;
    while (fgets(line, sizeof line, f) != NULL) {
        line[strcspn(line, "\r\n")] = 0;
        if (line[0] == '#' || line[0] == 0)
            continue;
        if (sscanf(line, "rule %63s %63s %1023s %1023s %63s %n", s1, s2, a, b, s3, &off) == 5 && rs->n < MAXRULES) {
            rule_t *r = &rs->rules[rs->n++];
            r->cs = word(s1, spaces, 4);
            r->kind = word(s2, kinds, 3);
            r->src = strdup(a);
            r->dst = strdup(b);
            r->intent = word(s3, intents, 4);
            r->devicelink = strstr(line + off, "devicelink") != NULL;
            r->embedded = strstr(line + off, "embeddedProfiles") != NULL;
            r->embeddedIntents = strstr(line + off, "embeddedIntents") != NULL;
        } else if (sscanf(line, "outputIntent %1023s %n", a, &off) == 1) {
            rs->oiFile = strdup(a);
            rs->oiName = strdup(line + off);
        } else if (strncmp(line, "nomatch ignore", 14) == 0) {
            rs->nomatchIgnore = 1;
        } else if (strncmp(line, "nomatch", 7) != 0) {
            fclose(f);
            free(rs);
            return 0;
        }
    }
    fclose(f);
    return (jlong) (intptr_t) rs;
}

JNIEXPORT jlong FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1Prepare)(JNIEnv *env, jclass c) {
    return (jlong) (intptr_t) calloc(1, sizeof(ruleset_t));
}

JNIEXPORT jlong FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1Create)(JNIEnv *env, jclass c, jlong prepared) {
    return prepared;
}

JNIEXPORT void FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1Destroy)(JNIEnv *env, jclass c, jlong p) {
    ruleset_t *rs = RS(p);
    if (rs == NULL)
        return;
    for (int i = 0; i < rs->n; i++) {
        free(rs->rules[i].profileName);
        free(rs->rules[i].src);
        free(rs->rules[i].dst);
    }
    free(rs->oiFile);
    free(rs->oiName);
    free(rs);
}

JNIEXPORT void FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1SetNoMatchMode)(JNIEnv *env, jclass c, jlong p, jint mode) {
    if (RS(p) != NULL)
        RS(p)->nomatchIgnore = mode == 1;
}

/* arguments in the order libartcom/CXRuleSet.addRule passes them; nonzero on success */
JNIEXPORT jint FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1AddRule)(JNIEnv *env, jclass c, jlong p, jstring profileName, jint cs, jint kind, jstring src, jstring dst, jint intent, jint linktype, jint devicelink, jint embedded, jint embeddedIntents) {
    ruleset_t *rs = RS(p);
    if (rs == NULL || rs->n >= MAXRULES || src == NULL)
        return 0;
    rule_t *r = &rs->rules[rs->n];
    const char *s;
    if (profileName != NULL) {
        s = (*env)->GetStringUTFChars(env, profileName, NULL);
        r->profileName = dup(s);
        (*env)->ReleaseStringUTFChars(env, profileName, s);
    }
    s = (*env)->GetStringUTFChars(env, src, NULL);
    r->src = dup(s);
    (*env)->ReleaseStringUTFChars(env, src, s);
    if (dst != NULL) {
        s = (*env)->GetStringUTFChars(env, dst, NULL);
        r->dst = dup(s);
        (*env)->ReleaseStringUTFChars(env, dst, s);
    }
    r->cs = cs;
    r->kind = kind;
    r->intent = intent;
    r->devicelink = devicelink;
    r->embedded = embedded;
    r->embeddedIntents = embeddedIntents;
    rs->n++;
    return 1;
}

JNIEXPORT jint FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1UseEmbeddedProfiles)(JNIEnv *env, jclass c, jlong p) {
    for (int i = 0; RS(p) != NULL && i < RS(p)->n; i++)
        if (RS(p)->rules[i].embedded)
            return 1;
    return 0;
}

/* the transform of the first rule for the colour space and object kind (0 matches every kind);
 * arguments as libartcom/CXRuleSet.getTransformation passes them. The embedded profile
 * (profileName) replaces the rule's source where the rule allows it, an embedded rendering
 * intent (1 perceptual .. 4 absolute) the rule's intent. */
JNIEXPORT jlong FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1GetTransformation)(JNIEnv *env, jclass c, jlong p, jstring profileName, jstring outputIntent, jint cs, jint ri, jint kind, jint iccBased, jbyteArray errmsg, jint errlen) {
    ruleset_t *rs = RS(p);
    const char *pn = profileName != NULL ? (*env)->GetStringUTFChars(env, profileName, NULL) : NULL;
    rule_t *r = NULL;
    for (int i = 0; rs != NULL && i < rs->n && r == NULL; i++) {
        rule_t *t = &rs->rules[i];
        if (t->cs == cs && (t->kind == 0 || kind == 0 || t->kind == kind)
            && (t->profileName == NULL || (pn != NULL && strcmp(t->profileName, pn) == 0)))
            r = t;
    }
    match_t *m = NULL;
    char msg[512] = "";
    if (r != NULL) {
        const char *srcName = (r->embedded && iccBased && pn != NULL && *pn) ? pn : r->src;
        int intent = (r->embeddedIntents && ri >= 1 && ri <= 4) ? ri - 1 : r->intent;
        cmsHPROFILE src = artcom_open_profile(srcName);
        cmsHPROFILE dst = r->devicelink ? NULL : artcom_open_profile(r->dst);
        if (src != NULL && (dst != NULL || r->devicelink))
            m = artcom_match_create(src, dst, intent);
        if (m == NULL)
            snprintf(msg, sizeof msg, "no transform from '%s' to '%s'", srcName, r->dst ? r->dst : "");
        if (src) cmsCloseProfile(src);
        if (dst) cmsCloseProfile(dst);
    } else if (rs == NULL || !rs->nomatchIgnore) {
        snprintf(msg, sizeof msg, "no rule for colour space %d and object kind %d", cs, kind);
    }
    if (pn != NULL)
        (*env)->ReleaseStringUTFChars(env, profileName, pn);
    if (msg[0] != 0)
        put_cstr(env, errmsg, errlen, msg);
    return (jlong) (intptr_t) m;
}

/* 1 when the rule file names an output intent */
JNIEXPORT jint FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1GetOutputIntent)(JNIEnv *env, jclass c, jlong p, jbyteArray file, jint flen, jbyteArray name, jint nlen) {
    ruleset_t *rs = RS(p);
    if (rs == NULL || rs->oiFile == NULL)
        return 0;
    char path[4096];
    artcom_profile_path(path, sizeof path, rs->oiFile);
    put_cstr(env, file, flen, path);
    put_cstr(env, name, nlen, rs->oiName);
    return 1;
}

JNIEXPORT void FN(JNICXRuleSetJNI, JNI_1CXRuleSet_1GetProfileDir)(JNIEnv *env, jclass c, jbyteArray buf, jint len) {
    char path[4096];
    snprintf(path, sizeof path, "%sprofiles/", artcom_bitslib());
    put_cstr(env, buf, len, path);
}
