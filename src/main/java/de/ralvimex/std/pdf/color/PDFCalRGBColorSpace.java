/*
 * CalRGB space whose CMYK, RGB and gray conversions go to a DeviceRGB base color space. The
 * calibration dictionary plays no part in those conversions. It always reports three components,
 * colored and RGB.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

// ===========================================================================
/**
 * CalRGB-ColorSpace; Konvertierungen werden wie bei DeviceRGB durchgefuehrt
 */
// ===========================================================================
public class PDFCalRGBColorSpace extends PDFCIEBasedColorSpace
{

	/**
	 * Built from the DeviceRGB name, giving three channels and the RGB routes in the base class.
	 * This initializer can throw PDFInvalidObjectException, so the constructor declares it.
	 */
	PDFColorSpace dummyCS = new PDFBaseColorSpace( PDFName.DEVICERGB );

	public PDFCalRGBColorSpace( PDFArray cs )
		throws PDFInvalidObjectException
	{
		super( cs );
	}

	public int getComponents()
		throws PDFInvalidObjectException
	{
		return 3;
	}


	public PDFArray getCMYKColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		trace( "getCMYKColor", 2 );
		// Goes through the base class's 3-channel non-Lab branch, i.e. convertRGB2CMYK.
		return dummyCS.getCMYKColor( color );
	}


	public PDFArray getRGBColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		// The RGB value comes back as the same array that was passed in.
		return dummyCS.getRGBColor( color );
	}


	public PDFArray getGrayScale( PDFObject color )
		throws PDFInvalidObjectException
	{
		// Gray comes via CMYK and then convertCMYK2Gray.
		return dummyCS.getGrayScale( color );
	}


	public boolean convertsToProcessColors()
		throws PDFInvalidObjectException
	{
		return true;
	}


	public boolean isColored()
		throws PDFException
	{
		return true;
	}


	public boolean isRGB()
		throws PDFException
	{
		return true;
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
		// A new array of three channel labels on every call.
		return new String[] { "Red", "Green", "Blue" };
	}

}

// ===========================================================================
// EOF
// ===========================================================================
