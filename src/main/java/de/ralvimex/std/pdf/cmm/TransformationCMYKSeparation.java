package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;

/**
 * CMM transformation for a Separation color space naming a CMYK separation
 */
public class TransformationCMYKSeparation extends TransformationCMYKDeviceN {

	/**
	 * Constructor for new CMYK Separation Transformation
	 *
	 * @param transformation CMM transformation object
	 * @param scs the PDFSeparationColorSpace which defines the CMYK separation
	 * @throws Exception CMM exception
	 */
	public TransformationCMYKSeparation(SClMatch2 transformation, PDFSeparationColorSpace scs)
			throws Exception {
        // The Separation is wrapped as a DeviceN space so the inherited separation-name lookup
        // applies. A name that is not a process colour yields all-zero CMYK input.
        super(transformation, new PDFDeviceNColorSpace(scs));
    }
}
