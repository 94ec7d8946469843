package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFFunction;

/** Instances of this interface represent color spaces as defined by the PDFReference (Seperation, DeviceN, ...)
 */
public interface PDFTransformableColorSpace extends PDFColorSpace {
    /**
     * Returns the alternative color space.
     * 
     * @return the alternative color space
     * @throws PDFInvalidObjectException
     */
    PDFColorSpace getAlternativeColorSpace() throws PDFInvalidObjectException;
    
    /**
     * Returns the tint transfer function.
     * 
     * @return the tint transfer function
     * @throws PDFInvalidObjectException
     */
    PDFFunction getTintTransferFunction() throws PDFInvalidObjectException;
}
