/*
 * Represents a keyword that carries no value, holding only the base line, include flag and main
 * keyword. parse records the scanner's current line number and the keyword, and reads nothing
 * more. It then puts the object into the map under the keyword, replacing any earlier entry.
 * equals relies on the base comparison, and toString prints the three base fields.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

public class PPDMapKeywordObject extends PPDMapObject
{
  private static String rcsID = "$Id: PPDMapKeywordObject.java,v 1.2 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N

  public PPDMapKeywordObject(int line, boolean isIncluded, String mainKeyword)
  {
    super(line, isIncluded, mainKeyword);
  }
  
  public PPDMapKeywordObject()
  {
    super();
  }
  
  public PPDMapObject copy()
  {
    // The cast only narrows the base copy's type, since this class adds no fields of its own to
    // copy.
    return (PPDMapKeywordObject)super.copy();
  }
  
  public boolean equals(Object anObject)
  {
    if(this == anObject)
      return true;
    
    if((anObject != null) && (anObject instanceof PPDMapKeywordObject))
    {
      PPDMapKeywordObject anotherMapObject = (PPDMapKeywordObject)anObject;
      
      return super.equals(anotherMapObject);
    }
    
    return false;
  }
  
  public String toString()
  {
    StringBuffer s = new StringBuffer(128);
    
    s.append("(");                      // NOI18N
    s.append(this.getClass().getName());
    s.append(":");                      // NOI18N
    s.append(this.line);
    s.append(";");                      // NOI18N
    s.append(this.isIncluded);
    s.append(":");                      // NOI18N
    s.append(this.mainKeyword);
    s.append(")");                      // NOI18N

    return s.toString();
  }
  
  public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException
  {
    Trace.methodIn("PPDMapKeywordObject.parse");
    
    this.line = mediator.getScanner().getLineNumber();
    this.mainKeyword = keyword;
    
    map.put(keyword, this);
    
    Trace.methodOut("PPDMapKeywordObject.parse");
  }
}
