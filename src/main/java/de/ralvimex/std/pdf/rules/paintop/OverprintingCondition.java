/*
 * Matches paint operations whose isOverPrinting flag is set. It takes no parameters and returns
 * the operation's own answer unchanged.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class OverprintingCondition
  extends Condition
{
  public boolean matches(Subject subject, PDFResources pageResources)
    throws Exception
  {
    ContentPaintOperation paintOperation = (ContentPaintOperation)subject;
    return paintOperation.isOverPrinting();
  }
  
  public Class subjectType()
  {
    return ContentPaintOperation.class;
  }
}
