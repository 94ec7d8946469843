/*
 * Loads the native DCT encode library once, when the class is first initialized, and declares
 * static native methods that read and write the fields of a native filter handle, create and free
 * that handle, and pass scan-line byte arrays to the native encoder. Each handle method takes the
 * raw address as a long, followed by the Java wrapper object.
 */
package de.ralvimex.std.ps.filter.jni;

import de.ralvimex.std.ArtCom;

/**
 * Raw native entry points. The handle argument beside each pointer keeps the handle reachable
 * during the call.
 */
public class DCTEncodeJNI {
  static {
    // Only UnsatisfiedLinkError is caught, so any other exception thrown here escapes the static
    // initializer as ExceptionInInitializerError.
    try {
      // The load depends on ArtCom.getBitslibPath(); a bad base path fails here.
      String bitslib = ArtCom.getBitslibPath();
      // The fixed subpath is appended to the base path as given, so the base path should not end
      // with a slash.
      String jpegdecode = bitslib+"/java/lib/libdctencode.so";
      // Requires an absolute file name, not a library name.
      System.load (jpegdecode);
    } catch (UnsatisfiedLinkError e) {
      // The message goes to standard error, with the link error's text appended.
      System.err.println("Native code library for handling jpeg failed to load.\n" + e);
      // Exits the JVM with status 1, since every native method here would otherwise fail on first
      // call.
      System.exit(1);
    } 
  }

  /**
   * These getters return values defined on the native side, so the Java code keeps no copy of
   * them.
   */
  public final static native int get_DEVICE_GRAY();
  public final static native int get_DEVICE_RGB();
  public final static native int get_DEVICE_CMYK();
  /**
   * The cinfo, jerr and jenv fields are stored and returned as raw native addresses held in longs.
   */
  public final static native void DCTEncodeFilterHandle_cinfo_set(long jarg1, DCTEncodeFilterHandle jarg1_, long jarg2);
  public final static native long DCTEncodeFilterHandle_cinfo_get(long jarg1, DCTEncodeFilterHandle jarg1_);
  public final static native void DCTEncodeFilterHandle_jerr_set(long jarg1, DCTEncodeFilterHandle jarg1_, long jarg2);
  public final static native long DCTEncodeFilterHandle_jerr_get(long jarg1, DCTEncodeFilterHandle jarg1_);
  public final static native void DCTEncodeFilterHandle_jenv_set(long jarg1, DCTEncodeFilterHandle jarg1_, long jarg2);
  public final static native long DCTEncodeFilterHandle_jenv_get(long jarg1, DCTEncodeFilterHandle jarg1_);
  public final static native void DCTEncodeFilterHandle_os_set(long jarg1, DCTEncodeFilterHandle jarg1_, Object jarg2);
  public final static native Object DCTEncodeFilterHandle_os_get(long jarg1, DCTEncodeFilterHandle jarg1_);
  public final static native void DCTEncodeFilterHandle_method_set(long jarg1, DCTEncodeFilterHandle jarg1_, String jarg2);
  public final static native String DCTEncodeFilterHandle_method_get(long jarg1, DCTEncodeFilterHandle jarg1_);
  public final static native void DCTEncodeFilterHandle_error_set(long jarg1, DCTEncodeFilterHandle jarg1_, int jarg2);
  public final static native int DCTEncodeFilterHandle_error_get(long jarg1, DCTEncodeFilterHandle jarg1_);
  public final static native void DCTEncodeFilterHandle_error_message_set(long jarg1, DCTEncodeFilterHandle jarg1_, String jarg2);
  public final static native String DCTEncodeFilterHandle_error_message_get(long jarg1, DCTEncodeFilterHandle jarg1_);
  /**
   * The returned long is the address of a new native handle, and delete_DCTEncodeFilterHandle
   * frees it; a freed address must not be passed to any other method here.
   */
  public final static native long new_DCTEncodeFilterHandle();
  public final static native void delete_DCTEncodeFilterHandle(long jarg1);
  public final static native long createEncodeFilter(int jarg1, int jarg2, int jarg3, int jarg4, int jarg5, int jarg6);
  public final static native void writeEncodeScanLine(long jarg1, DCTEncodeFilterHandle jarg1_, byte[] jarg2);
  public final static native void writeEncodeScanLines(long jarg1, DCTEncodeFilterHandle jarg1_, byte[] jarg2, int jarg3);
  public final static native void closeEncodeFilter(long jarg1, DCTEncodeFilterHandle jarg1_);
  public final static native void RegisterCallBack(Object jarg1, long jarg2, DCTEncodeFilterHandle jarg2_, String jarg3);
}
