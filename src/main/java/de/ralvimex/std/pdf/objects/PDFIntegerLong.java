/*
 * Holds a long as a PDFInteger subtype, writes it as plain decimal text, and compares it by value
 * with other PDFInteger objects.
 */
package de.ralvimex.std.pdf.objects;

import java.io.IOException;
import java.io.OutputStream;

public class PDFIntegerLong extends PDFInteger
{
	/** The long value. */
	private long _l;
		
	public PDFIntegerLong (long l)
	{
		// The superclass receives Integer.MAX_VALUE, not l; every method here reads _l instead.
		super(Integer.MAX_VALUE);
		_l = l;
	}
	
	
	public long getInt() { return _l; }
	
	public double getDouble() { return (double)_l; }
	
	
	public long writeTo (OutputStream os) throws IOException
	{
		return write(os, Long.toString(_l));
	}
	
	
	public Object clone() { return new PDFIntegerLong (_l); }

	
	public boolean equals (Object obj)
	{
		if (obj instanceof PDFIntegerLong)
		{
			return (_l==((PDFIntegerLong) obj)._l);
		}
		else if (obj instanceof PDFInteger)
		{
			return (_l==((PDFInteger) obj).getInt());
		}
		else
		{
			return false;
		}
	}
	

	public boolean isZero()
	{
		return (_l==0);
	}

	
	public boolean isOne()
	{
		return (_l==1);
	}
	
	
	public int hashCode()
	{
		// The cast keeps only the low 32 bits, so 1 and 4294967297 both hash to 42.
		return ((int) (_l))*42;
	}

}
