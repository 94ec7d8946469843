/* Stand-in for the maker's libartcom2java.so (not available): the IMAGE module as far as
 * libartcom's ArtComImageReader/Writer, ImageScalingFilter and the std/pdf rules call it.
 * SImage reads and writes the stand-ins' raster files (atf, aif, ppm): the PPM variant that
 * std/image/PPMFile reads (P5 gray, P6 RGB, Pf CMYK, PF with "255 N" for N channels, comment
 * "# lineResX=.. lineResY=.." in pixels per cm); 255 is white, i.e. no ink. The V* filters are a
 * chain that takes scans in, scales (area average, or nearest with quick), sharpens (unsharp
 * mask) and inverts ("INVERT" gradation; other gradations leave values as they are).
 * SColorAppl renders a PDF page with Debian's Ghostscript and measures the ink coverage. */
#include "artcom.h"
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <math.h>

#define MAXCHANNELS 16
#define PTR(p) ((void *) (intptr_t) (p))
#define JPTR(p) ((jlong) (intptr_t) (p))

typedef struct { int channels, width; unsigned char *data; } scan_t;
typedef struct { FILE *f; int write, channels, width, height, row; } image_t;

static double lineResX, lineResY;
static char creator[256];

JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1ChannelSet_1getMaxChannels)(JNIEnv *env, jclass c) { return MAXCHANNELS; }

/* scans: SScan_Create(channels, width, unused) as ArtComImageReader/Writer call it */
JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1SScan_1Create)(JNIEnv *env, jclass c, jint channels, jint width, jint unused) {
    if (channels <= 0 || width <= 0)
        return 0;
    scan_t *s = malloc(sizeof *s);
    s->channels = channels;
    s->width = width;
    s->data = calloc((size_t) channels * width, 1);
    return JPTR(s);
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SScan_1Destroy)(JNIEnv *env, jclass c, jlong p) {
    scan_t *s = PTR(p);
    if (s != NULL) {
        free(s->data);
        free(s);
    }
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SScan_1ComposeInterleaved)(JNIEnv *env, jclass c, jlong p, jint channels, jint width, jbyteArray out) {
    scan_t *s = PTR(p);
    int n = (width < s->width ? width : s->width) * s->channels;
    (*env)->SetByteArrayRegion(env, out, 0, n, (jbyte *) s->data);
}

/* width pixels from in[offset..] into the scan */
JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SScan_1DecomposeInterleaved)(JNIEnv *env, jclass c, jbyteArray in, jint offset, jint width, jint lines, jlong p) {
    scan_t *s = PTR(p);
    int n = (width < s->width ? width : s->width) * s->channels;
    (*env)->GetByteArrayRegion(env, in, offset, n, (jbyte *) s->data);
}

/* images */

static int readint(FILE *f, int *v) {
    int c;
    while ((c = getc(f)) == ' ' || c == '\t')
        ;
    ungetc(c, f);
    return fscanf(f, "%d", v) == 1;
}

JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1SImage_1Open)(JNIEnv *env, jclass c, jstring name, jint mode, jint highbit, jint mem) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *f = fopen(n, "rb");
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (f == NULL)
        return 0;
    char magic[8] = "", line[1024];
    image_t im = {f, 0, 0, 0, 0, 0};
    int max = 0;
    if (fgets(magic, sizeof magic, f) == NULL)
        goto bad;
    im.channels = strncmp(magic, "P5", 2) == 0 ? 1 : strncmp(magic, "P6", 2) == 0 ? 3
                : strncmp(magic, "Pf", 2) == 0 ? 4 : strncmp(magic, "PF", 2) == 0 ? -1 : 0;
    if (im.channels == 0)
        goto bad;
    int ch;
    while ((ch = getc(f)) == '#')
        if (fgets(line, sizeof line, f) == NULL)
            goto bad;
    ungetc(ch, f);
    if (!readint(f, &im.width) || !readint(f, &im.height) || !readint(f, &max) || max != 255)
        goto bad;
    if (fgets(line, sizeof line, f) == NULL)
        goto bad;
    if (im.channels < 0 && sscanf(line, "%d", &im.channels) != 1)
        goto bad;
    if (im.channels < 1 || im.channels > MAXCHANNELS || im.width <= 0 || im.height < 0)
        goto bad;
    image_t *r = malloc(sizeof *r);
    *r = im;
    return JPTR(r);
bad:
    fclose(f);
    return 0;
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SImage_1SetLineRes)(JNIEnv *env, jclass c, jdouble x, jdouble y) {
    lineResX = x;
    lineResY = y;
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SImage_1SetCreator)(JNIEnv *env, jclass c, jstring s) {
    const char *n = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(creator, sizeof creator, "%s", n);
    (*env)->ReleaseStringUTFChars(env, s, n);
}

JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1SImage_1Create)(JNIEnv *env, jclass c, jstring name, jint width, jint height, jint channels) {
    if (channels < 1 || channels > MAXCHANNELS || width <= 0 || height < 0)
        return 0;
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    FILE *f = fopen(n, "wb");
    (*env)->ReleaseStringUTFChars(env, name, n);
    if (f == NULL)
        return 0;
    fputs(channels == 1 ? "P5\n" : channels == 3 ? "P6\n" : channels == 4 ? "Pf\n" : "PF\n", f);
    if (lineResX > 0 && lineResY > 0)
        fprintf(f, "# lineResX=%g lineResY=%g\n", lineResX, lineResY);
    if (creator[0] != 0)
        fprintf(f, "# creator: %s\n", creator);
    fprintf(f, "%d %d\n", width, height);
    if (channels == 1 || channels == 3 || channels == 4)
        fprintf(f, "255\n");
    else
        fprintf(f, "255 %d\n", channels);
    image_t *im = malloc(sizeof *im);
    *im = (image_t) {f, 1, channels, width, height, 0};
    return JPTR(im);
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SImage_1readScan)(JNIEnv *env, jclass c, jlong pi, jlong ps) {
    image_t *im = PTR(pi);
    scan_t *s = PTR(ps);
    size_t n = (size_t) im->width * im->channels;
    if (n > (size_t) s->width * s->channels)
        n = (size_t) s->width * s->channels;
    size_t got = fread(s->data, 1, n, im->f);
    memset(s->data + got, 255, n - got);   /* a short file reads as white */
    im->row++;
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SImage_1writeScan)(JNIEnv *env, jclass c, jlong pi, jlong ps) {
    image_t *im = PTR(pi);
    scan_t *s = PTR(ps);
    fwrite(s->data, 1, (size_t) im->width * im->channels, im->f);
    im->row++;
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1SImage_1Close)(JNIEnv *env, jclass c, jlong pi) {
    image_t *im = PTR(pi);
    if (im != NULL) {
        fclose(im->f);
        free(im);
    }
}

JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1SImage_1getChannels)(JNIEnv *env, jclass c, jlong p) { return ((image_t *) PTR(p))->channels; }
JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1SImage_1getWidth)(JNIEnv *env, jclass c, jlong p) { return ((image_t *) PTR(p))->width; }
JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1SImage_1getHeight)(JNIEnv *env, jclass c, jlong p) { return ((image_t *) PTR(p))->height; }

/* the filter chain */

enum { PUT, SCALE, SHARPEN, INVERT, COPY };
typedef struct filt {
    int kind, w, h, ch, quick, rows, given;
    double amount;
    struct filt *in;
    unsigned char *img;   /* the whole output once computed (for PUT: the input) */
} filt_t;

static filt_t *newfilt(int kind, filt_t *in, int w, int h, int ch) {
    filt_t *f = calloc(1, sizeof *f);
    f->kind = kind;
    f->in = in;
    f->w = w;
    f->h = h;
    f->ch = ch;
    return f;
}

/* the output image of f, or NULL while its source still misses scans */
static unsigned char *eval(filt_t *f) {
    if (f->kind == PUT)
        return f->rows == f->h ? f->img : NULL;
    if (f->img != NULL)
        return f->img;
    unsigned char *src = eval(f->in);
    if (src == NULL)
        return NULL;
    int w = f->w, h = f->h, ch = f->ch, sw = f->in->w, sh = f->in->h;
    unsigned char *d = malloc((size_t) w * h * ch);
    for (int y = 0; y < h; y++)
        for (int x = 0; x < w; x++)
            for (int k = 0; k < ch; k++) {
                double v;
                if (f->kind == SCALE && f->quick) {
                    v = src[(((size_t) (y * sh / h)) * sw + x * sw / w) * ch + k];
                } else if (f->kind == SCALE) {   /* mean over the source pixels the pixel covers */
                    int x0 = x * sw / w, x1 = (x + 1) * sw / w, y0 = y * sh / h, y1 = (y + 1) * sh / h;
                    if (x1 <= x0) x1 = x0 + 1;
                    if (y1 <= y0) y1 = y0 + 1;
                    double sum = 0;
                    for (int yy = y0; yy < y1; yy++)
                        for (int xx = x0; xx < x1; xx++)
                            sum += src[((size_t) yy * sw + xx) * ch + k];
                    v = sum / ((x1 - x0) * (y1 - y0));
                } else if (f->kind == SHARPEN) {
                    double sum = 0;
                    int n = 0;
                    for (int yy = y - 1; yy <= y + 1; yy++)
                        for (int xx = x - 1; xx <= x + 1; xx++)
                            if (yy >= 0 && yy < h && xx >= 0 && xx < w) {
                                sum += src[((size_t) yy * w + xx) * ch + k];
                                n++;
                            }
                    double c = src[((size_t) y * w + x) * ch + k];
                    v = c + f->amount * (c - sum / n);
                } else if (f->kind == INVERT) {
                    v = 255 - src[((size_t) y * w + x) * ch + k];
                } else {
                    v = src[((size_t) y * w + x) * ch + k];
                }
                d[((size_t) y * w + x) * ch + k] = v < 0 ? 0 : v > 255 ? 255 : (unsigned char) lround(v);
            }
    f->img = d;
    return d;
}

JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1VPutFilt_1Create)(JNIEnv *env, jclass c, jint w, jint h, jint ch) {
    if (w <= 0 || h <= 0 || ch <= 0)
        return 0;
    filt_t *f = newfilt(PUT, NULL, w, h, ch);
    f->img = malloc((size_t) w * h * ch);
    return JPTR(f);
}

/* the next scan; zeroIsWhite turns it over on the way in; 0 on success */
JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1VPutFilt_1PutInterleavedScan)(JNIEnv *env, jclass c, jlong p, jint zeroIsWhite, jbyteArray scan) {
    filt_t *f = PTR(p);
    if (f == NULL || f->kind != PUT || f->rows >= f->h)
        return 1;
    unsigned char *row = f->img + (size_t) f->rows * f->w * f->ch;
    (*env)->GetByteArrayRegion(env, scan, 0, f->w * f->ch, (jbyte *) row);
    if (zeroIsWhite)
        for (int i = 0; i < f->w * f->ch; i++)
            row[i] = 255 - row[i];
    f->rows++;
    return 0;
}

JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1VScale_1Create)(JNIEnv *env, jclass c, jlong in, jint quick, jint w, jint h) {
    filt_t *i = PTR(in);
    if (i == NULL || w <= 0 || h <= 0)
        return 0;
    filt_t *f = newfilt(SCALE, i, w, h, i->ch);
    f->quick = quick;
    return JPTR(f);
}

JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1VSharpen_1CreateWithIntensity)(JNIEnv *env, jclass c, jlong in, jint quick, jdouble amount) {
    filt_t *i = PTR(in);
    if (i == NULL)
        return 0;
    filt_t *f = newfilt(SHARPEN, i, i->w, i->h, i->ch);
    f->amount = amount;
    return JPTR(f);
}

/* a named gradation sharpens by a medium amount */
JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1VSharpen_1Create)(JNIEnv *env, jclass c, jlong in, jint quick, jstring gradation, jint dense) {
    return Java_de_ralvimex_libartcom_jni_JNIIMAGEJNI_JNI_1VSharpen_1CreateWithIntensity(env, c, in, quick, 0.5);
}

JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1VGrada_1Create)(JNIEnv *env, jclass c, jlong in, jstring gradation) {
    filt_t *i = PTR(in);
    if (i == NULL)
        return 0;
    const char *g = (*env)->GetStringUTFChars(env, gradation, NULL);
    filt_t *f = newfilt(strcmp(g, "INVERT") == 0 ? INVERT : COPY, i, i->w, i->h, i->ch);
    (*env)->ReleaseStringUTFChars(env, gradation, g);
    return JPTR(f);
}

JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1VBasis_1Allocate)(JNIEnv *env, jclass c, jlong p) { return PTR(p) != NULL; }

JNIEXPORT jlong FN(JNIIMAGEJNI, JNI_1VBasis_1CreateCTScan)(JNIEnv *env, jclass c, jlong p, jint channels, jint width) {
    return Java_de_ralvimex_libartcom_jni_JNIIMAGEJNI_JNI_1SScan_1Create(env, c, channels, width, 0);
}

JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1VBasis_1ScansAvailable)(JNIEnv *env, jclass c, jlong p, jint n) {
    filt_t *f = PTR(p);
    return f != NULL && eval(f) != NULL && f->h - f->given >= n;
}

JNIEXPORT jint FN(JNIIMAGEJNI, JNI_1VBasis_1GetScan)(JNIEnv *env, jclass c, jlong p, jlong ps) {
    filt_t *f = PTR(p);
    scan_t *s = PTR(ps);
    unsigned char *img = f != NULL ? eval(f) : NULL;
    if (img == NULL || f->given >= f->h)
        return 0;
    int n = (f->w < s->width ? f->w : s->width) * f->ch;
    memcpy(s->data, img + (size_t) f->given * f->w * f->ch, n);
    f->given++;
    return 1;
}

JNIEXPORT void FN(JNIIMAGEJNI, JNI_1VBasis_1Dispose)(JNIEnv *env, jclass c, jlong p) {
    for (filt_t *f = PTR(p); f != NULL;) {
        filt_t *in = f->in;
        free(f->img);
        free(f);
        f = in;
    }
}

/* The highest ink coverage in percent (sum of the CMYK channels) of the first page of a PDF,
 * measured over squares of minimumColoredArea mm²; -1 with errmsg on failure. The page is
 * rendered with Ghostscript's pamcmyk32 device, one pixel a square. */
JNIEXPORT jdouble FN(JNIIMAGEJNI, JNI_1SColorAppl_1GetMaxColorApplicationPDF)(JNIEnv *env, jclass c, jstring name, jdouble pageWidth, jdouble pageHeight, jint channels, jdouble minArea, jbyteArray errmsg, jint errlen) {
    const char *n = (*env)->GetStringUTFChars(env, name, NULL);
    double side = minArea > 0 ? sqrt(minArea) : 0.1;
    double dpi = 25.4 / side;
    if (dpi > 600) dpi = 600;
    if (dpi < 1) dpi = 1;
    char cmd[8192];
    snprintf(cmd, sizeof cmd, "gs -q -dBATCH -dNOPAUSE -dSAFER -dFirstPage=1 -dLastPage=1 -r%.3f "
             "-sDEVICE=pamcmyk32 -sOutputFile=- '%s' 2>/dev/null", dpi, n);
    (*env)->ReleaseStringUTFChars(env, name, n);
    FILE *p = popen(cmd, "r");
    double best = -1;
    char line[256];
    int w = 0, h = 0, ok = 0;
    while (p != NULL && fgets(line, sizeof line, p) != NULL) {
        sscanf(line, "WIDTH %d", &w);
        sscanf(line, "HEIGHT %d", &h);
        if (strncmp(line, "ENDHDR", 6) == 0) {
            ok = 1;
            break;
        }
    }
    if (ok && w > 0 && h > 0) {
        unsigned char px[4];
        best = 0;
        for (long i = 0; i < (long) w * h && fread(px, 1, 4, p) == 4; i++) {
            double sum = (px[0] + px[1] + px[2] + px[3]) * 100.0 / 255;
            if (sum > best)
                best = sum;
        }
    } else {
        put_cstr(env, errmsg, errlen, ok ? "empty page" : "Ghostscript could not render the PDF");
    }
    if (p != NULL)
        pclose(p);
    return best;
}
