/*
 * Holds a native pointer to a handle structure and reaches its FILE field through NativePOpenJNI.
 * The public constructor allocates and owns the native object, while delete frees it once and
 * finalize calls delete as a backstop.
 */
package de.ralvimex.std.io.jni;

public class FileHandle {
    private long    swigCPtr;
    protected boolean swigCMemOwn;

    protected FileHandle(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }

    @Override
	protected void finalize() {
        delete();
    }

    public void delete() {
        if (swigCPtr != 0 && swigCMemOwn) {
            // Ownership is cleared before the native free, so repeated delete calls never free
            // twice.
            swigCMemOwn = false;
            NativePOpenJNI.delete_FileHandle(swigCPtr);
        }
        swigCPtr = 0;
    }

    protected static long getCPtr(FileHandle obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public void setFile(SWIGTYPE_p_FILE file) {
        NativePOpenJNI.set_FileHandle_file(swigCPtr, SWIGTYPE_p_FILE.getCPtr(file));
    }

    public SWIGTYPE_p_FILE getFile() {
        long cPtr = NativePOpenJNI.get_FileHandle_file(swigCPtr);
        // The wrapper is built with false, so it does not own the returned FILE.
        return (cPtr == 0) ? null : new SWIGTYPE_p_FILE(cPtr, false);
    }

    public FileHandle() {
        this(NativePOpenJNI.new_FileHandle(), true);
    }
}
