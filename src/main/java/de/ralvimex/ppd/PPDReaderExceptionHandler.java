package de.ralvimex.ppd;

/**
 * Exception handler that rethrows every exception
 *
 * PPDReaderExceptionHandler.java, part of PPD Parser Package
 */
public class PPDReaderExceptionHandler implements PPDExceptionInterface
{
/**************************************************************************/
/**
 * Rethrows the given exception
 *
 * @param exception		specific exception
 *
 * @exception PPDException			always
 */
public void handlePPDException( PPDException exception )
	throws PPDException
{
// Turns reported errors into thrown ones, so the caller's catch decides how to recover.
throw exception;
}

}
