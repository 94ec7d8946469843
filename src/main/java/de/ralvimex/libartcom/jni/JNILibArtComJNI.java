/*
 * Declares package-private native calls to set up the process with a process name, remove a run
 * file and send a signal to a process id. Loads libartcom2java.so at class initialization.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

class JNILibArtComJNI {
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
  public static final native void JNI_libArtCom_init(String procname);
  public static final native void JNI_libArtCom_RemoveRunFile();
  public static final native void JNI_libArtCom_SendSignal(int pid, int signal);
}
