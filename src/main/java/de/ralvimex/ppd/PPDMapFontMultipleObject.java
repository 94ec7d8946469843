/*
 * Collects every font line sharing one keyword under a single map entry. parse reads one font into
 * a fresh PPDMapFontObject through a throwaway map. It then files that font by name in the options
 * of the object already stored under the keyword, registering this object first when none exists.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

public class PPDMapFontMultipleObject extends PPDMapMultipleObject
{
  private static String rcsID = "$Id: PPDMapFontMultipleObject.java,v 1.4 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N
  public PPDMapFontMultipleObject(int line, boolean isIncluded, String mainKeyword, PPDMap options)
  {
    super(line, isIncluded, mainKeyword, options);
  }
  
  public PPDMapFontMultipleObject()
  {
    super();
  }
  
  public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException
  {
    Trace.methodIn("PPDMapFontMultipleObject.parse");
    
    this.line = mediator.getScanner().getLineNumber();
    this.mainKeyword = keyword;
    
    PPDMapFontObject optionObject = new PPDMapFontObject();
    
    PPDMap t = new PPDMap();
    
    // Initialzise sub objects
    
    optionObject.parse(keyword, t, mediator);
    
    PPDMapFontMultipleObject root = null;
    
    if(map.containsKey(keyword))
    root = (PPDMapFontMultipleObject) (map.get(keyword));
    else
    {
      root = this;
      map.put(keyword, this);
    }
    // A second font with the same name replaces the first in root.options.
    root.options.put(optionObject.fontname, optionObject);
    
    Trace.methodOut("PPDMapFontMultipleObject.parse");
  }
}
