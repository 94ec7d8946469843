/*
 * Parses one group by reading its name string, then running a nested PPD over the same reader
 * until a CloseGroup whose value matches that name; the nested tree becomes this object's options.
 * A static counter shared by all instances detects a group opened inside another and reports it to
 * the error handler. newPPD resets that counter. copy gives the copy its own PPDString for option.
 */
package de.ralvimex.ppd;

import de.ralvimex.std.debug.Trace;

import java.io.IOException;

public class PPDMapGroupObject extends PPDMapMultipleObject
{
  private static String rcsID = "$Id: PPDMapGroupObject.java,v 1.11 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N
  /**
   * Counts groups currently open across all PPD instances, because it is static; only newPPD sets
   * it back to 0.
   */
  private static int nestingLevel = 0;
  public PPDString option;
  
  public PPDMapGroupObject(int line, boolean isIncluded, String mainKeyword, PPDMap options, String optionValue, String optionTranslation)
  {
    super(line, isIncluded, mainKeyword, options);
    this.option = new PPDString(optionValue, optionTranslation);
  }
  
  public PPDMapGroupObject()
  {
    this.option = new PPDString();
  }
  
  public boolean equals(Object anObject)
  {
    if(this == anObject)
    return true;
    
    if((anObject != null) && (anObject instanceof PPDMapGroupObject))
    {
      PPDMapGroupObject anotherMapObject = (PPDMapGroupObject)anObject;
      
      return super.equals(anotherMapObject) && anotherMapObject.option.equals(this.option);
    }
    
    return false;
  }
  
  public PPDMapObject copy()
  {
    PPDMapGroupObject p = (PPDMapGroupObject)super.copy();
    
    p.option = new PPDString(p.option);
    
    return p;
  }
  
  public String toString()
  {
    StringBuffer st = new StringBuffer(256);
    
    st.append("(");                     // NOI18N
    st.append(this.getClass().getName());
    st.append(":");                     // NOI18N
    st.append(this.line);
    st.append(";");                     // NOI18N
    st.append(this.isIncluded);
    st.append(":");                     // NOI18N
    st.append(this.mainKeyword);
    st.append(":");                     // NOI18N
    st.append(this.option.toString());
    st.append(":");                     // NOI18N
    st.append(this.options.toString());
    st.append(")");                     // NOI18N

    return st.toString();
  }
  
  public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException
  {
    Trace.methodIn("PPDMapGroupObject.parse");
    
    nestingLevel++;
    
    // Example: opening a group while another is open raises the counter to 2, so a
    // PPDNestedGroupException is reported, and parsing goes on unless the handler throws.
    if(nestingLevel > 1)
    
    mediator.getErrorHandler().handlePPDException(new PPDNestedGroupException("ppderror.nestedGroup", mediator.getScanner().getLineNumber(), new Object[]{keyword}));
    this.line = mediator.getScanner().getLineNumber();
    this.mainKeyword = keyword;
    this.option = mediator.getScanner().getString();
    
    Trace.traceln("option", this.option);
    
    // parse the group body until the matching CloseGroup
    GroupKeywordComparer comparer = new GroupKeywordComparer("CloseGroup", this.option.value);
    // The nested PPD shares the outer reader, error handler and exiter, so the outer parse
    // continues from wherever the group's parse stopped reading.
    PPD p = new PPD(
        mediator.getScanner().getReader(), 
        mediator.getErrorHandler(), 
        comparer, 
        mediator.getExiter(), 
        false
      );
    // The comparer needs the nested parser's own scanner, which exists only once the PPD is built,
    // so this must come after construction and before parse.
    comparer.setTokener(p.getMediator().getScanner());
    
    p.parse();
    
    this.options = p.PPDTree;
    
    Trace.traceln("options", this.options);
    map.put(keyword, this);
    
    nestingLevel--;
    
    Trace.methodOut("PPDMapGroupObject.parse");
  }
  public void newPPD()
  {
    nestingLevel = 0;
  }
}
