/*
 * Transforms DeviceRGB into DeviceCMYK. Both ends are fixed here, and the sample and stream
 * handling is inherited unchanged from the base class.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;

// ===========================================================================
/**
 * TransformationRGB
 */
// ===========================================================================
public class TransformationRGB extends Transformation
{
	// -----------------------------------------------------------------------
	/**
	 * Konstruktor
	 *
	 * @param transformation
	 */
	// -----------------------------------------------------------------------
	public TransformationRGB( SClMatch2 transformation )
		throws Exception
	{
		super( transformation );
	}

	// -----------------------------------------------------------------------
	/**
	 * Quell-Farbraum: DeviceRGB
	 */
	// -----------------------------------------------------------------------
	public PDFColorSpace getSrcPDFColorSpace()
	{
		// Source space reported for every RGB input.
		return PDFBaseColorSpace.DEVICERGB;
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getDstPDFColorSpace()
	 */
	// -----------------------------------------------------------------------
	public PDFColorSpace getDstPDFColorSpace()
	{
		// Destination is always DeviceCMYK.
		return PDFBaseColorSpace.DEVICECMYK;
	}

}

// ===========================================================================
// EOF
// ===========================================================================
