/*
 * Java view of one native encoder state holding only its address; each accessor calls DCTEncodeJNI
 * every time. Handles from the public constructor own their native memory and free it once in
 * delete(), while those made by DCTEncode.createEncodeFilter only lose their address.
 */
package de.ralvimex.std.ps.filter.jni;

public class DCTEncodeFilterHandle {
  private long swigCPtr;
  /**
   * Cleared before the native release, so repeated delete() calls free the memory at most once.
   */
  protected boolean swigCMemOwn;

  protected DCTEncodeFilterHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DCTEncodeFilterHandle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so a finalizer thread and an explicit call cannot both pass the address check and
   * free the same memory twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DCTEncodeJNI.delete_DCTEncodeFilterHandle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCinfo(SWIGTYPE_p_jpeg_compress_struct value) {
    DCTEncodeJNI.DCTEncodeFilterHandle_cinfo_set(swigCPtr, this, SWIGTYPE_p_jpeg_compress_struct.getCPtr(value));
  }

  public SWIGTYPE_p_jpeg_compress_struct getCinfo() {
    // The returned wrapper holds whatever address native code gives back, including 0; getJenv
    // instead maps 0 to null.
    return new SWIGTYPE_p_jpeg_compress_struct(DCTEncodeJNI.DCTEncodeFilterHandle_cinfo_get(swigCPtr, this), true);
  }

  public void setJerr(SWIGTYPE_p_jpeg_error_mgr value) {
    DCTEncodeJNI.DCTEncodeFilterHandle_jerr_set(swigCPtr, this, SWIGTYPE_p_jpeg_error_mgr.getCPtr(value));
  }

  public SWIGTYPE_p_jpeg_error_mgr getJerr() {
    return new SWIGTYPE_p_jpeg_error_mgr(DCTEncodeJNI.DCTEncodeFilterHandle_jerr_get(swigCPtr, this), true);
  }

  public void setJenv(SWIGTYPE_p_JNIEnv value) {
    DCTEncodeJNI.DCTEncodeFilterHandle_jenv_set(swigCPtr, this, SWIGTYPE_p_JNIEnv.getCPtr(value));
  }

  public SWIGTYPE_p_JNIEnv getJenv() {
    long cPtr = DCTEncodeJNI.DCTEncodeFilterHandle_jenv_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_JNIEnv(cPtr, false);
  }

  public void setOs(Object value) {
    DCTEncodeJNI.DCTEncodeFilterHandle_os_set(swigCPtr, this, value);
  }

  public Object getOs() {
    return DCTEncodeJNI.DCTEncodeFilterHandle_os_get(swigCPtr, this);
  }

  public void setMethod(String value) {
    DCTEncodeJNI.DCTEncodeFilterHandle_method_set(swigCPtr, this, value);
  }

  public String getMethod() {
    return DCTEncodeJNI.DCTEncodeFilterHandle_method_get(swigCPtr, this);
  }

  public void setError(int value) {
    DCTEncodeJNI.DCTEncodeFilterHandle_error_set(swigCPtr, this, value);
  }

  public int getError() {
    return DCTEncodeJNI.DCTEncodeFilterHandle_error_get(swigCPtr, this);
  }

  public void setError_message(String value) {
    DCTEncodeJNI.DCTEncodeFilterHandle_error_message_set(swigCPtr, this, value);
  }

  public String getError_message() {
    return DCTEncodeJNI.DCTEncodeFilterHandle_error_message_get(swigCPtr, this);
  }

  /**
   * Allocates the native state up front and marks this object as its owner.
   */
  public DCTEncodeFilterHandle() {
    this(DCTEncodeJNI.new_DCTEncodeFilterHandle(), true);
  }

}
