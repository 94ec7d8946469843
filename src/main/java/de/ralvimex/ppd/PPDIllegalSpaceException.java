package de.ralvimex.ppd;

/**
 * Exceptiones thrown for PPD illegal space error in SimplePPDScanner implementation.
 */
public class PPDIllegalSpaceException
extends PPDIllegalCharException
{
    private static String rcsID = "$Id: PPDIllegalSpaceException.java,v 1.2 1999-08-05 11:32:50 jdoe Exp $";

    /**
     * Create new exception with line number.
     */
    public
    PPDIllegalSpaceException(
        String message,
        int line,
        Object[] args
    ) {
        // This extends PPDIllegalCharException, so code testing for that type also matches this
        // one. The line becomes message argument 0.
        super(message, line, args);
    }

    /**
     * Create new exception with line number.
     */
    public
    PPDIllegalSpaceException(
        String message,
        int line
    ) {
        super(message, line);
    }

    /**
     * Create you own message, without line number.
     */
    public
    PPDIllegalSpaceException(
    ) {
        super();
    }
}
