/*
 * Declares the native methods behind JNISRename and loads the shared native library when the class
 * is first initialised; handles cross as long pointer values.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNISRenameJNI {
  static {
    // Only UnsatisfiedLinkError is caught. It is reported on standard error and ends the JVM with
    // exit status 1, so no caller ever sees the load failure.
    try {
      String libpath = ArtCom.getBitslibPath();
      System.load(libpath+"/java/lib/libartcom2java.so");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom " +
    		  "failed to load.\n" + e);
      System.exit(1);
    }
  }

  public final static native long JNI_SRename_Nil();
  public final static native int JNI_SRename_IsNil(long jarg1);
  public final static native void JNI_SRename_Destroy(long jarg1);
  public final static native long JNI_SRename_Load(String jarg1);
  public final static native int JNI_SRename_IsRenaming(long jarg1);
  public final static native int JNI_SRename_Match(long jarg1, String jarg2);
  public final static native void JNI_SRename_FreeBuffer();
  public final static native String JNI_SRename_Rename(long jarg1, String jarg2);
  public final static native String JNI_SRename_GetContentForKey(long jarg1, int jarg2);
  public final static native String JNI_SRename_GetContentKeyReplaced(long jarg1, int jarg2, String replacement);
}
