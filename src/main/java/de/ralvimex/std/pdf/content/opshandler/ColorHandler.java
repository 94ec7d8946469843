/*
 * Turns one color operator plus its operands into a ColorAttribute set on the current graphics
 * state. The case of the code's first character picks stroke or fill. The lowercased code then
 * picks how the color space and component array are built. The scn and sc branches reuse the color
 * space already held by the current fill or stroke color, so they depend on an earlier color-space
 * setting in the same state.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.content.gstate.ColorAttribute;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.PatternFactory;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternType;
import de.ralvimex.std.pdf.objects.TilingPatternDict;

/**
 * OperationCategoryHandler for category Color.
 * See <a href="Operators.html">Operator List</a>
 *
 */
public class ColorHandler extends AbstractCategoryHandler
{
  /**
   * Handle Operator and modify ContentContext.
   * @param operator Operator enumeration.
   * @param contentContext ContentContext to use
   * @param object PDFObject.
   * @throws PDFException
   */
  @Override
  public void handleOperator(Operator operator,
                             ContentContext contentContext,
                             PDFObject[] object)
                             throws PDFException
  {
    PaintOperation operation;
    // For example, "RG" gives Stroke and "rg" gives Fill.
    if (Character.isUpperCase(operator.getCode().charAt(0)))
    {
      operation = PaintOperation.Stroke;
    }
    else
    {
      operation = PaintOperation.Fill;
    }
    // Lowercasing lets each uppercase/lowercase pair share one branch below.
    String code = operator.getCode().toLowerCase();
    ColorAttribute attribute;
    // This test on the first operand comes before any code comparison, so a color-space operand
    // wins whatever the code is. The resulting color carries only the space.
    if (PDFColorSpaceFactory.isInstance(object[0]))
    { // CS, cs // /Pattern color space (Indexed, Seperation)
      PDFColorSpace colorSpace = PDFColorSpaceFactory.getInstance(object[0]);
      PDFColor color = new PDFColor(colorSpace);
      attribute = new ColorAttribute(color,operation);
    }
    else
    if (code.equals("k"))
    { // K, k //CMYK
      // Wraps the operands from index 1 onward. The cast to PDFArray holds only if there are at
      // least two such operands, because a single operand is returned unwrapped and none throws.
      PDFObject value = wrapOperands(object,1);
      PDFArray colorValue = (PDFArray)value;
      PDFColor color = new PDFColor(PDFBaseColorSpace.DEVICECMYK,colorValue);
      attribute = new ColorAttribute(color,operation);
    }
    else
    if (code.equals("rg"))
    { // RG, rg //RGB
      PDFObject value = wrapOperands(object,1);
      PDFArray colorValue = (PDFArray)value;
      PDFColor color = new PDFColor(PDFBaseColorSpace.DEVICERGB,colorValue);
      attribute = new ColorAttribute(color,operation);
    }
    else
    if (code.equals("g"))
    { // G, g //Gray
      // Builds the one-element array by hand, because wrapOperands would return a single operand
      // unwrapped and the PDFArray cast would fail.
      PDFArray colorValue = new PDFArray();
      colorValue.put(object[1]);
      PDFColor color = new PDFColor(PDFBaseColorSpace.DEVICEGRAY,colorValue);
      attribute = new ColorAttribute(color,operation);
    }
    else
    if (code.equals("scn"))
    { // SCN, scn
      // Wraps every operand from index 0. The cast assumes at least two operands.
      PDFObject value = wrapOperands(object);
      PDFArray colorValue = (PDFArray)value;
      PDFColor oldColor;
      // The previous color for the same paint operation supplies the color space for the new
      // components.
      if (operation == PaintOperation.Fill)
      {
        oldColor = contentContext.currentGState().getFillColor();
      }
      else
      {
        oldColor = contentContext.currentGState().getStrokeColor();
      }
      // The pattern, if present, is always the last element. For example, with operands c1 c2 /P
      // the size is 3 and index 2 is tested.
      if (PatternFactory.isInstance(colorValue.get(colorValue.size()-1)))
      { // Uncolored Tiling Pattern have arrays with more than one element,
        // n-1 color components and a Pattern object, whereas Shading Patterns,
        // whether uncolored or colored, have array with only one element, the
        // Pattern object.

        PatternDict pattern = PatternFactory.
                              getInstance(colorValue.get( 
                                colorValue.size()-1));
        if (pattern.getPatternType().equals(PatternType.TilingPattern))
        {
          TilingPatternDict tilingPattern = (TilingPatternDict)pattern;
          PatternPaintType paintType = tilingPattern.getPaintType();
          // When a colored tiling pattern arrives while the current space is an uncolored pattern
          // space, the space is replaced by a fresh colored pattern space before building the
          // color.
          if (   paintType
                 .equals(PatternPaintType.ColoredTilingPattern)
              && oldColor.getColorSpace() instanceof
                 PDFUncoloredPatternColorSpace)
          {
            System.err.println("Warning: Changing from uncolored "+
                               "to colored Pattern ColorSpace");
            oldColor = new PDFColor(new PDFColoredPatternColorSpace());
            //reset the ColorSpace
          }
        }
      }
      // Keeps oldColor's space, which may have just been replaced, and takes the new component
      // array.
      PDFColor color = new PDFColor(oldColor.getColorSpace(),colorValue);
      attribute = new ColorAttribute(color,operation);
    }
    else
    { // SC, sc (uses the current colorspace) 
      // The PDFArray cast on the next use holds only for more than one operand.
      PDFObject value = wrapOperands(object);
      PDFColor oldColor;
      if (operation == PaintOperation.Fill)
      {
        oldColor = contentContext.currentGState().getFillColor();
      }
      else
      {
        oldColor = contentContext.currentGState().getStrokeColor();
      }
      PDFColor color = new PDFColor(oldColor.getColorSpace(),(PDFArray)value);
      attribute = new ColorAttribute(color,operation);
    } 
    // The attribute goes only to the current GState, so a later restore of an earlier state drops
    // it.
    contentContext.currentGState().setAttribute(attribute);
  } //handleOperator
}
