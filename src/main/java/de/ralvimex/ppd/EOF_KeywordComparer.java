/*
 * Comparer that reports end of input during a parse loop. setTokener must be called before the
 * first exitParseLoop, or an IllegalArgumentException is thrown. When the scanner is at EOF, a
 * PPDEOFException with the current line number goes to the scanner's error handler, and the base
 * comparer's result is returned.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

public class EOF_KeywordComparer extends DefaultKeywordComparer
{
  private static final String rcsID = "$Id: EOF_KeywordComparer.java,v 1.2 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N
  private static final boolean classTrace = false;

  PPDScanner tokener = null;
  public EOF_KeywordComparer()
  {
    super();
  }
  public void setTokener(PPDScanner tokener)
  {
    this.tokener = tokener;
  }
  public boolean exitParseLoop(PPDMapObject mapObject) throws PPDException
  {
    boolean methodTrace = true;
    boolean result = false;

    Trace.methodIn(classTrace, "de.ralvimex.ppd.EOF_KeywordComparer.exitParseLoop");

    Trace.traceln(classTrace, "mapObject", mapObject);

    if( tokener == null)
    throw new IllegalArgumentException("you forgot to call setTokener before parse");
    Trace.traceln(classTrace, "tokener.isEOF", tokener.isEOF);

    // Stopping at EOF is left to the handler; if it returns normally, this method still returns
    // the base result of false.
    if( tokener.isEOF)
    tokener.getErrorHandler().handlePPDException(new PPDEOFException("ppderror.eof", tokener.getLineNumber()));
    result = super.exitParseLoop(mapObject);

    Trace.traceln(classTrace, "result", result);
    Trace.methodOut(classTrace, "de.ralvimex.ppd.EOF_KeywordComparer.exitParseLoop");

    return result;
  }
}
