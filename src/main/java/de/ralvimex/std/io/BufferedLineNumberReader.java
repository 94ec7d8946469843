package de.ralvimex.std.io;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.StringReader;

/**
 * this class wraps a LineNumberReader to allow a callback on every newline
 * being read out. the underlying reader is read completely into an
 * in-memory buffer first.
 */
public class BufferedLineNumberReader extends LineNumberReader {
	private static final String rcsID = "$Id: BufferedLineNumberReader.java,v 1.4 2010-09-20 13:25:59 dev Exp $";
	
	private NewLineCallback newline;
	private int maxLineNumber;
	private int size;
	private LineNumberReader lr;

   /**
    * Standard constructor.
    * @param in the reader to buffer
    * @param newline the callback notified on every newline
    */
    public BufferedLineNumberReader (LineNumberReader in, NewLineCallback newline) 
        throws IOException
    {
        // The superclass only receives the source so the constructor is satisfied. All reading
        // goes through lr, and the source is only used by close().
        super (in);
        
        StringBuffer buffer = new StringBuffer (65536);
        // The whole source is loaded now. Each line gets a plain '\n', so "\r\n" input and a last
        // line without a terminator come out uniform.
        while (in.ready()) {
            buffer.append (in.readLine());
            buffer.append ('\n');
            // Lets other threads run while a large input loads.
            Thread.yield();
        }
        
        // The line count of the source once everything has been read.
        maxLineNumber = in.getLineNumber();
        // Counted in characters of the normalised buffer, not in bytes of the file.
        size = buffer.length();
        StringReader str = new StringReader (buffer.toString());
        lr = new LineNumberReader (str);
        
        this.newline = newline;        
    }
    
   /**
    * Standard constructor. will use a DefaultNewLineCallback.
    */
    public BufferedLineNumberReader (LineNumberReader in) 
        throws IOException
    {
        this (in, new DefaultNewLineCallback());
    }

   /**
    * return the maxLineNumber value.
    * @return maxLineNumber the maximum line number (actually read out)
    */
    public int getMaxLineNumber()
    {
        return maxLineNumber;
    }
    
   /**
    * return the size of the underlying buffer, i.e. the size of the encapsuated file
    * @return size
    */
    public int getSize()
    {
        return size;
    }

   /**
    * set the line number.
    * @param lineNumber the line number to set as current
    */
    public void setLineNumber(int lineNumber)
    {
		lr.setLineNumber(lineNumber);        
    }

   /**
    * get the line number.
    * @return lineNumber the actual line number
    */
    public int getLineNumber()
    {
        return lr.getLineNumber();
    }

   /**
    * read a single character.
    * @return the character read or -1 if no data is available
    */
    public int read() 
        throws IOException
    {
        int c = lr.read();
        if (c == '\n') {
            // The callback gets the number after the newline was consumed, so the first newline
            // reports 1.
            newline.newLine (getLineNumber()); 
        }
        return c;
    }

   /**
    * read characters into a portion of an array.
    * @return the numbers of characters read or -1 if no data is available
    */
    public int read(char[] cbuf, int off, int len)
        throws IOException
    {
        int n = lr.read (cbuf, off, len);
        // Only the n characters read are scanned; at the end n is -1 and the loop is skipped.
        // Several newlines in one chunk all report the line number reached at the end of that
        // chunk.
        for (int i=off; i<off+n; i++) {
            int c = cbuf[i];
            if (c == '\n') {
                newline.newLine (getLineNumber());
            }
        }
    	return n;
    }
    
   /**
    * read a line of text.
    * <p>
    * notice: this call is only important if you use buffers. it is included, because
    * methods like PrintStreams readline calls are superfluous.
    * @return a String with the text in it or <i>null</i> if no data is available
    */
    public String readLine()
        throws IOException
    {
        String s = lr.readLine();
        // This fires even when readLine returns null at the end, giving one extra callback with an
        // unchanged number.
        newline.newLine (getLineNumber());
        return s;
    }
    
   /**
    * skip characters.
    * @return the number of chars skipped
    */
    public long skip(long n) 
        throws IOException
    {
        // Skipped newlines raise no callback, but the line number still advances.
        return lr.skip (n);
    }

   /**
    * mark the present position in the stream.
    * @param readAheadLimit the number of characters that can be read before the mark
    * becomes invalid
    */
    public void mark(int readAheadLimit)
        throws IOException
    {
        lr.mark (readAheadLimit);
    }

   /**
    * reset the stream to the most recent mark.
    */
    public void reset()
        throws IOException
    {
        lr.reset();
    }
    
   /**
    * again a standard method. (only important if you use buffered Readers)
    */
    public boolean ready()
        throws IOException
    {
        return lr.ready();
    }
    
   /**
    * close the reader.
    */
    public void close()
        throws IOException
    {
        // Closes both the buffer and the source reader.
        lr.close();
        super.close();
    }
    
	public static void main(String[] args) throws IOException
	{
	    String[] files = {"BufferedLineNumberReader.java"};
	    for (int i=0; i<files.length; i++) {
	        System.out.println (files[i]);
	        BufferedLineNumberReader br = new BufferedLineNumberReader (new LineNumberReader (new FileReader (files[i])), 
        		new NewLineCallback() {
					public void newLine(int lineno) {
						System.out.println (lineno);
					}
				}
			);
	        System.err.println (br.getMaxLineNumber());
	        while (br.ready() && br.readLine() != null) {}
	    }
	}
}
