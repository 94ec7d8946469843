/*
 * Exit policy that never asks the parse loop to stop, because exitParseLoop always returns false.
 */
package de.ralvimex.ppd;

public class DefaultExitParserLoop implements ExitParserLoop
{
  private static final String rcsID = "$Id: DefaultExitParserLoop.java,v 1.1 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N
  
  public DefaultExitParserLoop()
  {
    super();
  }

  public boolean exitParseLoop()
  {
    return false;
  }
}
