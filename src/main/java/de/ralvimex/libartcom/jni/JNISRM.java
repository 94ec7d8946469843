/*
 * Forwards named reservation requests, with a retry count, and releases straight to JNISRMJNI.
 */
package de.ralvimex.libartcom.jni;

public class JNISRM {
    public static int JNI_SRM_Reserve(String reservationName, int retry) {
    	return JNISRMJNI.JNI_SRM_Reserve(reservationName, retry);
    }
    public static void JNI_SRM_Release(String reservationName) {
    	JNISRMJNI.JNI_SRM_Release(reservationName);
    }
}
