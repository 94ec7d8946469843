package de.ralvimex.std.ps;

/**
 * This is the generic integer class
 */
public class PSInt extends PSNumber {
	/**
	 * three singletons
 */
	public static final PSInt ZERO = new PSInt(0);
	/**
	 * These are shared constants. equals compares values, so new PSInt(1) equals ONE.
	 */
	public static final PSInt ONE  = new PSInt(1);
	public static final PSInt TWO  = new PSInt(2);

	/**
	 * the integer value
 */
	private int value_m;

	/**
	 * constructor
 */
	public PSInt(int value) {
		value_m = value;
	}

	/**
	 * equals
 */
	public boolean equals(Object o) {
		// The type is checked, so a PSInt never equals another PSNumber subclass holding the same
		// value.
		return o != null &&
			o instanceof PSInt &&
			intValue() == ((PSInt)o).intValue();
	}

	/**
	 * hashCode
 */
	public int hashCode() {
		// The hash is the value itself, for example 5 gives 5, which stays consistent with equals.
		return intValue();
	}

	/**
	 * intValue
 */
	public int intValue() {
		return value_m;
	}

	/**
	 * doubleValue
 */
	public double doubleValue() {
		return (double)value_m;
	}

	/**
	 * toString
 */
	public String toString() {
		return "" + value_m;
	}
}
