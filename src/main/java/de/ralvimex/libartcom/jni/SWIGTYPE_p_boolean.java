/*
 * Opaque holder for a native boolean pointer with no operations of its own. Only code in this
 * package can create it or read the address.
 */
package de.ralvimex.libartcom.jni;

public class SWIGTYPE_p_boolean {
  private long swigCPtr;

  protected SWIGTYPE_p_boolean(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_boolean() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_boolean obj) {
    // A null holder is passed to native code as address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
