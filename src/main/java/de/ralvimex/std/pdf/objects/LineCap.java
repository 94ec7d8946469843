package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * LineCap from Postscript definition. Used for PDF graphics generation.
 * <p>
 * A line cap style specifies the shape to be used at the ends of open sub-paths
 * (and dashes, if any) when they are stroked. The line cap style is one of the
 * values 0 (butt cap), 1 (round cap) or 2 (projecting square cap).
 * <p>
 * For some purposes, the extreme projection of the stroke beyond the end of the
 * path may be objectionable; it can be conveniently suppressed by specifying a
 * butt cap (line cap style 0) rather than a projecting square cap.
 */
public class LineCap extends PDFNumberEnum {
	/** A vector were all instances of the object are stored. */
	private static Vector vector = new Vector();

	/** Object public constant. */
	public static final LineCap ButtCap   = new LineCap(0,"ButtCap");
	/** Object public constant. */
	public static final LineCap RoundCap  = new LineCap(1,"RoundCap");
	/** Object public constant. */
	public static final LineCap SquareCap = new LineCap(2,"SquareCap");

	/**
	 * Private Constructor. This objects are designed not to generate new
	 * instances! These instances of this class <code>ButtCap</code>,
	 * <code>RoundCap</code> and <code>SquareCap</code> are the only
	 * available.
	 * 
	 * @param name
	 *            The name of the line cap style.
	 */
	private LineCap(int value, String name) {
		// vector is declared above the constants, so static initialisation creates it before the
		// first constructor call. Moved below them, it would still be null here and class loading
		// would fail with ExceptionInInitializerError.
		super(value, name);

		vector.addElement(this);
	}

	/**
	 * Tests the object.
	 * 
	 * @return boolean Is <code>true</code> if the object is a
	 *         <code>ButtCap</code>, <code>RoundCap</code> or
	 *         <code>SquareCap</code>, <code>false</code> else.
	 */
	public static boolean isInstance(PDFObject object) {
		// getInstance relies on this test: indexOf yields -1 when nothing matches, and
		// elementAt(-1) throws ArrayIndexOutOfBoundsException. Matching uses equals, not identity.
		if (object == null) {
			return false;
		}

		// find a match for all objects...
		// (containsElement uses equals())
		return vector.contains(object);
	}

	/**
	 * Retrieves the Line Cap Style object. Use "elementAt()" because we have to return an
	 * existing object.
	 * 
	 * @return LineCap The Line Cap Style object
	 */
	public static LineCap getInstance(PDFObject object) {
		// find index of matching object
		return (LineCap)vector.elementAt(vector.indexOf(object));
	}

	/**
	 * Enumerates all Line Cap Styles.
	 * 
	 * @return Enumeration An enumeration of all Line Cap Styles.
	 */
	public static Enumeration elements() {
		// The enumeration runs in creation order: ButtCap, RoundCap, SquareCap.
		return vector.elements();
	}
}
