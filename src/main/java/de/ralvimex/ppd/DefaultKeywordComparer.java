/*
 * Base comparer that never ends a parse loop; subclasses call it last in their own checks, so its
 * false result is what they return when nothing else applies.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

public class DefaultKeywordComparer implements PPDKeywordComparerInterface
{
  private static final String rcsID = "$Id: DefaultKeywordComparer.java,v 1.2 2000-06-27 14:39:27 jdoe Exp $";    // NOI18N
  private static final boolean classTrace = false;

  public DefaultKeywordComparer()
  {
    super();
  }
  public boolean exitParseLoop(PPDMapObject mapObject) throws PPDException
  {
    boolean methodTrace = true;
    // Never reassigned, so the result is always false and mapObject is only traced.
    boolean result = false;

    Trace.methodIn(classTrace, "de.ralvimex.ppd.DefaultKeywordComparer.exitParseLoop");

    Trace.traceln(classTrace, "mapObject", mapObject);

    Trace.methodOut(classTrace, "de.ralvimex.ppd.DefaultKeywordComparer.exitParseLoop");

    return result;
  }
}
