package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A line join style from Postscript definition. Used for PDF graphics generation.
 * <p>
 * <br>
 * MiterJoin A miter join extends the outer edges of the two paths until they meet.<br>
 * RoundJoin A round join joins the two paths with a circle of radius 1/2 the
 * line width<br>
 * BevelJoin A bevel join finishes both paths with butt caps and fills the
 * notch between them with a triangle<br>
 */
public class LineJoin extends PDFNumberEnum {
	/** 
	 * A vector in which all instances of the object are stored. 
	 **/
	private static Vector vector = new Vector();

	/** Object public constant. */
	public static final LineJoin MiterJoin = new LineJoin(0,"MiterJoin");
	/** Object public constant. */
	public static final LineJoin RoundJoin = new LineJoin(1,"RoundJoin");
	/** Object public constant. */
	public static final LineJoin BevelJoin = new LineJoin(2,"BevelJoin");

	/**
	 * The Constructor. These objects are designed not to generate new instances!
	 * 
	 * @param name
	 *            The name of the line join style.
	 */
	private LineJoin(int value, String name) {
		// vector must stay declared above the constants; otherwise it is still null when the first
		// constant is built and class initialisation fails.
		super(value, name);

		vector.addElement(this);
	}

	/**
	 * Tests the object.
	 * 
	 * @return boolean Is <code>true</code> if the object is a
	 *         <code>MiterJoin</code>, <code>RoundJoin</code> or
	 *         <code>BevelJoin</code>, <code>false</code> else.
	 */
	public static boolean isInstance(PDFObject object) {
		// getInstance assumes this returned true, because indexOf gives -1 on no match and
		// elementAt(-1) throws. Matching uses equals.
		if (object == null) {
			return false;
		}

		// find a match for all objects
		// (containsElement uses equals())
		return vector.contains(object);
	}

	/**
	 * Retrieves the Line Join Style object. Use "elementAt()" because we have to
	 * return an existing object.
	 * 
	 * @return LineJoin The Line Join Style object
	 */
	public static LineJoin getInstance(PDFObject object) {
		// find index of matching object
		return (LineJoin)vector.elementAt(vector.indexOf(object));
	}

	/**
	 * Enumerates all Line Join Styles.
	 * 
	 * @return Enumeration An enumeration of all Line Join Styles.
	 */
	public static Enumeration elements() {
		// The enumeration runs in creation order: MiterJoin, RoundJoin, BevelJoin.
		return vector.elements();
	}
}
