/*
 * Defines a syntax exception that can also be caught or tested through PPDFatalExceptionInterface.
 */
package de.ralvimex.ppd;

public class PPDNestedGroupException extends PPDSyntaxException implements PPDFatalExceptionInterface{

	/**
	 * RCSinfo
	 */
	private static String rcsID = "$Id: PPDNestedGroupException.java,v 1.2 1999-08-05 11:34:52 dev Exp $";

	/**
	 * Message, line and args pass unchanged to PPDSyntaxException, as in the other two
	 * constructors.
	 */
	public PPDNestedGroupException(String message, int line, Object[] args) {
		super(message, line, args);
	}

	public PPDNestedGroupException(String message, int line) {
		super(message, line);
	}

	public PPDNestedGroupException() {
		super();
	}

}
