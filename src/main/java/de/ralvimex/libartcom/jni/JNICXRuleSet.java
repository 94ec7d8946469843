/*
 * Exposes native rule-set calls to Java as static methods, each passing its arguments unchanged to
 * the matching method of JNICXRuleSetJNI. Native handles travel as SWIGTYPE_p_void. Methods that
 * return a handle turn a native address of 0 into null and wrap any other address. Methods that
 * take a handle unwrap it with SWIGTYPE_p_void.getCPtr. Text results come back in byte arrays that
 * the caller supplies with a length, not as returned strings.
 */
package de.ralvimex.libartcom.jni;

public class JNICXRuleSet {
    /**
     * A load that yields address 0 gives null, so check the result before passing it to the other
     * methods.
     */
    public static SWIGTYPE_p_void JNI_CXRuleSet_Load(java.lang.String filename) {
        long cPtr = JNICXRuleSetJNI.JNI_CXRuleSet_Load(filename);
        return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
    }

    public static int JNI_CXRuleSet_UseEmbeddedProfiles(SWIGTYPE_p_void ruleset) {
        return JNICXRuleSetJNI.JNI_CXRuleSet_UseEmbeddedProfiles(SWIGTYPE_p_void.getCPtr(ruleset));
    }

    /**
     * The errmsg array and errmsglen go to the native side as given, and this wrapper neither
     * allocates the array nor checks it against the length.
     */
    public static SWIGTYPE_p_void JNI_CXRuleSet_GetTransformation(SWIGTYPE_p_void ruleset, java.lang.String profileName, java.lang.String outputIntent, int colorSpace, int renderingIntent, int objectKind, int iccBasedColorSpace, byte[] errmsg, int errmsglen) {
        long cPtr = JNICXRuleSetJNI.JNI_CXRuleSet_GetTransformation(SWIGTYPE_p_void.getCPtr(ruleset), profileName, outputIntent, colorSpace, renderingIntent, objectKind, iccBasedColorSpace, errmsg, errmsglen);
        return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
    }

    /**
     * Both byte arrays are filled on the native side up to the paired maximum lengths, and the
     * integer result comes back unchanged.
     */
    public static int JNI_CXRuleSet_GetOutputIntent(SWIGTYPE_p_void ruleset, byte[] profilePathnameByte, int profilePathnameMaxlen, byte[] profileNameByte, int profileNameMaxlen) {
        return JNICXRuleSetJNI.JNI_CXRuleSet_GetOutputIntent(SWIGTYPE_p_void.getCPtr(ruleset), profilePathnameByte, profilePathnameMaxlen, profileNameByte, profileNameMaxlen);
    }

    public static SWIGTYPE_p_void JNI_CXRuleSet_Prepare() {
        long cPtr = JNICXRuleSetJNI.JNI_CXRuleSet_Prepare();
        return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
    }

    /**
     * Unlike Prepare, this needs an existing handle, and it maps 0 to null the same way.
     */
    public static SWIGTYPE_p_void JNI_CXRuleSet_Create(SWIGTYPE_p_void ruleset) {
        long cPtr = JNICXRuleSetJNI.JNI_CXRuleSet_Create(SWIGTYPE_p_void.getCPtr(ruleset));
        return (cPtr == 0) ? null : new SWIGTYPE_p_void(cPtr, false);
    }

    /**
     * The Java wrapper is left untouched and still holds the old address afterwards.
     */
    public static void JNI_CXRuleSet_Destroy(SWIGTYPE_p_void ruleset) {
        JNICXRuleSetJNI.JNI_CXRuleSet_Destroy(SWIGTYPE_p_void.getCPtr(ruleset));
    }

    public static int JNI_CXRuleSet_AddRule(SWIGTYPE_p_void ruleset, java.lang.String profileName, int colorSpace, int objectKind, java.lang.String srcProfile, java.lang.String dstProfile, int intent, int linktype, int srcIsDeviceLink, int useEmbeddedProfiles, int useEmbeddedIntents) {
        return JNICXRuleSetJNI.JNI_CXRuleSet_AddRule(SWIGTYPE_p_void.getCPtr(ruleset), profileName, colorSpace, objectKind, srcProfile, dstProfile, intent, linktype, srcIsDeviceLink, useEmbeddedProfiles, useEmbeddedIntents);
    }

    public static void JNI_CXRuleSet_SetNoMatchMode(SWIGTYPE_p_void ruleset, int noMatchType) {
        JNICXRuleSetJNI.JNI_CXRuleSet_SetNoMatchMode(SWIGTYPE_p_void.getCPtr(ruleset), noMatchType);
    }

    /**
     * Needs no rule-set handle and returns the directory only through profileDirByte.
     */
    public static void JNI_CXRuleSet_GetProfileDir(byte[] profileDirByte, int profileDirMaxlen) {
        JNICXRuleSetJNI.JNI_CXRuleSet_GetProfileDir(profileDirByte, profileDirMaxlen);
    }

}
