package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;
import java.util.StringTokenizer;

/**
* The class <B>PPDMapOrderDependencyObject</B> is used for
* <I>*OrderDependency:</I> and <I>*NonUIOrder:</I>
* entries of a PPD file.<BR>
*
* @see PPDMapObject
* @see PPDMapQueryOrderDependencyObject
* @see PPD_Mediator
* @see PPDScanner
*/
public class PPDMapOrderDependencyObject extends PPDMapQueryOrderDependencyObject {
  
  private static String   rcsID = "$Id: PPDMapOrderDependencyObject.java,v 1.5 2015-09-11 09:59:22 userB Exp $";
  
  public String section;
  
/**
 * Constructor.
 *
 * @param line line number
 * @param isIncluded true, if included
 * @param mainKeyword key
 * @param real order
 * @param section order
 * @param mainKeyword_2 key
 * @param optionKeyword key
 */
  public PPDMapOrderDependencyObject(
    int line,
    boolean isIncluded,
    String mainKeyword,
    double real,
    String section,
    String mainKeyword_2,
    String optionKeyword
  ) {
    super(
      line,
      isIncluded,
      mainKeyword,
      real,
      mainKeyword_2,
      optionKeyword
    );
    this.section  = section;
  }

/**
 * Default constructor.
 */
  public PPDMapOrderDependencyObject() {
    section = new String();
  }

  /**
   * Adds the section to the fields the super class compares.
   */
  public boolean equals(Object anObject) {
    if (this == anObject) return true;
    if ((anObject == null) || !(anObject instanceof PPDMapOrderDependencyObject)) return false;
    
    PPDMapOrderDependencyObject anotherMapObject = (PPDMapOrderDependencyObject)anObject;
    
    return super.equals(anotherMapObject)
           && (anotherMapObject.section.equals(section));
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
    s.append(";");
    s.append(real);
    s.append(";");
    s.append(section);
    s.append(";");
    s.append(mainKeyword_2);
    s.append(";");
    s.append(optionKeyword);
    s.append(")");
    
    return s.toString();
  }

/**
 * Parses the <B>this</B> object. This method is used by <CODE>PPD_Parser</CODE> to parse
 * the concerned keyword. The parser calls the appropriate method.<BR>
 * This method places <B>this</B> object to the map <CODE>map</CODE> at position <CODE>keyword</CODE>.<BR>
 * If the parser returns <CODE>null</CODE> to the original <CODE>parse(PPDMap)</CODE> call of
 * the scanner the scanner calls this method immediately.
 * If you have overwritten this method in your sub object
 * (via <CODE>PPD_Parser.setMapObject()</CODE>) you are responsible to generate the new object
 * in this own method or the parser won't put your generated object.
 *
 * @param keyword key
 * @param map target map
 * @param mediator mediator
 * @throws IOException On IO error.
 * @throws PPDException On parsing error.
 * @see PPD_Parser.setMapObject()
 * @see PPD_Parser
 */
  public void parse(
    String keyword,
    PPDMap map,
    PPD_Mediator mediator
  ) throws
    IOException,
    PPDException
  {
    PPDString        s;
    PPDScanner       tokener;
    StringTokenizer  st;      

    Trace.methodIn("PPDMapOrderDependencyObject.parse");
    tokener = mediator.getScanner();
    line = tokener.getLineNumber();
    mainKeyword = keyword;
    s = tokener.getOptionKey(false);
    Trace.traceln("s", s.value);
    
    // Integer syntax is tried first. For example, "10" gives 10.0, while "10.5" falls through to
    // Double.parseDouble. Text that is neither throws NumberFormatException out of this method.
    try {
      real = (double)Integer.parseInt(s.value);
    } catch (NumberFormatException e) {
      real = Double.parseDouble(s.value);
    }
    Trace.traceln("real", real);
    
    // The second option key is the section, read between the order value and the quoted keyword
    // string.
    s = tokener.getOptionKey(false);
    section = s.value;
    Trace.traceln("section", section);
    
    s = tokener.getString();
    Trace.traceln("s", s.value);
    st = new StringTokenizer(s.value);
    if (st.hasMoreTokens()) {
      // The first token loses its first character. For example, "*PageSize Letter" yields
      // mainKeyword_2 "PageSize" and optionKeyword "Letter".
      mainKeyword_2 = st.nextToken().substring(1);
      Trace.traceln("mainKeyword_2", mainKeyword_2);
      // With a single token, optionKeyword keeps the value set by the constructor. With a blank
      // string, both fields keep theirs.
      if (st.hasMoreTokens()) {
        optionKeyword = st.nextToken();
      }
      Trace.traceln("optionKeyword", optionKeyword);
    }
    
    Trace.traceln("this", this);

    // The entry is stored under the main keyword itself, replacing any earlier value there. This
    // is why the multiple-object parsers pass a temporary map.
    map.put(keyword, this);
    Trace.methodOut("PPDMapOrderDependencyObject.parse");
  }

}
