/*
 * Static entry points that pass their arguments straight to the native methods in JNISI2OPIJNI and
 * turn raw native addresses into SWIGTYPE_p_void handles and back. The handle from JNI_SI2opi_Open
 * is what JNI_SI2opi_Close takes.
 */
package de.ralvimex.libartcom.jni;

public class JNISI2OPI {
  public static SWIGTYPE_p_void JNI_SI2opi_Open(String aifORatf, byte[] opiType, int opiTypeLen, byte[] file, int fileLen, int index, int horiRes, int vertRes, int chans, double linesCMx, double linesCMy) {
    long cPtr = JNISI2OPIJNI.JNI_SI2opi_Open(aifORatf, opiType, opiTypeLen, file, fileLen, index, horiRes, vertRes, chans, linesCMx, linesCMy);
    // A zero address from the native open becomes null, so callers must test the result for null
    // before using or closing it.
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public static void JNI_SI2opi_Close(SWIGTYPE_p_void opiSpec) {
    JNISI2OPIJNI.JNI_SI2opi_Close(SWIGTYPE_p_void.getCPtr(opiSpec));
  }

  public static int JNI_SI2opi_getIndex() {
    return JNISI2OPIJNI.JNI_SI2opi_getIndex();
  }

}
