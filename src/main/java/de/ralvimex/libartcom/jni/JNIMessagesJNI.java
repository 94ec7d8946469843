/*
 * Declares the public native methods behind JNIMessages and loads libartcom2java.so on class
 * initialization.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNIMessagesJNI {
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
  public final static native void JNI_Messages_UseMsgCat(String catName);
  public final static native void JNI_Messages_ReloadAllMsgCats();
  /**
   * The buffer and bufferLen are owned by the caller; the length is passed as given, not taken
   * from buffer.length.
   */
  public final static native int JNI_Messages_GetMsg(String section, int num, byte[] buffer, int bufferLen);
  public final static native int JNI_Messages_GetForeignMsg(String language, String section, int num, byte[] buffer, int bufferLen);
}
