package de.ralvimex.std.util;

import java.text.NumberFormat;

/**
 * Wraps a double value to represent a distance with a unit. This object should
 * be used for clients/classes that store there distance values in various
 * units.
 * <ul>
 * The class holds the current value and unit internally and includes convenience
 * functions to retrieve the values in different units and translate the
 * internally stored value to a different unit.
 * <p>
 * 
 * <pre>
 *  
 *  
 *   
 *    Distance d1 = new Distance(100, DistanceUnit.MM);
 *    Distance d2 = new Distance(200, DistanceUnit.MM);
 *    double millimeter = d1.getValue(DistanceUnit.MM);
 *    double points = d2.getValue(DistanceUnit.POINT);
 *    d1.setValue(d1.getValue(DistanceUnit.POINT), DistanceUnit.POINT);
 *  
 *  
 *   
 * </pre>
 */
public class Distance {

	/**
	 * The distance value stored in this distance object in the unit denoted by the
	 * <code>unit</code> field.
	 */
	private double value;

	/**
	 * The distance unit associated with this distance. The distance is stored in
	 * this unit an can be retrieved in other units of measure by using conversion
	 * function.
	 */
	private DistanceUnit unit;

	/**
	 * @param value
	 *          the raw distance value without any unit of measure
	 * @param unit
	 *          the corresponding unit or measure
	 */
	public Distance(double value, DistanceUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	/** Retrieve the distance value converted to the given unit. */
	public double getValue(DistanceUnit targetUnit) {
		// The same unit returns the stored value unchanged. Other units convert through
		// millimetres, which can add rounding.
		if (targetUnit == unit) {
			return value;
		} else {
			return targetUnit.fromMM(unit.toMM(value));
		}
	}

	/**
	 * Set a raw distance value, denoted in the given distance unit
	 * 
	 * @param value
	 *          the distance value without unit of measure
	 * @param unit
	 *          the distance unit the value parameter is denoted in
	 */
	public void setValue(double value, DistanceUnit unit) {
		this.value = value;
		this.unit = unit;
	}

	/** Retrieve the distance unit associated with this distance */
	public DistanceUnit getUnit() {
		return unit;
	}

	/**
	 * Indicate whether this distance is zero.
	 */
	public boolean isZero() {
		return value == 0d;
	}

	/** Sets zero this distance. The unit is not changed */
	public void setZero() {
		value = 0d;
	}

	/** Multiply the underlying distance value with a scalar. */
	public void scale(double factor) {
		value *= factor;
	}

	/**
	 * tests for equality of two distance values. The test degrade to a simple
	 * conversion of the distance value to a common unit and a test of the double
	 * values.
	 * 
	 * returns false if the tested other object is no distance object at all.
	 */
	public boolean equals(Object other) {
		// Exact comparison after conversion to millimetres, so values meant to be equal in
		// different units may differ by rounding.
		return (other instanceof Distance)
				&& (getValue(DistanceUnit.MM) == ((Distance) other)
						.getValue(DistanceUnit.MM));
	}

	/** compute the hashcode of this object */
	public int hashCode() {
		// Hashes the millimetre value that equals compares.
		return (new Double(getValue(DistanceUnit.MM))).hashCode();
	}

	/**
	 * compares two distance values.
	 * 
	 * @param d
	 *          the distance to compare with.
	 * 
	 * @return <code>0</code> if the argument is equal to this distance;
	 *         <code>-1</code> if this distance is smaller than the argument;
	 *         <code>1</code> otherwise.
	 */
	public int compareTo(Distance d) {
		// Checked first so an exact millimetre match returns 0; otherwise the sign follows the
		// millimetre values.
		if (equals(d)) {
			return 0;
		} else if (getValue(DistanceUnit.MM) < d.getValue(DistanceUnit.MM)) {
			return -1;
		} else {
			return 1;
		}
	}

	/**
	 * returns a textrepresentation of this object in the unit, this object is
	 * initialized by.
	 * 
	 * @see #toString(int,DistanceUnit)
	 */
	public String toString() {
		// Number and unit are joined without a space, unlike toString(int, DistanceUnit).
		return (String.valueOf(getValue(unit)) + unit.toString());
	}

	/**
	 * returns a textelement of this object in the given unit. This Method can be
	 * used to generate a number with a given number of fraction digits.
	 * 
	 * @param fractDigits
	 *          the number of fraction digits
	 * @param target
	 *          the target unit of measure
	 */
	public String toString(int fractDigits, DistanceUnit target) {
		double uvalue = getValue(target);
		// Formats in the default locale, so separators vary, with at most fractDigits fraction
		// digits.
		final NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(fractDigits);
		return nf.format(uvalue) + " " + target.toString();
	}
	
	/**
	 * Creates a distance from a string consisting of a number followed by the
	 * name of a distance unit.
	 */
	public static Distance valueOf(String distanceString)
			throws NumberFormatException {
		final DistanceUnit unit = DistanceUnit.fromString(distanceString);
		if (unit == null) {
			throw new NumberFormatException("Unit could not be identified" +distanceString);
		} else {
			// Cuts off as many trailing characters as the unit name has, so the string must end
			// with that name. Double.valueOf trims surrounding whitespace, so a space before the
			// unit is accepted.
			distanceString = distanceString.substring(0, (distanceString.length() - unit.getName().length()));
		}
		
		// Throws NumberFormatException if the remaining text is not a number.
		return new Distance(Double.valueOf(distanceString), unit);
	}
}
