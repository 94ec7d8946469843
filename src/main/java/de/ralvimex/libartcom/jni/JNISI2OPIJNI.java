/*
 * Declares package-private native methods for opening and closing a handle passed as a long, plus
 * an index getter, and loads the shared native library on first use of the class.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

class JNISI2OPIJNI {
  static {
    try {
      String libpath = ArtCom.getBitslibPath();
      System.load(libpath+"/java/lib/libartcom2java.so");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom " +
    		  "failed to load.\n" + e);
      System.exit(1);
    }
  }

  public final static native long JNI_SI2opi_Open(String jarg1, byte[] jarg2, int jarg3, byte[] jarg4, int jarg5, int jarg6, int jarg7, int jarg8, int jarg9, double jarg10, double jarg11);
  public final static native void JNI_SI2opi_Close(long jarg1);
  public final static native int JNI_SI2opi_getIndex();

}
