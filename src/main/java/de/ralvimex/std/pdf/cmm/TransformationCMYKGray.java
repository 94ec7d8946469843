/*
 * Converts single-channel gray to CMYK by feeding the inverted gray value as black, with cyan,
 * magenta and yellow at zero, into the base transformation. Scan and stream conversion declare one
 * input byte per sample and ask the base class to treat the input as inverted gray. The source
 * space is DeviceGray and the destination space is DeviceCMYK.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Special Transformation for CMYK Gray
 */
public class TransformationCMYKGray extends Transformation {

	/**
	 * Constructor
	 * 
	 * @param scl
	 * @throws Exception
	 */
	public TransformationCMYKGray(final SClMatch2 scl) throws Exception {
		super(scl);
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getColorValue(de.ralvimex.std
	 *      .pdf.color.PDFColor, double[])
	 */
	@Override
	protected double[] getColorValue(final PDFColor color, final double[] decodeRange) throws PDFException {
		// Takes the color's CMYK equivalent.
		return color.getCMYKColor().getColorValue().getDoubleArray();
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformColorValue(de.
	 *      ralvimex.std.pdf.objects.PDFArray, boolean[])
	 */
	@Override
	public PDFArray transformColorValue(final PDFArray value, final boolean[] processColors)
			throws PDFInvalidObjectException {
		final double[] sampleIn = new double[4];
		final double[] sampleOut = new double[4];
		sampleIn[0] = 0.;
		sampleIn[1] = 0.;
		sampleIn[2] = 0.;
		// Gray 1 is white and so means no ink; gray 0.25 becomes black 0.75. The float cast rounds
		// the value before it is stored as a double.
		sampleIn[3] = (float) (1. - ((PDFNumber) value.get(0)).getDouble());
		this.transformSample(sampleIn, sampleOut, false);
		// All four outputs are returned, whatever mask is passed.
		final PDFArray result = new PDFArray(4);
		for (int i = 0; i < 4; i++) {
			result.add(PDFNumber.get(sampleOut[i]));
		}
		return result;
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformScan(int, byte[],
	 *      byte[])
	 */
	@Override
	public void transformScan(final int samples, final byte[] in, final byte[] out) {
		// Requests gray input with inversion, which matches the 1 - gray used in
		// transformColorValue.
		this.transformScan(samples, in, out, true, true, false);
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformStream(java.io.
	 *      InputStream, java.io.OutputStream, int)
	 */
	@Override
	public void transformStream(final InputStream is, final OutputStream os, final int n) throws IOException {
		// One input byte per sample.
		super.transformStream(is, os, n, true, true, false, 1, this.getDstChannels());
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getInChannels()
	 */
	@Override
	public int getInChannels() {
		// A single channel, so an InternalCMMFunction on this transformation gets the domain [0
		// 1].
		return 1;
	}

	/**
	 * @return Color space of input color
	 */
	public PDFColorSpace getSrcPDFColorSpace() {
		return PDFBaseColorSpace.DEVICEGRAY;
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getDstPDFColorSpace()
	 */
	@Override
	public PDFColorSpace getDstPDFColorSpace() {
		return PDFBaseColorSpace.DEVICECMYK;
	}
}
