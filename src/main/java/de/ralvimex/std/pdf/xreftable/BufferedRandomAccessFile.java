/*
 * Reads a RandomAccessFile one byte at a time through a read-ahead buffer; close() seeks back to
 * the first unconsumed byte, so direct reads on that file resume there.
 */
package de.ralvimex.std.pdf.xreftable;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class BufferedRandomAccessFile
{
    private byte[] buf;
    private int bp = 0;
    private int length;
    private RandomAccessFile raf;
    private boolean eof = false;

    public BufferedRandomAccessFile(RandomAccessFile raf) throws IOException
    { this(raf,1024);
    }

    public BufferedRandomAccessFile(RandomAccessFile raf, int buffersize)
        throws IOException
    {
        buf = new byte[buffersize];
        this.raf = raf;
        // The first fill happens here, so an empty file fails at construction.
        length = raf.read(buf);

    if(length == -1) throw new java.io.EOFException();
    }

    public byte getByte() throws IOException
    { 
    byte result;

    // Refills only once every buffered byte is consumed; end of file throws instead of returning a
    // sentinel.
    if(bp == length)
    {
        length = raf.read(buf);
        if(length == -1) throw new java.io.EOFException();
        bp = 0;
    }
    
    result = buf[bp++];

    return result;
    }

    public byte peekByte() throws IOException
    { 
    byte result;

    if(bp == length)
    {
        length = raf.read(buf);
        if(length == -1) throw new java.io.EOFException();
        bp = 0;
    }
    
    result = buf[bp];

    return result;
    }

    /**
     * Leaves raf open; with 1024 bytes buffered and bp at 10, the pointer moves back 1014 bytes.
     */
    public void close() throws IOException
    { raf.seek(raf.getFilePointer() - length + bp);
    }
}
