/*
 * Implements NewLineCallback with a newLine method that ignores the line number it is given, for
 * callers that need a callback but no action per line.
 */
package de.ralvimex.std.io;

public class DefaultNewLineCallback implements NewLineCallback {

  // Type Constants
  //-----------------------------------------------------------------------------

  private static final String rcsID = "$Id: DefaultNewLineCallback.java,v 1.4 2000-06-16 09:20:23 dev1 Exp $";

  // Methods
  //-----------------------------------------------------------------------------

  public void newLine(int lineno) {
    // nothing to do
  }

}

//-----------------------------------------------------------------------------
// eof
//-----------------------------------------------------------------------------
