package de.ralvimex.std.pdf.cmm;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;

import java.util.Vector;

/**
 * Caches the transformation of each indexed color space, so repeated requests for an equal space
 * transform it only once.
 */
public class SetOfIndexedColorSpaces
{
	// records of the known color spaces

	// the transformation for this set of indexed color spaces
	private Transformation transformation;

	// map from original indexed color space to transformed one
	private Vector originalSpaces = null;
	private Vector transformedSpaces = null;

	public SetOfIndexedColorSpaces(Transformation trans)
	{
		transformation = trans;
		originalSpaces = new Vector();
		transformedSpaces = new Vector();
	}

	public PDFIndexedColorSpace getTransformed(PDFIndexedColorSpace cs)
		throws PDFException
	{
		// The two vectors stay in step, so the position of an equal space in originalSpaces is
		// also the position of its transformed space.
		int index = originalSpaces.indexOf(cs);
		if(index == -1)
		{
			PDFIndexedColorSpace tcs = transformColorSpace(cs);
			originalSpaces.addElement(cs);
			transformedSpaces.addElement(tcs);
			index = originalSpaces.size() - 1;
		}
		return (PDFIndexedColorSpace)transformedSpaces.elementAt(index);
	}

	private PDFIndexedColorSpace transformColorSpace(PDFIndexedColorSpace cs)
		throws PDFException
	{
		return transformation.transformIndexedColorSpace(cs);
	}
}
