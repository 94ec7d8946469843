package de.ralvimex.ppd;

import java.util.Iterator;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

/**
* The class <B>PPDMapSubGroupMultipleObject</B> is used for <I>*Group:</I> and
* <I>*Subgroup:</I> entries of a PPD file.<BR>
* There are secure objects needed to be used for the different levels.
* In this case the sub level is structured like the top level and there can be objects
* which belongs to either the top level nor to the sub level.
* So this is different to <CODE>PPDMapGroupOptionObject</CODE>.
*
* @see PPDMap
* @see PPDString
* @see PPDMapObject
* @see PPDMapGroupMultipleObject
* @see PPDMapGroupOptionObject
* @see PPDMapGroupObject
* @see PPDMapSubGroupObject
* @see PPD_Mediator
* @see PPDScanner
*/
public class PPDMapSubGroupMultipleObject extends PPDMapGroupMultipleObject {
  
/**
 * Constructor.
 *
 * @param line line number
 * @param isIncluded true, if included
 * @param mainKeyword key
 * @param options contains the sub objects
 */
  public PPDMapSubGroupMultipleObject(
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
  public PPDMapSubGroupMultipleObject() {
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
    Trace.methodIn("PPDMapSubGroupMultipleObject.parse");
    // t is a throwaway target for the single-entry parse, so it cannot replace the shared root in
    // map.
    PPDMap t = new PPDMap();
    line = mediator.getScanner().getLineNumber();
    mainKeyword = keyword;
    
    PPDMapSubGroupObject optionObject = new PPDMapSubGroupObject();
    optionObject.parse(keyword, t, mediator);
    
    Trace.traceln("optionObject", optionObject);
    Trace.traceln("map", map);

    PPDMapSubGroupMultipleObject root;
    // The first entry for a keyword makes this object the root. Later entries go into that root,
    // and this object is not stored.
    if (map.containsKey(keyword)) {
      root = (PPDMapSubGroupMultipleObject)map.get(keyword);
    } else {
      root = this;
      map.put(keyword, this);
    }
    Trace.traceln("optionObject.option.value", optionObject.option.value);
    // Subgroups are keyed by their option value, so a later subgroup with the same value replaces
    // the earlier one in root.
    root.options.put(optionObject.option.value, optionObject);

    
    Trace.traceln("map", map);
    Trace.traceln("optionObject.options", optionObject.options);
    Trace.traceln("optionObject.options.keySet()", optionObject.options.keySet());
    // Multiple-keyword entries found inside the subgroup are also merged into the top-level map,
    // so they can be found there as well. All other entries stay only inside the subgroup.
    for (Iterator i = optionObject.options.keySet().iterator(); i.hasNext(); ) {

      PPDMapObject o1 = (PPDMapObject)(optionObject.options.get(i.next()));
      Trace.traceln("o", o1);
      Trace.traceln("map", map);
      if (o1 instanceof PPDMapMultipleObject) {
        PPDMapMultipleObject om = (PPDMapMultipleObject)o1;
        Trace.traceln("instanceof");
        // The merge either stores a copy under the entry's keyword or adds to the root already
        // there. Keys defined twice go to the mediator's error handler.
        om.merge(map, mediator);
      }
    }
    Trace.traceln("root", root);
    Trace.methodOut("PPDMapSubGroupMultipleObject.parse");
  }
  
}
