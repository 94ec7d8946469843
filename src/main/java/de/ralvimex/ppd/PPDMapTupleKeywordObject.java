package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/***************************************************************************
* The PPDMapTupleKeywordObject class stores the main keyword, the
* line number of it's occurrence and the keyword value for an entry
* in a PPDMap tree.
***************************************************************************/

public class PPDMapTupleKeywordObject
extends PPDMapObject
implements PPD_OptionKeywordInterface
{

  private static String rcsID = "$Id: PPDMapTupleKeywordObject.java,v 1.6 2000-07-12 16:14:18 dev Exp $";

  /**
   * A plain String with no separate translation, unlike the PPDString option keywords of the
   * option classes.
   */
  public String optionKeyword;

/*__ Standard constructor and sets the line, isIncluded, 
     mainKeyword and optionKeyword fields appropriately.
  Args:
    line - the line number
    isIncluded
    mainKeyword - the main keyword string identifying
                  this map entry
    optionKeyword - the optionKeyword string of this map entry.
*/
  public PPDMapTupleKeywordObject ( int line,
                                    boolean isIncluded,
                                    String  mainKeyword, 
                                    String  optionKeyword )
  {
    super( line, isIncluded, mainKeyword );
    this.optionKeyword = optionKeyword;
  }


/*__ Used during parsing. */
  public PPDMapTupleKeywordObject() 
  {
    super();

  }

/*__ Compares two PPDMapTupleKeywordObjects for equality.
  Args:
    anObject - a reference to an object to compare to this object.
  Returns True if anObject is an instance of MapObject and is identical
      to this object; False otherwise or if anObject is null.
*/
  public boolean equals(Object anObject) {
    if (this == anObject) {
        return true;
    }
    // instanceof is false for null, so a null argument also returns false here.
    if (!( anObject instanceof PPDMapTupleKeywordObject )) {
        return false;
    }

    PPDMapTupleKeywordObject anotherMapObject = 
        (PPDMapTupleKeywordObject) anObject;

    // Requires the inherited fields to match through super.equals, and the option keywords to
    // match exactly.
    return ( super.equals(anotherMapObject)
	&& anotherMapObject.optionKeyword.equals(this.optionKeyword)
    );
  }

/*__ Returns a String representation of this object.
  Returns the string.
*/
  public String toString()
  {
    // Format is (class:line;isIncluded;mainKeyword;optionKeyword), using ';' after isIncluded. For
    // example, "(...:5;false;*K;A)".
    StringBuffer s = new StringBuffer(128);
    s.append("(");
    s.append( getClass().getName() );
    s.append(":");
    s.append(super.line);
    s.append(";");
    s.append(super.isIncluded);
    s.append(";");
    s.append(super.mainKeyword);
    s.append(";");
    s.append(this.optionKeyword);
    s.append(")");
    return s.toString();
  }

/*__ Parses a PPDMapTupleKeywordObject.
  Args:
    keyword - the keyword string.
    map - the map where the new entry will be placed.
    mediator - methods to parse the PPD file.
*/
  public void parse( String keyword,
                     PPDMap map, PPD_Mediator mediator ) throws IOException, PPDException
  {

    // Reads a single keyword with getKeyword(false) rather than an option key. The entry is stored
    // under the main keyword, replacing any earlier entry with that keyword in map.
    Trace.methodIn("PPDMapTupleKeywordObject.parse");
    
    /*__ Get the line */
    this.line = mediator.getScanner().getLineNumber();

    /*__ Store the main keyword */
    this.mainKeyword = keyword;

    /*__ Get the option keyword */
    this.optionKeyword = mediator.getScanner().getKeyword(false);
    
    /*__ Store the option */
    map.put( keyword, this );
    
    Trace.methodOut("PPDMapTupleKeywordObject.parse");
  }

  public PPDString getOptionKeyword() {
    // No translation is stored, so the keyword serves as its own translation. A new PPDString is
    // built on every call.
    return new PPDString(optionKeyword, optionKeyword);
  }
}
