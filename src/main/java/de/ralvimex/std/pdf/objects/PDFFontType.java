/*
 * Closed set of seven font subtype names, each added to a static list by its constructor. A plain
 * name read elsewhere can then be matched, by equals, to its shared constant.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

public class PDFFontType extends PDFNameEnum {

	/**
	 * Declared before the constants so it already exists when their constructors add to it. Static
	 * fields initialise in textual order, so moving it below them would leave it null.
	 */
	private static Vector vector = new Vector();

	public static final PDFFontType Type0 = new PDFFontType("Type0");

	public static final PDFFontType Type1 = new PDFFontType("Type1");

	public static final PDFFontType MMType1 = new PDFFontType("MMType1");

	public static final PDFFontType Type3 = new PDFFontType("Type3");

	public static final PDFFontType TrueType = new PDFFontType("TrueType");

	public static final PDFFontType CIDFontType0 = new PDFFontType("CIDFontType0");

	public static final PDFFontType CIDFontType2 = new PDFFontType("CIDFontType2");

	private PDFFontType(String value) {
		super(value);
		vector.addElement(this);
	}

	public static boolean isInstance(PDFObject object) {
		if (object == null)
			return false;
		return vector.contains(object);
	}

	public static PDFFontType getInstance(PDFObject object) {
		// indexOf gives -1 when nothing matches, which makes elementAt throw, so callers test
		// isInstance first.
		return (PDFFontType) vector.elementAt(vector.indexOf(object));
	}

	public static Enumeration elements() {
		return vector.elements();
	}
}
