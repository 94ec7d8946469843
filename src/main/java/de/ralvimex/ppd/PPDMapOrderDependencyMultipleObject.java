package de.ralvimex.ppd;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import de.ralvimex.std.debug.Trace;
import de.ralvimex.std.lang.DoubleComparator;

import java.io.IOException;

/**
* The class <B>PPDMapOrderDependencyMultipleObject</B> is used for
* <I>*OrderDependency:</I> and <I>*NonUIOrder:</I>
* entries of a PPD file.<BR>
* This is a case with a further level, similar to group and subgroup, but more complex.
*
* @see PPDMapObject
* @see PPDMapMultipleObject
* @see PPD_Mediator
* @see PPDScanner
*/
public class PPDMapOrderDependencyMultipleObject extends PPDMapMultipleObject {
  
  private static String   rcsID = "$Id: PPDMapOrderDependencyMultipleObject.java,v 1.7 2000-07-12 16:14:18 userA Exp $";
  
  /**
   * Step added to an order value until it no longer collides with an existing key. For example,
   * 10.0 becomes 10.00001 when 10.0 is taken, and 10.00002 when that is taken too.
   */
  private final double realDelta = 0.00001;

/**
 * Constructor.
 *
 * @param line line number
 * @param isIncluded true, if included
 * @param mainKeyword key
 * @param options contains the sub objects
 */
  public PPDMapOrderDependencyMultipleObject(
    int line,
    boolean isIncluded,
    String mainKeyword,
    Map options
  ) {
    super(line, isIncluded, mainKeyword, options);
  }

/**
 * Default constructor.
 */
  public PPDMapOrderDependencyMultipleObject() {
  }

/**
 * Merges the <B>this</B> object into the root object which has the same keyword in the map
 * <CODE>map</CODE>.
 *
 * @param map map
 * @param mediator mediator
 * @throws PPDException An instance of PPDException if section with same keyword and same real
 * is defined twice.
 */
  public void merge(
    Map map,
    PPD_Mediator mediator
  ) throws PPDException {
    Trace.methodIn("PPDMapOrderDependencyMultipleObject.merge");
    
    Trace.traceln("this", this);
    Trace.traceln("map", map);
    Trace.traceln("containsKey", map.containsKey(mainKeyword));

    // The map is laid out as keyword, then section, then order value, then entry. Both levels are
    // merged one by one instead of using the flat key check of the super class.
    if (map.containsKey(mainKeyword)) {
      PPDMapOrderDependencyMultipleObject root = (PPDMapOrderDependencyMultipleObject)map.get(mainKeyword);
      
      Trace.traceln("root", root);
      Trace.traceln("this.options.keySet()", options.keySet());
      Trace.traceln("root.options.keySet()", root.options.keySet());
      
      for (Iterator itSection = options.keySet().iterator(); itSection.hasNext(); ) {
        Object kSection = itSection.next();
        // A section missing in root is taken over as a whole, shared with this object.
        if (root.options.containsKey(kSection)) {
          PPDMapOrderDependencyMultipleObject  sectionThis = (PPDMapOrderDependencyMultipleObject)options.get(kSection);
          PPDMapOrderDependencyMultipleObject  sectionRoot = (PPDMapOrderDependencyMultipleObject)root.options.get(kSection);
          
          Trace.traceln("sectionThis.options.keySet()", sectionThis.options.keySet());
          Trace.traceln("sectionRoot.options.keySet()", sectionRoot.options.keySet());
          for (Iterator itReal = sectionThis.options.keySet().iterator(); itReal.hasNext(); ) {
            Object kReal = itReal.next();
            PPDMapOrderDependencyObject realThis = (PPDMapOrderDependencyObject)sectionThis.options.get(kReal);
            // For the same order value in the same section, an identical target keyword and option
            // is reported as defined twice. Any other collision shifts this entry to the next free
            // order value.
            if (sectionRoot.options.containsKey(kReal)) {
              PPDMapOrderDependencyObject realRoot = (PPDMapOrderDependencyObject)sectionRoot.options.get(kReal);
              
              Trace.traceln("realThis", realThis);
              Trace.traceln("realRoot", realRoot);
              if (realThis.mainKeyword_2.equals(realRoot.mainKeyword_2) && realThis.optionKeyword.equals(realRoot.optionKeyword)) {
                mediator.getErrorHandler().handlePPDException(
                  new PPDKeywordDefinedTwiceException(
                    "ppderror.keywordDefinedTwice",
                    mediator.getScanner().getLineNumber(),
                    new Object[] {realThis.toString()}
                  )
                );
              } else {
                // The shift changes realThis.real in place, so the entry in this object's own
                // options carries the new value too.
                while (sectionRoot.options.containsKey(new Double(realThis.real))) {
                  realThis.real += realDelta;
                }
              }
            }
            Trace.traceln("realThis.real", realThis.real);
            // If the error handler returns after a duplicate report, this put replaces the root
            // entry that has the same order value.
            sectionRoot.options.put(new Double(realThis.real), realThis);
          }
          Trace.traceln("sectionRoot", sectionRoot);
        } else {
          root.options.put(kSection, options.get(kSection));
        }
      }
    } else {
      map.put(mainKeyword, copy());
    }
    Trace.methodOut("PPDMapOrderDependencyMultipleObject.merge");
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
    Trace.methodIn("PPDMapOrderDependencyMultipleObject.parse");
    // t is a throwaway target for the single-entry parse. PPDMapOrderDependencyObject.parse puts
    // itself under keyword, and in map that would replace the shared root.
    PPDMap t = new PPDMap();
    line = mediator.getScanner().getLineNumber();
    mainKeyword = keyword;
    
    PPDMapOrderDependencyObject optionObject = new PPDMapOrderDependencyObject();
    optionObject.parse(keyword, t, mediator);
    
    Trace.traceln("optionObject", optionObject);

    PPDMapOrderDependencyMultipleObject root;
    // The first entry for a keyword makes this object the root. Later entries are added to that
    // root, and this object is not stored.
    if (map.containsKey(keyword)) {
      root = (PPDMapOrderDependencyMultipleObject)map.get(keyword);
    } else {
      root = this;
      map.put(keyword, this);
    }
    Trace.traceln("root", root);
    
    PPDMapOrderDependencyMultipleObject level1;
    if (root.options.containsKey(optionObject.section)) {
      level1 = (PPDMapOrderDependencyMultipleObject)root.options.get(optionObject.section);
    } else {
      // Each section gets a TreeMap sorted with DoubleComparator, so its entries stay in ascending
      // order value.
      level1 = new PPDMapOrderDependencyMultipleObject(
        line,
        isIncluded,
        optionObject.section,
        new TreeMap(new DoubleComparator())
      );
      root.options.put(optionObject.section, level1);
    }

    Trace.traceln("root", root);
    Trace.traceln("level1", level1);
    // Equal order values within one section never overwrite each other; see realDelta.
    while (level1.options.containsKey(new Double(optionObject.real))) {
      optionObject.real += realDelta;
    }
    level1.options.put(new Double(optionObject.real), optionObject);
    Trace.traceln("level1", level1);
    Trace.methodOut("PPDMapOrderDependencyMultipleObject.parse");
  }
  
}
