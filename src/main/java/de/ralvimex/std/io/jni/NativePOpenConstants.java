/*
 * The READ and WRITE mode values are fetched from the native library when this interface is first
 * initialized.
 */
package de.ralvimex.std.io.jni;

public interface NativePOpenConstants {
	public final static int READ = NativePOpenJNI.get_READ();
	public final static int WRITE = NativePOpenJNI.get_WRITE();
}
