/*
 * Checked exception for rejected halftone parameters, built from a message, a cause, or both.
 */
package de.ralvimex.std.ps;

public class IllegalHalftoneParametersException extends Exception {

	public IllegalHalftoneParametersException(String s) {
		super(s);
	}

	/**
	 * Throwable sets the detail message to the cause's toString, or null if the cause is null.
	 */
	public IllegalHalftoneParametersException (Throwable cause) {
		super (cause);
	}

	public IllegalHalftoneParametersException (String message, Throwable cause) {
		super (message, cause);
	}

}
