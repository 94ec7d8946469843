package de.ralvimex.ppd;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import de.ralvimex.std.debug.Trace;

/**
* The class <B>PPDMapMultipleObject</B> is used for abstract PPD entries similar to PPDMapObject.
* The difference is, that there can be multiple entries of the same keyword, e.g.<BR>
* <CODE>*Resolution 300</CODE><BR>
* <CODE>*Resolution: 600</CODE><BR>
* <P>
*
* Another feature is the merging of each object to one root object. This should avoid multiple
* entries of the same key in the map.
*
* @see PPDMapObject
* @see PPD_Mediator
* @see PPDScanner
*/
public class PPDMapMultipleObject extends PPDMapObject {
  
  private static String   rcsID = "$Id: PPDMapMultipleObject.java,v 1.8 2000-07-12 16:14:18 userA Exp $";

/**
 * <CODE>options</CODE> contains the sub objects.
 */
  public Map options;
  
/**
 * Constructor.
 *
 * @param line line number
 * @param isIncluded true, if included
 * @param mainKeyword key
 * @param options contains the sub objects
 */
  public PPDMapMultipleObject(
    int line,
    boolean isIncluded,
    String mainKeyword,
    Map options
  ) {
    super(line, isIncluded, mainKeyword);
    this.options = options;
  }

/**
 * Default constructor.
 */
  public PPDMapMultipleObject() {
    options = new PPDMap();
  }

  /**
   * Equal only when the base fields and the whole options maps match.
   */
  public boolean equals(Object anObject) {
    if (this == anObject) return true;
    if ((anObject == null) || !(anObject instanceof PPDMapMultipleObject)) return false;

    PPDMapMultipleObject anotherMapObject = (PPDMapMultipleObject)anObject;
    
    return super.equals(anotherMapObject)
           && anotherMapObject.options.equals(options);
  }
  
/**
 * This method calls the <CODE>copy()</CODE> method of the super class.<BR>
 * The result is cast to <CODE>PPDMapMultipleObject</CODE>.
 * After this a new <CODE>TreeMap</CODE> or <CODE>PPDMap</CODE> is generated
 * depending on the data type of options. The method copy is used to transfer
 * the objects recursive.
 * 
 * @return A copy of this object.
 */
  public PPDMapObject copy() {
    Trace.methodIn("PPDMapMultipleObject.copy");
    
      // The clone is shallow, so p.options is still the same map instance as options here. It is
      // replaced below so that changes to the copy do not reach this object.
      PPDMapMultipleObject p = (PPDMapMultipleObject)super.copy();
      
      if (p.options instanceof TreeMap) {
        TreeMap t = (TreeMap)p.options;
        // The Map constructor of TreeMap would order keys naturally, so an explicit comparator,
        // such as the DoubleComparator of the order tables, is passed on to keep the same sort
        // order in the copy.
        if (t.comparator() != null) {
          p.options = new TreeMap(t.comparator());
          p.options.putAll(t);
        } else {
          p.options = new TreeMap(p.options);
        }
      } else {
        p.options = new PPDMap(p.options);
      }
      
      // Only nested PPDMapMultipleObject values are copied deeply; any other value stays shared
      // with this object. Replacing the value of an existing key is not a structural change, so
      // this iteration stays valid.
      for (Iterator it = p.options.keySet().iterator(); it.hasNext(); ) {
        Object k = it.next();
        if (options.get(k) instanceof PPDMapMultipleObject) {
          p.options.put(k, ((PPDMapMultipleObject)options.get(k)).copy());
        }
      }
      
      Trace.methodOut("PPDMapMultipleObject.copy");
      return p;
  }
  
  public String toString() {
    StringBuffer st = new StringBuffer(256);
    
    st.append("(");
    st.append(getClass().getName());
    st.append(":");
    st.append(line);
    st.append(":");
    st.append(mainKeyword);
    st.append(":");
    st.append(options.keySet().toString());
    st.append(":");
    st.append(options.toString());
    st.append(")");
    
    return st.toString();
  }
  
/**
 * Merges the <B>this</B> object into the root object which has the same keyword in the map
 * <CODE>map</CODE>.
 *
 * @param map map
 * @param mediator mediator
 * @throws PPDException An instance of PPDException if a keyword is defined more than one time.
 */
  public void merge(
    Map map,
    PPD_Mediator mediator
  ) throws PPDException {
    Trace.methodIn("PPDMapMultipleObject.merge");
    
    Trace.traceln("this", this);
    Trace.traceln("map", map);
    Trace.traceln("containsKey", map.containsKey(mainKeyword));

    if (map.containsKey(mainKeyword)) {
      PPDMapMultipleObject root = (PPDMapMultipleObject)map.get(mainKeyword);
      
      Trace.traceln("root", root);
      Trace.traceln("this.options.keySet()", options.keySet());
      Trace.traceln("root.options.keySet()", root.options.keySet());
      // removeAll drops from this object's own options every key that root already holds, so
      // root's entries win and the putAll below only adds new keys. It returns true when at least
      // one key was shared, and that case is reported as defined twice.
      if (options.keySet().removeAll(root.options.keySet())) {
        mediator.getErrorHandler().handlePPDException(
          new PPDKeywordDefinedTwiceException(
            "ppderror.keywordDefinedTwice",
            mediator.getScanner().getLineNumber(),
            new Object[] {mainKeyword}
          )
        );
      }
      root.options.putAll(options);
    } else {
      // A copy is stored rather than this object, so later changes to this object do not reach the
      // map.
      map.put(mainKeyword, copy());
    }
    
    Trace.methodOut("PPDMapMultipleObject.merge");
  }
  
}
