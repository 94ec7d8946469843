/*
 * Matches paint operations whose constant color lies close to a reference color. Both colors are
 * converted to CMYK and compared component by component against a tolerance. matches reads that
 * tolerance from the registered Tolerance parameter on every call and stores it in the field
 * before comparing.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Percentage;

/**
 * A condition that tries to match a paint by a specific color. The color to match against and a tolerance value can be set.
 * 
 */
public class SelectPaintByColor extends Condition {
	private PDFColor color = new PDFColor(0.0, 1.0, 1.0, 0.0);
	/**
	 * Default of 0.1 per CMYK component; it is also the value passed on as the registered
	 * Percentage parameter's default in registerParameters.
	 */
	private Double tolerance = new Double(0.1);

	private static final String TOLERANCE = "Tolerance";

	public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
		ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;

		// read tolerance
		String toleranceAsString = fetchParameter(TOLERANCE);
		// Overwrites the field on each call, so createCopy and getTolerance see the last value
		// read.
		setTolerance(new Double(Percentage.valueOf(toleranceAsString).getValue()));

		// Paints without a constant color never match.
		if (contentPaintOperation.hasConstantColor())
			return matches(contentPaintOperation.getColor());
		else
			return false;
	}

	/** Accepts PDFContentPaintOperations. */
	public Class subjectType() {
		return ContentPaintOperation.class;
	}

	/** Checks, if a given color is equal (within the color tolerance) to the color of the condition */
	private boolean matches(PDFColor matchColor) throws Exception {
		PDFColor cmyk1, cmyk2;

		// A color that cannot be converted to CMYK counts as no match rather than an error; a
		// failing conversion of the reference color below is not caught and propagates.
		try {
			cmyk1 = matchColor.getCMYKColor();
		} catch (PDFException e) {
			return false; // colors in the given colorspace cannot be compared -> no match
		}

		PDFArray value1 = cmyk1.getColorValue();
		double c1 = ((PDFNumber) value1.get(0)).getDouble();
		double m1 = ((PDFNumber) value1.get(1)).getDouble();
		double y1 = ((PDFNumber) value1.get(2)).getDouble();
		double k1 = ((PDFNumber) value1.get(3)).getDouble();

		cmyk2 = color.getCMYKColor();

		PDFArray value2 = cmyk2.getColorValue();
		double c2 = ((PDFNumber) value2.get(0)).getDouble();
		double m2 = ((PDFNumber) value2.get(1)).getDouble();
		double y2 = ((PDFNumber) value2.get(2)).getDouble();
		double k2 = ((PDFNumber) value2.get(3)).getDouble();

		double t = tolerance.doubleValue();

		// Each of the four components must differ by strictly less than t: with t 0.1, values 0.5
		// and 0.55 match, while 0.5 and 0.75 do not.
		return (Math.abs(c1 - c2) < t) && (Math.abs(m1 - m2) < t) && (Math.abs(y1 - y2) < t) && (Math.abs(k1 - k2) < t);
	}

	public PDFColor getColor() {
		return color;
	}

	public void setColor(PDFColor color) {
		this.color = color;
	}

	public Double getTolerance() {
		return tolerance;
	}

	public void setTolerance(Double tolerance) {
		this.tolerance = tolerance;
	}

	public Object createCopy() {
		SelectPaintByColor selectPaintByColor = new SelectPaintByColor();
		// A new PDFColor is built from the reference color, while the Double tolerance can be
		// shared because Double is immutable.
		selectPaintByColor.setColor(new PDFColor(this.color));
		selectPaintByColor.setTolerance(this.tolerance);
		return selectPaintByColor;
	}

	public void registerParameters(String traverseKey) {
		Percentage dflt = new Percentage(tolerance, 0.0, 0.3);
		registerParameter(TOLERANCE, traverseKey, Percentage.class, dflt.toString());
		super.registerParameters(traverseKey);
	}
}
