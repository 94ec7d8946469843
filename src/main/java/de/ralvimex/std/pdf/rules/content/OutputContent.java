package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

/**
An Action that copies the processed content object into the output
object sequence, kept in the temporary variable "OutputContent".
<p>Other rules control through the variable OUTPUTCONTENTINJUNCTION whether
the object is copied, removed or replaced by the object stored in
OUTPUTCONTENTREPLACEMENT. After each call the injunction is reset to
copying.</p>
 */
public class OutputContent extends Action {
  /**
   * The injunction is read by exec for the object currently processed and then reset to
   * COPY_CONTENT. A value set by another rule therefore applies to exactly one object.
   */
  public static final String OUTPUTCONTENTINJUNCTION = "OUTPUTCONTENTINJUNCTION";
  public static final int COPY_CONTENT = 0;
  public static final int REMOVE_CONTENT = 1;
  public static final int REPLACE_CONTENT = 2;
  public static final String OUTPUTCONTENTREPLACEMENT = "OUTPUTCONTENTREPLACEMENT";

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.rules.Action#exec(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.graphicobjects.CTM, de.ralvimex.std.pdf.objects.PDFResources)
   */
  public void exec(Subject subject, CTM ctm, PDFResources pageResoures) throws Exception {
    Variables vars = fetchVariables();
    // The output sequence is created on the first call with that call's page resources. It is kept
    // as a temporary variable so that later calls append to the same sequence.
    ContentObjectSequence objectSequence = (ContentObjectSequence)vars.value("OutputContent");
    if (objectSequence == null) {
      objectSequence = new ContentObjectSequence(pageResoures);
      vars.putTemp("OutputContent",objectSequence);
    }
    Integer contentInjunktion = (Integer)vars.value(OUTPUTCONTENTINJUNCTION);
    // A missing injunction counts as copy. Values other than the three constants add nothing, just
    // like removal.
    if (contentInjunktion == null || contentInjunktion.intValue() == COPY_CONTENT) {
      objectSequence.add(((ContentObject)subject));
    }
    else if (contentInjunktion.intValue() == REMOVE_CONTENT) {
      // not an add!
    }
    else if (contentInjunktion.intValue() == REPLACE_CONTENT) {
      // The replacement variable is not cleared here. It stays in place until another rule
      // overwrites it.
      ContentObject replacement = (ContentObject) vars.value(OUTPUTCONTENTREPLACEMENT);
      objectSequence.add(replacement);
    }
    
    // restore default
    vars.putTemp(OUTPUTCONTENTINJUNCTION,COPY_CONTENT);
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
    return "This Action is used in the meta-rules of PDFImprove to copy the processed contentObjects into the output page. By the variable OUTPUTCONTENTINJUNCTION other rules have control"
    		+ "what objects are copied, deleted or replaced";
  }

}
