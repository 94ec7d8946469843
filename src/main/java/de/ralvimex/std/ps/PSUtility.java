/*
 * Converts lengths between PostScript points and centimeters, millimeters or inches, chaining each
 * conversion through millimeters and inches, with 72 points per inch and 25.4 millimeters per
 * inch.
 */
package de.ralvimex.std.ps;

/**
 * <p>
 * Title: PSUtility
 * </p>
 *
 * <p>
 * Description: Conversions between points, inches, millimeters and centimeters.
 * </p>
 */
public abstract class PSUtility {
	private static double CM_TO_MM = 10;

	private static double INCH_TO_MM = 25.4;

	private static double INCH_TO_POINT = 72d;

	public static double PointToCM(double point) {
		// Example: 72 points become 1 inch, then 25.4 mm, then 2.54 cm.
		return PointToMM(point) / CM_TO_MM;
	}

	public static double PointToMM(double point) {
		return PointToInch(point) * INCH_TO_MM;
	}

	public static double PointToInch(double point) {
		return point / INCH_TO_POINT;
	}

	public static double CMToPoint(double cm) {
		return MMToPoint(cm * CM_TO_MM);
	}

	public static double MMToPoint(double mm) {
		// Example: 25.4 mm become 1 inch, then 72 points.
		return InchToPoint(mm / INCH_TO_MM);
	}

	public static double InchToPoint(double inch) {
		return inch * INCH_TO_POINT;
	}

}
