/*
 * Gathers every group opened with one keyword under a single map entry. parse lets a
 * PPDMapGroupObject read the whole group body into a throwaway map. It files that group by its
 * option value in the options of the object already stored under the keyword, or registers this
 * object first. Every multiple-valued entry found inside the group is then passed to merge, with
 * the enclosing map and the same mediator.
 */
package de.ralvimex.ppd;

import java.util.Iterator;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

public class PPDMapGroupMultipleObject extends PPDMapMultipleObject
{
  private static String rcsID = "$Id: PPDMapGroupMultipleObject.java,v 1.6 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N

  public PPDMapGroupMultipleObject(int line, boolean isIncluded, String mainKeyword, PPDMap options)
  {
    super(line, isIncluded, mainKeyword, options);
  }
  
  public PPDMapGroupMultipleObject()
  {
    super();
  }
  
  public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException
  {
    Trace.methodIn("PPDMapGroupMultipleObject.parse");
    
    PPDMap t = new PPDMap();
    
    this.line = mediator.getScanner().getLineNumber();
    this.mainKeyword = keyword;
    
    PPDMapGroupObject optionObject = new PPDMapGroupObject();
    
    // Initialzise sub objects
    
    optionObject.parse(keyword, t, mediator);
    Trace.traceln("optionObject", optionObject);
    Trace.traceln("map", map);
    Trace.traceln("map.containsKey ("+keyword+")", map.containsKey(keyword));
    
    PPDMapGroupMultipleObject root = null;
    
    if(map.containsKey(keyword))
    {
      root = (PPDMapGroupMultipleObject) (map.get(keyword));
    }
    else
    {
      root = this;
      map.put(keyword, this);
    }
    Trace.traceln("optionObject.option.value", optionObject.option.value);
    // A later group with the same option value replaces the earlier one in root.options.
    root.options.put(optionObject.option.value, optionObject);
    
    Trace.traceln("map", map);
    Trace.traceln("optionObject.options", optionObject.options);
    Trace.traceln("optionObject.options.keySet()", optionObject.options.keySet());
    // merge multiple-valued entries of the group into the enclosing map
    for(Iterator i = optionObject.options.keySet().iterator(); i.hasNext();)
    {
      PPDMapObject o1 = 
          (PPDMapObject) optionObject.options.get(i.next());
      
      Trace.traceln("o", o1);
      Trace.traceln("map", map);
      // Single-valued entries are left only inside the group's own options and never touch the
      // enclosing map.
      if(o1 instanceof PPDMapMultipleObject)
      {
        PPDMapMultipleObject om = (PPDMapMultipleObject)o1;
        Trace.traceln("instanceof");
        om.merge(map, mediator);
      }
      
    }
    Trace.traceln("root", root);
    Trace.methodOut("PPDMapGroupMultipleObject.parse");
  }
}
