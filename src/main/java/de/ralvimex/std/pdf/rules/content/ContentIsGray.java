/*
 * Condition that a content object's fill color, or its stroke color when stroking is set, is gray
 * according to isGray(threshold). Text and paths use their descriptor colors. Image masks, as
 * XObject or inline image, use the graphics state's fill color and match only in fill mode.
 * Shadings and all other images never match.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.gui.rules.BooleanEditor;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;

import java.beans.PropertyEditorManager;

public class ContentIsGray extends AbstractContentCondition
{
  private boolean stroking = false;
  /**
   * Tolerance handed to every isGray() call; 0.0 here.
   */
  private float threshold = 0.0f; 
  
  /**
   * Registers BooleanEditor for primitive boolean when the class loads, so
   * PropertyEditorManager.findEditor returns it for boolean properties such as stroking.
   */
  static
  {
    PropertyEditorManager.registerEditor (boolean.class, BooleanEditor.class);
  }


  protected boolean matchesTextObject(TextObject text) throws Exception
  {
    if (!stroking)
      return text.getDescriptor().getFillColor().isGray(threshold);
    else
      return text.getDescriptor().getStrokeColor().isGray(threshold);
  }


  protected boolean matchesPathObject(PathObject path) throws Exception
  {
    if (!stroking)
      return path.getDescriptor ().getFillColor ().isGray(threshold);
    else
      return path.getDescriptor ().getStrokeColor ().isGray(threshold);
  }


  protected boolean matchesXObject(XObject xObject) throws Exception
  {
    // An image mask is painted in the current fill color, so only that color is tested, and only
    // when stroking is off.
    if (xObject.getXObject() instanceof PDFImageXObject)
    {
      PDFImageXObject image = (PDFImageXObject)(xObject.getXObject());
      if (image.isImageMask())
      {
        if (!stroking)
          return xObject.getGState().getFillColor().isGray(threshold);
      }
    }
    return false;
  }


  protected boolean matchesShadingObject(ShadingObject shading) throws Exception
  {
    return false;
  }


  protected boolean matchesInlineImageObject(InlineImageObject inlineImage) throws Exception
  {
    if (inlineImage.getDescriptor().isImageMask ())
    {
      if (!stroking)
        return inlineImage.getGState().getFillColor().isGray(threshold);
    }    
    return false;
  }

  
  public boolean isStroking()
  {
    return stroking;
  }
    
  
  public void setStroking(boolean stroking)
  {
    this.stroking = stroking;
  }
  
  
  public String toString()
  {
    if (stroking)
      return getMessage ("displayNameStroke");
    else
      return getMessage ("displayNameFill");
  }
}
