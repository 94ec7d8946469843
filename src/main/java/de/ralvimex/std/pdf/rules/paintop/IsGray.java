/*
 * Matches paint operations whose constant color passes PDFColor.isGray with a tolerance of zero.
 * The threshold has no setter, so it stays at zero, and operations without a constant color never
 * match.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class IsGray extends Condition
{
  private float threshold = 0.0F;
  
  public boolean matches(Subject subject, PDFResources pageResources) throws Exception
  {
    ContentPaintOperation contentPaintOperation = (ContentPaintOperation)subject;
    if (contentPaintOperation.hasConstantColor())
    {
      return contentPaintOperation.getColor().isGray(this.threshold);
    }
    return false;
  }
  
  public Class subjectType()
  {
    return ContentPaintOperation.class;
  }
}
