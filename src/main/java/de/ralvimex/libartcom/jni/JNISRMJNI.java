/*
 * Declares the two native reservation methods and loads the shared native library when the class
 * is initialised; a failed load ends the process with status 1.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNISRMJNI {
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

  public final static native int JNI_SRM_Reserve(String jarg1, int jarg2);
  public final static native void JNI_SRM_Release(String jarg1);

}
