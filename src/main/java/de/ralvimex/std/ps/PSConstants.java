/*
 * Holds string names for the four process-color separations as shared constants.
 */
package de.ralvimex.std.ps;

public abstract class PSConstants {

	public static final String SEP_CYAN =     "Cyan";
	public static final String SEP_MAGENTA =  "Magenta";
	public static final String SEP_YELLOW =   "Yellow";
	public static final String SEP_BLACK =    "Black";

}
