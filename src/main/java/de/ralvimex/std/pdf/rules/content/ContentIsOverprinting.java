/*
 * Condition on a content object's graphics-state overprint flags for fill and stroke, with the not
 * property inverting the test.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class ContentIsOverprinting extends Condition
{

  private boolean not;

  public boolean matches (Subject subject, PDFResources pageResources) throws Exception
  {
    ContentObject contentObject = (ContentObject)subject;
    // With not set, the object matches when at least one of fill or stroke overprint is off, so
    // only objects with both flags on are rejected.
    if (not)
    {
      if (!contentObject.getGState().getOverprintFill())
        return true;
      if (!contentObject.getGState().getOverprintStroke())
        return true;
      return false;
    }
    else
    {
      // Without not, either flag being on is enough to match.
      if (contentObject.getGState().getOverprintFill())
        return true;
      if (contentObject.getGState().getOverprintStroke())
        return true;
      return false;
    }
  }


  public Class subjectType ()
  {
    return ContentObject.class;
  }


  public boolean isNot()
  {
    return not;
  }


  public void setNot(boolean not)
  {
    this.not = not;
  }


  public String toString ()
  {
    if (not)
      return getMessage ("notOverprinting");
    else
      return getMessage ("Overprinting");
  }
}
