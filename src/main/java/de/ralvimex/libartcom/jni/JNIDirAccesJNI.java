/*
 * Declares the public native methods behind JNIDirAcces and loads libartcom2java.so when the class
 * is initialized; every result is a plain int.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNIDirAccesJNI {
  static {
    try {
      String bitslib = ArtCom.getBitslibPath();
      // System.load needs an absolute path, so the bitslib directory is prepended. Within one
      // class loader, later loads of the same file by the other JNI classes are ignored by the
      // runtime.
      System.load(bitslib + "/java/lib/libartcom2java.so");
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom failed to load.\n" + e);
      System.exit(1);
    }
  }
  public final static native int JNI_DirAcces_CheckFlag(String profile);
  public final static native int JNI_DirAcces_EnvVar(String key, byte[] buffer, int bufferlen);
  public final static native int JNI_DirAcces_ChMod(String path, int mode);
  public final static native int JNI_DirAcces_GetCurrentDirName(byte[] buffer, int bufferlen);
  public final static native int JNI_DirAcces_Symlink(String sourcename, String destname);
  public final static native int JNI_DirAcces_isSymlink(String filename);
  public final static native int JNI_DirAcces_getenv(byte[] buffer, int bufferlen);
  public final static native int JNI_DirAcces_umask(int mode);
}
