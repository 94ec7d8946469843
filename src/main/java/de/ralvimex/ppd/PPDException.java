/*
 * Attaches a source line number to an I18N PPD parse error; the line becomes the first message
 * argument and is appended to toString output.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.error.ACExceptionI18N;

public class PPDException extends ACExceptionI18N
{
  private static String rcsID = "$Id: PPDException.java,v 1.7 2017-02-21 13:25:46 asmith Exp $";    // NOI18N
  /**
   * Stays 0 when the no-argument constructor is used.
   */
  public int line = 0;
  
  public PPDException(String message, int line, Object[] args)
  {
    super(message, args);
    this.line = line;
    
    // the line number is prepended to the message arguments
    Object[] oargs = new Object[this.args_m.length + 1];
    
    oargs[0] = Integer.toString(line);
    
    System.arraycopy(this.args_m, 0, oargs, 1, this.args_m.length);
    
    this.args_m = oargs;
  }

  public PPDException(String message, int line)
  {
    super(message, new Object[]{Integer.toString(line)});
    this.line = line;
  }

  public PPDException()
  {
    super();
  }
  
  /**
   * Example output: "(" + super text + ";12)".
   */
  public String toString()
  {
    StringBuffer s = new StringBuffer(256);
    
    s.append("(");                      // NOI18N
    s.append(super.toString());
    s.append(";");                      // NOI18N
    s.append(this.line);
    s.append(")");                      // NOI18N

    return s.toString();
  }
}
