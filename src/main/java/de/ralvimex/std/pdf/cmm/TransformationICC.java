/*
 * Wraps an SClMatch2 transformation with DeviceCMYK as the destination space. The source space and
 * all color handling come from the base class.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;

// ===========================================================================
/**
 * TransformationICC
 */
// ===========================================================================
public class TransformationICC extends Transformation
{
	// -----------------------------------------------------------------------
	/**
	 * Konstruktor
	 *
	 * @param transformation
	 */
	// -----------------------------------------------------------------------
	public TransformationICC( SClMatch2 transformation )
		throws Exception
	{
		super( transformation );
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getDstPDFColorSpace()
	 */
	// -----------------------------------------------------------------------
	public PDFColorSpace getDstPDFColorSpace()
	{
		// The destination is DeviceCMYK whatever input the transformation was built for.
		return PDFBaseColorSpace.DEVICECMYK;
	}

}

// ===========================================================================
// EOF
// ===========================================================================
