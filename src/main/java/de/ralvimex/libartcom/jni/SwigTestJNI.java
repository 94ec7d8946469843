/*
 * Declares package-private native getters for a constant and four enum values, plus a test call
 * that takes a string, after loading the shared native library on class initialisation.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

class SwigTestJNI {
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

  public final static native int get_SWIGTESTCONSTANT();
  public final static native int get_enum1();
  public final static native int get_enum2();
  public final static native int get_enum3();
  public final static native int get_enum4();
  public final static native int swigtest(String jarg1);
}
