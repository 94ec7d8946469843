/*
 * Wraps a Transformation as a PDF function object, so that a color conversion can be evaluated
 * through the PDFFunction interface. The constructors derive the domain and range once, as a [0 1]
 * pair for every input and output channel, and later calls only read them. getValue hands each
 * input array and the optional process-color mask to the transformation. When a mask is supplied,
 * the output channel count is the number of true entries among its first four slots, not the
 * transformation's own output count.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.FunctionType;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFRange;

/**
 * Internal CMM (Color Management Module) Function
 */
public class InternalCMMFunction extends PDFArray implements PDFFunction {

	private Transformation transformation;
	/**
	 * Optional four-entry mask that selects which output channels are kept; null keeps every
	 * output channel of the transformation.
	 */
	private boolean[] processColors;
	/**
	 * Number of values a call to getValue is expected to yield; it also sizes the range.
	 */
	private int dstChannels;
	/**
	 * Stays null when the transformation reports no input channels.
	 */
	private PDFRange domain = null;
	/**
	 * Stays null when dstChannels is zero, for example when a mask has no true entry.
	 */
	private PDFRange range = null;

	/**
	 * Constructor
	 * 
	 * @param transformation
	 * @throws PDFInvalidObjectException
	 */
	public InternalCMMFunction(final Transformation transformation) throws PDFInvalidObjectException {
		this.initialize(transformation, null);
	}

	/**
	 * Constructor
	 * 
	 * @param transformation
	 * @param processColors
	 * @throws PDFInvalidObjectException
	 */
	public InternalCMMFunction(final Transformation transformation, final boolean[] processColors)
			throws PDFInvalidObjectException {
		this.initialize(transformation, processColors);
	}

	/**
	 * Initialize object
	 * 
	 * @param transformation
	 * @param processColors
	 * @throws PDFInvalidObjectException
	 */
	private void initialize(final Transformation transformation, final boolean[] processColors)
			throws PDFInvalidObjectException {
		this.transformation = transformation;
		this.processColors = processColors;
		if (processColors == null) {
			this.dstChannels = transformation.getOutChannels();
		} else {
			this.dstChannels = 0;
			// Only the first four mask entries are read, so a shorter mask fails here;
			// {true,false,false,true} gives two destination channels.
			for (int i = 0; i < 4; i++) {
				if (processColors[i]) {
					this.dstChannels++;
				}
			}
		}
		final int srcChannels = transformation.getInChannels();
		// Each input channel contributes one 0 1 pair, so four channels give [0 1 0 1 0 1 0 1].
		if (srcChannels > 0) {
			final PDFArray array = new PDFArray(srcChannels * 2);
			for (int i = 0; i < srcChannels; i++) {
				array.put(PDFInteger.ZERO);
				array.put(PDFInteger.ONE);
			}
			this.domain = new PDFRange(array);
		}
		// Same layout for the outputs; with a mask of two selected colors the range is [0 1 0 1].
		if (this.dstChannels > 0) {
			final PDFArray array = new PDFArray(this.dstChannels * 2);
			for (int i = 0; i < this.dstChannels; i++) {
				array.put(PDFInteger.ZERO);
				array.put(PDFInteger.ONE);
			}
			this.range = new PDFRange(array);
		}
	}

	/**
	 * @see de.ralvimex.std.pdf.objects.PDFFunction#getDomain()
	 */
	@Override
	public PDFRange getDomain() throws PDFInvalidObjectException {
		return this.domain;
	}

	/**
	 * @see de.ralvimex.std.pdf.objects.PDFFunction#getRange()
	 */
	@Override
	public PDFRange getRange() throws PDFInvalidObjectException {
		return this.range;
	}

	/**
	 * @see de.ralvimex.std.pdf.objects.PDFFunction#getDomainOrder()
	 */
	@Override
	public int getDomainOrder() throws PDFInvalidObjectException {
		// Asks the transformation each time instead of reading the domain, so a subclass that
		// overrides getInChannels is reflected here.
		return this.transformation.getInChannels();
	}

	/**
	 * @see de.ralvimex.std.pdf.objects.PDFFunction#getRangeOrder()
	 */
	@Override
	public int getRangeOrder() throws PDFInvalidObjectException {
		return this.dstChannels;
	}

	/**
	 * @see de.ralvimex.std.pdf.objects.PDFFunction#getFunctionType()
	 */
	@Override
	public FunctionType getFunctionType() throws PDFInvalidObjectException {
		return FunctionType.InternalCMMFunction;
	}

	/**
	 * @see de.ralvimex.std.pdf.objects.PDFFunction#getValue(de.ralvimex.std.
	 *      pdf.objects.PDFArray)
	 */
	@Override
	public PDFArray getValue(final PDFArray value) throws PDFInvalidObjectException {
		// The mask is forwarded unchanged, so the transformation decides which output values
		// appear; null requests all of them.
		return this.transformation.transformColorValue(value, this.processColors);
	}
}
