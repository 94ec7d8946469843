/*
 * Checked exception for header or directory data that cannot be read or does not match the
 * expected format.
 */
package de.ralvimex.lasercontrol.fileformats;

public class BinaryFileException extends Exception {

    public BinaryFileException() {
    }
    
    public BinaryFileException(String msg) {
        super(msg);
    }
    
    public BinaryFileException(String msg, Throwable t) {
        super(msg, t);
    }
    
}
