/*
 * A ListMap under the PPD package, with no behaviour of its own added.
 */
package de.ralvimex.ppd;

import java.util.Map;

import de.ralvimex.std.util.ListMap;

public class PPDMap extends ListMap {

  private static String rcsID = "$Id: PPDMap.java,v 1.4 2000-03-03 15:20:16 jdoe Exp $";
  
  public PPDMap() { super(); }
  
  /** Create an Map with elements. */
  public PPDMap(Map m) { super(m); }
}
