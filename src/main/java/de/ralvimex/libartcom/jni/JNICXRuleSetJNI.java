/*
 * Declares package-private native entry points for rule sets and loads libartcom2java.so when the
 * class is first initialized. Rule sets are plain long handles returned by Load or Create, and the
 * other calls take that handle back. Nothing on the Java side frees a handle; Destroy hands it
 * back to native code.
 */
package de.ralvimex.libartcom.jni;

import de.ralvimex.std.ArtCom;

class JNICXRuleSetJNI {
  static {
    try {
      String bitslib = ArtCom.getBitslibPath();
      System.load(bitslib + "/java/lib/libartcom2java.so");
    }
    catch (UnsatisfiedLinkError e) {
      System.err.println("Native code library with interface to libartcom failed to load.\n" + e);
      System.exit(1);
    }
  }
  public final static native long JNI_CXRuleSet_Load(String ruleFile);
  public final static native int JNI_CXRuleSet_UseEmbeddedProfiles(long hRuleSet);
  public final static native long JNI_CXRuleSet_GetTransformation(long hRuleSet, String clientName, String pdfFilename, int bpc, int forcePlainText, int intent, int returnProfiles, byte[] colorSpaces, int colorSpacesLen);
  /**
   * Output strings come back through caller-owned byte arrays. Each array is paired with a length
   * that is passed as given, not taken from the array.
   */
  public final static native int JNI_CXRuleSet_GetOutputIntent(long hRuleSet, byte[] outputCondition, int outputConditionLen, byte[] outputConditionPSName, int outputConditionPSNameLen);
  public static final native long JNI_CXRuleSet_Prepare();
  public static final native long JNI_CXRuleSet_Create(long empty);
  public static final native void JNI_CXRuleSet_Destroy(long hRuleSet);
  public static final native int JNI_CXRuleSet_AddRule(long hRuleSet, String conditions, int srcSpace, int dstSpace, String srcProfile, String dstProfile, int intent, int bpc, int forcePlainText, int profileMaskForPDFSource, int profileMaskForPNGSource);
  public static final native void JNI_CXRuleSet_SetNoMatchMode(long hRuleSet, int includeBPC);
  public static final native void JNI_CXRuleSet_GetProfileDir(byte[] buffer, int bufferLen);
}
