/*
 * Thin static wrappers over native system calls: machine name, process ids, environment variables,
 * page size, data size limit, byte inversion and C library version. Unlike the other wrappers
 * here, these calls are not made under the LibArtCom lock. LibCVersion splits a version string
 * into major and minor numbers. main exercises each call, changing TMP and then setting it back.
 */
package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNIUtilities;
import de.ralvimex.std.util.StreamUtils;

import java.io.UnsupportedEncodingException;

public class Utilities extends JNIUtilities {

    /**
     * Borrows a buffer from StreamUtils, lets the native side write the name into it, and hands
     * the buffer back before returning. A negative length from the native call gives null;
     * otherwise the bytes are decoded with the platform default charset.
     */
    public static String getUnameMachine() {

        String result;
        byte[] machine = StreamUtils.getBuffer();

        int len = JNI_utilities_uname_machine(machine, machine.length);
        if (len < 0) {
            result = null;
        } else {
            result = new String(machine, 0, len);
        }
        StreamUtils.freeBuffer(machine);

        return result;
    }

    public static long getPID() {

        return JNI_utilities_getpid();
    }


    public static long getPPID() {

        return JNI_utilities_getppid();
    }

    /**
     * Returns true when the native call returns 0; overwrite travels to it as 1 or 0.
     */
    public static boolean setenv(String name, String value, boolean overwrite) {
        int result = JNI_utilities_setenv(name, value, (overwrite ? 1 : 0));

	return (result == 0);
    }

    /**
     * Overwrites any existing value.
     */
    public static boolean setenv(String name, String value) {
	return setenv(name, value, true);
    }

    public static void unsetenv(String name) {

        JNI_utilities_unsetenv(name);
    }

    /**
     * A native result below 1 is replaced by 4096.
     */
    public static long getPagesize() {
	long result;

	result = JNI_utilities_sysconf_PAGESIZE();
	if (result < 1) {
		result = 4096;
	}
        return result;
    }

    public static long getrlimit_DATA() {

        return (long) JNI_utilities_getrlimit_DATA();
    }

    public static void invertBytes(byte[] buffer) {

	JNI_utilities_invert_bytes(buffer, buffer.length);
    }

    /**
     * Parses "major.minor" with an optional tail, so "2.31.1" gives major 2 and minor 31. A null
     * string leaves both numbers at 0, and a non-numeric part resets version to null and both
     * numbers to 0. The string needs at least one dot, because indexOf's -1 would make substring
     * throw.
     */
    public static class LibCVersion {

        String version;
        int major;
        int minor;

        public LibCVersion(String version) {
            this.version = version;
            if (version != null) {
                int i = version.indexOf('.');
                String majorString = version.substring(0, i);
                String minorString = version.substring(i + 1);
                i = minorString.indexOf('.');
                if (i >= 0)
                    minorString = minorString.substring(0, i);

                try {
                    major = Integer.parseInt(majorString);
                    minor = Integer.parseInt(minorString);
                } catch (NumberFormatException e) {
                    this.version = null;
                    minor = 0;
                    major = 0;
                }
            }
        }

        public String getString() {
            return version;
        }

        public int getMajor() {
            return major;
        }

        public int getMinor() {
            return minor;
        }
    }

    /**
     * The native call reports how many bytes of the ten-byte buffer it filled. Those bytes are
     * decoded as ISO-8859-15, and if that charset is unavailable the result holds a null version
     * with both numbers at 0.
     */
    public static LibCVersion getLibCVersion() {
        String version;
        byte[] buffer = new byte[10];

        int l = JNI_utilities_get_libc_version(buffer, buffer.length);
        try {
            version = new String(buffer, 0, l, "ISO_8859-15");
        } catch (UnsupportedEncodingException e) {
            version = null;
        }

        return new LibCVersion(version);
    }

    public static void main(String[] args) {

        System.out.println("getUnameMachine() returns '" + getUnameMachine() + "'");

        System.out.println("My process ID is: " + getPID());

        System.out.println("My parents process ID is: " + getPPID());

        System.out.println("getPagesize() returns: " + getPagesize());

        System.out.println("getrlimit_DATA() returns: " + getrlimit_DATA());

        String oldTMP = de.ralvimex.libartcom.DirAcces.envVar("TMP");

        System.out.println("Current value for $TMP is: " + oldTMP);

        System.out.println("Changing value for $TMP to bla...");

        setenv("TMP", "bla");

	System.out.println("Now the value for $TMP is: " + de.ralvimex.libartcom.DirAcces.envVar("TMP"));

	System.out.println("Unsetting $TMP...");

	unsetenv("TMP");

	System.out.println("Now the value for $TMP is: " + de.ralvimex.libartcom.DirAcces.envVar("TMP"));

        // Restores the TMP value that was read before the changes.
        setenv("TMP", oldTMP);

        LibCVersion version = getLibCVersion();
        System.out.println("LibCVersion is " + version.getString() + ", major is " + version.getMajor() + ", minor is " + version.getMinor());
    }
}
