/* Stand-in for the maker's libartcom2java.so (not available): colour helpers shared by the
 * SClMatch2, CXRuleSet and Misc modules, on LittleCMS. */
#ifndef COLOR_H
#define COLOR_H
#include <lcms2.h>
#include <stdint.h>
#include <strings.h>

typedef struct {
    cmsHTRANSFORM t;
    int srcCS, dstCS, srcCh, dstCh;
} match_t;

void artcom_profile_path(char *buf, size_t len, const char *name);
cmsHPROFILE artcom_open_profile(const char *name);
int artcom_colorspace(cmsColorSpaceSignature s);
match_t *artcom_match_create(cmsHPROFILE src, cmsHPROFILE dst, int intent);
int artcom_lab_to_cmyk(const char *profile, const float lab[3], float out[4]);
#endif
