/*
 * CalGray space with a single gray component. It overrides none of the conversions, so CMYK, RGB
 * and gray requests throw through the base class. It reports that it neither converts to nor
 * consists of process colors.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFObject;

// ===========================================================================
/**
 * CalGray-ColorSpace mit einer Komponente
 */
// ===========================================================================
public class PDFCalGrayColorSpace extends PDFCIEBasedColorSpace
{

	public PDFCalGrayColorSpace( PDFArray cs )
	{
		super( cs );
	}


	public int getComponents()
		throws PDFInvalidObjectException
	{
		// Fixed at one component, whatever the dictionary holds.
		return 1;
	}

	public boolean convertsToProcessColors()
		throws PDFInvalidObjectException
	{
		return false;
	}


	public boolean consistsOfProcessColors()
		throws PDFInvalidObjectException
	{
		return false;
	}


	public boolean isColored()
		throws PDFException
	{
		return false;
	}


	public boolean isRGB()
		throws PDFException
	{
		return false;
	}


	public boolean isSpot()
		throws PDFException
	{
		return false;
	}


	public PDFArray getLabColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		return null;
	}


	public String[] getTintDisplayNames()
	{
		// A new single-entry array on every call.
		return new String[] { "Gray" };
	}

}

// ===========================================================================
// EOF
// ===========================================================================
