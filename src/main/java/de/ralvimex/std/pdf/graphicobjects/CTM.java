/*
 * A PDFMatrix that can draw itself: painting hands its six entries, in index order 0 to 5, to the
 * graphics concat call, combining this matrix with the current transformation of the target
 * graphics.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;

public class CTM extends PDFMatrix
{
	public CTM()
	{
		super();
	}

	public CTM(PDFMatrix m)
	{
		super(m);
	}
	
	public CTM(PDFNumber[] m)
	{
		super(m);
	}
	
	public CTM(double[] m)
	{
		super(m);
	}
	
	public CTM(double n1, double n2,double n3,double n4,double n5,double n6)
	{
		super(n1,n2,n3,n4,n5,n6);
	}
	
	public CTM(PDFNumber n1, PDFNumber n2,PDFNumber n3,PDFNumber n4,PDFNumber n5,PDFNumber n6)
	{
		super(n1,n2,n3,n4,n5,n6);
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException
	{
		// Goes through the copy constructor instead of Object.clone, so the result is a CTM.
		return new CTM(this);
	}
	
	public void paint(PDFGraphics g) throws PDFException
	{
		g.concat(getPDFNumber(0),getPDFNumber(1),getPDFNumber(2),getPDFNumber(3),getPDFNumber(4),getPDFNumber(5));
	}
}
