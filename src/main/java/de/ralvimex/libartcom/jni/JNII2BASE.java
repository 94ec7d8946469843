/*
 * Passes page names to JNII2BASEJNI and returns the integer results unchanged.
 */
package de.ralvimex.libartcom.jni;

public class JNII2BASE {
    /**
     * Java passes pageNum, side, col and row by value, so the native call cannot hand results back
     * through them.
     */
    public static int JNI_I2base_DecomposeFPname(java.lang.String pageName, int pageNum, java.lang.String side, int col, int row) {
        return JNII2BASEJNI.JNI_I2base_DecomposeFPname(pageName, pageNum, side, col, row);
    }

    public static int JNI_I2base_IsFreeFPname(java.lang.String pageName) {
        return JNII2BASEJNI.JNI_I2base_IsFreeFPname(pageName);
    }

}
