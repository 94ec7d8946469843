/*
 * Defines a distinct syntax exception type whose three constructors only forward their arguments
 * to PPDSyntaxException.
 */
package de.ralvimex.ppd;

public class PPDMissingEndException extends PPDSyntaxException {

	/**
	 * RCSinfo
	 */
	private static String rcsID = "$Id: PPDMissingEndException.java,v 1.2 1999-08-05 11:32:51 dev Exp $";

	public PPDMissingEndException(String message, int line, Object[] args) {
		super(message, line, args);
	}

	public PPDMissingEndException(String message, int line) {
		super(message, line);
	}

	/**
	 * The no-argument form leaves message and line to the superclass defaults.
	 */
	public PPDMissingEndException() {
		super();
	}

}
