/*
 * Declares the native utility methods behind JNIUtilities and loads the shared native library when
 * the class is first initialised.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

public class JNIUtilitiesJNI {
  static {
    // The library path is the ArtCom library root plus a fixed relative path. If loading fails
    // with UnsatisfiedLinkError, the message goes to standard error and the JVM exits with status
    // 1.
    try {
      String libpath = ArtCom.getBitslibPath();
      System.load(libpath+"/java/lib/libartcom2java.so");
    } catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom " +
    		  "failed to load.\n" + e);
      System.exit(1);
    }
  }

  public final static native int JNI_utilities_uname_machine(byte[] jarg1, int jarg2);
  public final static native int JNI_utilities_getpid();
  public final static native int JNI_utilities_getppid();
  public final static native int JNI_utilities_setenv(String jarg1, String jarg2, int jarg3);
  public final static native void JNI_utilities_unsetenv(String jarg1);
  public final static native int JNI_utilities_sysconf_PAGESIZE();
  public final static native double JNI_utilities_getrlimit_DATA();
  public final static native void JNI_utilities_invert_bytes(byte[] jarg1, int jarg2);
  public final static native int JNI_utilities_get_libc_version(byte[] jarg1, int jarg2);
}
