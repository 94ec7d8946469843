package de.ralvimex.std.error;

import java.io.OutputStream;

/**
 * A Class which implements a solution for simply
 * getting a Java.lang.Throwable Object, described
 * by the printStackTrace() method
 * @see Throwable
 */

class XOutputStream extends OutputStream
{
  private StringBuffer sb = null;
  
  public XOutputStream()
  {
    super();
    sb = new StringBuffer(2048);
  }
  
  @Override
  public void write(int c) 
  {
    // Each byte is stored as one char in the range 0-255, so text reads back as written only for a
    // single-byte encoding with that mapping.
    sb.append((char)c);
  }
  
  public String getMessage()
  {
    return sb.toString();
  }

}
