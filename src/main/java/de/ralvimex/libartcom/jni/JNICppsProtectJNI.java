/*
 * Holds one package-private native check that takes a profile name and returns an int, after
 * loading libartcom2java.so when the class initializes.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

class JNICppsProtectJNI {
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
  public final static native int JNI_BProtect_CheckPackage(String sProfileName);
}
