/* Stand-in for the maker's libartcom2java.so (not available): the Messages module. A catalogue
 * is the plain file <bitslib>msg/<language>/<catalogue>, ISO-8859-15, one message a line:
 * "SECTION NUMBER text"; lines starting with '#' are comments. The system language is $LANGUAGE
 * (deu, eng, ... or de, en, ...), else eng. */
#include "artcom.h"
#include <stdio.h>
#include <stdlib.h>

#define MAXCATS 32
static char *cats[MAXCATS];

JNIEXPORT void FN(JNIMessagesJNI, JNI_1Messages_1UseMsgCat)(JNIEnv *env, jclass c, jstring name) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    int i;
    for (i = 0; i < MAXCATS && cats[i] != NULL && strcmp(cats[i], n) != 0; i++)
        ;
    if (i < MAXCATS && cats[i] == NULL)
        cats[i] = strdup(n);
    (*env)->ReleaseStringUTFChars(env, name, n);
}

/* the catalogue files are read on each look-up, so there is nothing to reload */
JNIEXPORT void FN(JNIMessagesJNI, JNI_1Messages_1ReloadAllMsgCats)(JNIEnv *env, jclass c) {
}

static const char *syslang(void) {
    static const char *map[][2] = {{"de", "deu"}, {"en", "eng"}, {"fr", "fra"}, {"it", "ita"},
                                   {"es", "spa"}, {"pl", "pol"}, {"nl", "nld"}, {"ca", "cat"}};
    const char *l = getenv("LANGUAGE");
    if (l == NULL || strlen(l) < 2)
        return "eng";
    if (strlen(l) == 3)
        return l;
    for (size_t i = 0; i < sizeof map / sizeof map[0]; i++)
        if (strncmp(l, map[i][0], 2) == 0)
            return map[i][1];
    return "eng";
}

/* looks the message up in the registered catalogues; returns its length or -1 */
static int lookup(JNIEnv *env, const char *lang, jstring section, jint num, jbyteArray buf, jint cap) {
    const char *s = (*env)->GetStringUTFChars(env, section, NULL);
    char path[4096], line[4096], sec[256];
    int found = -1;
    for (int i = 0; i < MAXCATS && cats[i] != NULL && found < 0; i++) {
        snprintf(path, sizeof path, "%smsg/%s/%s", artcom_bitslib(), lang, cats[i]);
        FILE *f = fopen(path, "r");
        if (f == NULL)
            continue;
        while (found < 0 && fgets(line, sizeof line, f) != NULL) {
            int n, off = 0;
            if (line[0] == '#' || sscanf(line, "%255s %d %n", sec, &n, &off) < 2 || off == 0)
                continue;
            if (n == num && strcmp(sec, s) == 0) {
                char *t = line + off;
                t[strcspn(t, "\r\n")] = 0;
                int len = (int) strlen(t);
                if (len > cap)
                    len = cap;
                found = put_bytes(env, buf, cap, t, len);
            }
        }
        fclose(f);
    }
    (*env)->ReleaseStringUTFChars(env, section, s);
    return found;
}

JNIEXPORT jint FN(JNIMessagesJNI, JNI_1Messages_1GetMsg)(JNIEnv *env, jclass c, jstring section, jint num, jbyteArray buf, jint cap) {
    int n = lookup(env, syslang(), section, num, buf, cap);
    return n < 0 ? 0 : n;
}

JNIEXPORT jint FN(JNIMessagesJNI, JNI_1Messages_1GetForeignMsg)(JNIEnv *env, jclass c, jstring language, jstring section, jint num, jbyteArray buf, jint cap) {
    const char *l = (*env)->GetStringUTFChars(env, language, NULL);
    char lang[16];
    snprintf(lang, sizeof lang, "%s", l);
    (*env)->ReleaseStringUTFChars(env, language, l);
    return lookup(env, lang, section, num, buf, cap);
}
