package de.ralvimex.ppd;

import java.io.IOException;

/**
* The class <B>PPDMapObject</B> generates objects of the map.
* Therefor it is necessary, that this class implements clone().
*
* @see PPD_Mediator
* @see PPDScanner
*/
public class PPDMapObject
  implements
    Cloneable,
    PPD_Constants
{

  private static final String rcsID = "$Id: PPDMapObject.java,v 1.6 2000-07-12 16:14:18 userA Exp $";

  public int     line;
  public boolean isIncluded;
  public String  mainKeyword;

/**
 * Constructor.
 *
 * @param line line number
 * @param isIncluded true, if included
 * @param mainKeyword key
 */
  public PPDMapObject(
    int line,
    boolean isIncluded,
    String mainKeyword
  ) {
    this.line        = line;
    this.isIncluded  = isIncluded;
    this.mainKeyword = mainKeyword;
  }

/**
 * Default constructor.
 */
  public PPDMapObject() {
    line       = 0;
    mainKeyword = new String();
    isIncluded = false;
  }

/**
 * An override of <CODE>clone()</CODE> of <CODE>Object</CODE>. The clone
 * method is used for example in the <CODE>copy()</CODE> method.
 * 
 * @see copy()
 * @return The clone of this PPDMapObject-object.
 * @exception CloneNotSupportedException if not clonable.
 */
  public Object clone() throws CloneNotSupportedException {
    // Object.clone makes a shallow copy. Subclasses must replace their mutable fields themselves,
    // as PPDMapMultipleObject.copy does for its options.
    return super.clone();
  }

/**
 * Creates a copy by calling <CODE>clone()</CODE>, or <CODE>null</CODE> on error.
 * 
 * @return A copy of this object, or <CODE>null</CODE> on error.
 * @see clone()
 */
  public PPDMapObject copy() {
    // Callers get null only if a clone throws CloneNotSupportedException; this class implements
    // Cloneable, so its own clone does not.
    try {
      return (PPDMapObject)clone();
    } catch (CloneNotSupportedException e) {
      return null;
    }
  }

  public boolean equals(Object anObject) {
    if (this == anObject) return true;
    if ((anObject == null) || !(anObject instanceof PPDMapObject)) return false;

    PPDMapObject anotherMapObject = (PPDMapObject)anObject;
    
    // mainKeyword is dereferenced here, so it must not be null; the default constructor sets it to
    // an empty string.
    return (anotherMapObject.line == line)
           && (anotherMapObject.isIncluded == isIncluded)
           && (anotherMapObject.mainKeyword.equals(mainKeyword));
  }
  
  public String toString() {
    StringBuffer s = new StringBuffer(128);
    
    s.append("(");
    s.append(getClass().getName());
    s.append(":");
    s.append(line);
    s.append(";");
    s.append(isIncluded);
    s.append(";");
    s.append(mainKeyword);
    s.append(")");
    
    return s.toString();
  }

/**
 * Parses the <B>this</B> object. This method is used by <CODE>PPD_Parser</CODE> to parse
 * the concerned keyword. The parser calls the appropriate method.<BR>
 * The default implementation skips the rest of the line.<BR>
 * If you have overwritten this method in your sub object
 * (via <CODE>PPD_Parser.setMapObject()</CODE>) you are responsible to generate the new object
 * in this own method or the parser won't put your generated object.
 *
 * @param keyword key
 * @param map target map
 * @param mediator mediator
 * @throws IOException On IO error.
 * @throws PPDException On parsing error.
 * @see PPD_Parser
 * @see PPD_Parser.setMapObject()
 */
  public void parse(
    String keyword,
    PPDMap map,
    PPD_Mediator mediator
  ) throws
    IOException,
    PPDException
  {
    // Consumes the rest of the current line so the scanner goes on with the next entry. Nothing is
    // put into map.
    mediator.getScanner().skipLine();
  }
  
/**
 * After reading of a new file.
 */
  public void newPPD() {
  }
  
}
