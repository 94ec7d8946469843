/*
 * Declares two package-private native calls that take an FP name string, one of them with a level
 * count, base string, length and index, after loading libartcom2java.so.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

class JNII2BASEJNI {
  static {
    try {
      String bitslib = ArtCom.getBitslibPath();
      System.load(bitslib + "/java/lib/libartcom2java.so");
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom failed to load.\n" + e);
      System.exit(1);
    }
  }
  public static final native int JNI_I2base_DecomposeFPname(String fp, int levs, String base, int baseLen, int ind);
  public static final native int JNI_I2base_IsFreeFPname(String fp);
}
