/*
 * Converts CMYK to CMYK through the base transformation, then corrects the result for overprint
 * mode 1, so that each channel's zero or non-zero state matches the input. Both the source and the
 * destination color space are DeviceCMYK.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFReal;

/**
 * CMYK Transformation
 */
public class TransformationCMYK extends Transformation {

	/**
	 * Constructor
	 * 
	 * @param transformation
	 * @throws Exception
	 */
	public TransformationCMYK(final SClMatch2 transformation) throws Exception {
		super(transformation);
	}

	/**
	 * Transform CMYK-color with ICC-profile
	 * 
	 * TODO: what happens to NON-PROCESSCOLORS
	 * 
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformColor(de.ralvimex.
	 *      std.pdf.cmm.CMMColor, boolean)
	 */
	@Override
	protected CMMColor transformColor(final CMMColor oldColor, final boolean op) throws PDFException {
		// The original values are kept before conversion because the correction below compares
		// each channel with its input.
		final PDFArray oldArray = oldColor.getColorValue();
		final CMMColor newColor = super.transformColor(oldColor, op);
		// Applies only when overprint is on, OPM is 1 and the result is DeviceCMYK. A zero input
		// channel is forced to 0, and a non-zero input that converted to 0 is raised to 1/256. For
		// example, input [0.5 0 0 0.2] converted to [0.48 0.01 0 0.2] becomes [0.48 0 0 0.2].
		if (newColor.getOverprint() && (newColor.getOPM() == 1)
				&& (newColor.getColorSpace() == PDFBaseColorSpace.DEVICECMYK)) {
			final PDFArray newArray = newColor.getCMYKColor().getColorValue();
			for (int i = 0; i < 4; i++) {
				final double oldValue = ((PDFNumber) oldArray.get(i)).getDouble();
				if (oldValue == 0) {
					newArray.replace(i, PDFInteger.ZERO);
				} else {
					final double newValue = ((PDFNumber) newArray.get(i)).getDouble();
					if (newValue == 0) {
						newArray.replace(i, new PDFReal(1. / 256.));
					}
				}
			}
			// The adjusted array is stored back so that the returned color carries the corrected
			// values.
			newColor.setCMYKColor(newArray);
		}
		return newColor;
	}

	/**
	 * @return Color space of input color
	 */
	public PDFColorSpace getSrcPDFColorSpace() {
		return PDFBaseColorSpace.DEVICECMYK;
	}

	/**
	 * @return Color space of converted color
	 */
	@Override
	public PDFColorSpace getDstPDFColorSpace() {
		return PDFBaseColorSpace.DEVICECMYK;
	}
}
