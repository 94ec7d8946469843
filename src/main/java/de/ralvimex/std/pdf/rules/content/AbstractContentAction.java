/*
 * Base for rule actions on content objects: exec() casts the subject to ContentObject and hands it
 * to the abstract process method for its concrete kind, so a subclass writes only per-kind
 * handling. XObjects and inline images also receive the CTM, the other kinds get only the object,
 * and pageResources is not passed on.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public abstract class AbstractContentAction extends Action
{
  /**
   * The instanceof checks run in order and the first hit wins; a content object of none of the
   * five kinds is left untouched. A subject that is not a ContentObject fails the cast with
   * ClassCastException.
   */
  public void exec (Subject subject, CTM ctm, PDFResources pageResources) throws Exception
  {
    ContentObject content = (ContentObject)subject;

    if (content instanceof TextObject)
    {
      TextObject text = (TextObject)content;
      processTextObject (text);
    }
    else if (content instanceof PathObject)
    {
      PathObject path = (PathObject)content;
      processPathObject (path);
    }
    else if (content instanceof XObject)
    {
      XObject xObject = (XObject)content;
      processXObject (xObject, ctm);
    }
    else if (content instanceof ShadingObject)
    {
      ShadingObject shade = (ShadingObject)content;
      processShadingObject (shade);
    }
    else if (content instanceof InlineImageObject)
    {
      InlineImageObject inlineImage = (InlineImageObject)content;
      processInlineImageObject (inlineImage, ctm);
    }
  }


  /**
   * Declares ContentObject as the subject type, matching the cast in exec().
   */
  public Class subjectType ()
  {
    return ContentObject.class;
  }


  protected abstract void processTextObject (TextObject text) throws Exception;

  protected abstract void processPathObject (PathObject path) throws Exception;

  protected abstract void processXObject (XObject xObject, CTM ctm) throws Exception;

  protected abstract void processShadingObject (ShadingObject shade) throws Exception;

  protected abstract void processInlineImageObject (InlineImageObject inlineImage, CTM ctm) throws Exception;
}
