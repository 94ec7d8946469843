/*
 * Matches a content object when a nested CompositeCondition, whose subject type is PDFColorSpace,
 * accepts a color space taken from that object. Text and paths are tested on their fill color
 * space and then their stroke color space; image XObjects, shadings and inline images are tested
 * on their descriptor's color space. The nested condition is a bean property, is shown inside this
 * condition's display name and is copied through createCopy().
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class ColorSpaceCondition extends Condition
{
  /**
   * Starts as an empty CompositeCondition whose subject type the constructor sets; the setter
   * stores a replacement as given, without setting its subject type.
   */
  private CompositeCondition colorSpaceCondition = new CompositeCondition ();

  
  public ColorSpaceCondition ()
  {
    colorSpaceCondition.setSubjectType (PDFColorSpace.class);
  }
  
  
  public boolean matches  (Subject subject, PDFResources pageResources) throws Exception
  {
    ContentObject content = (ContentObject)subject;
    PDFColor color;
    // For text and paths either color is enough: the fill space is tried first, and the stroke
    // space only when the fill space does not match.
    if ((content instanceof TextObject))
    {
      TextObject text = (TextObject)content;
      color = text.getDescriptor().getFillColor();
      if (colorSpaceCondition.matches (color.getColorSpace(), pageResources))
        return true;
      
      color = text.getDescriptor().getStrokeColor();
      if (colorSpaceCondition.matches (color.getColorSpace(), pageResources))
        return true;
    }
    else if ((content instanceof PathObject))
    {
      PathObject path = (PathObject)content;
      color = path.getDescriptor().getFillColor();
      if (colorSpaceCondition.matches (color.getColorSpace(), pageResources))
        return true;
      
      color = path.getDescriptor().getStrokeColor();      
      if (colorSpaceCondition.matches (color.getColorSpace(), pageResources))
        return true;
    }
    else if ((content instanceof XObject))
    {
        XObject xObject = (XObject)content;
        // Only image XObjects are tested; any other XObject falls through to the final false.
        if (xObject.isImage())
        {
          // The descriptor bean of an image XObject is cast to ImageXObjectDescriptor to reach its
          // color space.
          XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor)(xObject.getDescriptorBean());
          return colorSpaceCondition.matches (descriptor.getColorSpace(), pageResources);
        }    
    }
    else if (content instanceof ShadingObject)
    {
      ShadingObject shade = (ShadingObject)content;
      
      return colorSpaceCondition.matches (shade.getDescriptor ().getColorSpace (), pageResources);
    }
    else if (content instanceof InlineImageObject)
    {
      InlineImageObject inlineImage = (InlineImageObject)content;
      
      return colorSpaceCondition.matches (inlineImage.getDescriptor ().getColorSpace (), pageResources);
    }    
      
    return false;
  }
    

  public Class subjectType ()
  {
    return ContentObject.class;
  }


  public CompositeCondition getColorSpaceCondition()
  {
    return colorSpaceCondition;
  }


  public void setColorSpaceCondition(CompositeCondition colorSpaceCondition)
  {
    this.colorSpaceCondition = colorSpaceCondition;
  }
  
  
  public String toString ()
  {
    // The inner condition is given this condition's parent before its toString() result becomes
    // the message argument.
    colorSpaceCondition.setParent (getParent ());
    return getMessage ("displayName", new String[] {colorSpaceCondition.toString ()});
  }
  
  public Object createCopy()
  {
    ColorSpaceCondition result = new ColorSpaceCondition ();

    // The new condition receives the nested condition's createCopy() result rather than this
    // field's reference.
    result.setColorSpaceCondition ((CompositeCondition)colorSpaceCondition.createCopy ());
    
    return result;
  }
}
