/*
 * Java view of one native decoder state: the object holds only the native address, and every
 * getter and setter calls DCTDecodeJNI each time, so no field value is cached in Java. Ownership
 * decides cleanup: instances built with the public constructor own the native memory and free it
 * once through delete(), while those wrapping an address from DCTDecode.createDecodeFilter do not.
 */
package de.ralvimex.std.ps.filter.jni;

public class DCTDecodeFilterHandle {
  /**
   * Native address, or 0 after delete(); the accessors still pass it on when it is 0.
   */
  private long swigCPtr;
  /**
   * True only when delete() must release the native memory; it is cleared before the release so a
   * second call cannot free it again.
   */
  protected boolean swigCMemOwn;

  protected DCTDecodeFilterHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  protected static long getCPtr(DCTDecodeFilterHandle obj) {
    // A null handle maps to address 0, which is what the DCTDecode wrappers send to native code
    // when they are given null.
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete() when the collector finalizes the object; a later delete() has no further effect
   * because the address is already zero.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        DCTDecodeJNI.delete_DCTDecodeFilterHandle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void setCinfo(SWIGTYPE_p_jpeg_decompress_struct value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_cinfo_set(swigCPtr, this, SWIGTYPE_p_jpeg_decompress_struct.getCPtr(value));
  }

  public SWIGTYPE_p_jpeg_decompress_struct getCinfo() {
    // The returned address is wrapped even when it is 0, unlike getJenv below, which yields null
    // for 0.
    return new SWIGTYPE_p_jpeg_decompress_struct(DCTDecodeJNI.DCTDecodeFilterHandle_cinfo_get(swigCPtr, this), true);
  }

  public void setJerr(SWIGTYPE_p_jpeg_error_mgr value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_jerr_set(swigCPtr, this, SWIGTYPE_p_jpeg_error_mgr.getCPtr(value));
  }

  public SWIGTYPE_p_jpeg_error_mgr getJerr() {
    return new SWIGTYPE_p_jpeg_error_mgr(DCTDecodeJNI.DCTDecodeFilterHandle_jerr_get(swigCPtr, this), true);
  }

  public void setJenv(SWIGTYPE_p_JNIEnv value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_jenv_set(swigCPtr, this, SWIGTYPE_p_JNIEnv.getCPtr(value));
  }

  public SWIGTYPE_p_JNIEnv getJenv() {
    long cPtr = DCTDecodeJNI.DCTDecodeFilterHandle_jenv_get(swigCPtr, this);
    return (cPtr == 0) ? null : new SWIGTYPE_p_JNIEnv(cPtr, false);
  }

  public void setOs(Object value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_os_set(swigCPtr, this, value);
  }

  public Object getOs() {
    return DCTDecodeJNI.DCTDecodeFilterHandle_os_get(swigCPtr, this);
  }

  public void setMethod(String value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_method_set(swigCPtr, this, value);
  }

  public String getMethod() {
    return DCTDecodeJNI.DCTDecodeFilterHandle_method_get(swigCPtr, this);
  }

  public void setError(int value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_error_set(swigCPtr, this, value);
  }

  public int getError() {
    return DCTDecodeJNI.DCTDecodeFilterHandle_error_get(swigCPtr, this);
  }

  public void setError_message(String value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_error_message_set(swigCPtr, this, value);
  }

  public String getError_message() {
    return DCTDecodeJNI.DCTDecodeFilterHandle_error_message_get(swigCPtr, this);
  }

  public void setWidth(int value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_width_set(swigCPtr, this, value);
  }

  public int getWidth() {
    return DCTDecodeJNI.DCTDecodeFilterHandle_width_get(swigCPtr, this);
  }

  public void setHeight(int value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_height_set(swigCPtr, this, value);
  }

  public int getHeight() {
    return DCTDecodeJNI.DCTDecodeFilterHandle_height_get(swigCPtr, this);
  }

  public void setComponents(int value) {
    DCTDecodeJNI.DCTDecodeFilterHandle_components_set(swigCPtr, this, value);
  }

  public int getComponents() {
    return DCTDecodeJNI.DCTDecodeFilterHandle_components_get(swigCPtr, this);
  }

  public DCTDecodeFilterHandle() {
    this(DCTDecodeJNI.new_DCTDecodeFilterHandle(), true);
  }

}
