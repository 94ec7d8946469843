package de.ralvimex.std.pdf.cmm;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;

/**
 * This class represents a CMM Color.
 */
public class CMMColor {

	/** The color of the object. */
	PDFColor color = null;

	/** The overprint state of the color. */
	boolean overprint = false;

	/** The overprint mode of the color. */
    int opm = 0;

	/**
	 * Create a CMMColor Object.
	 * 
	 * @param color the color 
	 * @param overprint the overprint state
	 * @param opm the overprint mode
	 */
    public CMMColor(final PDFColor color, final boolean overprint, final int opm) {
		this.color = color;
		this.overprint = overprint;
		this.opm = opm;
	}

    /**
     * Copy Constructor
     * 
     * @param cmmColor the CMMColor to copy
     */
    public CMMColor(final CMMColor cmmColor) {
        // Builds a separate PDFColor from the source's color instead of sharing the same
        // reference.
        this.color = new PDFColor(cmmColor.color);
        this.overprint = cmmColor.overprint;
        this.opm = cmmColor.opm;
    }

    
	/**
	 * Get the PDFColor. 
	 *  
	 * @return the PDFColor
	 */
	PDFColor getColor() {
		return color;
	}

	/**
	 * Set the PDFColor.
	 * 
	 * @param color the PDFColor to set
	 */
	void setColor(final PDFColor color) {
		this.color = color;
	}

	/**
	 * Get the colorspace.
	 * 
	 * @return the PDFColorSpace
	 */
	public PDFColorSpace getColorSpace() {
		// Throws a NullPointerException if the constructor was given a null color.
		return color.getColorSpace();
	}
	
	/**
	 * Get the overprint state.
	 * 
	 * @return true if overprint is activated, false if not
	 */
	boolean getOverprint() {
		return overprint;
	}
	
	/**
	 * Set the overprint state.
	 * 
	 * @param op the overprint | true=on, false=off
	 */
	void setOverprint(final boolean op) {
		this.overprint = op;
	}

	/**
	 * Get the overprint mode.
	 * 
	 * @return the OPM
	 */
	int getOPM() {
		return opm;
	}

	/**
	 * Set the overprint mode.
	 * 
	 * @param opm the OPM 
	 */
	void setOPM(final int opm) {
		this.opm = opm;
	}

	/**
	 * Get the components of this color as CMYK Color.
	 *
	 * @return the color as DeviceCMYK
     * @throws PDFInvalidObjectException invalid color 
	 */
	PDFColor getCMYKColor() throws PDFInvalidObjectException {
		return color.getCMYKColor();
	}

	/**
	 * Set the color of the object.
	 * 
	 * @param array the color to set
     * @throws PDFInvalidObjectException invalid color 
	 */
	void setCMYKColor(final PDFArray array) throws PDFInvalidObjectException {
		color = new PDFColor(PDFBaseColorSpace.DEVICECMYK, array);
	}

	/**
	 * Set the color of the object.
	 * 
	 * @param array the color as DeviceCMYK
     * @throws PDFInvalidObjectException invalid color 
	 */
	void setCMYKColor(final double[] array) throws PDFInvalidObjectException {
		// Only the first four entries are read, taken in C, M, Y, K order. A shorter array throws
		// ArrayIndexOutOfBoundsException, and extra entries are ignored.
		color = new PDFColor(array[0], array[1], array[2], array[3]);
	}
	
	/**
	 * Set the color of the object.
	 * 
	 * @param cs the colorspace
	 * @param array the color
	 * @param processColors the corresponding colors of the original devicen   
     * @throws PDFInvalidObjectException invalid color 
	 */
	void setColor(final PDFDeviceNColorSpace cs, final double[] array, final boolean[] processColors) throws PDFInvalidObjectException {
		// When processColors is null or all four flags are set, the whole array is used as is.
		// Otherwise only the entries whose flag is set are kept, in order: flags
		// {true,false,true,false} with {0.1,0.2,0.3,0.4} give [0.1,0.3]. Indexes 0 to 3 are read,
		// so processColors needs at least four entries.
		if ( processColors == null || (processColors[0] && processColors[1] && processColors[2] && processColors[3]) ) { 
			setColor(cs, array);
		} else {
			PDFArray value = new PDFArray(4);
			for ( int i = 0; i < 4; i++ ) {
				if ( processColors[i] ) {
					value.add(PDFNumber.get(array[i]));
				}
			}
			this.color = new PDFColor(cs, value);
		}
	}
	
	/**
	 * Set the color of the object.
	 * 
	 * @param array the color to set
     * @throws PDFInvalidObjectException invalid color 
	 */
	void setColor(final PDFArray array) throws PDFInvalidObjectException {
		// Keeps the current color space and replaces only the values, so a color must already be
		// set, or a NullPointerException is thrown.
		this.color = new PDFColor(color.getColorSpace(), array);
	}

	/**
	 * Set the color of the object.
	 * 
	 * @param cs the colorspace
	 * @param array the color to set
     * @throws PDFInvalidObjectException invalid color 
	 */
	void setColor(final PDFColorSpace cs, final double[] array) throws PDFInvalidObjectException {
		PDFArray value = new PDFArray(array);
		this.color = new PDFColor(cs, value);
	}
	
	/**
	 * Get the color value.
	 * 
	 * @return the color value
	 */
	public PDFArray getColorValue() {
		return color.getColorValue();
	}
}
