package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
<p>This action removes the object.
<p><b>Design:</b> The default behavior of rule engine applications is to copy
all objects into the output. This action is used by other rules to remove
content from the output.</p>
 */
public class RemoveObjectAction extends Action {

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.rules.Action#exec(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.graphicobjects.CTM, de.ralvimex.std.pdf.objects.PDFResources)
   */
  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    Variables vars = fetchVariables();
    // Only sets the injunction. OutputContent acts on it for the next object it copies and then
    // resets it. This action must therefore run before OutputContent for the same object, or it
    // removes the following object instead.
    vars.putTemp(OutputContent.OUTPUTCONTENTINJUNCTION,OutputContent.REMOVE_CONTENT);
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Action#subjectType()
   */
  public Class subjectType() {
    return ContentObject.class;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return getMessage("displayName");
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Rule#documentation()
   */
  public String documentation() {
    return "This action offers the possibility to remove an Object from the output of PDFImprove.";
  }

}
