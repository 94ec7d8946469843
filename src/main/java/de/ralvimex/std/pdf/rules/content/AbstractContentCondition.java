/*
 * Base for rule conditions on content objects: matches() casts the subject to ContentObject and
 * returns the abstract test for its concrete kind, so subclasses supply one boolean check per
 * kind. Neither pageResources nor any CTM reaches these per-kind tests.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public abstract class AbstractContentCondition extends Condition
{
  /**
   * The instanceof checks run in order and the first hit decides; any other kind of content object
   * yields false. A subject that is not a ContentObject throws ClassCastException at the cast.
   */
  public boolean matches  (Subject subject, PDFResources pageResources) throws Exception
  {
    ContentObject content = (ContentObject)subject;

    if (content instanceof TextObject)
    {
      TextObject text = (TextObject)content;
      return matchesTextObject (text);
    }
    else if (content instanceof PathObject)
    {
      PathObject path = (PathObject)content;
      return matchesPathObject (path);
    }
    else if (content instanceof XObject)
    {
      XObject xObject = (XObject)content;
      return matchesXObject (xObject);
    }
    else if (content instanceof ShadingObject)
    {
      ShadingObject shade = (ShadingObject)content;
      return matchesShadingObject (shade);
    }
    else if (content instanceof InlineImageObject)
    {
      InlineImageObject inlineImage = (InlineImageObject)content;
      return matchesInlineImageObject (inlineImage);
    }
    return false;
  }


  public Class subjectType ()
  {
    return ContentObject.class;
  }


  protected abstract boolean matchesTextObject (TextObject text) throws Exception;

  protected abstract boolean matchesPathObject (PathObject path) throws Exception;

  protected abstract boolean matchesXObject (XObject xObject) throws Exception;

  protected abstract boolean matchesShadingObject (ShadingObject shade) throws Exception;

  protected abstract boolean matchesInlineImageObject (InlineImageObject inlineImage) throws Exception;
}
