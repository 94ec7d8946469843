/*
 * A PrintStream that copies every byte written to it into each registered OutputStream and flushes
 * each target after each write. System.out is passed to the superclass, but the overridden write
 * methods never send bytes to it. With no targets, output is dropped.
 */
package de.ralvimex.std.io;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Vector;

/**
 * a PrintStream that forwards everything written to it to all
 * registered target streams.
 */
public class CaptureOutput extends PrintStream
{
    private Vector targets_m = new Vector();
    
    public CaptureOutput () {
	    super (System.out);
    }
    
    public void addTarget (OutputStream ps)
    {
        // indexOf compares with equals, so an equal stream is not added twice. Null is ignored.
        if (ps != null && targets_m.indexOf (ps) == -1) {
            targets_m.addElement (ps);
        }
    }
    
    public void removeTarget (OutputStream ps)
    {
        if (ps != null) {
            targets_m.removeElement (ps);
        }
    }
    
    public void removeAllTargets (){
    	targets_m.removeAllElements();
    }
    
    public void flush ()
    {
        // An exception from one target ends the loop, so later targets miss this call. setError
        // then makes checkError report true.
        try {
            for (int i=0; i<targets_m.size(); i++) {
                OutputStream ps = (OutputStream)targets_m.elementAt(i);
                ps.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError();
        }
    }
    
    public void write(int b)
    {
        try {
            for (int i=0; i<targets_m.size(); i++) {
                OutputStream ps = (OutputStream)targets_m.elementAt(i);
                ps.write(b);
                ps.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError();
        }
    }

    public void write(byte[] buf, int off, int len)
    {
        try {
            for (int i=0; i<targets_m.size(); i++) {
                OutputStream ps = (OutputStream)targets_m.elementAt(i);
                ps.write(buf, off, len);
                ps.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
            setError();
        }
    }
}
