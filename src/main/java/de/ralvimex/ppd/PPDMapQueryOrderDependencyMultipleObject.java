package de.ralvimex.ppd;

import java.util.Iterator;
import java.util.Map;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
* The class <B>PPDMapQueryOrderDependencyMultipleObject</B> is used for
* <I>*QueryOrderDependency:</I> and <I>*QueryNonUIOrder:</I>
* entries of a PPD file.<BR>
*
* @see PPDMapObject
* @see PPDMapMultipleObject
* @see PPD_Mediator
* @see PPDScanner
*/
public class PPDMapQueryOrderDependencyMultipleObject extends PPDMapMultipleObject {
  
  private static String   rcsID = "$Id: PPDMapQueryOrderDependencyMultipleObject.java,v 1.7 2000-07-12 16:14:18 userA Exp $";

  private final double realDelta = 0.00001;

/**
 * Constructor.
 *
 * @param line line number
 * @param isIncluded true, if included
 * @param mainKeyword key
 * @param options contains the sub objects
 */
  public PPDMapQueryOrderDependencyMultipleObject(
    int line,
    boolean isIncluded,
    String mainKeyword,
    PPDMap options
  ) {
    super(line, isIncluded, mainKeyword, options);
  }

/**
 * Default constructor.
 */
  public PPDMapQueryOrderDependencyMultipleObject() {
  }

/**
 * Merges the <B>this</B> object into the root object which has the same keyword in the map
 * <CODE>map</CODE>.
 *
 * @param map map
 * @param mediator mediator
 * @throws PPDException An instance of PPDException if keyword is defined more than one time and
 * real is the same.
 */
  public void merge(
    Map map,
    PPD_Mediator mediator
  ) throws PPDException {
    Trace.methodIn("PPDMapQueryOrderDependencyMultipleObject.merge");
    
    Trace.traceln("this", this);
    Trace.traceln("map", map);
    Trace.traceln("containsKey", map.containsKey(mainKeyword));

    // Unlike the order-dependency variant there is no section level: options maps order values
    // straight to entries.
    if (map.containsKey(mainKeyword)) {
      PPDMapMultipleObject root = (PPDMapMultipleObject)map.get(mainKeyword);
      
      Trace.traceln("root", root);
      Trace.traceln("this.options.keySet()", options.keySet());
      Trace.traceln("root.options.keySet()", root.options.keySet());
      
      for (Iterator it = options.keySet().iterator(); it.hasNext(); ) {
        Object k = it.next();
        // A colliding order value with the same target keyword and option is reported as defined
        // twice. Any other collision moves this entry to the next free order value, for example
        // 5.0 to 5.00001.
        if (root.options.containsKey(k)) {
          PPDMapQueryOrderDependencyObject  ot = (PPDMapQueryOrderDependencyObject)options.get(k);
          PPDMapQueryOrderDependencyObject  or = (PPDMapQueryOrderDependencyObject)root.options.get(k);

          Trace.traceln("or", or);
          Trace.traceln("ot", ot);
          if (ot.mainKeyword_2.equals(or.mainKeyword_2) && ot.optionKeyword.equals(or.optionKeyword)) {
            mediator.getErrorHandler().handlePPDException(
              new PPDKeywordDefinedTwiceException(
                "ppderror.keywordDefinedTwice",
                mediator.getScanner().getLineNumber(),
                new Object[] {ot.toString()}
              )
            );
          } else {
            while (root.options.containsKey(new Double(ot.real))) {
              // ot.real is changed in place, so the entry in this object's own options carries the
              // new value too.
              ot.real += realDelta;
            }
          }
          Trace.traceln("ot.real", ot.real);
          // If the error handler returns after a duplicate report, this put replaces the root
          // entry under the same order value.
          root.options.put(new Double(ot.real), ot);
        } else {
          // Entries with new order values are taken over as they are, shared with this object.
          root.options.put(k, options.get(k));
        }
      }
    } else {
      map.put(mainKeyword, copy());
    }
    Trace.methodOut("PPDMapQueryOrderDependencyMultipleObject.merge");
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
    Trace.methodIn("PPDMapQueryOrderDependencyMultipleObject.parse");
    // t is a throwaway target, because PPDMapQueryOrderDependencyObject.parse puts itself under
    // keyword, and in map that would replace the shared root.
    PPDMap t = new PPDMap();
    line = mediator.getScanner().getLineNumber();
    mainKeyword = keyword;
    
    PPDMapQueryOrderDependencyObject optionObject = new PPDMapQueryOrderDependencyObject();
    optionObject.parse(keyword, t, mediator);
    
    Trace.traceln("optionObject", optionObject);

    PPDMapQueryOrderDependencyMultipleObject root;
    // The first entry for a keyword makes this object the root. Later entries go into that root,
    // and this object is not stored.
    if (map.containsKey(keyword)) {
      root = (PPDMapQueryOrderDependencyMultipleObject)map.get(keyword);
    } else {
      root = this;
      map.put(keyword, this);
    }
    Trace.traceln("root", root);

    // Equal order values never overwrite each other; each collision adds realDelta, for example
    // 5.0 taken gives 5.00001.
    while (root.options.containsKey(new Double(optionObject.real))) {
      optionObject.real += realDelta;
    }
    root.options.put(new Double(optionObject.real), optionObject);
    
    Trace.traceln("root", root);
    Trace.methodOut("PPDMapQueryOrderDependencyMultipleObject.parse");
  }
  
}
