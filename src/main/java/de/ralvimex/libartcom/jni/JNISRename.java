/*
 * Forwards renaming operations to JNISRenameJNI, wrapping native pointers in SWIGTYPE_p_void
 * handles and unwrapping them with getCPtr. A handle comes from JNI_SRename_Load or
 * JNI_SRename_Nil. It is then passed to the query, match, rename and content methods and finally
 * to JNI_SRename_Destroy.
 */
package de.ralvimex.libartcom.jni;

public class JNISRename {
  /**
   * A native zero is returned as null rather than as a handle.
   */
  public static SWIGTYPE_p_void JNI_SRename_Nil() {
    long cPtr = JNISRenameJNI.JNI_SRename_Nil();
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public static int JNI_SRename_IsNil(SWIGTYPE_p_void ci_handle) {
    return JNISRenameJNI.JNI_SRename_IsNil(SWIGTYPE_p_void.getCPtr(ci_handle));
  }

  public static void JNI_SRename_Destroy(SWIGTYPE_p_void ci_handle) {
    JNISRenameJNI.JNI_SRename_Destroy(SWIGTYPE_p_void.getCPtr(ci_handle));
  }

  /**
   * Like JNI_SRename_Nil, yields null when the native load returns zero, so check the result
   * before use.
   */
  public static SWIGTYPE_p_void JNI_SRename_Load(String ucs_replfile) {
    long cPtr = JNISRenameJNI.JNI_SRename_Load(ucs_replfile);
    return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
  }

  public static int JNI_SRename_IsRenaming(SWIGTYPE_p_void ci_handle) {
    return JNISRenameJNI.JNI_SRename_IsRenaming(SWIGTYPE_p_void.getCPtr(ci_handle));
  }

  public static int JNI_SRename_Match(SWIGTYPE_p_void ci_uuh, String ci_szName) {
    return JNISRenameJNI.JNI_SRename_Match(SWIGTYPE_p_void.getCPtr(ci_uuh), ci_szName);
  }

  /**
   * Takes no handle, so it acts on native state that is not tied to any one handle.
   */
  public static void JNI_SRename_FreeBuffer() {
    JNISRenameJNI.JNI_SRename_FreeBuffer();
  }

  public static String JNI_SRename_Rename(SWIGTYPE_p_void ci_uuh, String ucs_orig) {
    return JNISRenameJNI.JNI_SRename_Rename(SWIGTYPE_p_void.getCPtr(ci_uuh), ucs_orig);
  }

  public static String JNI_SRename_GetContentForKey(SWIGTYPE_p_void ci_handle, int ci_key) {
    return JNISRenameJNI.JNI_SRename_GetContentForKey(SWIGTYPE_p_void.getCPtr(ci_handle), ci_key);    
  }

  /**
   *  Returns the content for the given key with a substring replaced.
   */
  public static String JNI_SRename_GetContentKeyReplaced(SWIGTYPE_p_void ci_handle, int ci_matchkey, String ucs_replacement) {
    return JNISRenameJNI.JNI_SRename_GetContentKeyReplaced(SWIGTYPE_p_void.getCPtr(ci_handle), ci_matchkey, ucs_replacement);
  }
}
