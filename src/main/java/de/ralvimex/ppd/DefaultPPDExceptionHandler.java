/*
 * Error handler that swallows every reported PPDException, because handlePPDException is empty, so
 * parsing carries on after any error.
 */
package de.ralvimex.ppd;

public class DefaultPPDExceptionHandler implements PPDExceptionInterface
{
  private static final String rcsID = "$Id: DefaultPPDExceptionHandler.java,v 1.1 2000-06-16 13:32:17 jdoe Exp $";    // NOI18N

  public DefaultPPDExceptionHandler()
  {
    super();
  }
  public void handlePPDException(PPDException error) throws PPDException
  {
  }
}
