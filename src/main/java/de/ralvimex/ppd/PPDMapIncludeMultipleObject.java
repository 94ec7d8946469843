/*
 * Gathers every include entry sharing one keyword under a single map entry. parse lets a
 * PPDMapIncludeObject read and parse the named file into a throwaway map. It then files that entry
 * by file name in the options of the object already stored under the keyword, registering this
 * object first when none exists.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

public class PPDMapIncludeMultipleObject extends PPDMapMultipleObject
{
  private static String rcsID = "$Id: PPDMapIncludeMultipleObject.java,v 1.4 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N
  public PPDMapIncludeMultipleObject(int line, boolean isIncluded, String mainKeyword, PPDMap options)
  {
    super(line, isIncluded, mainKeyword, options);
  }
  
  public PPDMapIncludeMultipleObject()
  {
    super();
  }
  
  public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException
  {
    Trace.methodIn("PPDMapIncludeMultipleObject.parse");
    
    this.line = mediator.getScanner().getLineNumber();
    this.mainKeyword = keyword;
    
    PPDMapIncludeObject optionObject = new PPDMapIncludeObject();
    
    PPDMap t = new PPDMap();
    
    // Initialzise sub objects
    
    optionObject.parse(keyword, t, mediator);
    
    PPDMapIncludeMultipleObject root = null;
    
    if(map.containsKey(keyword))
    root = (PPDMapIncludeMultipleObject) (map.get(keyword));
    else
    {
      root = this;
      map.put(keyword, this);
    }
    // Including the same file name twice keeps only the later parse.
    root.options.put(optionObject.filename, optionObject);
    
    Trace.methodOut("PPDMapIncludeMultipleObject.parse");
  }
}
