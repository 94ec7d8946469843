package de.ralvimex.ppd;

/**
 * Exceptiones thrown for PPD illegal char error in SimplePPDScanner implementation.
 */
public class PPDIllegalCharException
extends PPDException
{
    private static String rcsID = "$Id: PPDIllegalCharException.java,v 1.2 1999-08-05 11:32:49 jdoe Exp $";

    /**
     * Create new exception with line number.
     */
    public
    PPDIllegalCharException(
        String message,
        int line,
        Object[] args
    ) {
        // The line number is put in front of args as message argument 0.
        super(message, line, args);
    }

    /**
     * Create new exception with line number.
     */
    public
    PPDIllegalCharException(
        String message,
        int line
    ) {
        super(message, line);
    }

    /**
     * Create you own message, without line number.
     */
    public
    PPDIllegalCharException(
    ) {
        // The line number stays 0 here.
        super();
    }
}
