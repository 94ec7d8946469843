/*
 * Holds one font entry: a name plus encoding, version, character set and status strings, on top of
 * the base line, include flag and main keyword. parse reads these five values from the scanner in
 * a fixed order and puts the object into the given map under the keyword. equals compares the base
 * fields and all five strings, and toString prints them in the same order.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

public class PPDMapFontObject extends PPDMapObject
{
  private static String rcsID = "$Id: PPDMapFontObject.java,v 1.4 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N

  public String fontname;
  public String encoding;
  public String version;
  public String charset;
  public String status;
  
  public PPDMapFontObject(int line, boolean isIncluded, String mainKeyword, String fontname, String encoding, String version, String charset, String status)
  {
    super(line, isIncluded, mainKeyword);
    this.fontname = fontname;
    this.encoding = encoding;
    this.version = version;
    this.charset = charset;
    this.status = status;
  }
  
  /**
   * Every field starts as an empty string, so equals can compare objects built this way before
   * parse fills them in.
   */
  public PPDMapFontObject()
  {
    this.fontname = new String();
    this.encoding = new String();
    this.version = new String();
    this.charset = new String();
    this.status = new String();
  }
  
  public boolean equals(Object anObject)
  {
    if(this == anObject)
    return true;
    
    if((anObject != null) && (anObject instanceof PPDMapFontObject))
    {
      PPDMapFontObject anotherMapObject = (PPDMapFontObject)anObject;
      
      // The base fields are checked first, then the strings in declaration order, stopping at the
      // first difference.
      return super.equals(anotherMapObject) && 
      anotherMapObject.fontname.equals(this.fontname) && 
          anotherMapObject.encoding.equals(this.encoding) && 
          anotherMapObject.version.equals(this.version) && 
          anotherMapObject.charset.equals(this.charset) && 
          anotherMapObject.status.equals(this.status);
    }
    
    return false;
  }
  public String toString()
  {
    // Output has the form (class:line:included;keyword;name;encoding;version;charset;status).
    StringBuffer s = new StringBuffer(128);
    
    s.append("(");                      // NOI18N
    s.append(this.getClass().getName());
    s.append(":");                      // NOI18N
    s.append(this.line);
    s.append(":");                      // NOI18N
    s.append(this.isIncluded);
    s.append(";");                      // NOI18N
    s.append(this.mainKeyword);
    s.append(";");                      // NOI18N
    s.append(this.fontname);
    s.append(";");                      // NOI18N
    s.append(this.encoding);
    s.append(";");                      // NOI18N
    s.append(this.version);
    s.append(";");                      // NOI18N
    s.append(this.charset);
    s.append(";");                      // NOI18N
    s.append(this.status);
    s.append(")");                      // NOI18N

    return s.toString();
  }
  
  public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException
  {
    Trace.methodIn("PPDMapFontObject.parse");
    
    PPDScanner tokener = mediator.getScanner();
    
    this.line = tokener.getLineNumber();
    this.mainKeyword = keyword;
    // Reads follow the line layout: name, encoding, quoted version, character set, then status,
    // with true passed only when reading the name.
    this.fontname = tokener.getOptionKey(true).value;
    this.encoding = tokener.getOptionKey(false).value;
    this.version = tokener.getQuotedValue();
    this.charset = tokener.getOptionKey(false).value;
    this.status = tokener.getOptionKey(false).value;
    
    // Replaces any earlier entry under the same keyword, which is why PPDMapFontMultipleObject
    // hands in a throwaway map and files fonts by name itself.
    map.put(keyword, this);
    
    Trace.methodOut("PPDMapFontObject.parse");
  }
}
