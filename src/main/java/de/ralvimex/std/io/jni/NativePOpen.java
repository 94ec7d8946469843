/*
 * Static wrappers forward pipe open, read, read-string, write and close calls to NativePOpenJNI.
 * Each call except open turns its FileHandle into a raw native pointer with FileHandle.getCPtr,
 * and open wraps the returned pointer in a new FileHandle.
 */
package de.ralvimex.std.io.jni;

public class NativePOpen implements NativePOpenConstants {
  public static FileHandle NativePipeOpen(String cmd, int mode) {
    long cPtr = NativePOpenJNI.NativePipeOpen(cmd, mode);
    // A zero pointer from the native side becomes null instead of a FileHandle around address
    // zero, so callers must check for null.
    return (cPtr == 0) ? null : new FileHandle(cPtr, false);
  }

  public static int NativePipeRead(FileHandle fileHandle, byte[] BYTE, int offset, int length) {
    return NativePOpenJNI.NativePipeRead(FileHandle.getCPtr(fileHandle), BYTE, offset, length);
  }

  public static String NativePipeReadString(FileHandle fileHandle) {
    return NativePOpenJNI.NativePipeReadString(FileHandle.getCPtr(fileHandle));
  }

  /**
   * Unlike read and close, no result comes back from the native write.
   */
  public static void NativePipeWrite(FileHandle fileHandle, byte[] BYTE, int length) {
    NativePOpenJNI.NativePipeWrite(FileHandle.getCPtr(fileHandle), BYTE, length);
  }

  public static int NativePipeClose(FileHandle fileHandle) {
    return NativePOpenJNI.NativePipeClose(FileHandle.getCPtr(fileHandle));
  }

}
