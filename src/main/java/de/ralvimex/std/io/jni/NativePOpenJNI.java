/*
 * Declares native entry points for running a command through a pipe and for the FileHandle
 * structure, after loading the shared library in a static initializer. NativePipeOpen returns a
 * long handle that the read, write and close methods take as their first argument.
 */
package de.ralvimex.std.io.jni;

import de.ralvimex.std.ArtCom;

/**
 * Class for opening pipes to applications using popen(3) and related
 * C-library calls.
 */
class NativePOpenJNI {

    /*
     *  Load the shared library
     */
    static {
        try {
        	String bitslib = ArtCom.getBitslibPath();
            System.load(bitslib + "/java/lib/libmypopen.so");
        }
        catch (UnsatisfiedLinkError e) {
            System.err.println("Native code library for popen failed to load. \n" + e);
            // A missing or unloadable library ends the whole JVM with status 1 when this class is
            // first initialized, so callers never see the error.
            System.exit(1);
        }
    }




    /*
     * Mode of access allowed for pipe
     */
    public final static native int     get_READ();
    public final static native int     get_WRITE();




    /*
     * Open a pipe, given a command to execute.
     */
    public final static native long    NativePipeOpen( String command, int mode );




    /*
     * Read from pipe
     */
    public final static native int     NativePipeRead( long pipe, byte data[], int offset, int length );
    public final static native String  NativePipeReadString( long pipe );




    /*
     * Write to pipe
     */
    public final static native void    NativePipeWrite( long pipe, byte data[], int length );




    /*
     * Close the pipe
     */
    public final static native int     NativePipeClose( long pipe );




    /*
     * Functions for access to FileHandle  (FILE *p)
     */
    public final static native void set_FileHandle_file(long jarg1, long jarg2);
    /**
     * These pass raw native addresses as longs, and FileHandle supplies its own pointer as the
     * first argument.
     */
    public final static native long get_FileHandle_file(long jarg1);
	public final static native long new_FileHandle();
	public final static native void delete_FileHandle(long jarg1);
}
