package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;
import java.util.StringTokenizer;

/**
* The class <B>PPDMapQueryOrderDependencyObject</B> is used for *QueryOrderDependency:
* and *QueryNonUIOrder: entries of a PPD file.<BR>
*
* @see PPDMapObject
* @see PPDMapOrderDependencyObject
* @see PPD_Mediator
* @see PPDScanner
*/
public class PPDMapQueryOrderDependencyObject extends PPDMapObject implements PPD_OptionKeywordInterface {
  
  private static final String rcsID = "$Id: PPDMapQueryOrderDependencyObject.java,v 1.8 2015-09-11 09:59:22 userB Exp $";
  
  /**
   * This order value is the key under which the multiple objects store the entry.
   */
  public double real;
  public String mainKeyword_2;
  public String optionKeyword;

  
/**
 * Constructor.
 *
 * @param line line number
 * @param isIncluded true, if included
 * @param mainKeyword key
 * @param real order
 * @param mainKeyword_2 key
 * @param optionKeyword key
 */
  public PPDMapQueryOrderDependencyObject(
    int line,
    boolean isIncluded,
    String mainKeyword,
    double real,
    String mainKeyword_2,
    String optionKeyword
  ) {
    super(line, isIncluded, mainKeyword);
    this.real         = real;
    this.mainKeyword_2  = mainKeyword_2;
    this.optionKeyword  = optionKeyword;
  }

/**
 * Default constructor.
 */
  public PPDMapQueryOrderDependencyObject() {
    real         = 0.0;
    mainKeyword_2  = new String();
    // optionKeyword keeps this value when the parsed string names no option, so the equals calls
    // in the merge duplicate checks have a non-null value to work on.
    optionKeyword   = new String("@ArtCom@Empty Option");
  }

  public boolean equals(Object anObject) {
    if (this == anObject) return true;
    if ((anObject == null) || !(anObject instanceof PPDMapQueryOrderDependencyObject)) return false;
    
    PPDMapQueryOrderDependencyObject anotherMapObject = (PPDMapQueryOrderDependencyObject)anObject;
    
    // real is compared exactly, so an entry shifted by realDelta no longer equals an entry that is
    // otherwise the same.
    return super.equals(anotherMapObject)
           && (anotherMapObject.real == real)
           && (anotherMapObject.mainKeyword_2.equals(mainKeyword_2))
           && (anotherMapObject.optionKeyword.equals(optionKeyword));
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
    PPDScanner       tokener = mediator.getScanner();
    StringTokenizer  st;
    
    Trace.methodIn("PPDMapQueryOrderDependencyObject.parse");
    line = tokener.getLineNumber();
    mainKeyword = keyword;
    s = tokener.getOptionKey(false);
    Trace.traceln("s", s.value);
    
    // Integer syntax is tried first. For example, "10" gives 10.0, while "2.5" falls through to
    // Double.parseDouble. Any other text throws NumberFormatException out of this method.
    try {
      real = (double)Integer.parseInt(s.value);
    } catch (NumberFormatException e) {
      real = Double.parseDouble(s.value);
    }
    Trace.traceln("real", real);
    s = tokener.getString();
    Trace.traceln("s", s.value);
    st = new StringTokenizer(s.value);
    if (st.hasMoreTokens()) {
      // The first token loses its first character. For example, "*Resolution 600dpi" yields
      // mainKeyword_2 "Resolution" and optionKeyword "600dpi".
      mainKeyword_2 = st.nextToken().substring(1);
      Trace.traceln("mainKeyword_2", mainKeyword_2);
      // With a single token, optionKeyword keeps its value from the constructor.
      if (st.hasMoreTokens()) {
        optionKeyword = st.nextToken();
      }
      Trace.traceln("optionKeyword", optionKeyword);
    }
    
    Trace.traceln("this", this);
    
    // Stored under the main keyword itself, replacing any earlier value there. The multiple-object
    // parser passes a temporary map for this reason.
    map.put(keyword, this);
    Trace.methodOut("PPDMapQueryOrderDependencyObject.parse");
  }

/**
 * Returns the optional keyword.
 *
 * @return optional keyword
 */
  public PPDString getOptionKeyword() {
    return new PPDString(optionKeyword, optionKeyword);
  }
  
}
