/*
 * Declares the native entry points of the JPEG filter library and loads that library once, when
 * the class is first initialized. Every field accessor takes the raw address of a filter handle
 * together with the handle object itself, and the DCTDecode and DCTDecodeFilterHandle wrappers
 * call in here, so their first use triggers the load.
 */
package de.ralvimex.std.ps.filter.jni;

import de.ralvimex.std.ArtCom;

public class DCTDecodeJNI {
  static {
    try {
      // The path is the directory from ArtCom.getBitslibPath() followed by a fixed relative path;
      // System.load takes a full file name rather than a library name looked up on
      // java.library.path.
      String bitslib = ArtCom.getBitslibPath();
      String jpegdecode = bitslib+"/java/lib/libdctencode.so";
      System.load (jpegdecode);
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library for handling jpeg failed to load.\n" + e);
      // A missing or unloadable library ends the whole JVM with status 1 after printing the cause,
      // so callers never see an exception for it.
      System.exit(1);
    } 
  }

  /**
   * Each field of the native handle struct has a set/get pair; the first argument is the struct
   * address and the second the Java handle, which stays reachable for the length of the call.
   */
  public final static native void DCTDecodeFilterHandle_cinfo_set(long jarg1, DCTDecodeFilterHandle jarg1_, long jarg2);
  public final static native long DCTDecodeFilterHandle_cinfo_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_jerr_set(long jarg1, DCTDecodeFilterHandle jarg1_, long jarg2);
  public final static native long DCTDecodeFilterHandle_jerr_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_jenv_set(long jarg1, DCTDecodeFilterHandle jarg1_, long jarg2);
  public final static native long DCTDecodeFilterHandle_jenv_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_os_set(long jarg1, DCTDecodeFilterHandle jarg1_, Object jarg2);
  public final static native Object DCTDecodeFilterHandle_os_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_method_set(long jarg1, DCTDecodeFilterHandle jarg1_, String jarg2);
  public final static native String DCTDecodeFilterHandle_method_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_error_set(long jarg1, DCTDecodeFilterHandle jarg1_, int jarg2);
  public final static native int DCTDecodeFilterHandle_error_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_error_message_set(long jarg1, DCTDecodeFilterHandle jarg1_, String jarg2);
  public final static native String DCTDecodeFilterHandle_error_message_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_width_set(long jarg1, DCTDecodeFilterHandle jarg1_, int jarg2);
  public final static native int DCTDecodeFilterHandle_width_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_height_set(long jarg1, DCTDecodeFilterHandle jarg1_, int jarg2);
  public final static native int DCTDecodeFilterHandle_height_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void DCTDecodeFilterHandle_components_set(long jarg1, DCTDecodeFilterHandle jarg1_, int jarg2);
  public final static native int DCTDecodeFilterHandle_components_get(long jarg1, DCTDecodeFilterHandle jarg1_);
  /**
   * Returns the address of a newly allocated native handle; delete_DCTDecodeFilterHandle releases
   * one, and DCTDecodeFilterHandle.delete() calls it at most once.
   */
  public final static native long new_DCTDecodeFilterHandle();
  public final static native void delete_DCTDecodeFilterHandle(long jarg1);
  public final static native long createDecodeFilter();
  public final static native void openDecodeFilter(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void readScanLine(long jarg1, DCTDecodeFilterHandle jarg1_, byte[] jarg2);
  public final static native void closeDecodeFilter(long jarg1, DCTDecodeFilterHandle jarg1_);
  public final static native void RegisterCallBack(Object jarg1, long jarg2, DCTDecodeFilterHandle jarg2_, String jarg3);
}
