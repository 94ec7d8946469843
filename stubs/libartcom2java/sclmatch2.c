/* Stand-in for the maker's libartcom2java.so (not available): the SClMatch2 module, ICC colour
 * transforms handed on to LittleCMS (liblcms2). Profile names that are not paths are looked up in
 * <bitslib>profiles/. */
#include "artcom.h"
#include "color.h"
#include <stdio.h>
#include <stdlib.h>
#include <unistd.h>

/* a profile file name as given, else in the profiles folder */
void artcom_profile_path(char *buf, size_t len, const char *name) {
    if (name[0] == '/' || access(name, R_OK) == 0)
        snprintf(buf, len, "%s", name);
    else
        snprintf(buf, len, "%sprofiles/%s", artcom_bitslib(), name);
}

cmsHPROFILE artcom_open_profile(const char *name) {
    char path[4096];
    if (name == NULL || *name == 0)
        return NULL;
    artcom_profile_path(path, sizeof path, name);
    return cmsOpenProfileFromFile(path, "r");
}

/* SClMatch2 colour space numbers */
int artcom_colorspace(cmsColorSpaceSignature s) {
    switch (s) {
    case cmsSigGrayData: return 0;
    case cmsSigRgbData: return 1;
    case cmsSigLabData: return 2;
    case cmsSigCmykData: return 3;
    case cmsSigXYZData: return 4;
    default: return 5;
    }
}

static cmsUInt32Number format(int cs) {
    static const cmsUInt32Number f[] = {TYPE_GRAY_8, TYPE_RGB_8, TYPE_Lab_8, TYPE_CMYK_8, TYPE_XYZ_16};
    return cs >= 0 && cs < 5 ? f[cs] : 0;
}

/* a transform from src to dst (dst NULL: src is a device link); intent in SClMatch2 numbering */
match_t *artcom_match_create(cmsHPROFILE src, cmsHPROFILE dst, int intent) {
    static const int icc[] = {INTENT_PERCEPTUAL, INTENT_RELATIVE_COLORIMETRIC, INTENT_SATURATION,
                              INTENT_ABSOLUTE_COLORIMETRIC, INTENT_RELATIVE_COLORIMETRIC,
                              INTENT_PERCEPTUAL, INTENT_RELATIVE_COLORIMETRIC};
    if (src == NULL)
        return NULL;
    match_t *m = calloc(1, sizeof *m);
    m->srcCS = artcom_colorspace(cmsGetColorSpace(src));
    m->dstCS = artcom_colorspace(dst != NULL ? cmsGetColorSpace(dst) : cmsGetPCS(src));
    m->srcCh = m->srcCS < 5 ? cmsChannelsOf(cmsGetColorSpace(src)) : 0;
    m->dstCh = m->dstCS < 5 ? cmsChannelsOf(dst != NULL ? cmsGetColorSpace(dst) : cmsGetPCS(src)) : 0;
    cmsUInt32Number flags = (intent == 4 || intent == 6) ? cmsFLAGS_BLACKPOINTCOMPENSATION : 0;
    if (format(m->srcCS) != 0 && format(m->dstCS) != 0)
        m->t = cmsCreateTransform(src, format(m->srcCS), dst, format(m->dstCS),
                                  icc[intent >= 0 && intent < 7 ? intent : 0], flags);
    if (m->t == NULL) {
        free(m);
        return NULL;
    }
    return m;
}

#define M(p) ((match_t *) (intptr_t) (p))

JNIEXPORT jlong FN(JNISClMatch2JNI, JNI_1SClMatch2_1Create)(JNIEnv *env, jclass c, jstring src, jstring dst, jint intent, jint link) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    const char *d = dst ? (*env)->GetStringUTFChars(env, dst, NULL) : NULL;
    cmsHPROFILE ps = artcom_open_profile(s);
    cmsHPROFILE pd = d ? artcom_open_profile(d) : NULL;
    match_t *m = NULL;
    if (ps != NULL && (pd != NULL || d == NULL || *d == 0))
        m = artcom_match_create(ps, pd, intent);
    if (ps) cmsCloseProfile(ps);
    if (pd) cmsCloseProfile(pd);
    (*env)->ReleaseStringUTFChars(env, src, s);
    if (d) (*env)->ReleaseStringUTFChars(env, dst, d);
    return (jlong) (intptr_t) m;
}

/* w samples; grayIn: one byte a sample, spread to the source space (K for CMYK) */
JNIEXPORT void FN(JNISClMatch2JNI, JNI_1SClMatch2_1TransformScanInterleaved)(JNIEnv *env, jclass c, jlong h, jint w, jint grayIn, jint invIn, jint invOut, jbyteArray in, jbyteArray out) {
    match_t *m = M(h);
    if (m == NULL || w <= 0)
        return;
    unsigned char *src = malloc((size_t) w * m->srcCh), *dst = malloc((size_t) w * m->dstCh);
    if (grayIn) {
        unsigned char *g = malloc(w);
        (*env)->GetByteArrayRegion(env, in, 0, w, (jbyte *) g);
        for (int i = 0; i < w; i++)
            for (int k = 0; k < m->srcCh; k++)
                src[i * m->srcCh + k] = m->srcCS == 3 ? (k == 3 ? g[i] : 0) : g[i];
        free(g);
    } else {
        (*env)->GetByteArrayRegion(env, in, 0, w * m->srcCh, (jbyte *) src);
    }
    if (invIn)
        for (int i = 0; i < w * m->srcCh; i++)
            src[i] = 255 - src[i];
    cmsDoTransform(m->t, src, dst, w);
    if (invOut)
        for (int i = 0; i < w * m->dstCh; i++)
            dst[i] = 255 - dst[i];
    (*env)->SetByteArrayRegion(env, out, 0, w * m->dstCh, (jbyte *) dst);
    free(src);
    free(dst);
}

JNIEXPORT void FN(JNISClMatch2JNI, JNI_1SClMatch2_1Destroy)(JNIEnv *env, jclass c, jlong h) {
    if (M(h) != NULL) {
        cmsDeleteTransform(M(h)->t);
        free(M(h));
    }
}

JNIEXPORT void FN(JNISClMatch2JNI, JNI_1SClMatch2_1Exit)(JNIEnv *env, jclass c, jint arg) {
}

JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SClMatch2_1GetSrcColorSpace)(JNIEnv *env, jclass c, jlong h) { return M(h) ? M(h)->srcCS : 5; }
JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SClMatch2_1GetDstColorSpace)(JNIEnv *env, jclass c, jlong h) { return M(h) ? M(h)->dstCS : 5; }
JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SClMatch2_1GetSrcChannels)(JNIEnv *env, jclass c, jlong h) { return M(h) ? M(h)->srcCh : 0; }
JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SClMatch2_1GetDstChannels)(JNIEnv *env, jclass c, jlong h) { return M(h) ? M(h)->dstCh : 0; }

/* info: colour space, connection space, profile class, rendering intent; 1 on success */
JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SClMatch2_1GetProfileInfo)(JNIEnv *env, jclass c, jstring profile, jbyteArray info) {
    const char *s = (*env)->GetStringUTFChars(env, profile, NULL);
    cmsHPROFILE p = artcom_open_profile(s);
    (*env)->ReleaseStringUTFChars(env, profile, s);
    if (p == NULL)
        return 0;
    jbyte b[4];
    b[0] = artcom_colorspace(cmsGetColorSpace(p));
    b[1] = artcom_colorspace(cmsGetPCS(p));
    switch (cmsGetDeviceClass(p)) {
    case cmsSigInputClass: b[2] = 0; break;
    case cmsSigDisplayClass: b[2] = 1; break;
    case cmsSigOutputClass: b[2] = 2; break;
    case cmsSigLinkClass: b[2] = 3; break;
    case cmsSigColorSpaceClass: b[2] = 4; break;
    case cmsSigAbstractClass: b[2] = 5; break;
    case cmsSigNamedColorClass: b[2] = 6; break;
    default: b[2] = 7;
    }
    b[3] = (jbyte) cmsGetHeaderRenderingIntent(p);
    cmsCloseProfile(p);
    (*env)->SetByteArrayRegion(env, info, 0, 4, b);
    return 1;
}

JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SICCbase_1StringToLinkType)(JNIEnv *env, jclass c, jstring str) {
    static const char *names[] = {"standard", "linkICC", "inkControl", "inkSaving"};
    const char *s = (*env)->GetStringUTFChars(env, str, NULL);
    int r = 0;
    for (int i = 0; i < 4; i++)
        if (strcasecmp(s, names[i]) == 0)
            r = i;
    (*env)->ReleaseStringUTFChars(env, str, s);
    return r;
}

/* the profile's description; 1 on success */
JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SICCbase_1GetProfileName)(JNIEnv *env, jclass c, jstring src, jbyteArray dst, jint max) {
    const char *s = (*env)->GetStringUTFChars(env, src, NULL);
    cmsHPROFILE p = artcom_open_profile(s);
    (*env)->ReleaseStringUTFChars(env, src, s);
    if (p == NULL)
        return 0;
    char name[1024] = "";
    cmsGetProfileInfoASCII(p, cmsInfoDescription, "en", "US", name, sizeof name);
    cmsCloseProfile(p);
    put_cstr(env, dst, max, name);
    return 1;
}

static float cmyk[4];

JNIEXPORT void FN(JNISClMatch2JNI, cmyk_1set)(JNIEnv *env, jclass c, jfloatArray a) {
    (*env)->GetFloatArrayRegion(env, a, 0, 4, cmyk);
}

JNIEXPORT jfloatArray FN(JNISClMatch2JNI, cmyk_1get)(JNIEnv *env, jclass c) {
    jfloatArray a = (*env)->NewFloatArray(env, 4);
    (*env)->SetFloatArrayRegion(env, a, 0, 4, cmyk);
    return a;
}

/* Lab to CMYK percent through the given CMYK profile, or the default one (profiles/default_cmyk.icc) */
int artcom_lab_to_cmyk(const char *profile, const float lab[3], float out[4]) {
    cmsHPROFILE p = artcom_open_profile(profile != NULL ? profile : "default_cmyk.icc");
    if (p == NULL)
        return 0;
    cmsHPROFILE l = cmsCreateLab4Profile(NULL);
    cmsHTRANSFORM t = cmsGetColorSpace(p) == cmsSigCmykData
        ? cmsCreateTransform(l, TYPE_Lab_DBL, p, TYPE_CMYK_FLT, INTENT_RELATIVE_COLORIMETRIC, 0) : NULL;
    if (t != NULL) {
        cmsCIELab in = {lab[0], lab[1], lab[2]};
        cmsFloat32Number c[4];
        cmsDoTransform(t, &in, c, 1);
        for (int i = 0; i < 4; i++)
            out[i] = c[i];
        cmsDeleteTransform(t);
    }
    cmsCloseProfile(l);
    cmsCloseProfile(p);
    return t != NULL;
}

JNIEXPORT jint FN(JNISClMatch2JNI, JNI_1SClMatch2_1LabToCMYK)(JNIEnv *env, jclass c, jfloat L, jfloat a, jfloat b, jstring path, jfloatArray out) {
    const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
    float lab[3] = {L, a, b}, res[4];
    int ok = artcom_lab_to_cmyk(p, lab, res);
    if (p) (*env)->ReleaseStringUTFChars(env, path, p);
    if (ok)
        (*env)->SetFloatArrayRegion(env, out, 0, 4, res);
    return ok;
}
