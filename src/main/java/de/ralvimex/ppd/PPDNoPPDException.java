/*
 * Defines an exception under PPDException rather than PPDSyntaxException, also typed as
 * PPDFatalExceptionInterface; each constructor forwards its arguments unchanged.
 */
package de.ralvimex.ppd;

public class PPDNoPPDException extends PPDException implements PPDFatalExceptionInterface {

	/**
	 * RCSinfo
	 */
	private static String rcsID = "$Id: PPDNoPPDException.java,v 1.2 1999-08-05 11:34:50 dev Exp $";

	public PPDNoPPDException(String message, int line, Object[] args) {
		super(message, line, args);
	}

	public PPDNoPPDException(String message, int line) {
		super(message, line);
	}

	/**
	 * Leaves all state to the PPDException defaults.
	 */
	public PPDNoPPDException() {
		super();
	}

}
