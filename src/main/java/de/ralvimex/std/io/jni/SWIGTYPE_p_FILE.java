/*
 * Opaque holder for a native FILE pointer; getCPtr returns it, or 0 when given null.
 */
package de.ralvimex.std.io.jni;

public class SWIGTYPE_p_FILE {
  private long swigCPtr;

  /**
   * The boolean argument is accepted but never read.
   */
  protected SWIGTYPE_p_FILE(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_FILE() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_FILE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
