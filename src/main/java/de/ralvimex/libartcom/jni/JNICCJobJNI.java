/*
 * Declares the native entry points behind JNICCJob's submit wrappers. The first use of the class
 * loads libartcom2java.so from the bitslib path, so every native call here depends on that load
 * having succeeded.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNICCJobJNI {
  static {
    try {
      String bitslib = ArtCom.getBitslibPath();
      System.load(bitslib + "/java/lib/libartcom2java.so");
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom failed to load.\n" + e);
      // Ends the whole process with status 1 rather than leaving the class initialized without its
      // native methods.
      System.exit(1);
    }
  }
  public final static native int JNI_CCJob_submit(String cmd, byte[] desc, int desclen, String workDir);
  public final static native int JNI_CCJob_submit_maxJobsParallel(String cmd, byte[] desc, int desclen, String workDir, int maxJobsParallel, String limitClass);
  public final static native int JNI_CCJob_submit_maxJobsParallel_reserveResource(String cmd, byte[] desc, int desclen, String workDir, int maxJobsParallel, String limitClass, String reserveResource);
}
