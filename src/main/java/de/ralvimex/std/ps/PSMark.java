package de.ralvimex.std.ps;

/**
 * This is the generic PSMark class
 */
public class PSMark extends PSSimpleObject {

	/**
	 * basic equals method
 */
	public boolean equals(Object o) {
		// All marks are equal and hash to 42, so any mark matches any other.
		return  o != null &&
			o instanceof PSMark;
	}

	/**
	 * constant hashCode
 */
	public int hashCode() {
		return 42;
	}

	/**
	 * toString
 */
	public String toString() {
		return "mark";
	}
}
