/*
 * Static entry points for a native JPEG decoder: each call unwraps a DCTDecodeFilterHandle to its
 * native address and forwards both to the matching DCTDecodeJNI method.
 */
package de.ralvimex.std.ps.filter.jni;

public class DCTDecode {
  public static DCTDecodeFilterHandle createDecodeFilter() {
    long cPtr = DCTDecodeJNI.createDecodeFilter();
    // A zero address from native code becomes null; otherwise the handle does not own its memory,
    // so delete() only clears the address.
    return (cPtr == 0) ? null : new DCTDecodeFilterHandle(cPtr, false);
  }

  public static void openDecodeFilter(DCTDecodeFilterHandle filter) {
    DCTDecodeJNI.openDecodeFilter(DCTDecodeFilterHandle.getCPtr(filter), filter);
  }

  public static void readScanLine(DCTDecodeFilterHandle filter, byte[] buf) {
    DCTDecodeJNI.readScanLine(DCTDecodeFilterHandle.getCPtr(filter), filter, buf);
  }

  public static void closeDecodeFilter(DCTDecodeFilterHandle filter) {
    DCTDecodeJNI.closeDecodeFilter(DCTDecodeFilterHandle.getCPtr(filter), filter);
  }

  public static void RegisterCallBack(Object os, DCTDecodeFilterHandle filter, String method) {
    DCTDecodeJNI.RegisterCallBack(os, DCTDecodeFilterHandle.getCPtr(filter), filter, method);
  }

}
