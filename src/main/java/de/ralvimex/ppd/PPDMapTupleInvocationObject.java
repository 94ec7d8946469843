package de.ralvimex.ppd;

import java.io.IOException;

/***************************************************************************
* The PPDMapTupleInvocationObject class stores the main keyword, the
* line number of it's occurrence and the invocationValue for an entry
* in a PPDMap tree.
***************************************************************************/

public class PPDMapTupleInvocationObject extends PPDMapObject {

    private static String rcsID = "$Id: PPDMapTupleInvocationObject.java,v 1.3 2000-07-12 16:14:18 dev Exp $";

    /**
     * Null after the parsing constructor until parse sets it from the scanner's invocation value.
     */
    public String invocationValue;


/*__ Standard constructor and sets the line, isIncluded, 
     mainKeyword and invocationValue fields appropriately.
  Args:
    line - the line number
    isIncluded
    mainKeyword - the main keyword string identifying
                  this map entry
    invocationValue - the invocationValue string of this map entry.
*/
  public PPDMapTupleInvocationObject ( int line,
                                       boolean isIncluded,
                                       String  mainKeyword, 
                                       String  invocationValue )
  {
    super( line, isIncluded, mainKeyword );
    this.invocationValue = invocationValue;
  }


/*__ Used during parsing. */
  public PPDMapTupleInvocationObject() 
  {
    super();

  }

/*__ Compares two PPDMapTupleInvocationObjects for equality.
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
    if (!( anObject instanceof PPDMapTupleInvocationObject )) {
        return false;
    }

    PPDMapTupleInvocationObject anotherMapObject = 
        (PPDMapTupleInvocationObject) anObject;

    // Requires the inherited fields to match through super.equals, and the invocation values to
    // match exactly.
    return ( super.equals(anotherMapObject)
	&& anotherMapObject.invocationValue.equals(this.invocationValue)
    );
  }

/*__ Returns a String representation of this object.
  Returns the string.
*/
  public String toString()
  {
    StringBuffer s = new StringBuffer(128);
    s.append("(");
    s.append( getClass().getName() );
    s.append(":");
    s.append(super.line);
    s.append(";");
    s.append(isIncluded);
    s.append(":");
    s.append(super.mainKeyword);
    s.append(";");
    s.append(this.invocationValue);
    s.append(")");
    return s.toString();
  }

/*__ Parses a PPDMapTupleInvocationObject.
  Args:
    keyword - the keyword string.
    map - the map where the new entry will be placed.
    mediator - methods to parse the PPD file.
*/
  public void parse( String keyword,
                     PPDMap map, PPD_Mediator mediator ) throws IOException, PPDException
  {
    /*__ Get the line */
    this.line = mediator.getScanner().getLineNumber();

    /*__ Store the main keyword */
    this.mainKeyword = keyword;

    /*__ Get the invocation value */
    this.invocationValue = mediator.getScanner().getInvocationValue();

    /*__ Store the option */
    map.put( keyword, this );
  }


}
