/* Stand-in for the maker's libdctencode.so (not available): std/ps/filter/jni DCTEncodeJNI and
 * DCTDecodeJNI, JPEG encoding and decoding handed on to Debian's libjpeg. The compressed bytes go
 * to and come from the Java stream given to RegisterCallBack, through its write/read method. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <stdint.h>
#include <string.h>
#include <setjmp.h>
#include <jpeglib.h>

#define ENC(name) JNICALL Java_de_ralvimex_std_ps_filter_jni_DCTEncodeJNI_##name
#define DEC(name) JNICALL Java_de_ralvimex_std_ps_filter_jni_DCTDecodeJNI_##name
#define BUFSIZE 8192

typedef struct {
    struct jpeg_error_mgr jerr;
    jmp_buf jump;
    char message[JMSG_LENGTH_MAX];
    int error;
    JNIEnv *jenv;       /* of the Java call in progress */
    jobject stream;     /* global reference */
    jmethodID method;
    jbyteArray jbuf;    /* global reference, BUFSIZE bytes */
    JOCTET buf[BUFSIZE];
    int compress;
    union {
        struct jpeg_compress_struct c;
        struct jpeg_decompress_struct d;
    } info;
    struct jpeg_destination_mgr dest;
    struct jpeg_source_mgr src;
    int started;
} filter_t;

#define F(p) ((filter_t *) (intptr_t) (p))

static void error_exit(j_common_ptr cinfo) {
    filter_t *f = (filter_t *) cinfo->client_data;
    (*cinfo->err->format_message)(cinfo, f->message);
    f->error = 1;
    longjmp(f->jump, 1);
}

static void throw(JNIEnv *env, filter_t *f) {
    if (!(*env)->ExceptionCheck(env))
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalStateException"), f->message);
}

static filter_t *newfilter(int compress) {
    filter_t *f = calloc(1, sizeof *f);
    f->compress = compress;
    j_common_ptr ci = compress ? (j_common_ptr) &f->info.c : (j_common_ptr) &f->info.d;
    ci->err = jpeg_std_error(&f->jerr);
    f->jerr.error_exit = error_exit;
    ci->client_data = f;
    return f;
}

/* the Java stream and its method name ("write" for encoding, "read" for decoding) */
static void callback(JNIEnv *env, filter_t *f, jobject stream, jstring method) {
    const char *m = (*env)->GetStringUTFChars(env, method, NULL);
    jclass cls = (*env)->GetObjectClass(env, stream);
    f->method = (*env)->GetMethodID(env, cls, m, f->compress ? "([BII)V" : "([BII)I");
    (*env)->ReleaseStringUTFChars(env, method, m);
    f->stream = (*env)->NewGlobalRef(env, stream);
    f->jbuf = (*env)->NewGlobalRef(env, (*env)->NewByteArray(env, BUFSIZE));
}

static void release(JNIEnv *env, filter_t *f) {
    if (f->stream) (*env)->DeleteGlobalRef(env, f->stream);
    if (f->jbuf) (*env)->DeleteGlobalRef(env, f->jbuf);
    f->stream = f->jbuf = NULL;
}

/* encoding */

static void init_destination(j_compress_ptr c) {
    filter_t *f = (filter_t *) c->client_data;
    f->dest.next_output_byte = f->buf;
    f->dest.free_in_buffer = BUFSIZE;
}

static void flush(filter_t *f, size_t n) {
    JNIEnv *env = f->jenv;
    (*env)->SetByteArrayRegion(env, f->jbuf, 0, (jsize) n, (jbyte *) f->buf);
    (*env)->CallVoidMethod(env, f->stream, f->method, f->jbuf, 0, (jint) n);
    if ((*env)->ExceptionCheck(env)) {
        snprintf(f->message, sizeof f->message, "writing the JPEG data failed");
        longjmp(f->jump, 1);
    }
}

static boolean empty_output_buffer(j_compress_ptr c) {
    filter_t *f = (filter_t *) c->client_data;
    flush(f, BUFSIZE);
    init_destination(c);
    return TRUE;
}

static void term_destination(j_compress_ptr c) {
    filter_t *f = (filter_t *) c->client_data;
    flush(f, BUFSIZE - f->dest.free_in_buffer);
}

JNIEXPORT jint ENC(get_1DEVICE_1GRAY)(JNIEnv *env, jclass k) { return JCS_GRAYSCALE; }
JNIEXPORT jint ENC(get_1DEVICE_1RGB)(JNIEnv *env, jclass k) { return JCS_RGB; }
JNIEXPORT jint ENC(get_1DEVICE_1CMYK)(JNIEnv *env, jclass k) { return JCS_CMYK; }

/* colorSpace in libjpeg's numbering (JCS_GRAYSCALE 1, JCS_RGB 2, JCS_CMYK 4, ...) */
JNIEXPORT jlong ENC(createEncodeFilter)(JNIEnv *env, jclass k, jint width, jint height, jint bpc, jint quality, jint colorSpace, jint components) {
    filter_t *f = newfilter(1);
    struct jpeg_compress_struct *c = &f->info.c;
    if (setjmp(f->jump)) {
        throw(env, f);
        jpeg_destroy_compress(c);
        free(f);
        return 0;
    }
    jpeg_create_compress(c);
    c->client_data = f;
    f->dest.init_destination = init_destination;
    f->dest.empty_output_buffer = empty_output_buffer;
    f->dest.term_destination = term_destination;
    c->dest = &f->dest;
    c->image_width = width;
    c->image_height = height;
    c->input_components = components;
    c->in_color_space = colorSpace;
    jpeg_set_defaults(c);
    jpeg_set_quality(c, quality, TRUE);
    return (jlong) (intptr_t) f;
}

JNIEXPORT void ENC(RegisterCallBack)(JNIEnv *env, jclass k, jobject os, jlong p, jobject h, jstring method) {
    callback(env, F(p), os, method);
}

JNIEXPORT void ENC(writeEncodeScanLines)(JNIEnv *env, jclass k, jlong p, jobject h, jbyteArray buf, jint lines) {
    filter_t *f = F(p);
    struct jpeg_compress_struct *c = &f->info.c;
    f->jenv = env;
    jbyte *b = (*env)->GetByteArrayElements(env, buf, NULL);
    if (setjmp(f->jump)) {
        (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
        throw(env, f);
        return;
    }
    if (!f->started) {
        jpeg_start_compress(c, TRUE);
        f->started = 1;
    }
    int stride = c->image_width * c->input_components;
    for (int i = 0; i < lines; i++) {
        JSAMPROW row = (JSAMPROW) b + (size_t) i * stride;
        jpeg_write_scanlines(c, &row, 1);
    }
    (*env)->ReleaseByteArrayElements(env, buf, b, JNI_ABORT);
}

JNIEXPORT void ENC(writeEncodeScanLine)(JNIEnv *env, jclass k, jlong p, jobject h, jbyteArray buf) {
    Java_de_ralvimex_std_ps_filter_jni_DCTEncodeJNI_writeEncodeScanLines(env, k, p, h, buf, 1);
}

JNIEXPORT void ENC(closeEncodeFilter)(JNIEnv *env, jclass k, jlong p, jobject h) {
    filter_t *f = F(p);
    f->jenv = env;
    if (setjmp(f->jump) == 0) {
        if (f->started)
            jpeg_finish_compress(&f->info.c);
    } else {
        throw(env, f);
    }
    jpeg_destroy_compress(&f->info.c);
    release(env, f);
    free(f);
}

/* decoding */

static void init_source(j_decompress_ptr d) {
}

static boolean fill_input_buffer(j_decompress_ptr d) {
    filter_t *f = (filter_t *) d->client_data;
    JNIEnv *env = f->jenv;
    jint n = (*env)->CallIntMethod(env, f->stream, f->method, f->jbuf, 0, BUFSIZE);
    if ((*env)->ExceptionCheck(env)) {
        snprintf(f->message, sizeof f->message, "reading the JPEG data failed");
        longjmp(f->jump, 1);
    }
    if (n <= 0) {   /* end of the data: a fake end marker, as libjpeg's own sources do */
        f->buf[0] = 0xFF;
        f->buf[1] = JPEG_EOI;
        n = 2;
    } else {
        (*env)->GetByteArrayRegion(env, f->jbuf, 0, n, (jbyte *) f->buf);
    }
    f->src.next_input_byte = f->buf;
    f->src.bytes_in_buffer = n;
    return TRUE;
}

static void skip_input_data(j_decompress_ptr d, long n) {
    filter_t *f = (filter_t *) d->client_data;
    while (n > (long) f->src.bytes_in_buffer) {
        n -= (long) f->src.bytes_in_buffer;
        fill_input_buffer(d);
    }
    f->src.next_input_byte += n;
    f->src.bytes_in_buffer -= n;
}

static void term_source(j_decompress_ptr d) {
}

JNIEXPORT jlong DEC(createDecodeFilter)(JNIEnv *env, jclass k) {
    filter_t *f = newfilter(0);
    jpeg_create_decompress(&f->info.d);
    f->info.d.client_data = f;
    f->src.init_source = init_source;
    f->src.fill_input_buffer = fill_input_buffer;
    f->src.skip_input_data = skip_input_data;
    f->src.resync_to_restart = jpeg_resync_to_restart;
    f->src.term_source = term_source;
    f->info.d.src = &f->src;
    return (jlong) (intptr_t) f;
}

JNIEXPORT void DEC(RegisterCallBack)(JNIEnv *env, jclass k, jobject in, jlong p, jobject h, jstring method) {
    callback(env, F(p), in, method);
}

/* reads the header and starts decoding; CMYK and gray stay as they are, others become RGB */
JNIEXPORT void DEC(openDecodeFilter)(JNIEnv *env, jclass k, jlong p, jobject h) {
    filter_t *f = F(p);
    struct jpeg_decompress_struct *d = &f->info.d;
    f->jenv = env;
    if (setjmp(f->jump)) {
        throw(env, f);
        return;
    }
    jpeg_read_header(d, TRUE);
    jpeg_start_decompress(d);
    f->started = 1;
}

JNIEXPORT void DEC(readScanLine)(JNIEnv *env, jclass k, jlong p, jobject h, jbyteArray buf) {
    filter_t *f = F(p);
    struct jpeg_decompress_struct *d = &f->info.d;
    f->jenv = env;
    int stride = d->output_width * d->output_components;
    JSAMPROW row = malloc(stride);
    if (setjmp(f->jump)) {
        free(row);
        throw(env, f);
        return;
    }
    if (d->output_scanline < d->output_height)
        jpeg_read_scanlines(d, &row, 1);
    (*env)->SetByteArrayRegion(env, buf, 0, stride, (jbyte *) row);
    free(row);
}

JNIEXPORT void DEC(closeDecodeFilter)(JNIEnv *env, jclass k, jlong p, jobject h) {
    filter_t *f = F(p);
    f->jenv = env;
    if (setjmp(f->jump) == 0) {
        if (f->started && f->info.d.output_scanline == f->info.d.output_height)
            jpeg_finish_decompress(&f->info.d);
    }
    jpeg_destroy_decompress(&f->info.d);
    release(env, f);
    free(f);
}

JNIEXPORT jint DEC(DCTDecodeFilterHandle_1width_1get)(JNIEnv *env, jclass k, jlong p, jobject h) { return F(p)->info.d.output_width; }
JNIEXPORT jint DEC(DCTDecodeFilterHandle_1height_1get)(JNIEnv *env, jclass k, jlong p, jobject h) { return F(p)->info.d.output_height; }
JNIEXPORT jint DEC(DCTDecodeFilterHandle_1components_1get)(JNIEnv *env, jclass k, jlong p, jobject h) { return F(p)->info.d.output_components; }
JNIEXPORT jint DEC(DCTDecodeFilterHandle_1error_1get)(JNIEnv *env, jclass k, jlong p, jobject h) { return F(p)->error; }
JNIEXPORT jstring DEC(DCTDecodeFilterHandle_1error_1message_1get)(JNIEnv *env, jclass k, jlong p, jobject h) { return (*env)->NewStringUTF(env, F(p)->message); }
JNIEXPORT jint ENC(DCTEncodeFilterHandle_1error_1get)(JNIEnv *env, jclass k, jlong p, jobject h) { return F(p)->error; }
JNIEXPORT jstring ENC(DCTEncodeFilterHandle_1error_1message_1get)(JNIEnv *env, jclass k, jlong p, jobject h) { return (*env)->NewStringUTF(env, F(p)->message); }
