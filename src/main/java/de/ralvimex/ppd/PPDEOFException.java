package de.ralvimex.ppd;

/**
 * Exceptiones thrown for End Of File error in SimplePPDScanner implementation.
 */
public class PPDEOFException
extends PPDException
{
    private static String rcsID = "$Id: PPDEOFException.java,v 1.2 1999-08-05 11:23:01 jdoe Exp $";

    /**
     * Create new exception with line number.
     */
    public
    PPDEOFException(
        String message,
        int line,
        Object[] args
    ) {
        // PPDException puts the line number in front of args, so message argument 0 is the line.
        super(message, line, args);
    }

    /**
     * Create new exception with line number.
     */
    public
    PPDEOFException(
        String message,
        int line
    ) {
        super(message, line);
    }

    /**
     * Create you own message, without line number.
     */
    public
    PPDEOFException(
    ) {
        // The line number stays 0.
        super();
    }
}
