package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.opshandler.ContentMark;
import de.ralvimex.std.pdf.objects.OptionalContentGroup;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.StringOperation;
import de.ralvimex.std.rules.Subject;

import java.util.Vector;

/**
<p>Tests optional content groups. If the object of test has no explicit
optional content group it is tested if it is embedded into a content mark with
an optional content group.</p>
<p>The name of the group found is compared with the compareTo value, which
defaults to the string <tt>"Bild"</tt>.</p>
 */
public class OptionalContentCondition extends Condition {
  /**
   * By default the condition matches any group name other than "Bild", including the empty name
   * used when no group is found at all.
   */
  StringOperation operation = StringOperation.NOTEQUAL;
  String compareTo = "Bild";
  
  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Condition#matches(de.ralvimex.std.rules.Subject, de.ralvimex.std.pdf.objects.PDFResources)
   */
  public boolean matches(Subject subject, PDFResources pageResources) throws Exception {
    ContentObject contentObject = (ContentObject) subject;
    // The empty string means "no group found". It is also the value compared at the end when
    // neither the XObject nor any content mark names a group.
    String groupName = "";
    if (contentObject instanceof XObject) {
      XObject xObject = (XObject) contentObject;
      if (xObject.isImage()) {
          PDFImageXObject imageXObject = (PDFImageXObject)xObject.getXObject();
          PDFDictionary oc = imageXObject.getOC();
          if (OptionalContentGroup.isInstance(oc)) {
            OptionalContentGroup ocGroup = OptionalContentGroup.getInstance(oc);
            groupName = ocGroup.getName().getString();
          }
        } else if (xObject.isForm()) {
          PDFFormXObject formXObject = (PDFFormXObject)xObject.getXObject();
          PDFDictionary oc = formXObject.getOC();
          if (OptionalContentGroup.isInstance(oc)) {
            OptionalContentGroup ocGroup = OptionalContentGroup.getInstance(oc);
            groupName = ocGroup.getName().getString();
          }
        }
    }

    // Content marks are consulted only when the XObject gave no name. An explicit OC entry on an
    // image or form therefore wins over enclosing marks. A group whose name is the empty string
    // counts as no group and also falls through to the marks.
    if (groupName.length() == 0) {
      // need to scan through content markers
      Vector contentMarks = contentObject.getContentMarks();
      if (contentMarks != null) {
        for (int i = 0; i < contentMarks.size(); i++) {
          ContentMark currentMark = (ContentMark) contentMarks.elementAt(i);
          if(currentMark.getProperties() != null) {
            PDFDictionary properties = currentMark.getProperties();
            if (OptionalContentGroup.isInstance(properties)) {
              OptionalContentGroup ocGroup = OptionalContentGroup.getInstance(properties);
              groupName = ocGroup.getName().getString();
              // Only the first optional content group in the order of getContentMarks() is
              // compared. Later groups never affect the result.
              break; // take the first one.
            }
          }
        }
      }
    }
    
    return operation.compare(groupName,compareTo);
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Condition#subjectType()
   */
  public Class subjectType() {
    return ContentObject.class;
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.rules.Rule#createCopy()
   */
  public Object createCopy() {
    OptionalContentCondition result = new OptionalContentCondition();
    result.operation = operation;
    // The copy shares the same operation and compareTo objects as this condition.
    result.compareTo = compareTo;
    return result;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return getMessage("displayName",new Object[] {operation.getDisplayText(),compareTo});
  }
  /**
   * @return Returns the compareTo.
   */
  public String getCompareTo() {
    return compareTo;
  }

  /**
   * @param compareTo The compareTo to set.
   */
  public void setCompareTo(String compareTo) {
    this.compareTo = compareTo;
  }

  /**
   * @return Returns the operation.
   */
  public StringOperation getOperation() {
    return operation;
  }

  /**
   * @param operation The operation to set.
   */
  public void setOperation(StringOperation operation) {
    this.operation = operation;
  }
}
