/* Stand-in for the maker's image tools ICopy and AIFtag (not available). Built as one program;
 * the name it is called by chooses the tool.
 *   ICopy [-x<n>] [-z4] [-s] [-q] INPUT OUTPUT
 *     copies a raster image into the PPM variant that std/image/PPMFile reads (P5 gray, P6 RGB,
 *     Pf CMYK, PF n channels; "# lineResX=.. lineResY=.." in pixels per cm; 255 is white, no
 *     ink). -z4 gives CMYK whatever the input. OUTPUT may be a named pipe.
 *   AIFtag -j FILE
 *     prints the image's tags as "key = value" lines.
 * Inputs: the stand-ins' rasters (atf, aif, ppm: the PPM variant), netpbm P5/P6/P7 (PAM, as
 * Ghostscript writes them, CMYK with 255 as full ink) and 8-bit TIFF through Debian's libtiff. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libgen.h>
#include <tiffio.h>

typedef struct {
    int w, h, ch;
    double resx, resy;          /* pixels per cm, 0 when unknown */
    char creator[256];
    unsigned char *data;        /* interleaved, 255 = white */
} image_t;

static int readheadline(FILE *f, char *buf, int len) {
    return fgets(buf, len, f) != NULL;
}

/* PPM variant, P5, P6 and PAM */
static int readpnm(FILE *f, image_t *im) {
    char line[1024], magic[8];
    int max = 0, inkPolarity = 0;
    if (!readheadline(f, magic, sizeof magic))
        return 0;
    if (strncmp(magic, "P7", 2) == 0) {   /* PAM */
        char tupl[64] = "";
        while (readheadline(f, line, sizeof line) && strncmp(line, "ENDHDR", 6) != 0) {
            sscanf(line, "WIDTH %d", &im->w);
            sscanf(line, "HEIGHT %d", &im->h);
            sscanf(line, "DEPTH %d", &im->ch);
            sscanf(line, "MAXVAL %d", &max);
            sscanf(line, "TUPLTYPE %63s", tupl);
        }
        inkPolarity = strcmp(tupl, "CMYK") == 0;
    } else {
        im->ch = strncmp(magic, "P5", 2) == 0 ? 1 : strncmp(magic, "P6", 2) == 0 ? 3
               : strncmp(magic, "Pf", 2) == 0 ? 4 : strncmp(magic, "PF", 2) == 0 ? -1 : 0;
        if (im->ch == 0)
            return 0;
        int c;
        while ((c = getc(f)) == '#') {
            if (!readheadline(f, line, sizeof line))
                return 0;
            char *p;
            if ((p = strstr(line, "lineResX=")) != NULL) im->resx = atof(p + 9);
            if ((p = strstr(line, "lineResY=")) != NULL) im->resy = atof(p + 9);
            if (strncmp(line, " creator: ", 10) == 0) {
                snprintf(im->creator, sizeof im->creator, "%.255s", line + 10);
                im->creator[strcspn(im->creator, "\n")] = 0;
            }
        }
        ungetc(c, f);
        if (fscanf(f, "%d %d %d", &im->w, &im->h, &max) != 3)
            return 0;
        if (!readheadline(f, line, sizeof line))
            return 0;
        if (im->ch < 0 && sscanf(line, "%d", &im->ch) != 1)
            return 0;
    }
    if (max != 255 || im->w <= 0 || im->h <= 0 || im->ch <= 0)
        return 0;
    size_t n = (size_t) im->w * im->h * im->ch;
    im->data = malloc(n);
    if (fread(im->data, 1, n, f) != n)
        return 0;
    if (inkPolarity)
        for (size_t i = 0; i < n; i++)
            im->data[i] = 255 - im->data[i];
    return 1;
}

static int readtiff(const char *name, image_t *im) {
    TIFF *t = TIFFOpen(name, "r");
    if (t == NULL)
        return 0;
    uint16_t bps = 0, spp = 0, photo = 0, planar = PLANARCONFIG_CONTIG, unit = RESUNIT_INCH;
    uint32_t w = 0, h = 0;
    float rx = 0, ry = 0;
    TIFFGetField(t, TIFFTAG_IMAGEWIDTH, &w);
    TIFFGetField(t, TIFFTAG_IMAGELENGTH, &h);
    TIFFGetFieldDefaulted(t, TIFFTAG_BITSPERSAMPLE, &bps);
    TIFFGetFieldDefaulted(t, TIFFTAG_SAMPLESPERPIXEL, &spp);
    TIFFGetFieldDefaulted(t, TIFFTAG_PLANARCONFIG, &planar);
    TIFFGetField(t, TIFFTAG_PHOTOMETRIC, &photo);
    if (TIFFGetField(t, TIFFTAG_XRESOLUTION, &rx) && TIFFGetField(t, TIFFTAG_YRESOLUTION, &ry)) {
        TIFFGetFieldDefaulted(t, TIFFTAG_RESOLUTIONUNIT, &unit);
        double f = unit == RESUNIT_CENTIMETER ? 1 : 1 / 2.54;
        im->resx = rx * f;
        im->resy = ry * f;
    }
    if (bps != 8 || planar != PLANARCONFIG_CONTIG || w == 0 || h == 0 || spp == 0) {
        fprintf(stderr, "ICopy: only 8-bit interleaved TIFF is read\n");
        TIFFClose(t);
        return 0;
    }
    im->w = w;
    im->h = h;
    im->ch = spp;
    im->data = malloc((size_t) w * h * spp);
    for (uint32_t y = 0; y < h; y++)
        if (TIFFReadScanline(t, im->data + (size_t) y * w * spp, y, 0) < 0) {
            TIFFClose(t);
            return 0;
        }
    /* black-is-zero gray stays; white-is-zero and separated (ink) data are turned over */
    if (photo == PHOTOMETRIC_MINISWHITE || photo == PHOTOMETRIC_SEPARATED)
        for (size_t i = 0; i < (size_t) w * h * spp; i++)
            im->data[i] = 255 - im->data[i];
    TIFFClose(t);
    return 1;
}

static int readimage(const char *name, image_t *im) {
    FILE *f = fopen(name, "rb");
    if (f == NULL)
        return 0;
    unsigned char m[4] = {0};
    size_t got = fread(m, 1, 4, f);
    int ok;
    if (got == 4 && ((m[0] == 'I' && m[1] == 'I') || (m[0] == 'M' && m[1] == 'M'))) {
        fclose(f);
        TIFFSetWarningHandler(NULL);
        return readtiff(name, im);
    }
    rewind(f);
    ok = readpnm(f, im);
    fclose(f);
    return ok;
}

/* CMYK with 255 as white: gray is black ink only, RGB is taken as C M Y with no black */
static void tocmyk(image_t *im) {
    if (im->ch == 4)
        return;
    size_t n = (size_t) im->w * im->h;
    unsigned char *d = malloc(n * 4);
    for (size_t i = 0; i < n; i++) {
        unsigned char *s = im->data + i * im->ch, *o = d + i * 4;
        if (im->ch >= 3) {
            o[0] = s[0]; o[1] = s[1]; o[2] = s[2]; o[3] = 255;
        } else {
            o[0] = o[1] = o[2] = 255; o[3] = s[0];
        }
    }
    free(im->data);
    im->data = d;
    im->ch = 4;
}

static int writeppm(const char *name, const image_t *im) {
    FILE *f = fopen(name, "wb");
    if (f == NULL)
        return 0;
    fputs(im->ch == 1 ? "P5\n" : im->ch == 3 ? "P6\n" : im->ch == 4 ? "Pf\n" : "PF\n", f);
    if (im->resx > 0 && im->resy > 0)
        fprintf(f, "# lineResX=%g lineResY=%g\n", im->resx, im->resy);
    fprintf(f, "%d %d\n", im->w, im->h);
    if (im->ch == 1 || im->ch == 3 || im->ch == 4)
        fputs("255\n", f);
    else
        fprintf(f, "255 %d\n", im->ch);
    size_t n = (size_t) im->w * im->h * im->ch;
    int ok = fwrite(im->data, 1, n, f) == n;
    return fclose(f) == 0 && ok;
}

int main(int argc, char **argv) {
    const char *prog = basename(argv[0]);
    image_t im;
    memset(&im, 0, sizeof im);
    if (strcmp(prog, "AIFtag") == 0) {
        if (argc < 3 || strcmp(argv[1], "-j") != 0) {
            fprintf(stderr, "usage: AIFtag -j FILE\n");
            return 2;
        }
        if (!readimage(argv[2], &im)) {
            fprintf(stderr, "AIFtag: cannot read %s\n", argv[2]);
            return 1;
        }
        printf("Width = %d\nHeight = %d\nChannels = %d\n", im.w, im.h, im.ch);
        if (im.resx > 0)
            printf("LineResX = %g\nLineResY = %g\n", im.resx, im.resy);
        if (im.creator[0] != 0)
            printf("Creator = %s\n", im.creator);
        return 0;
    }
    int cmyk = 0, i;
    for (i = 1; i < argc && argv[i][0] == '-' && argv[i][1] != 0; i++)
        if (strncmp(argv[i], "-z4", 3) == 0)
            cmyk = 1;
    if (argc - i != 2) {
        fprintf(stderr, "usage: ICopy [-x<n>] [-z4] INPUT OUTPUT\n");
        return 2;
    }
    if (!readimage(argv[i], &im)) {
        fprintf(stderr, "ICopy: cannot read the image %s\n", argv[i]);
        return 1;
    }
    if (cmyk)
        tocmyk(&im);
    if (!writeppm(argv[i + 1], &im)) {
        fprintf(stderr, "ICopy: cannot write %s\n", argv[i + 1]);
        return 1;
    }
    return 0;
}
