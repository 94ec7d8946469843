/*
 * Forwards native library setup, run-file removal and SendSignal to JNILibArtComJNI, passing
 * arguments as given, with no return values.
 */
package de.ralvimex.libartcom.jni;

public class JNILibArtCom {
    public static void JNI_libArtCom_init(java.lang.String argv0) {
        JNILibArtComJNI.JNI_libArtCom_init(argv0);
    }

    public static void JNI_libArtCom_RemoveRunFile() {
        JNILibArtComJNI.JNI_libArtCom_RemoveRunFile();
    }

    public static void JNI_libArtCom_SendSignal(int pid, int signal) {
        JNILibArtComJNI.JNI_libArtCom_SendSignal(pid, signal);
    }

}
