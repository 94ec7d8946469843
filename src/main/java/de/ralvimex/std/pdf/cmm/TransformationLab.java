/*
 * Transforms Lab colors into DeviceCMYK. Its only change to the base class is how a single color
 * value is read: after decoding, L, a and b are rescaled into 0..1 before the transform uses them.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFLabColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;

// ===========================================================================
/**
 * TransformationLab
 */
// ===========================================================================
public class TransformationLab extends Transformation
{
	PDFLabColorSpace colorSpace;

	// -----------------------------------------------------------------------
	/**
	 * Konstruktor
	 *
	 * @param transformation
	 */
	// -----------------------------------------------------------------------
	public TransformationLab( SClMatch2 transformation )
		throws Exception
	{
		super( transformation );
	}

	// -----------------------------------------------------------------------
	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getColorValue(de.ralvimex.std.pdf.color.PDFColor, double[])
	 */
	// -----------------------------------------------------------------------
	protected double[] getColorValue(PDFColor color, double[] decodeRange) throws PDFException
	{
		PDFArray value = color.getColorValue();
		double[] array = applyDecodeRange(value, decodeRange);
		// Example: L=50, a=0, b=-128 becomes 0.5, 128/255 ≈ 0.502 and 0.
		if (array.length == 3)
		{
			// L auf 0..1, a und b von -128..127 auf 0..1 normieren
			array[0] = array[0] / 100;
			array[1] = (array[1] + 128) / 255;
			array[2] = (array[2] + 128) / 255;
		}
		else
		{
			// Any other length is returned unscaled after a warning on stderr. The count shown is
			// the raw value's size, not the decoded array's.
			System.err.println("Warning: Lab color value with 3 components expected. Got " + value.size() + " components instead!");
			System.err.println("         This may be a corrupted pdf file or a bug in the ArtCom PDFlibrary.");
		}

		return array;
	}

	public PDFColorSpace getDstPDFColorSpace()
	{
		// Lab input always ends in DeviceCMYK.
		return PDFBaseColorSpace.DEVICECMYK;
	}


}

// ===========================================================================
// EOF
// ===========================================================================
