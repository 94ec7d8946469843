/*
 * Declares the public native methods behind JNIMisc and loads libartcom2java.so when the class
 * initializes. value_set takes a float array and value_get returns one; the lookup call receives
 * the caller's array as jarg2.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNIMiscJNI {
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
  public final static native void value_set(float[] jarg1);
  public final static native float[] value_get();
  public final static native void JNI_Misc_SpotColors_LookupColor(String jarg1, float[] jarg2);
}
