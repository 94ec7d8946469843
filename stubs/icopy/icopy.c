/* Stand-in for the maker's image tools ICopy, AIFtag and GFilter (not available). Built as one
 * program; the name it is called by chooses the tool.
 *   ICopy [-x<n>] [-z<n> | -z <n>] [-s OPTIONS] [-q] INPUT OUTPUT
 *     copies a raster image into the PPM variant that std/image/PPMFile reads (P5 gray, P6 RGB,
 *     Pf CMYK, PF n channels; "# lineResX=.. lineResY=.." in pixels per cm; 255 is white, no
 *     ink), or into a TIFF when OUTPUT ends in .tif/.tiff. -z gives that many channels (gray
 *     becomes the black of CMYK); the save OPTIONS of -s (e.g. :q=20) are not used. INPUT
 *     pipe.dev is standard input; OUTPUT may be a named pipe.
 *   ICopy -i INPUT
 *     "image information W X H X C ( X x Y lines/cm ), ..." on standard output, "Bits/Sample: N"
 *     and "Compression: N  (name)" on standard error, as std/util/ICopyImageInfo reads them.
 *   AIFtag -j FILE
 *     prints the image's tags as "key = value" lines.
 *   GFilter -f FILTER -o OUTPUT [-s OPTIONS]      (also as GenFilt [-i INPUT] -o OUTPUT
 *                                                  [-sOPTIONS] FILTER)
 *     runs a filter file as tools/EnlargeTiff and fmscreengen write them: 'Input file=in.tif'
 *     lines (quotes optional) and the filters
 *       Stripe mode=insert noStripeHeight=N offset=O stripeHeight=S  O white lines first, then
 *                                           after every N lines of the input S white lines
 *       Overlay offsetX=X offsetY=Y         the second input laid over the first at X, Y; the
 *                                           darker of the two wins
 *       Smooth radius=R factor=F            F percent of the mean of the (2R+1)^2 neighbours
 *       Label text="T" horiPos= labelHoriPos= vertPos= labelVertPos= horiOffset= vertOffset=
 *             [labelRotation=2] labelFontSize=PT labelFont=NAME
 *                                           the text, rendered by Ghostscript at the image's
 *                                           resolution, laid over the image at the given place
 *                                           (left/center/right, top/center/bottom, offsets in
 *                                           pixels; rotation 2 turns it by 180 degrees)
 *     The output is a TIFF (OPTIONS: l LZW, p PackBits, :F=4 CCITT G4, a leading b for 1 bit a
 *     sample), or the PPM variant when its name does not end in .tif/.tiff.
 *   ImgFork INPUT X, Y, W, H, OUTPUT
 *     cuts the W x H pixels at X, Y out of INPUT into OUTPUT (PPM variant).
 * Inputs: the stand-ins' rasters (atf, aif, ppm: the PPM variant), netpbm P5/P6/P7 (PAM, as
 * Ghostscript writes them, CMYK with 255 as full ink), 8- or 1-bit TIFF through Debian's
 * libtiff and JPEG through libjpeg. An input it cannot read still opens and closes OUTPUT, so
 * a reader waiting on a named pipe sees its end instead of waiting for ever. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <libgen.h>
#include <tiffio.h>
#include <jpeglib.h>

typedef struct {
    int w, h, ch;
    double resx, resy;          /* pixels per cm, 0 when unknown */
    char creator[256];
    int bits, compression;      /* as stored in the file */
    unsigned char *data;        /* interleaved, 8 bits a sample, 255 = white */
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
    im->bits = 8;
    im->compression = COMPRESSION_NONE;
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
    uint16_t comp = COMPRESSION_NONE;
    TIFFGetFieldDefaulted(t, TIFFTAG_COMPRESSION, &comp);
    im->compression = comp;
    im->bits = bps;
    if ((bps != 8 && !(bps == 1 && spp == 1)) || planar != PLANARCONFIG_CONTIG || w == 0 || h == 0 || spp == 0) {
        fprintf(stderr, "ICopy: only 8-bit interleaved and 1-bit gray TIFF are read\n");
        TIFFClose(t);
        return 0;
    }
    im->w = w;
    im->h = h;
    im->ch = spp;
    im->data = malloc((size_t) w * h * spp);
    unsigned char *row = malloc(TIFFScanlineSize(t));
    for (uint32_t y = 0; y < h; y++) {
        if (TIFFReadScanline(t, row, y, 0) < 0) {
            free(row);
            TIFFClose(t);
            return 0;
        }
        unsigned char *d = im->data + (size_t) y * w * spp;
        if (bps == 1)
            for (uint32_t x = 0; x < w; x++)
                d[x] = (row[x >> 3] >> (7 - (x & 7))) & 1 ? 255 : 0;
        else
            memcpy(d, row, (size_t) w * spp);
    }
    free(row);
    /* black-is-zero gray stays; white-is-zero and separated (ink) data are turned over */
    if (photo == PHOTOMETRIC_MINISWHITE || photo == PHOTOMETRIC_SEPARATED)
        for (size_t i = 0; i < (size_t) w * h * spp; i++)
            im->data[i] = 255 - im->data[i];
    TIFFClose(t);
    return 1;
}

static int readjpeg(FILE *f, image_t *im) {
    struct jpeg_decompress_struct cinfo;
    struct jpeg_error_mgr jerr;
    cinfo.err = jpeg_std_error(&jerr);
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, f);
    jpeg_read_header(&cinfo, TRUE);
    if (cinfo.density_unit == 1 || cinfo.density_unit == 2) {   /* dots per inch or per cm */
        double d = cinfo.density_unit == 1 ? 1 / 2.54 : 1;
        im->resx = cinfo.X_density * d;
        im->resy = cinfo.Y_density * d;
    }
    jpeg_start_decompress(&cinfo);
    im->w = cinfo.output_width;
    im->h = cinfo.output_height;
    im->ch = cinfo.output_components;
    im->bits = 8;
    im->compression = COMPRESSION_JPEG;
    im->data = malloc((size_t) im->w * im->h * im->ch);
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = im->data + (size_t) cinfo.output_scanline * im->w * im->ch;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    return 1;
}

static int readimage(const char *name, image_t *im) {
    if (strcmp(name, "pipe.dev") == 0)
        return readpnm(stdin, im);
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
    if (got >= 2 && m[0] == 0xFF && m[1] == 0xD8)
        ok = readjpeg(f, im);
    else
        ok = readpnm(f, im);
    fclose(f);
    return ok;
}

/* n channels with 255 as white: gray becomes the black of CMYK (or every channel), RGB is taken
 * as C M Y with no black, fewer channels keep the darkest value */
static void tochannels(image_t *im, int n) {
    if (im->ch == n || n <= 0)
        return;
    size_t px = (size_t) im->w * im->h;
    unsigned char *d = malloc(px * n);
    for (size_t i = 0; i < px; i++) {
        unsigned char *s = im->data + i * im->ch, *o = d + i * n;
        unsigned char dark = 255;
        for (int k = 0; k < im->ch; k++)
            if (s[k] < dark)
                dark = s[k];
        for (int k = 0; k < n; k++) {
            if (n == 1)
                o[k] = dark;
            else if (im->ch == 1)
                o[k] = (n == 4 && k < 3) ? 255 : s[0];
            else
                o[k] = k < im->ch ? s[k] : 255;
        }
    }
    free(im->data);
    im->data = d;
    im->ch = n;
}

static int writeppm(const char *name, const image_t *im) {
    FILE *f = fopen(name, "wb");
    if (f == NULL)
        return 0;
    fputs(im->ch == 1 ? "P5\n" : im->ch == 3 ? "P6\n" : im->ch == 4 ? "Pf\n" : "PF\n", f);
    /* PPMFile's readers expect the resolution: an input without one (plain netpbm) is taken at
       72 dpi */
    fprintf(f, "# lineResX=%g lineResY=%g\n", im->resx > 0 ? im->resx : 72 / 2.54,
            im->resy > 0 ? im->resy : 72 / 2.54);
    fprintf(f, "%d %d\n", im->w, im->h);
    if (im->ch == 1 || im->ch == 3 || im->ch == 4)
        fputs("255\n", f);
    else
        fprintf(f, "255 %d\n", im->ch);
    size_t n = (size_t) im->w * im->h * im->ch;
    int ok = fwrite(im->data, 1, n, f) == n;
    return fclose(f) == 0 && ok;
}

/* TIFF of the image; options l (LZW), p (PackBits), :F=4 (CCITT G4), a leading b: 1 bit */
static int writetiff(const char *name, const image_t *im, const char *opts) {
    int bilevel = opts[0] == 'b' && im->ch == 1;
    uint16_t comp = strstr(opts, ":F=4") && bilevel ? COMPRESSION_CCITTFAX4
                  : strchr(opts, 'p') ? COMPRESSION_PACKBITS
                  : strchr(opts, 'l') ? COMPRESSION_LZW : COMPRESSION_NONE;
    TIFF *t = TIFFOpen(name, "w");
    if (t == NULL)
        return 0;
    TIFFSetField(t, TIFFTAG_IMAGEWIDTH, im->w);
    TIFFSetField(t, TIFFTAG_IMAGELENGTH, im->h);
    TIFFSetField(t, TIFFTAG_SAMPLESPERPIXEL, im->ch);
    TIFFSetField(t, TIFFTAG_BITSPERSAMPLE, bilevel ? 1 : 8);
    TIFFSetField(t, TIFFTAG_PLANARCONFIG, PLANARCONFIG_CONTIG);
    TIFFSetField(t, TIFFTAG_COMPRESSION, comp);
    TIFFSetField(t, TIFFTAG_PHOTOMETRIC, im->ch == 4 ? PHOTOMETRIC_SEPARATED
                 : im->ch == 3 ? PHOTOMETRIC_RGB : PHOTOMETRIC_MINISWHITE);
    if (im->ch == 4)
        TIFFSetField(t, TIFFTAG_INKSET, INKSET_CMYK);
    if (im->resx > 0) {
        TIFFSetField(t, TIFFTAG_RESOLUTIONUNIT, RESUNIT_CENTIMETER);
        TIFFSetField(t, TIFFTAG_XRESOLUTION, (float) im->resx);
        TIFFSetField(t, TIFFTAG_YRESOLUTION, (float) im->resy);
    }
    TIFFSetField(t, TIFFTAG_ROWSPERSTRIP, comp == COMPRESSION_CCITTFAX4 ? im->h : 16);
    size_t n = (size_t) im->w * im->ch;
    unsigned char *row = malloc(n);
    int ok = 1;
    for (int y = 0; y < im->h && ok; y++) {
        const unsigned char *s = im->data + (size_t) y * n;
        memset(row, 0, n);
        for (size_t i = 0; i < n; i++) {
            if (bilevel)   /* white-is-zero: a set bit is black */
                row[i >> 3] |= (s[i] < 128) << (7 - (i & 7));
            else   /* the stored values of the photometric above: ink or white-is-zero */
                row[i] = im->ch == 3 ? s[i] : 255 - s[i];
        }
        ok = TIFFWriteScanline(t, row, y, 0) >= 0;
    }
    free(row);
    TIFFClose(t);
    return ok;
}

static void stripe(image_t *im, int keep, int offset, int insert) {
    if (keep <= 0)
        return;
    int blocks = (im->h + keep - 1) / keep, h = offset + im->h + blocks * insert;
    size_t n = (size_t) im->w * im->ch;
    unsigned char *d = malloc(n * h), *o = d;
    memset(o, 255, n * offset);
    o += n * offset;
    for (int y = 0; y < im->h; y++) {
        memcpy(o, im->data + n * y, n);
        o += n;
        if ((y + 1) % keep == 0 || y == im->h - 1) {
            memset(o, 255, n * insert);
            o += n * insert;
        }
    }
    free(im->data);
    im->data = d;
    im->h = h;
}

/* top over base at x, y; gray top over colour base darkens every channel */
static void overlay(image_t *base, const image_t *top, int ox, int oy) {
    for (int y = 0; y < top->h; y++)
        for (int x = 0; x < top->w; x++) {
            int bx = x + ox, by = y + oy;
            if (bx < 0 || by < 0 || bx >= base->w || by >= base->h)
                continue;
            for (int k = 0; k < base->ch; k++) {
                if (top->ch == 1 && base->ch == 4 && k < 3)
                    continue;   /* gray over CMYK: black ink only */
                unsigned char t = top->data[((size_t) y * top->w + x) * top->ch + (top->ch == base->ch ? k : 0)];
                unsigned char *b = base->data + ((size_t) by * base->w + bx) * base->ch + k;
                if (t < *b)
                    *b = t;
            }
        }
}

static void smooth(image_t *im, int r, int factor) {
    size_t n = (size_t) im->w * im->h * im->ch;
    unsigned char *d = malloc(n);
    for (int y = 0; y < im->h; y++)
        for (int x = 0; x < im->w; x++)
            for (int k = 0; k < im->ch; k++) {
                long sum = 0, cnt = 0;
                for (int yy = y - r; yy <= y + r; yy++)
                    for (int xx = x - r; xx <= x + r; xx++)
                        if (yy >= 0 && xx >= 0 && yy < im->h && xx < im->w) {
                            sum += im->data[((size_t) yy * im->w + xx) * im->ch + k];
                            cnt++;
                        }
                size_t i = ((size_t) y * im->w + x) * im->ch + k;
                d[i] = (unsigned char) ((im->data[i] * (100 - factor) + (sum / cnt) * factor) / 100);
            }
    free(im->data);
    im->data = d;
}

static int endswith(const char *s, const char *t) {
    size_t a = strlen(s), b = strlen(t);
    return a >= b && strcasecmp(s + a - b, t) == 0;
}

/* the text in black on white at dpi, cut to its ink, rendered by Ghostscript */
static int render_text(const char *text, const char *font, double pt, double dpi, image_t *out) {
    char esc[2048], cmd[8192];
    size_t o = 0;
    for (const char *p = text; *p && o < sizeof esc - 5; p++) {
        if (*p == '(' || *p == ')' || *p == '\\')
            esc[o++] = '\\';
        esc[o++] = *p;
    }
    esc[o] = 0;
    double w = pt * (strlen(text) * 0.8 + 2), h = pt * 2;
    snprintf(cmd, sizeof cmd, "gs -q -dBATCH -dNOPAUSE -dSAFER -sDEVICE=pgmraw -r%.3f "
             "-dDEVICEWIDTHPOINTS=%.0f -dDEVICEHEIGHTPOINTS=%.0f -sOutputFile=- "
             "-c '/%s findfont dup length dict begin { 1 index /FID ne { def } { pop pop } ifelse } forall "
             "/Encoding ISOLatin1Encoding def currentdict end /LabelFont exch definefont "
             "%.3f scalefont setfont %.3f %.3f moveto (%s) show showpage' 2>/dev/null",
             dpi, w, h, font, pt, pt * 0.5, pt * 0.6, esc);
    FILE *f = popen(cmd, "r");
    if (f == NULL)
        return 0;
    memset(out, 0, sizeof *out);
    int ok = readpnm(f, out);
    pclose(f);
    if (!ok)
        return 0;
    int x0 = out->w, y0 = out->h, x1 = -1, y1 = -1;
    for (int y = 0; y < out->h; y++)
        for (int x = 0; x < out->w; x++)
            if (out->data[(size_t) y * out->w + x] < 255) {
                if (x < x0) x0 = x;
                if (x > x1) x1 = x;
                if (y < y0) y0 = y;
                if (y > y1) y1 = y;
            }
    if (x1 < 0)
        return 1;   /* nothing drawn: an empty label of the page's size */
    int w2 = x1 - x0 + 1, h2 = y1 - y0 + 1;
    unsigned char *d = malloc((size_t) w2 * h2);
    for (int y = 0; y < h2; y++)
        memcpy(d + (size_t) y * w2, out->data + (size_t) (y + y0) * out->w + x0, w2);
    free(out->data);
    out->data = d;
    out->w = w2;
    out->h = h2;
    return 1;
}

static const char *param(const char *line, const char *key, char *buf, size_t len) {
    const char *p = strstr(line, key);
    if (p == NULL)
        return NULL;
    p += strlen(key);
    if (*p == '"') {
        const char *e = strchr(p + 1, '"');
        snprintf(buf, len, "%.*s", e ? (int) (e - p - 1) : (int) strlen(p + 1), p + 1);
    } else {
        snprintf(buf, len, "%.*s", (int) strcspn(p, " \t"), p);
    }
    return buf;
}

static int label(image_t *im, const char *line) {
    char text[1024] = "", v[256];
    double pt = param(line, "labelFontSize=", v, sizeof v) ? atof(v) : 12;
    const char *font = param(line, "labelFont=", v, sizeof v) ? v : "Helvetica";
    char fontname[256];
    snprintf(fontname, sizeof fontname, "%s", font);
    param(line, "text=", text, sizeof text);
    double dpi = im->resx > 0 ? im->resx * 2.54 : 72;
    image_t t;
    if (!render_text(text, fontname, pt, dpi, &t))
        return 0;
    if (param(line, "labelRotation=", v, sizeof v) && atoi(v) == 2)
        for (size_t i = 0, n = (size_t) t.w * t.h; i < n / 2; i++) {
            unsigned char c = t.data[i];
            t.data[i] = t.data[n - 1 - i];
            t.data[n - 1 - i] = c;
        }
    const char *hp = param(line, "horiPos=", v, sizeof v) ? v : "left";
    int x = strcmp(hp, "center") == 0 ? im->w / 2 : strcmp(hp, "right") == 0 ? im->w : 0;
    const char *lhp = param(line, "labelHoriPos=", v, sizeof v) ? v : "left";
    x -= strcmp(lhp, "center") == 0 ? t.w / 2 : strcmp(lhp, "right") == 0 ? t.w : 0;
    const char *vp = param(line, "vertPos=", v, sizeof v) ? v : "top";
    int y = strcmp(vp, "center") == 0 ? im->h / 2 : strcmp(vp, "bottom") == 0 ? im->h : 0;
    const char *lvp = param(line, "labelVertPos=", v, sizeof v) ? v : "top";
    y -= strcmp(lvp, "center") == 0 ? t.h / 2 : strcmp(lvp, "bottom") == 0 ? t.h : 0;
    if (param(line, "horiOffset=", v, sizeof v)) x += atoi(v);
    if (param(line, "vertOffset=", v, sizeof v)) y += atoi(v);
    overlay(im, &t, x, y);
    free(t.data);
    return 1;
}

/* GFilter/GenFilt: the filter file's inputs and filters */
static int gfilter(int argc, char **argv) {
    const char *flt = NULL, *out = NULL, *opts = "", *in0 = NULL;
    for (int i = 1; i < argc; i++) {
        if (strcmp(argv[i], "-f") == 0 && i + 1 < argc) flt = argv[++i];
        else if (strcmp(argv[i], "-o") == 0 && i + 1 < argc) out = argv[++i];
        else if (strcmp(argv[i], "-i") == 0 && i + 1 < argc) in0 = argv[++i];
        else if (strcmp(argv[i], "-s") == 0 && i + 1 < argc) opts = argv[++i];
        else if (strncmp(argv[i], "-s", 2) == 0) opts = argv[i] + 2;
        else if (argv[i][0] != '-') flt = argv[i];
    }
    if (flt == NULL || out == NULL) {
        fprintf(stderr, "usage: GFilter -f FILTER -o OUTPUT [-s OPTIONS]\n");
        return 2;
    }
    FILE *f = fopen(flt, "r");
    if (f == NULL) {
        fprintf(stderr, "GFilter: cannot read %s\n", flt);
        return 1;
    }
    image_t im[2];
    memset(im, 0, sizeof im);
    int inputs = 0, ok = 1;
    if (in0 != NULL) {
        if (!readimage(in0, &im[0])) {
            fprintf(stderr, "GFilter: cannot read the image '%s'\n", in0);
            return 1;
        }
        inputs = 1;
    }
    char line[4096], name[4096];
    while (ok && fgets(line, sizeof line, f) != NULL) {
        char *p;
        line[strcspn(line, "\r\n")] = 0;
        if (strncmp(line, "Input file=", 11) == 0) {
            p = line + 11;
            snprintf(name, sizeof name, "%s", *p == '"' ? p + 1 : p);
            if (*p == '"' && (p = strrchr(name, '"')) != NULL)
                *p = 0;
            if (inputs == 2 || !readimage(name, &im[inputs])) {
                fprintf(stderr, "GFilter: cannot read the image '%s'\n", name);
                ok = 0;
            }
            inputs++;
        } else if (inputs > 0 && strncmp(line, "Stripe", 6) == 0 && strstr(line, "mode=insert")) {
            int keep = 1, offset = 0, insert = 0;
            if ((p = strstr(line, "noStripeHeight=")) != NULL) keep = atoi(p + 15);
            if ((p = strstr(line, "offset=")) != NULL) offset = atoi(p + 7);
            if ((p = strstr(line, " stripeHeight=")) != NULL) insert = atoi(p + 14);
            stripe(&im[0], keep, offset, insert);
        } else if (inputs == 2 && strncmp(line, "Overlay", 7) == 0) {
            int x = 0, y = 0;
            if ((p = strstr(line, "offsetX=")) != NULL) x = atoi(p + 8);
            if ((p = strstr(line, "offsetY=")) != NULL) y = atoi(p + 8);
            overlay(&im[0], &im[1], x, y);
        } else if (inputs > 0 && strncmp(line, "Smooth", 6) == 0) {
            int r = 1, factor = 100;
            if ((p = strstr(line, "radius=")) != NULL) r = atoi(p + 7);
            if ((p = strstr(line, "factor=")) != NULL) factor = atoi(p + 7);
            smooth(&im[0], r, factor < 0 ? 0 : factor > 100 ? 100 : factor);
        } else if (inputs > 0 && strncmp(line, "Label", 5) == 0) {
            if (!label(&im[0], line)) {
                fprintf(stderr, "GFilter: cannot render the label\n");
                ok = 0;
            }
        } else if (line[strspn(line, " \t")] != 0) {
            fprintf(stderr, "GFilter: this stand-in does not know the filter line: %s\n", line);
            ok = 0;
        }
    }
    fclose(f);
    if (!ok || inputs == 0)
        return 1;
    if (!(endswith(out, ".tif") || endswith(out, ".tiff") ? writetiff(out, &im[0], opts) : writeppm(out, &im[0]))) {
        fprintf(stderr, "GFilter: cannot write %s\n", out);
        return 1;
    }
    return 0;
}

/* ImgFork INPUT X, Y, W, H, OUTPUT */
static int imgfork(int argc, char **argv) {
    int v[4], n = 0;
    for (int i = 2; i < argc - 1 && n < 4; i++)
        if (argv[i][0] != ',' || argv[i][1] != 0)
            v[n++] = atoi(argv[i]);
    image_t im, t;
    memset(&im, 0, sizeof im);
    if (argc < 4 || n != 4 || !readimage(argv[1], &im)) {
        fprintf(stderr, "usage: ImgFork INPUT X, Y, W, H, OUTPUT\n");
        return 2;
    }
    t = im;
    t.w = v[2];
    t.h = v[3];
    t.data = malloc((size_t) t.w * t.h * t.ch);
    memset(t.data, 255, (size_t) t.w * t.h * t.ch);
    for (int y = 0; y < t.h; y++)
        for (int x = 0; x < t.w; x++)
            if (x + v[0] < im.w && y + v[1] < im.h)
                memcpy(t.data + ((size_t) y * t.w + x) * t.ch,
                       im.data + ((size_t) (y + v[1]) * im.w + x + v[0]) * im.ch, im.ch);
    return writeppm(argv[argc - 1], &t) ? 0 : 1;
}

/* ICopy -i */
static int info(const char *name) {
    static const struct { int c; const char *n; } names[] = {{1, "none"}, {4, "CCITT G4"},
        {5, "LZW"}, {7, "JPEG"}, {8, "Deflate"}, {32773, "PackBits"}};
    image_t im;
    memset(&im, 0, sizeof im);
    if (!readimage(name, &im)) {
        fprintf(stderr, "ICopy: cannot read the image %s\n", name);
        return 1;
    }
    const char *cn = "other";
    for (size_t i = 0; i < sizeof names / sizeof names[0]; i++)
        if (names[i].c == im.compression)
            cn = names[i].n;
    fprintf(stderr, "Bits/Sample: %d\nCompression: %d  (%s)\n", im.bits, im.compression, cn);
    printf("image information %d X %d X %d ( %g x %g lines/cm ), for filename: \"%s\"\n",
           im.w, im.h, im.ch, im.resx, im.resy, name);
    return 0;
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
    if (strcmp(prog, "GFilter") == 0 || strcmp(prog, "GenFilt") == 0)
        return gfilter(argc, argv);
    if (strcmp(prog, "ImgFork") == 0)
        return imgfork(argc, argv);
    if (argc == 3 && strcmp(argv[1], "-i") == 0)
        return info(argv[2]);
    int channels = 0, i;
    for (i = 1; i < argc && argv[i][0] == '-' && argv[i][1] != 0; i++)
        if (strncmp(argv[i], "-z", 2) == 0)
            channels = argv[i][2] ? atoi(argv[i] + 2) : (i + 1 < argc ? atoi(argv[++i]) : 0);
        else if (strcmp(argv[i], "-s") == 0 && i + 1 < argc)
            i++;
    if (argc - i != 2) {
        fprintf(stderr, "usage: ICopy [-x<n>] [-z<n>] [-s OPTIONS] INPUT OUTPUT\n");
        return 2;
    }
    if (!readimage(argv[i], &im)) {
        fprintf(stderr, "ICopy: cannot read the image %s\n", argv[i]);
        FILE *end = fopen(argv[i + 1], "wb");
        if (end != NULL)
            fclose(end);
        return 1;
    }
    tochannels(&im, channels);
    const char *out = argv[i + 1];
    if (!(endswith(out, ".tif") || endswith(out, ".tiff") ? writetiff(out, &im, "") : writeppm(out, &im))) {
        fprintf(stderr, "ICopy: cannot write %s\n", out);
        return 1;
    }
    return 0;
}
