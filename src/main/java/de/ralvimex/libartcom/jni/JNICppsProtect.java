/*
 * Passes a package member name to the native check and returns its integer result.
 */
package de.ralvimex.libartcom.jni;

public class JNICppsProtect {
    public static int JNI_BProtect_CheckPackage(java.lang.String packageMemberName) {
        return JNICppsProtectJNI.JNI_BProtect_CheckPackage(packageMemberName);
    }

}
