/*
 * Static entry points for a native JPEG encoder that forward each call, with the handle's native
 * address and the handle itself, to DCTEncodeJNI.
 */
package de.ralvimex.std.ps.filter.jni;

public class DCTEncode {
  public static DCTEncodeFilterHandle createEncodeFilter(int width, int height, int bpc, int quality, int colorSpace, int components) {
    long cPtr = DCTEncodeJNI.createEncodeFilter(width, height, bpc, quality, colorSpace, components);
    // The six image parameters reach native code unchanged with no Java-side range checks; a zero
    // address comes back as null, and the returned handle does not own its memory.
    return (cPtr == 0) ? null : new DCTEncodeFilterHandle(cPtr, false);
  }

  public static void writeEncodeScanLine(DCTEncodeFilterHandle filter, byte[] buf) {
    DCTEncodeJNI.writeEncodeScanLine(DCTEncodeFilterHandle.getCPtr(filter), filter, buf);
  }

  public static void writeEncodeScanLines(DCTEncodeFilterHandle filter, byte[] buf, int lineCount) {
    // lineCount is passed on as given and is not compared with buf.length here.
    DCTEncodeJNI.writeEncodeScanLines(DCTEncodeFilterHandle.getCPtr(filter), filter, buf, lineCount);
  }

  public static void closeEncodeFilter(DCTEncodeFilterHandle filter) {
    DCTEncodeJNI.closeEncodeFilter(DCTEncodeFilterHandle.getCPtr(filter), filter);
  }

  public static void RegisterCallBack(Object os, DCTEncodeFilterHandle filter, String method) {
    DCTEncodeJNI.RegisterCallBack(os, DCTEncodeFilterHandle.getCPtr(filter), filter, method);
  }

}
