package de.ralvimex.ppd;

/**
 * Exceptiones thrown for PPD double defined keyword error in SimplePPDScanner implementation.
 */
public class PPDKeywordDefinedTwiceException
extends PPDSyntaxException
implements PPDFatalExceptionInterface
{
    private static String rcsID = "$Id: PPDKeywordDefinedTwiceException.java,v 1.2 1999-08-05 11:34:53 jdoe Exp $";

    /**
     * Create new exception with line number.
     */
    public
    PPDKeywordDefinedTwiceException(
        String message,
        int line,
        Object[] args
    ) {
        // This is marked fatal through PPDFatalExceptionInterface, which handlers can test for.
        // The line number becomes message argument 0.
        super(message, line, args);
    }

    /**
     * Create new exception with line number.
     */
    public
    PPDKeywordDefinedTwiceException(
        String message,
        int line
    ) {
        super(message, line);
    }

    /**
     * Create you own message, without line number.
     */
    public
    PPDKeywordDefinedTwiceException(
    ) {
        // The line number stays 0.
        super();
    }
}
