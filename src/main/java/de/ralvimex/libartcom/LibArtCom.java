package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNILibArtCom;
import de.ralvimex.std.ArtCom;

/**
 * @brief Hauptklasse zur Initialisierung von libArtCom.
 * 
 * Diese Klasse ist nicht direkt Teil des libArtCom C-Sprachen-Interfaces,
 * aber bildet den Zugangspunkt für die Java-Api, da sie die
 * Initialisierung der libArtCom bereitstellt.
 */
public class LibArtCom extends JNILibArtCom {

    /**
     * @return
     * Ermittelt die eigene Hauptklasse, indem dazu der Stacktrace 
     * durchsucht wird.
     */
    private static String calculateMainClassName() {
        // Walks from the outermost frame inward, so the first de.ralvimex class found is the one
        // nearest the thread's entry point. Inner-class suffixes are cut: a.B$C becomes a.B.
        Exception e = new Exception();
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (int i = stackTrace.length - 1; i >= 0; i--) {
            String classname = stackTrace[i].getClassName();
            if (classname.startsWith("de.ralvimex.")) {
                int dollar = classname.indexOf("$");
                if (dollar >= 0) {
                    classname = classname.substring(0, dollar);
                }
                return classname;
            }
        }
        // With no matching class, the outermost frame's class is used anyway, after a warning.
        String classname = stackTrace[stackTrace.length - 1].getClassName();
        System.err.println("Trying to initialize the libArtCom from a java class which seems to be not from ArtCom:\n'" 
                        + classname + "'\nThis will probably fail.");
        return classname;
    }

    private static LibArtCom instance = null;
    private static boolean cleanedUp = false;

    private volatile String mainClassName = null;

    /**
     * The usual POSIX signal numbers, passed unchanged to sendSignal.
     */
    public static final int SIGNAL_HUP = 1;
    public static final int SIGNAL_INT = 2;
    public static final int SIGNAL_KILL = 9;
    public static final int SIGNAL_TERM = 15;

    public String getMainClassName() {
        return mainClassName;
    }

    /**
     * The first call creates and initializes the instance. Other classes synchronize on it around
     * native calls.
     */
    public static synchronized LibArtCom getInstance() {
        if (instance == null) {
            instance = new LibArtCom();
            synchronized (instance) {
                instance.mainClassName = calculateMainClassName();
                String bitslib = ArtCom.getBitslibPath();
                // The init argument is the bits library path, then "java/lib/", then the main
                // class name.
                JNI_libArtCom_init(bitslib + "java/lib/" + instance.mainClassName);

                // Include Shutdown-Hook
                ArtCom.addShutdownHook();

            }
        }
        return instance;
    }

    /**
     * Nur hier im LibArtCom-Modul aufrufen.
     */
    public static void cleanup() {

        // Does nothing before getInstance has run. The flag makes the run file get removed at most
        // once.
        if (instance != null) {
            synchronized (instance) {

                // Cleanup once!
                if (!cleanedUp) {
                    JNI_libArtCom_RemoveRunFile();
                    cleanedUp = true;
                }
            }
        }
    }

    public static void sendSignal(int pid, int signal) {
        JNI_libArtCom_SendSignal(pid, signal);
    }

    /**
     * Takes bytes up to the first zero, or the whole array if there is none, and decodes them with
     * the default charset.
     */
    public static String getNullTerminatedString(byte[] buffer) {
        int l = 0;
        while (l < buffer.length && buffer[l] != 0) {
            l++;
        }
        return new String(buffer, 0, l);      // will be transcoded to unicode
    }


    public static void main(String[] args) {
        // libArtCom.init
        LibArtCom.getInstance();
    }
}
