package de.ralvimex.std.ps;

import java.text.DecimalFormat;

/**
 * Same as PSReal, but toString() always has a dot and at least one digit after 
 * the dot
 *
 */
public class PSRealWithDot extends PSReal {

	/**
	 * The clone leaves the shared PSReal format unchanged. With the one-digit minimum, 1.0 prints
	 * "1.0" while 0.5 still prints ".5".
	 */
	static private DecimalFormat dfWithDot = (DecimalFormat)df.clone();
	static {
		dfWithDot.setMinimumFractionDigits(1);
	}	
	
	public PSRealWithDot(double value) {
		super(value);
	}


	public PSRealWithDot(PSNumber value) {
		super(value.doubleValue());
	}


	public String toString() {
		return dfWithDot.format(doubleValue());
	}
}
