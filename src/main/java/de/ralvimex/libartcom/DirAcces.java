package de.ralvimex.libartcom;

import de.ralvimex.libartcom.jni.JNIDirAcces;
import de.ralvimex.std.ArtCom;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * A class for convenience for accessing the environment, umask, etc.
 * 
 */
public class DirAcces extends JNIDirAcces {

    /**
     * Convenience: Check if a specified environment variable is set or not.
     */
    public static boolean checkFlag(String flagname) {
        // The shared LibArtCom instance is the lock for native calls, and the first call here also
        // initializes the library. Any nonzero native result counts as set.
        synchronized (LibArtCom.getInstance()) {
            return JNI_DirAcces_CheckFlag(flagname) != 0;
        }
    }

    /**
     * Convenience: Retrieve the value of the specified environment variable
     * @param symbolicName name of the variable
     * @return the value of the environment variable, or null if it is undefined.
     */
    public static String envVar(String symbolicName) {
        synchronized (LibArtCom.getInstance()) {
            // The value must fit in 2048 bytes. A returned length of 0 always maps to null, so an
            // empty value reads the same as an undefined one.
            byte[] subst = new byte[2048];
            int len = JNI_DirAcces_EnvVar(symbolicName, subst, subst.length);
            if (len == 0) {
                return null;
            }
            // Decoded with the platform default charset, unlike getenv, which uses the file
            // encoding.
            return new String(subst, 0, len);
        }
    }

    /**
     * Read all environment.
     * @return array with environment variables
     */
    public static String[] getenv() {
        // A negative result means the buffer was too small. It is then doubled (16384, 32768,
        // 65536, ...) with no upper limit, so the loop only ends once the native call returns n >=
        // 0.
        int buffersize = 16384;
        while (true) {
            byte[] buffer = new byte[buffersize];
            int n = JNI_DirAcces_getenv(buffer, buffer.length);
            if (n >= 0) {
                String[] result = new String[n];
                int offset = 0;
                String charsetName = ArtCom.getFileEncoding();
                for (int i = 0; i < n; i++) {
                    int length = 0;
                    // The n entries lie back to back, each ended by a zero byte. The scan depends
                    // on every entry having its terminator inside the buffer.
                    while (buffer[offset + length] != 0) {
                        length++;
                    }
                    // Environment entries are decoded with the file encoding
                    try {
                        result[i] = new String(buffer, offset, length, charsetName);
                    } catch (UnsupportedEncodingException e) {
                        // Won't happen if the VM knows the charset for the file
                        // encoding.
                        throw new RuntimeException("Unexpected error: " + e);
                    }
                    // Skips the terminator: for "A=1\0B=2\0", the first entry has length 3 and the
                    // next starts at offset 4.
                    offset += length + 1;
                }
                return result;
            }
            buffersize = buffersize * 2;
        }
    }

    /**
     * Change access mode of a file
     * @param pathname name of the file
     * @param mode mode like in linux chmod
     * @return true on success. false on error. 
     */
    public static boolean chmod(String pathname, int mode) {
        // Only a result of 0 counts as success. Mode bits are best written in octal, e.g. 0644.
        int result = JNI_DirAcces_ChMod(pathname, mode);
        return result == 0;
    }

    /**
     * Get the name of the current directory.
     * @return the name of the current directory.
     */
    public static String getCurrentDirName() {
        byte[] path = new byte[1024];
        // A result larger than the buffer is the length needed. The call is then repeated once
        // with a buffer of exactly that size, e.g. 1500 bytes for a 1500-byte path.
        int len = JNI_DirAcces_GetCurrentDirName(path, path.length);
        //check of paths length
        if (len > path.length) {
            path = new byte[len];
            len = JNI_DirAcces_GetCurrentDirName(path, path.length);
        }
        return new String(path, 0, len);
    }

    /**
     * Creates a symbolic link.
     * @param oldpath the original file path
     * @param newpath the new file path
     * @return true on success; false in case of any errors
     */
    public static boolean createSymlink(String oldpath, String newpath) {
        int result = JNI_DirAcces_Symlink(oldpath, newpath);
        return result == 0;
    }

    /**
     * Checks if a file is a symbolic link
     * @param pathname the pathname of the file to test
     * @return true, in case the file is a symbolic link. false if not
     * @throws IOException if the file could not be accessed
     */
    public static boolean isSymlink(String pathname) throws IOException {
        // -1 becomes an IOException. Any other nonzero result means a symbolic link.
        int result = JNI_DirAcces_isSymlink(pathname);
        if (result == -1) {
            throw new IOException("Could not access file " + pathname);
        }
        return (result == 0) ? false : true;
    }

    /**
     * Sets the umask for the current process.
     * @param mask the new mask for new created files or directories
     * @return the old mask
     */
    public static int umask(int mask) {
        // The new mask stays in effect for the whole process until set again.
        return JNI_DirAcces_umask(mask);
    }

    public static void main(String[] args) {
        System.out.println("HOME=" + checkFlag("HOME"));
        System.out.println("UNDEFINEDENVVAR=" + envVar("UNDEFINEDENVVAR"));
        
        System.out.println("current dir name is " + getCurrentDirName());

        System.out.println("The complete environment:");
        String [] env = getenv();
        for (int i = 0; i < env.length; ++i) {
            System.out.println("    " + env[i]);
        }
        
        // Octal masks. Each file is named with the mask in four octal digits, e.g.
        // /tmp/umasktest-0070. The last mask remains set after the loop.
        int [] umasks = { 0, 0070, 0162 };
        for (int i = 0; i < umasks.length; ++i) {
            File file = new File(String.format("/tmp/umasktest-%04o", Integer.valueOf(umasks[i])));
            System.out.println(String.format("Creating a file %s with umask %04o",
                file.toString(), Integer.valueOf(umasks[i])));
            umask(umasks[i]);
            try {
                // Deleting first makes the stream create a new file, so the current umask applies.
                // An existing file would keep its old mode.
                file.delete();
                FileOutputStream fos = new FileOutputStream(file);
                fos.close();
            } catch (IOException e) {
                System.err.println("Failed to create file " + file + ": " + e);
            }
        }
    }
}
