/* Stand-in for the maker's libartcom2java.so (not available): the Misc module. Spot colours are
 * looked up in <bitslib>env/pantone.ctt ("C M Y K name", percent); their Lab value is the CMYK
 * value through profiles/default_cmyk.icc (LittleCMS). */
#include "artcom.h"
#include "color.h"
#include <stdio.h>
#include <stdlib.h>
#include <ctype.h>

static float value[9];

JNIEXPORT void FN(JNIMiscJNI, value_1set)(JNIEnv *env, jclass c, jfloatArray a) {
    jsize n = (*env)->GetArrayLength(env, a);
    (*env)->GetFloatArrayRegion(env, a, 0, n < 9 ? n : 9, value);
}

JNIEXPORT jfloatArray FN(JNIMiscJNI, value_1get)(JNIEnv *env, jclass c) {
    jfloatArray a = (*env)->NewFloatArray(env, 9);
    (*env)->SetFloatArrayRegion(env, a, 0, 9, value);
    return a;
}

/* the name without "Pantone " (any case) and with " CVC"/" CV" read as " C" */
static void normalize(char *out, size_t len, const char *name) {
    while (isspace((unsigned char) *name))
        name++;
    if (strncasecmp(name, "pantone ", 8) == 0)
        name += 8;
    while (isspace((unsigned char) *name))
        name++;
    snprintf(out, len, "%s", name);
    size_t n = strlen(out);
    while (n > 0 && isspace((unsigned char) out[n - 1]))
        out[--n] = 0;
    if (n > 4 && strcasecmp(out + n - 4, " CVC") == 0)
        out[n - 2] = 0;
    else if (n > 3 && strcasecmp(out + n - 3, " CV") == 0)
        out[n - 1] = 0;
}

/* array: [0] Lab valid, [1..3] L a b, [4] CMYK valid, [5..8] c m y k in percent */
JNIEXPORT void FN(JNIMiscJNI, JNI_1Misc_1SpotColors_1LookupColor)(JNIEnv *env, jclass c, jstring name, jfloatArray array) {
    const char *s = (*env)->GetStringUTFChars(env, name, NULL);
    char want[512], path[4096], line[1024], have[512];
    float r[9] = {0};
    normalize(want, sizeof want, s);
    (*env)->ReleaseStringUTFChars(env, name, s);
    snprintf(path, sizeof path, "%senv/pantone.ctt", artcom_bitslib());
    FILE *f = fopen(path, "r");
    while (f != NULL && r[4] == 0 && fgets(line, sizeof line, f) != NULL) {
        float v[4];
        int off = 0;
        if (line[0] == '#' || sscanf(line, "%f %f %f %f %n", &v[0], &v[1], &v[2], &v[3], &off) < 4 || off == 0)
            continue;
        line[strcspn(line, "\r\n")] = 0;
        normalize(have, sizeof have, line + off);
        if (strcasecmp(have, want) == 0) {
            r[4] = 1;
            memcpy(r + 5, v, sizeof v);
        }
    }
    if (f != NULL)
        fclose(f);
    if (r[4] != 0) {
        cmsHPROFILE p = artcom_open_profile("default_cmyk.icc");
        if (p != NULL) {
            cmsHPROFILE l = cmsCreateLab4Profile(NULL);
            cmsHTRANSFORM t = cmsCreateTransform(p, TYPE_CMYK_FLT, l, TYPE_Lab_DBL, INTENT_RELATIVE_COLORIMETRIC, 0);
            if (t != NULL) {
                cmsCIELab lab;
                cmsDoTransform(t, r + 5, &lab, 1);
                r[0] = 1;
                r[1] = lab.L;
                r[2] = lab.a;
                r[3] = lab.b;
                cmsDeleteTransform(t);
            }
            cmsCloseProfile(l);
            cmsCloseProfile(p);
        }
    }
    jsize n = (*env)->GetArrayLength(env, array);
    (*env)->SetFloatArrayRegion(env, array, 0, n < 9 ? n : 9, r);
}
