/*
 * Declares the public native methods behind JNIIMAGE and loads libartcom2java.so when the class
 * initializes. Native objects cross the boundary as long addresses. Long jarg parameters are
 * addresses taken from SWIGTYPE_p_void.getCPtr, and long results are raw addresses that JNIIMAGE
 * turns into null when zero. Calling these methods directly skips that wrapping, so the caller
 * must check a zero return.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNIIMAGEJNI {
  static {
    try {
      String bitslib = ArtCom.getBitslibPath();
      System.load(bitslib + "/java/lib/libartcom2java.so");
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom failed to load.\n" + e);
      // Exits with status 1, so no class that needs these natives goes on running without them.
      System.exit(1);
    }
  }
  public static final native double JNI_SColorAppl_GetMaxColorApplicationPDF(String fullName, double pageWidth, double pageHeight, int colorChannels, double minimumColoredArea, byte[] errmsg, int errmsglen);
  /**
   * Raw-address variants: the long arguments are scan addresses, and the rest follow the order of
   * JNIIMAGE's parameters.
   */
  public static final native void JNI_SScan_ComposeInterleaved(long jarg1, int jarg2, int jarg3, byte[] jarg4);
  public static final native void JNI_SScan_DecomposeInterleaved(byte[] jarg1, int jarg2, int jarg3, int jarg4, long jarg5);
  public static final native long JNI_SScan_Create(int jarg1, int jarg2, int jarg3);
  public static final native void JNI_SScan_Destroy(long jarg1);
  public static final native int JNI_VBasis_Allocate(long jarg1);
  public static final native long JNI_VBasis_CreateCTScan(long jarg1, int jarg2, int jarg3);
  public static final native void JNI_VBasis_Dispose(long jarg1);
  public static final native int JNI_VBasis_GetScan(long jarg1, long jarg2);
  public static final native int JNI_VBasis_ScansAvailable(long jarg1, int jarg2);
  public static final native long JNI_VGrada_Create(long jarg1, String jarg2);
  public static final native long JNI_VPutFilt_Create(int jarg1, int jarg2, int jarg3);
  public static final native int JNI_VPutFilt_PutInterleavedScan(long jarg1, int jarg2, byte[] jarg3);
  public static final native long JNI_VScale_Create(long jarg1, int jarg2, int jarg3, int jarg4);
  public static final native long JNI_VSharpen_Create(long jarg1, int jarg2, String jarg3, int jarg4);
  public static final native long JNI_VSharpen_CreateWithIntensity(long jarg1, int jarg2, double jarg3);
  /**
   * Returns zero when native code yields no image; JNIIMAGE maps that to null.
   */
  public static final native long JNI_SImage_Open(String jarg1, int jarg2, int jarg3, int jarg4);
  public static final native long JNI_SImage_Create(String jarg1, int jarg2, int jarg3, int jarg4);
  public static final native void JNI_SImage_SetLineRes(double jarg1, double jarg2);
  public static final native void JNI_SImage_SetCreator(String jarg1);
  public static final native void JNI_SImage_readScan(long jarg1, long jarg2);
  public static final native void JNI_SImage_writeScan(long jarg1, long jarg2);
  public static final native void JNI_SImage_Close(long jarg1);
  public static final native int JNI_SImage_getChannels(long jarg1);
  public static final native int JNI_SImage_getWidth(long jarg1);
  public static final native int JNI_SImage_getHeight(long jarg1);
  public static final native int JNI_ChannelSet_getMaxChannels();
}
