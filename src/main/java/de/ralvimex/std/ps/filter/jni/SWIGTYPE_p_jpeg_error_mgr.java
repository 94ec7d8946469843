/*
 * Opaque holder of a native address used by both handle classes' jerr accessors; the no-argument
 * constructor leaves it at 0.
 */
package de.ralvimex.std.ps.filter.jni;

public class SWIGTYPE_p_jpeg_error_mgr {
  private long swigCPtr;

  protected SWIGTYPE_p_jpeg_error_mgr(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_jpeg_error_mgr() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_jpeg_error_mgr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
