package de.ralvimex.std.ps;

/**
 * This is the generic PSBool class
 */
public class PSBool extends PSSimpleObject {
	/**
	 * the value
 */
	private boolean value_m;

	/**
	 * TRUE can be used as a singleton
 */
	public static final PSBool TRUE = new PSBool(true);

	/**
	 * FALSE can be used as a singleton
 */
	public static final PSBool FALSE = new PSBool(false);

	/**
	 * the only constructor is private
 */
	private PSBool(boolean value) {
		// The constructor is private, so only TRUE and FALSE exist; equals still compares values.
		value_m = value;
	}

	/**
	 * get valid constant
	 * @param value boolean value
	 * @return valid constant
 */
	public static PSBool getConstant(boolean value) {
		return value ? TRUE : FALSE;
	}

	/**
	 * equals for boolean values
 */
	public boolean equals(Object o) {
		return o != null &&
			o instanceof PSBool &&
			booleanValue() == ((PSBool)o).booleanValue();
	}

	/**
	 * hashCode is one of the two
 */
	public int hashCode() {
		// These are the same values that java.lang.Boolean.hashCode uses.
		return booleanValue() ? 1231 : 1237;
	}

	/**
	 * get the boolean value
 */
	public boolean booleanValue() {
		return value_m;
	}

	/**
	 * toString
 */
	public String toString() {
		// This yields "true" or "false", which are also the PostScript literals.
		return "" + value_m;
	}
}
