/*
 * Transforms DeviceGray into DeviceCMYK with the given SClMatch2 transformation, fixing only the
 * stream entry point and the source and destination spaces; all other color handling is inherited.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ===========================================================================
/**
 * TransformationGray
 */
// ===========================================================================
public class TransformationGray extends Transformation
{
	// -----------------------------------------------------------------------
	/**
	 * Konstruktor
	 *
	 * @param transformation
	 */
	// -----------------------------------------------------------------------
	public TransformationGray( SClMatch2 transformation )
		throws Exception
	{
		super( transformation );
	}

	// -----------------------------------------------------------------------
	/**
	 * Bildstream transformieren
	 *
	 * @param is
	 * @param os
	 * @param samples
	 * @throws IOException
	 */
	// -----------------------------------------------------------------------
	public void transformStream( InputStream is, OutputStream os, int samples ) throws IOException
	{
		// Compared with the DeviceN variant, this call sets the first two flags to true and passes
		// 0 where DeviceN passes its separation count, with the destination channel count last.
		transformStream( is, os, samples, true, true, false, 0, getDstChannels() );
	}

	// -----------------------------------------------------------------------
	/**
	 * Quell-Farbraum: DeviceGray
	 */
	// -----------------------------------------------------------------------
	public PDFColorSpace getSrcPDFColorSpace()
	{
		// Fixed source space for any gray input, independent of the SClMatch2 object passed in.
		return PDFBaseColorSpace.DEVICEGRAY;
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getDstPDFColorSpace()
	 */
	// -----------------------------------------------------------------------
	public PDFColorSpace getDstPDFColorSpace()
	{
		return PDFBaseColorSpace.DEVICECMYK;
	}

}

// ===========================================================================
// EOF
// ===========================================================================
