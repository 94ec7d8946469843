/*
 * Declares what every shading type has to offer: its ShadingType, its color space both as the raw
 * entry and as a color space object, and the Background, BBox, AntiAlias and Function entries.
 * PDFShadingFactory returns objects of this type.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;

/**
 * The common members of the seven shading dictionary types (PDF Reference, 4.6.3).
 */
public interface PDFShadingDictionary extends PDFAbstractDictionary {

	public ShadingType getShadingType() throws PDFInvalidObjectException;

	public PDFObject getColorSpaceAsPDFObject() throws PDFInvalidObjectException;

	public void setColorSpace(PDFColorSpace ColorSpace);

	public PDFColorSpace getColorSpace() throws PDFInvalidObjectException;

	public void setBackground(PDFArray Background);

	public PDFArray getBackground() throws PDFInvalidObjectException;

	public void setBBox(PDFRectangle BBox);

	public PDFRectangle getBBox() throws PDFInvalidObjectException;

	public void setAntiAlias(PDFBoolean AntiAlias);

	public PDFBoolean getAntiAlias() throws PDFInvalidObjectException;

	public void setFunction(PDFFunction Function);

	public PDFFunction getFunction() throws PDFInvalidObjectException;
}
