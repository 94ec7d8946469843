/*
 * Opaque holder of a native address exchanged through DCTDecodeFilterHandle's cinfo accessors;
 * getCPtr maps null to 0, and nothing here frees memory.
 */
package de.ralvimex.std.ps.filter.jni;

public class SWIGTYPE_p_jpeg_decompress_struct {
  private long swigCPtr;

  protected SWIGTYPE_p_jpeg_decompress_struct(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_jpeg_decompress_struct() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_jpeg_decompress_struct obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
