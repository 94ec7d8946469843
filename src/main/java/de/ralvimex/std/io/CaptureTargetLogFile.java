/*
 * A FileOutputStream on the given file name, which can be added as a CaptureOutput target.
 */
package de.ralvimex.std.io;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * log file usable as a capture target.
 */
public class CaptureTargetLogFile extends FileOutputStream
{
    public CaptureTargetLogFile (String filename)
    	throws IOException
    {
	    // Truncates an existing file and throws if it cannot be opened.
	    super (filename);
    }
    
    public void close()
        throws IOException
    {
        super.close();
    }
}
