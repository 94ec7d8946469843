/*
 * Defines the eight text rendering modes as shared constants, and each one adds itself to one
 * static vector as it is built. Membership, lookup and enumeration all go through that vector.
 * isInstance tests whether a PDFObject matches one of the modes, and getInstance maps a matching
 * object to its registered constant. elements walks the modes in declaration order, from 0 to 7.
 */
package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The text rendering mode of the Tr operator (PDF Reference, 5.2.5).
 */
public class TextRenderingMode extends PDFNumberEnum {
	/** A vector were all instances of the object are stored. */
	private static Vector vector = new Vector();

	/**
	 * Static fields initialize in text order, so the vector declared above already exists when
	 * these constructors add to it. Moving the vector below the constants would make the first
	 * constructor throw a NullPointerException.
	 */
	public static final TextRenderingMode Fill           = new TextRenderingMode(0, "Fill");
	public static final TextRenderingMode Stroke         = new TextRenderingMode(1, "Stroke");
	public static final TextRenderingMode FillStroke     = new TextRenderingMode(2, "FillStroke");
	public static final TextRenderingMode Invisible      = new TextRenderingMode(3, "Invisible");
	public static final TextRenderingMode FillClip       = new TextRenderingMode(4, "FillClip");
	public static final TextRenderingMode StrokeClip     = new TextRenderingMode(5, "StrokeClip");
	public static final TextRenderingMode FillStrokeClip = new TextRenderingMode(6, "FillStrokeClip");
	public static final TextRenderingMode Clip           = new TextRenderingMode(7, "Clip");

	private TextRenderingMode(int value, String name) {
		super(value, name);
		vector.addElement(this);
	}

	public static boolean isInstance(PDFObject object) {
		if (object == null) {
			return false;
		}
		// Vector.contains compares with equals, so an object that is equal to a mode but is not
		// one of these constants also counts.
		return vector.contains(object);
	}

	/**
	 * Precondition: isInstance(object) is true. The shared constant is returned.
	 */
	public static TextRenderingMode getInstance(PDFObject object) {
		// If the precondition fails, indexOf returns -1 and elementAt throws an
		// ArrayIndexOutOfBoundsException.
		return (TextRenderingMode) vector.elementAt(vector.indexOf(object));
	}

	public static Enumeration elements() {
		return vector.elements();
	}
}
