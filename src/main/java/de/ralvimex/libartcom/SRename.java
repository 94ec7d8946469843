/*
 * Holds a native renaming object loaded from a file and forwards matching, renaming and key
 * lookups to it, each call under the LibArtCom.getInstance() lock. Load is the only way to get an
 * instance, and it returns null when the native side reports a nil object. Destroy frees the
 * handle and sets it to null. Methods that return strings free the native side's buffer after each
 * result is fetched.
 */
package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNISRename;
import de.ralvimex.libartcom.jni.SWIGTYPE_p_void;

public class SRename extends JNISRename {

    /**
     * Native handle; it is null after Destroy.
     */
    SWIGTYPE_p_void r = null;

    /* keyword types */
    public static final int SRenamOp_KeywordType_CHARS = 0;
    public static final int SRenamOp_KeywordType_DELIMITER = 1;
    public static final int SRenamOp_KeywordType_LETTERS = 2;
    public static final int SRenamOp_KeywordType_DIGITS = 3;
    public static final int SRenamOp_KeywordType_VARIANT = 4;
    public static final int SRenamOp_KeywordType_NUM1 = 5;
    public static final int SRenamOp_KeywordType_NUM2 = 6;
    public static final int SRenamOp_KeywordType_COUNTER = 7;
    public static final int SRenamOp_KeywordType_NAME1 = 8;
    public static final int SRenamOp_KeywordType_NAME2 = 9;
    public static final int SRenamOp_KeywordType_NAME3 = 10;

    /**
     * Private, so instances come only from Load, which means a new instance starts with a non-nil
     * handle.
     */
    private SRename(SWIGTYPE_p_void r) {
        this.r = r;
    }

    /**
     * Always returns null, the same value Load returns on failure.
     */
    public static SRename Nil() {
        return null;
    }

    public static SRename Load(String replFileName) {
        synchronized (LibArtCom.getInstance()) {
            SWIGTYPE_p_void r = JNISRename.JNI_SRename_Load(replFileName);
            if (JNISRename.JNI_SRename_IsNil(r) != 0)
                return null;
            return new SRename(r);
        }
    }

    /**
     * Checks and clears the handle inside the lock, so a second call does nothing.
     */
    public void Destroy() {
        synchronized (LibArtCom.getInstance()) {
            if (r != null) {
                JNISRename.JNI_SRename_Destroy(r);
                r = null;
            }
        }
    }

    public boolean IsRenaming() {
        synchronized (LibArtCom.getInstance()) {
            int result = JNISRename.JNI_SRename_IsRenaming(r);
            return (result != 0);
        }
    }

    public boolean Match(String str) {
        synchronized (LibArtCom.getInstance()) {
            int result = JNISRename.JNI_SRename_Match(r, str);
            return (result != 0);
        }
    }

    public String Rename(String src) {
        synchronized (LibArtCom.getInstance()) {
            // The buffer is freed only after the Java string has been obtained, and inside the
            // same lock, so no other guarded native call runs between the two steps.
            String dst = JNISRename.JNI_SRename_Rename(r, src);
            JNISRename.JNI_SRename_FreeBuffer();
            return dst;
        }
    }

    public String GetContentForKey(int k) {
        synchronized (LibArtCom.getInstance()) {
            String content = JNISRename.JNI_SRename_GetContentForKey(r, k);
            JNISRename.JNI_SRename_FreeBuffer();
            return content;
        }
    }

    public String GetContentKeyReplaced(int k, String replacement) {
        synchronized (LibArtCom.getInstance()) {
            String result = JNISRename.JNI_SRename_GetContentKeyReplaced(r, k, replacement);
            JNISRename.JNI_SRename_FreeBuffer();
            return result;
        }
    }

    public static void main(String[] args) {
        SRename rename;

        rename = Load("/tmp/scheme_findPagina.ars");
        if (rename == null)
            System.out.println("failed to load");
        else
            System.out.println("successfully loaded");
        System.out.println("ready");
    }
}
