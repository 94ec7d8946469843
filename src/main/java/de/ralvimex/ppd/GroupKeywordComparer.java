/*
 * Comparer that ends a group body's parse loop at the closing keyword. Each entry first passes the
 * EOF check. If that returns false and the entry's main keyword equals the stored keyword, the
 * entry's string value is compared with the expected group name. An exact match ends the loop. A
 * case-only difference is reported as a caseless mismatch but still ends it. Any other value is
 * reported as a wrong close, and parsing continues.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

class GroupKeywordComparer extends EOF_KeywordComparer
{
  private static final String rcsID = "$Id: GroupKeywordComparer.java,v 1.4 2004-06-09 13:10:29 jdoe Exp $";    // NOI18N
  private static final boolean classTrace = true;

  private final String keyword;
  private final String stringValue;
  public GroupKeywordComparer(String keyword, String stringValue)
  {
    super();
    this.keyword = keyword;
    this.stringValue = stringValue;
  }
  public boolean exitParseLoop(PPDMapObject mapObject) throws PPDException
  {
    boolean methodTrace = true;
    boolean result = false;
    String stringValueFound = null;

    Trace.methodIn(classTrace, "de.ralvimex.ppd.GroupKeywordComparer.exitParseLoop");

    Trace.traceln(classTrace, "mapObject", mapObject);

    if( super.exitParseLoop(mapObject) == false && 
      mapObject.mainKeyword.equals( keyword))
    {
      // An entry with the closing keyword must implement PPD_StringValueInterface, or this cast
      // throws ClassCastException.
      stringValueFound = (((PPD_StringValueInterface) mapObject).getStringValue()).value;
      Trace.traceln( classTrace, "stringValue", stringValue);
      Trace.traceln( classTrace, "stringValueFound", stringValueFound);

      if( stringValueFound.equals( stringValue))
      {
        result = true;
      }
      else
      {
        // Example: if the group name is "Paper" and the close reads "paper", the handler gets the
        // caseless exception with both strings and the loop ends.
        if( stringValueFound.equalsIgnoreCase( stringValue))
        {
          tokener.getErrorHandler().handlePPDException(new PPDWrongCloseGroupCaselessException("ppderror.wrongCloseGroupCaseless", tokener.getLineNumber(), new Object[]{stringValueFound, stringValue}));
          result = true;
        }
        else
        {
          tokener.getErrorHandler().handlePPDException(new PPDWrongCloseGroupException("ppderror.wrongCloseGroup", tokener.getLineNumber(), new Object[]{stringValueFound, stringValue}));
        }
      }
    }

    Trace.traceln(classTrace, "result", result);
    Trace.methodOut(classTrace, "de.ralvimex.ppd.GroupKeywordComparer.exitParseLoop");

    return result;
  }
}
