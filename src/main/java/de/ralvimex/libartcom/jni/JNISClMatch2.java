/*
 * Exposes the native colour-matching calls as static methods, each forwarding its arguments to the
 * matching native method in JNISClMatch2JNI. SWIGTYPE_p_void handles are turned into raw pointers
 * with getCPtr on the way in. A transform handle comes from JNI_SClMatch2_Create, goes to the
 * transform and query methods, and is finally passed to JNI_SClMatch2_Destroy.
 */
package de.ralvimex.libartcom.jni;

public class JNISClMatch2 {
  /**
   * A native result of zero means no transform was made and is returned as null, so check the
   * result before passing it on.
   */
  public static SWIGTYPE_p_void JNI_SClMatch2_Create(String src_prof, String dst_prof, int intent, int link) {
    long cPtr = JNISClMatch2JNI.JNI_SClMatch2_Create(src_prof, dst_prof, intent, link);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  /**
   * Both byte arrays go to native code as they are; nothing here checks their lengths against
   * ic_w.
   */
  public static void JNI_SClMatch2_TransformScanInterleaved(SWIGTYPE_p_void ci_Transform, int ic_w, int iseGrayIn, int ii_ccodeIn, int ii_ccodeOut, byte[] ucb_InBuf, byte[] ucb_OutBuf) {
    JNISClMatch2JNI.JNI_SClMatch2_TransformScanInterleaved(SWIGTYPE_p_void.getCPtr(ci_Transform), ic_w, iseGrayIn, ii_ccodeIn, ii_ccodeOut, ucb_InBuf, ucb_OutBuf);
  }

  public static void JNI_SClMatch2_Destroy(SWIGTYPE_p_void ci_Transform) {
    JNISClMatch2JNI.JNI_SClMatch2_Destroy(SWIGTYPE_p_void.getCPtr(ci_Transform));
  }

  public static void JNI_SClMatch2_Exit(int ci_i_Arg) {
    JNISClMatch2JNI.JNI_SClMatch2_Exit(ci_i_Arg);
  }

  public static int JNI_SClMatch2_GetSrcColorSpace(SWIGTYPE_p_void ci_Transform) {
    return JNISClMatch2JNI.JNI_SClMatch2_GetSrcColorSpace(SWIGTYPE_p_void.getCPtr(ci_Transform));
  }

  public static int JNI_SClMatch2_GetDstColorSpace(SWIGTYPE_p_void ci_Transform) {
    return JNISClMatch2JNI.JNI_SClMatch2_GetDstColorSpace(SWIGTYPE_p_void.getCPtr(ci_Transform));
  }

  public static int JNI_SClMatch2_GetSrcChannels(SWIGTYPE_p_void ci_Transform) {
    return JNISClMatch2JNI.JNI_SClMatch2_GetSrcChannels(SWIGTYPE_p_void.getCPtr(ci_Transform));
  }

  public static int JNI_SClMatch2_GetDstChannels(SWIGTYPE_p_void ci_Transform) {
    return JNISClMatch2JNI.JNI_SClMatch2_GetDstChannels(SWIGTYPE_p_void.getCPtr(ci_Transform));
  }

  public static int JNI_SClMatch2_GetProfileInfo(String ucs_Profile, byte[] ucb_Info) {
    return JNISClMatch2JNI.JNI_SClMatch2_GetProfileInfo(ucs_Profile, ucb_Info);
  }

  public static int JNI_SICCbase_StringToLinkType(String pacTxt) {
    return JNISClMatch2JNI.JNI_SICCbase_StringToLinkType(pacTxt);
  }

  public static int JNI_SICCbase_GetProfileName(String src, byte[] dst, int maxLength) {
    return JNISClMatch2JNI.JNI_SICCbase_GetProfileName(src, dst, maxLength);
  }

  /**
   * setCmyk and getCmyk take no handle, so they reach a single native cmyk value shared by every
   * caller.
   */
  public static void setCmyk(float[] value) {
    JNISClMatch2JNI.cmyk_set(value);
  }

  public static float[] getCmyk() {
    return JNISClMatch2JNI.cmyk_get();
  }

  public static int JNI_SClMatch2_LabToCMYK(float L, float a, float b, String path, float[] cmyk) {
    return JNISClMatch2JNI.JNI_SClMatch2_LabToCMYK(L, a, b, path, cmyk);
  }

}
