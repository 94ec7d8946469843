/*
 * Wraps a PDF dictionary as a shading pattern with PatternType 2, offering typed access to the
 * Type, PatternType, Shading, Matrix and ExtGState entries. Each key has a raw getter that returns
 * null when the key is absent and raises an error when the stored object has the wrong class. A
 * typed getter converts a plain stored value to its wrapper class and writes the result back into
 * the dictionary, so later reads return it without converting again. isInstance decides whether an
 * arbitrary object qualifies, and getInstance wraps it.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class ShadingPatternDict extends PDFDictionary implements PatternDict {

	public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_PatternType = new PDFName("PatternType");
	public static final PDFName KEY_Shading = new PDFName("Shading");
	public static final PDFName KEY_Matrix = new PDFName("Matrix");
	public static final PDFName KEY_ExtGState = new PDFName("ExtGState");

	public ShadingPatternDict(PDFDictionary base) {
		super(base);
	}

	/**
	 * Sets exactly the two keys that isInstance demands, PatternType 2 and Shading, so the new
	 * object passes that test; Type stays unset.
	 */
	public ShadingPatternDict(PDFShadingDictionary Shading) {
		this.setPatternTypeAsPDFInteger(new PDFInteger(2));
		this.setShading(Shading);
	}

	public void setTypeAsPDFName(PDFName Type) {
		this.put(KEY_Type,
			Type);
	}

	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException {
		PDFObject obj = this.get(KEY_Type);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFName)) {
			throw this.err("Type must be  of type PDFName");
		}
		return (PDFName) obj;
	}

	public void setType(PDFName Type) {
		this.put(KEY_Type,
			Type);
	}

	public PDFName getType() throws PDFInvalidObjectException {
		PDFObject obj = this.get(KEY_Type);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFName)) {
			throw this.err("Type must be  of type PDFName");
		}
		return (PDFName) obj;
	}

	public void setPatternTypeAsPDFInteger(PDFInteger PatternType) {
		this.put(KEY_PatternType,
			PatternType);
	}

	public PDFInteger getPatternTypeAsPDFInteger() throws PDFInvalidObjectException {
		PDFObject obj = this.get(KEY_PatternType);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFInteger)) {
			throw this.err("PatternType must be  of type PDFInteger");
		}
		return (PDFInteger) obj;
	}

	/**
	 * PatternType is handed to the PDFInteger setter, so it must be a PDFInteger subtype and is
	 * stored as a plain integer entry.
	 */
	public void setPatternType(PatternType PatternType) {
		this.setPatternTypeAsPDFInteger(PatternType);
	}

	@Override
	public PatternType getPatternType() throws PDFInvalidObjectException {
		// An integer not yet wrapped as PatternType is converted and stored back in place of the
		// original entry, which lets later calls take the first branch directly.
		PDFObject obj = this.getPatternTypeAsPDFInteger();
		if (obj instanceof PatternType) {
			return (PatternType) obj;
		}
		if (PatternType.isInstance(obj)) {
			PatternType sobject = PatternType.getInstance(obj);
			this.setPatternType(sobject);
			return sobject;
		}
		throw this.err("PatternType must be  of type PatternType");
	}

	public void setShadingAsPDFObject(PDFObject Shading) {
		this.put(KEY_Shading,
			Shading);
	}

	public PDFObject getShadingAsPDFObject() throws PDFInvalidObjectException {
		PDFObject obj = this.get(KEY_Shading);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFObject)) {
			throw this.err("Shading must be  of type PDFObject");
		}
		return obj;
	}

	public void setShading(PDFShadingDictionary Shading) {
		this.setShadingAsPDFObject((PDFObject) Shading);
	}

	public PDFShadingDictionary getShading() throws PDFInvalidObjectException {
		PDFObject obj = this.getShadingAsPDFObject();
		if (obj instanceof PDFShadingDictionary) {
			return (PDFShadingDictionary) obj;
		}
		// Conversion to a concrete shading class goes through PDFShadingFactory rather than a
		// static method of the shading class itself.
		if (PDFShadingFactory.isInstance(obj)) {
			PDFShadingDictionary sobject = PDFShadingFactory.getInstance(obj);
			this.setShading(sobject);
			return sobject;
		}
		throw this.err("Shading must be  of type PDFShadingDictionary");
	}

	public void setMatrixAsPDFObject(PDFObject Matrix) {
		this.put(KEY_Matrix,
			Matrix);
	}

	public PDFObject getMatrixAsPDFObject() throws PDFInvalidObjectException {
		PDFObject obj = this.get(KEY_Matrix);
		if (obj == null) {
			// An absent Matrix yields the identity matrix, parsed anew on each call and not stored
			// here. A parse failure surfaces as PDFInvalidObjectException carrying the parser's
			// message.
			try {
				obj =
					PDF.parseObject("[1 0 0 1 0 0]");
			} catch (PDFFormatException fe) {
				throw this.err("Internal Error: Default can't be parsed " + fe);
			}
		}
		if (!(obj instanceof PDFObject)) {
			throw this.err("Matrix must be  of type PDFObject");
		}
		return obj;
	}

	public void setMatrix(PDFMatrix Matrix) {
		this.setMatrixAsPDFObject(Matrix);
	}

	/**
	 * With no Matrix entry, the identity default from getMatrixAsPDFObject reaches the conversion
	 * step; if PDFMatrix accepts it, setMatrix stores it, so the key becomes present after the
	 * first read.
	 */
	public PDFMatrix getMatrix() throws PDFInvalidObjectException {
		PDFObject obj = this.getMatrixAsPDFObject();
		if (obj instanceof PDFMatrix) {
			return (PDFMatrix) obj;
		}
		if (obj == null) {
			return null;
		}
		if (PDFMatrix.isInstance(obj)) {
			PDFMatrix sobject = PDFMatrix.getInstance(obj);
			this.setMatrix(sobject);
			return sobject;
		}
		throw this.err("Matrix must be  of type PDFMatrix");
	}

	public void setExtGStateAsPDFDictionary(PDFDictionary ExtGState) {
		this.put(KEY_ExtGState,
			ExtGState);
	}

	public PDFDictionary getExtGStateAsPDFDictionary() throws PDFInvalidObjectException {
		PDFObject obj = this.get(KEY_ExtGState);
		if (obj == null) {
			return null;
		}
		if (!(obj instanceof PDFDictionary)) {
			throw this.err("ExtGState must be  of type PDFDictionary");
		}
		return (PDFDictionary) obj;
	}

	public void setExtGState(PDFExtGState ExtGState) {
		this.setExtGStateAsPDFDictionary(ExtGState);
	}

	/**
	 * Checking for null before isInstance keeps an absent ExtGState at null instead of sending it
	 * through conversion.
	 */
	public PDFExtGState getExtGState() throws PDFInvalidObjectException {
		PDFObject obj = this.getExtGStateAsPDFDictionary();
		if (obj instanceof PDFExtGState) {
			return (PDFExtGState) obj;
		}
		if (obj == null) {
			return null;
		}
		if (PDFExtGState.isInstance(obj)) {
			PDFExtGState sobject = PDFExtGState.getInstance(obj);
			this.setExtGState(sobject);
			return sobject;
		}
		throw this.err("ExtGState must be  of type PDFExtGState");
	}

	/**
	 * Only PatternType equal to integer 2 and the presence of a Shading key are checked. For
	 * example, PatternType 1, or a missing Shading, returns false, whatever Type or Matrix
	 * contain.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFDictionary)) {
			return false;
		}
		PDFDictionary d = (PDFDictionary) object;
		if (!d.known(KEY_PatternType)) {
			return false;
		}
		if (!new PDFInteger(2).equals(d.get(KEY_PatternType))) {
			return false;
		}
		if (!d.known(KEY_Shading)) {
			return false;
		}
		return true;
	}

	/**
	 * Performs no validation, so callers should check isInstance first; an argument that is not a
	 * dictionary fails the cast with ClassCastException.
	 */
	public static ShadingPatternDict getInstance(Object object) {
		if (object instanceof ShadingPatternDict) {
			return (ShadingPatternDict) object;
		} else {
			return new ShadingPatternDict((PDFDictionary) object);
		}
	}

}
