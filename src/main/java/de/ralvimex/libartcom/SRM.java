/*
 * Static wrappers around native resource reservation, with each native call made under the
 * LibArtCom.getInstance() lock; updateResource works only in Java. main reserves a pattern and,
 * when the result is nonzero, releases the same pattern.
 */
package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNISRM;

public class SRM extends JNISRM {

    /**
     * Returns the native result unchanged; main treats a nonzero result as reserved.
     */
    public static int reserve(String resourcePattern, int trapPrematureDeath) {
        synchronized (LibArtCom.getInstance()) {
            return JNI_SRM_Reserve(resourcePattern, trapPrematureDeath);
        }
    }

    /**
     * No native call is involved; for example, "my resource" becomes "my resource:*".
     */
    public static String updateResource(String resourcePatternIO) {
        return resourcePatternIO + ":*";
    }

    public static void release(String resourcePattern) {
        synchronized (LibArtCom.getInstance()) {
            JNI_SRM_Release(resourcePattern);
        }
    }

    public static void main(String[] args) {
        String resource = "my resource";

        System.out.println("Resource: " + resource);
        resource = updateResource(resource);
        System.out.println("Resource updated: " + resource);

        int i = reserve(resource, 1);
        if (i != 0) {
            System.out.println("Resource reserved");
            release(resource);
            System.out.println("Resource released");
        } else {
            System.out.println("Could not reserve resource");
        }
        System.out.println("Done");
    }
}
