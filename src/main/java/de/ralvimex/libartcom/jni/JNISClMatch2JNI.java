/*
 * Declares the native entry points behind JNISClMatch2 and loads the shared library that provides
 * them when the class is first initialised, which happens on the first call to any of its methods.
 * Pointers travel as long values, and zero means none.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNISClMatch2JNI {
  static {
    // System.load needs a full path, so it is built from the ArtCom library root. Only
    // UnsatisfiedLinkError is caught, and it stops the whole JVM with status 1 rather than letting
    // the class fail to initialise.
    try {
      String libpath = ArtCom.getBitslibPath();
      System.load(libpath+"/java/lib/libartcom2java.so");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom " +
    		  "failed to load.\n" + e);
      System.exit(1);
    }
  }

  public final static native long JNI_SClMatch2_Create(String jarg1, String jarg2, int jarg3, int jarg4);
  public final static native void JNI_SClMatch2_TransformScanInterleaved(long jarg1, int jarg2, int jarg3, int jarg4, int jarg5, byte[] jarg6, byte[] jarg7);
  public final static native void JNI_SClMatch2_Destroy(long jarg1);
  public final static native void JNI_SClMatch2_Exit(int jarg1);
  public final static native int JNI_SClMatch2_GetSrcColorSpace(long jarg1);
  public final static native int JNI_SClMatch2_GetDstColorSpace(long jarg1);
  public final static native int JNI_SClMatch2_GetSrcChannels(long jarg1);
  public final static native int JNI_SClMatch2_GetDstChannels(long jarg1);
  public final static native int JNI_SClMatch2_GetProfileInfo(String jarg1, byte[] jarg2);
  public final static native int JNI_SICCbase_StringToLinkType(String jarg1);
  public final static native int JNI_SICCbase_GetProfileName(String jarg1, byte[] jarg2, int jarg3);
  public final static native void cmyk_set(float[] jarg1);
  public final static native float[] cmyk_get();
  public final static native int JNI_SClMatch2_LabToCMYK(float jarg1, float jarg2, float jarg3, String jarg4, float[] jarg5);

}
