/*
 * Opaque holder of a native address that Java only passes back to native calls; it never frees
 * that memory.
 */
package de.ralvimex.std.ps.filter.jni;

public class SWIGTYPE_p_JNIEnv {
  private long swigCPtr;

  protected SWIGTYPE_p_JNIEnv(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_JNIEnv() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_JNIEnv obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
