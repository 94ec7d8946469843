/*
 * Parses an include entry by reading a quoted file name and running a separate PPD over that file
 * with the caller's error handler and exiter. Every resulting entry is then flagged as included,
 * and the tree is kept as this object's options under the keyword. equals adds the file name to
 * the base comparison, and toString prints it before the options.
 */
package de.ralvimex.ppd;

import java.util.Iterator;
import java.util.Map;

import de.ralvimex.std.debug.Trace;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;

public class PPDMapIncludeObject extends PPDMapMultipleObject
{
  private static final String rcsID = "$Id: PPDMapIncludeObject.java,v 1.8 2000-07-12 16:14:18 jdoe Exp $";    // NOI18N
  
 public String filename;
 public PPDMapIncludeObject(int line, boolean isIncluded, String mainKeyword, PPDMap options, String filename)
 {
   super(line, isIncluded, mainKeyword, options);
   this.filename = filename;
 }

 public PPDMapIncludeObject()
 {
   super();
 }
 public boolean equals(Object anObject)
 {
   if(this == anObject)
   return true;
   
   if((anObject != null) && (anObject instanceof PPDMapIncludeObject))
   {
     PPDMapIncludeObject anotherMapObject = (PPDMapIncludeObject)anObject;
     
     return super.equals(anotherMapObject) && anotherMapObject.filename.equals(this.filename);
   }
   
   return false;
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
   st.append(this.filename);
   st.append(":");                     // NOI18N
   st.append(this.options.toString());
   st.append(")");                     // NOI18N

   return st.toString();
 }
 
 // marks all entries, including nested ones, as coming from an included file
 private void setInclude( Map map, boolean isIncluded)
 {
   // Example: if the included file holds a group, the group and every entry in its options get the
   // flag.
   for( Iterator it = map.values().iterator(); it.hasNext();)
   {
     PPDMapObject p = (PPDMapObject) it.next();
     p.isIncluded = isIncluded;
     if( p instanceof PPDMapMultipleObject)
     setInclude( ((PPDMapMultipleObject) p).options, isIncluded);
   }
 }
 
 public void parse(String keyword, PPDMap map, PPD_Mediator mediator) throws IOException, PPDException
 {
   Trace.methodIn("PPDMapIncludeObject.parse");

   this.line = mediator.getScanner().getLineNumber();
   this.mainKeyword = keyword;
   // The name goes to FileReader unchanged, so a relative path resolves against the process's
   // working directory.
   this.filename = mediator.getScanner().getQuotedValue();
   Trace.traceln("filename", this.filename);

   // DefaultKeywordComparer never stops the loop, so the whole file is read. A missing file makes
   // FileReader throw FileNotFoundException, which reaches the caller as an IOException.
   PPD p = new PPD( 
  	new LineNumberReader( new BufferedReader  (new FileReader( this.filename))),
    mediator.getErrorHandler(),
    new DefaultKeywordComparer(),
    mediator.getExiter(),
    false
   );
   p.parse();

   setInclude( p.PPDTree, true);

   this.options = p.PPDTree;
   Trace.traceln("options", this.options);
   map.put(keyword, this);
   
   Trace.methodOut("PPDMapIncludeObject.parse");
 }
}
