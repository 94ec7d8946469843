/*
 * Clears both fill and stroke overprint on each content object it is given: text and paths through
 * their descriptors, shadings and inline images through their graphics state. XObjects are left as
 * they are.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;

public class RemoveOverprintAction extends AbstractContentAction {

  /**
   * Both flags are cleared whatever their current state, so running the action twice changes
   * nothing further.
   */
  protected void processTextObject(TextObject text) throws Exception {
    text.getDescriptor().setOverprintFill(false);
    text.getDescriptor().setOverprintStroke(false);
  }
  protected void processPathObject(PathObject path) throws Exception {
    path.getDescriptor().setOverprintFill(false);
    path.getDescriptor().setOverprintStroke(false);
  }
  protected void processXObject(XObject xObject, CTM ctm) throws Exception {}
  protected void processShadingObject(ShadingObject shading)
      throws Exception {
    // Shadings have no descriptor here, so the change goes through their graphics state, as for
    // inline images below.
    shading.getGState().setOverprintFill(false);
    shading.getGState().setOverprintStroke(false);
  }
  protected void processInlineImageObject(InlineImageObject inlineImage, CTM ctm)
      throws Exception {
    inlineImage.getGState().setOverprintFill(false);
    inlineImage.getGState().setOverprintStroke(false);
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.rules.content.AbstractContentAction#toString()
   */
  public String toString() {
    return getMessage("displayName");
  }
}
