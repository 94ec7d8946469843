/*
 * An exception that carries a stream position, which getMessage appends in parentheses after the
 * message text.
 */
package de.ralvimex.std;

public class ScannerException extends Exception
{
  private long _pos = 0;

  public ScannerException()
  {
    this( "", 0);
  }

  public ScannerException( String msg)
  {
    this( msg, 0);
  }

  public ScannerException( String msg, long pos)
  {
    super( msg);
    _pos = pos;
  }

  /**
   * For example, message "bad token" at position 42 gives "bad token (42)", and toString returns
   * the same text.
   */
  public String getMessage()
  {
    return( super.getMessage() + " (" + _pos + ")");
  }

  public String toString()
  {
    return( getMessage());
  }

  public long getStreamPosition()
  {
    return( _pos);
  }
}
