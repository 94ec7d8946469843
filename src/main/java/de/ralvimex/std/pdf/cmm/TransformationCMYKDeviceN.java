/*
 * Converts colors in a DeviceN space by picking its Cyan, Magenta, Yellow and Black separations
 * out into CMYK order and running them through the base transformation. Other separations are
 * dropped, and any process separation that is absent feeds 0. The constructor records each process
 * separation's index once, and transformColorValue and transformScan reuse those indices. The
 * class also builds DeviceN output spaces for subsets of the process colors, each with a Type 4
 * function that places its components into CMYK. These spaces are cached in a static table shared
 * by all instances.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Special Transformation for CMYK DeviceN
 */
public class TransformationCMYKDeviceN extends Transformation {

	/**
	 * Index of each process separation in the separation list, or -1 when it is absent; if a name
	 * repeats, its last position wins.
	 */
	int cyan, magenta, yellow, black;
	/**
	 * Total separation count, that is, the number of values or bytes per input sample.
	 */
	int numberOfSeparations;

	/**
	 * Constructor
	 * 
	 * @param transformation
	 * @param dncs
	 * @throws Exception
	 */
	public TransformationCMYKDeviceN(final SClMatch2 transformation, final PDFDeviceNColorSpace dncs) throws Exception {
		super(transformation);
		final PDFArray seps = dncs.getSeparationNames();
		this.black = this.yellow = this.magenta = this.cyan = -1;
		this.numberOfSeparations = seps.size();
		for (int i = 0; i < this.numberOfSeparations; i++) {
			final PDFName sep = (PDFName) seps.get(i);
			if (sep.equals(PDFName.CYAN)) {
				this.cyan = i;
			} else if (sep.equals(PDFName.MAGENTA)) {
				this.magenta = i;
			} else if (sep.equals(PDFName.YELLOW)) {
				this.yellow = i;
			} else if (sep.equals(PDFName.BLACK)) {
				this.black = i;
			}
		}
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getColorValue(de.ralvimex.std
	 *      .pdf.color.PDFColor, double[])
	 */
	@Override
	protected double[] getColorValue(final PDFColor color, final double[] decodeRange) throws PDFException {
		// For DeviceN colors, the names are looked up in the color's own space rather than through
		// the cached indices; absent process colors stay 0. Other colors use their CMYK
		// equivalent.
		final PDFColorSpace cs = color.getColorSpace();
		if (cs instanceof PDFDeviceNColorSpace) {
			final double[] result = new double[4];
			final PDFArray values = color.getColorValue();
			final PDFArray sepnames = ((PDFDeviceNColorSpace) cs).getSeparationNames();
			for (int i = 0; i < sepnames.size(); i++) {
				final PDFName component = (PDFName) sepnames.get(i);
				if (component.equals(PDFName.CYAN)) {
					result[0] = ((PDFNumber) values.get(i)).getDouble();
				} else if (component.equals(PDFName.MAGENTA)) {
					result[1] = ((PDFNumber) values.get(i)).getDouble();
				} else if (component.equals(PDFName.YELLOW)) {
					result[2] = ((PDFNumber) values.get(i)).getDouble();
				} else if (component.equals(PDFName.BLACK)) {
					result[3] = ((PDFNumber) values.get(i)).getDouble();
				}
			}
			return result;
		}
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
		// Input values are in separation order. Separations [Black Spot Cyan] with values [0.3 0.7
		// 0.1] give sampleIn [0.1 0 0 0.3].
		sampleIn[0] = (this.cyan < 0) ? 0. : ((PDFNumber) value.get(this.cyan)).getDouble();
		sampleIn[1] = (this.magenta < 0) ? 0. : ((PDFNumber) value.get(this.magenta)).getDouble();
		sampleIn[2] = (this.yellow < 0) ? 0. : ((PDFNumber) value.get(this.yellow)).getDouble();
		sampleIn[3] = (this.black < 0) ? 0. : ((PDFNumber) value.get(this.black)).getDouble();
		this.transformSample(sampleIn, sampleOut, false);
		final PDFArray result = new PDFArray(4);
		// The mask keeps the selected outputs in C, M, Y, K order, so {true,false,false,true}
		// returns two values, the same count InternalCMMFunction derives from that mask.
		if (processColors != null) {
			for (int i = 0; i < 4; i++) {
				if (processColors[i]) {
					result.add(PDFNumber.get(sampleOut[i]));
				}
			}
		} else {
			for (int i = 0; i < 4; i++) {
				result.add(PDFNumber.get(sampleOut[i]));
			}
		}
		return result;
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformScan(int, byte[],
	 *      byte[])
	 */
	@Override
	public void transformScan(final int samples, final byte[] in, final byte[] out) {
		// All flags are false because the repacking below already produces plain four-channel
		// CMYK.
		this.transformScan(samples, in, out, false, false, false);
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformScan(int, byte[],
	 *      byte[], boolean, boolean, boolean)
	 */
	@Override
	public void transformScan(final int samples, final byte[] in, final byte[] out, final boolean inIsGray,
			final boolean invertIn, final boolean invertOut) {
		final byte[] cmykIn = new byte[4 * samples];
		int j = 0;
		final int n = samples * this.numberOfSeparations;
		// i advances one input pixel at a time. With separations [Black Spot Cyan], cyan is read
		// from in[i+2] and black from in[i], while magenta and yellow are written as 0.
		for (int i = 0; i < n; i += this.numberOfSeparations) {
			cmykIn[j++] = (this.cyan < 0) ? 0 : in[i + this.cyan];
			cmykIn[j++] = (this.magenta < 0) ? 0 : in[i + this.magenta];
			cmykIn[j++] = (this.yellow < 0) ? 0 : in[i + this.yellow];
			cmykIn[j++] = (this.black < 0) ? 0 : in[i + this.black];
		}
		// The base class receives four interleaved channels per sample, no longer the DeviceN
		// layout.
		super.transformScan(samples, cmykIn, out, false, false, false);
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#transformStream(java.io.
	 *      InputStream, java.io.OutputStream, int)
	 */
	@Override
	public void transformStream(final InputStream is, final OutputStream os, final int n) throws IOException {
		// Declares numberOfSeparations bytes per input sample, since the stream still carries the
		// full DeviceN layout.
		super.transformStream(is, os, n, false, false, false, this.numberOfSeparations, this.getDstChannels());
	}

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getInChannels()
	 */
	@Override
	public int getInChannels() {
		// Reports every separation, so an InternalCMMFunction built on this transformation gets
		// one domain pair per DeviceN component.
		return this.numberOfSeparations;
	}

	/**
	 * Indexed by a four-bit mask with cyan as bit 0 up to black as bit 3; slot 15 holds the full
	 * CMYK space and slot 0 is never filled.
	 */
	private static PDFDeviceNColorSpace[] deviceNCMYK = new PDFDeviceNColorSpace[16];

	/**
	 * @see de.ralvimex.std.pdf.cmm.Transformation#getDstPDFColorSpace()
	 */
	@Override
	public PDFColorSpace getDstPDFColorSpace() throws PDFInvalidObjectException {
		// With all four colors present in C, M, Y, K order, the empty function "{ }" passes the
		// four inputs through unchanged.
		if (deviceNCMYK[15] == null) {
			final PDFArray cmyk = new PDFArray(4);
			cmyk.add(PDFName.CYAN);
			cmyk.add(PDFName.MAGENTA);
			cmyk.add(PDFName.YELLOW);
			cmyk.add(PDFName.BLACK);
			final PDFArray array = new PDFArray(4);
			array.add(PDFName.DEVICEN);
			array.add(cmyk);
			array.add(PDFName.DEVICECMYK);
			array.add(new PDFFunctionType4("{ }", 4, 4));
			deviceNCMYK[15] = new PDFDeviceNColorSpace(array);
		}
		return deviceNCMYK[15];
	}

	/**
	 * Get new ColorSpace for DeviceN
	 * 
	 * @param processColors
	 * @return new ColorSpace for DeviceN
	 * @throws PDFInvalidObjectException
	 */
	public PDFDeviceNColorSpace getDstPDFColorSpace(final boolean[] processColors) throws PDFInvalidObjectException {
		// Cyan plus black gives 1 + 8 = 9.
		int csIndex = 0;
		for (int i = 0; i < 4; i++) {
			if (processColors[i]) {
				csIndex += 1 << i;
			}
		}
		if (deviceNCMYK[csIndex] == null) {
			final PDFArray cmyk = new PDFArray(4);
			if (processColors[0]) {
				cmyk.add(PDFName.CYAN);
			}
			if (processColors[1]) {
				cmyk.add(PDFName.MAGENTA);
			}
			if (processColors[2]) {
				cmyk.add(PDFName.YELLOW);
			}
			if (processColors[3]) {
				cmyk.add(PDFName.BLACK);
			}
			final int components = cmyk.size();
			// A full mask yields index 15, which the no-argument method fills and returns.
			if (components == 4) {
				return (PDFDeviceNColorSpace) this.getDstPDFColorSpace();
			}
			final PDFArray array = new PDFArray(4);
			array.add(PDFName.DEVICEN);
			array.add(cmyk);
			array.add(PDFName.DEVICECMYK);
			// Each unselected slot pushes 0. Each selected slot rolls the oldest remaining input
			// to the top, and i + n counts the values pushed so far plus the inputs not yet moved.
			// For cyan and black, the function is "{ 2 -1 roll 0 0 4 -1 roll }", which turns stack
			// c k into c 0 0 k.
			final ACStringBuilder function = new ACStringBuilder();
			function.append("{ ");
			int n = components;
			for (int i = 0; i < 4; i++) {
				if (processColors[i]) {
					function.append(i + n);
					function.append(" -1 roll ");
					n--;
				} else {
					function.append("0 ");
				}
			}
			function.append('}');
			array.add(new PDFFunctionType4(function.toString(), components, 4));
			// Stored so that later calls with the same mask return the same instance.
			deviceNCMYK[csIndex] = new PDFDeviceNColorSpace(array);
		}
		return deviceNCMYK[csIndex];
	}

	/**
	 * @param cs
	 * @return ProcessColors of DeviceNCMYK color space
	 * @throws PDFInvalidObjectException
	 */
	public static boolean[] getProcessColors(final PDFDeviceNColorSpace cs) throws PDFInvalidObjectException {
		// Names other than the four process colors are ignored; the result is in C, M, Y, K order.
		final boolean[] result = new boolean[4];
		final PDFArray names = cs.getSeparationNames();
		for (int i = 0; i < names.size(); i++) {
			final PDFName name = (PDFName) names.get(i);
			if (name.equals(PDFName.CYAN)) {
				result[0] = true;
			} else if (name.equals(PDFName.MAGENTA)) {
				result[1] = true;
			} else if (name.equals(PDFName.YELLOW)) {
				result[2] = true;
			} else if (name.equals(PDFName.BLACK)) {
				result[3] = true;
			}
		}
		return result;
	}
}
