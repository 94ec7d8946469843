/*
 * Translates an operator given by name, together with its parsed operands, into one call on a
 * PDFGraphics target. callOperator compares the name against a fixed set of strings. It casts each
 * needed operand to the type that the matching PDFGraphics method declares and forwards the call.
 * The only state is the wrapped target, so drawing effects happen in exactly the order of the
 * callOperator calls. A name outside the set raises PDFException. Operators that take page
 * resources expect the PDFResources in operands[0], ahead of the operator's own arguments.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * Adapts the name-based PDFGenericGraphics callback to the typed PDFGraphics methods; one instance
 * forwards to one target for its whole life.
 */
public class PDFGenericToGraphics implements PDFGenericGraphics {

  /**
   * Assigned only in the constructor and never replaced. It is not checked for null, so a null
   * target fails with NullPointerException on the first recognised operator, while an unknown
   * operator throws PDFException without touching it.
   */
  private PDFGraphics graphics;

  public PDFGenericToGraphics(PDFGraphics graphics) {
    this.graphics = graphics;
  }

  /**
   * Branches are tested top to bottom with case-sensitive String.equals, so a name matches at most
   * one branch, and a null operator throws NullPointerException at the first test. The operands
   * array is not length-checked: too few entries throw ArrayIndexOutOfBoundsException and surplus
   * entries are ignored. An entry of the wrong class throws ClassCastException rather than
   * PDFException. Exceptions from the target pass through unchanged.
   */
  @Override
  public void callOperator(String operator, final PDFObject[] operands)
      throws PDFException {
    if (operator.equals("closepathFillAndStroke")) {
      graphics.closepathFillAndStroke();
    } else if (operator.equals("fillAndStroke")) {
      graphics.fillAndStroke();
    } else if (operator.equals("closepathEOFillAndStroke")) {
      graphics.closepathEOFillAndStroke();
    } else if (operator.equals("eofillAndStroke")) {
      graphics.eofillAndStroke();
    } else if (operator.equals("beginMarkedContentWithPropertyList")) {
      // operands[0] holds the resources and operands[1] the name. operands[2] is passed uncast, so
      // the property list may be any PDFObject the target accepts.
      graphics.beginMarkedContentWithPropertyList((PDFResources) operands[0],
          (PDFName) operands[1], operands[2]);
    } else if (operator.equals("beginInlineImage")) {
      graphics.beginInlineImage();
    } else if (operator.equals("beginMarkedContent")) {
      graphics.beginMarkedContent((PDFName) operands[0]);
    } else if (operator.equals("beginText")) {
      graphics.beginText();
    } else if (operator.equals("beginCompatibilitySection")) {
      graphics.beginCompatibilitySection();
    } else if (operator.equals("curveto")) {
      // Operands bind positionally to x1, y1, x2, y2, x3, y3, so with operands {1,2,3,4,5,6} the
      // call receives x3=5 and y3=6.
      graphics.curveto((PDFNumber) operands[0], (PDFNumber) operands[1],
          (PDFNumber) operands[2], (PDFNumber) operands[3],
          (PDFNumber) operands[4], (PDFNumber) operands[5]);
    } else if (operator.equals("concat")) {
      graphics.concat((PDFNumber) operands[0], (PDFNumber) operands[1],
          (PDFNumber) operands[2], (PDFNumber) operands[3],
          (PDFNumber) operands[4], (PDFNumber) operands[5]);
    } else if (operator.equals("setStrokingColorSpace")) {
      graphics.setStrokingColorSpace((PDFResources) operands[0],
          (PDFName) operands[1]);
    } else if (operator.equals("setFillingColorSpace")) {
      graphics.setFillingColorSpace((PDFResources) operands[0],
          (PDFName) operands[1]);
    } else if (operator.equals("setdash")) {
      // The first operand is forwarded uncast, so the dash argument may be any PDFObject; only the
      // second must be a PDFNumber.
      graphics.setdash(operands[0], (PDFNumber) operands[1]);
    } else if (operator.equals("setcharwidth")) {
      graphics.setcharwidth((PDFNumber) operands[0], (PDFNumber) operands[1]);
    } else if (operator.equals("setchachedevice")) {
      graphics.setchachedevice((PDFNumber) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3], (PDFNumber) operands[4],
          (PDFNumber) operands[5]);
    } else if (operator.equals("doXObject")) {
      graphics
          .doXObject((PDFResources) operands[0], (PDFName) operands[1]);
    } else if (operator.equals("defineMarkedContentPointWithProperties")) {
      graphics.defineMarkedContentPointWithProperties((PDFResources) operands[0],
          (PDFName) operands[1], operands[2]);
    } else if (operator.equals("endInlineImage")) {
      // Unlike the other branches, this one unwraps its operand. The operand must be a PDFString,
      // and the target receives the String returned by getString(), not the PDF object.
      graphics.endInlineImage(((PDFString) operands[0]).getString());
    } else if (operator.equals("endMarkedContent")) {
      graphics.endMarkedContent();
    } else if (operator.equals("endText")) {
      graphics.endText();
    } else if (operator.equals("endCompatibilitySection")) {
      graphics.endCompatibilitySection();
    } else if (operator.equals("fill")) {
      graphics.fill();
    } else if (operator.equals("eofill")) {
      graphics.eofill();
    } else if (operator.equals("setStrokingGray")) {
      // For the gray, CMYK, RGB and special colour setters, operands[0] is the resources object
      // and the components follow. For example, setFillingRGBColor reads res, r, g, b from
      // operands[0] to operands[3].
      graphics.setStrokingGray((PDFResources) operands[0],
          (PDFNumber) operands[1]);
    } else if (operator.equals("setFillingGray")) {
      graphics.setFillingGray((PDFResources) operands[0],
          (PDFNumber) operands[1]);
    } else if (operator.equals("setGState")) {
      // Calls the setGState overload that takes resources and a name; the overload that takes an
      // AbstractGState has no operator name here.
      graphics.setGState((PDFResources) operands[0], (PDFName) operands[1]);
    } else if (operator.equals("closePath")) {
      graphics.closePath();
    } else if (operator.equals("setFlatness")) {
      graphics.setFlatness((PDFNumber) operands[0]);
    } else if (operator.equals("beginInlineImageData")) {
      // operands[1] must be a PDFArray holding the image's keys and values; any other class throws
      // ClassCastException.
      graphics.beginInlineImageData((PDFResources) operands[0],
          (PDFArray) operands[1]);
    } else if (operator.equals("setLineJoin")) {
      graphics.setLineJoin((PDFNumber) operands[0]);
    } else if (operator.equals("setLineCap")) {
      graphics.setLineCap((PDFNumber) operands[0]);
    } else if (operator.equals("setStrokingCMYKColor")) {
      graphics.setStrokingCMYKColor((PDFResources) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3], (PDFNumber) operands[4]);
    } else if (operator.equals("setFillingCMYKColor")) {
      graphics.setFillingCMYKColor((PDFResources) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3], (PDFNumber) operands[4]);
    } else if (operator.equals("lineto")) {
      graphics.lineto((PDFNumber) operands[0], (PDFNumber) operands[1]);
    } else if (operator.equals("moveto")) {
      graphics.moveto((PDFNumber) operands[0], (PDFNumber) operands[1]);
    } else if (operator.equals("setMiterLimit")) {
      graphics.setMiterLimit((PDFNumber) operands[0]);
    } else if (operator.equals("defineMarkedContentPoint")) {
      graphics.defineMarkedContentPoint((PDFName) operands[0]);
    } else if (operator.equals("newPath")) {
      graphics.newPath();
    } else if (operator.equals("gSave")) {
      graphics.gSave();
    } else if (operator.equals("gRestore")) {
      graphics.gRestore();
    } else if (operator.equals("appendRectangle")) {
      graphics.appendRectangle((PDFNumber) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3]);
    } else if (operator.equals("setStrokingRGBColor")) {
      graphics.setStrokingRGBColor((PDFResources) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3]);
    } else if (operator.equals("setFillingRGBColor")) {
      graphics.setFillingRGBColor((PDFResources) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3]);
    } else if (operator.equals("setColorRenderingIntent")) {
      graphics.setColorRenderingIntent((PDFName) operands[0]);
    } else if (operator.equals("closePathAndStroke")) {
      graphics.closePathAndStroke();
    } else if (operator.equals("stroke")) {
      graphics.stroke();
    } else if (operator.equals("setStrokingColor")) {
      // These two take only a PDFArray of components and no resources, unlike the special variants
      // below, which also read resources from operands[0].
      graphics.setStrokingColor((PDFArray) operands[0]);
    } else if (operator.equals("setFillingColor")) {
      graphics.setFillingColor((PDFArray) operands[0]);
    } else if (operator.equals("setSpecialStrokingColor")) {
      graphics.setSpecialStrokingColor((PDFResources) operands[0],
          (PDFArray) operands[1]);
    } else if (operator.equals("setSpecialFillingColor")) {
      graphics.setSpecialFillingColor((PDFResources) operands[0],
          (PDFArray) operands[1]);
    } else if (operator.equals("shadingFill")) {
      graphics.shadingFill((PDFResources) operands[0],
          (PDFName) operands[1]);
    } else if (operator.equals("textMoveToNextLine")) {
      graphics.textMoveToNextLine();
    } else if (operator.equals("setCharacterSpacing")) {
      graphics.setCharacterSpacing((PDFNumber) operands[0]);
    } else if (operator.equals("moveToNextLineAndSetTextLead")) {
      graphics.moveToNextLineAndSetTextLead((PDFNumber) operands[0],
          (PDFNumber) operands[1]);
    } else if (operator.equals("moveToNextLine")) {
      graphics.moveToNextLine((PDFNumber) operands[0],
          (PDFNumber) operands[1]);
    } else if (operator.equals("selectFont")) {
      graphics.selectFont((PDFResources) operands[0],
          (PDFName) operands[1], (PDFNumber) operands[2]);
    } else if (operator.equals("showText")) {
      graphics.showText((PDFString) operands[0]);
    } else if (operator.equals("showTextWithGlyphPositioning")) {
      // Forwarded uncast, so the argument may be any PDFObject; checking its class is left to the
      // target.
      graphics.showTextWithGlyphPositioning(operands[0]);
    } else if (operator.equals("setTextLeading")) {
      graphics.setTextLeading((PDFNumber) operands[0]);
    } else if (operator.equals("setTextMatrix")) {
      graphics.setTextMatrix((PDFNumber) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3], (PDFNumber) operands[4],
          (PDFNumber) operands[5]);
    } else if (operator.equals("setTextRenderingMode")) {
      graphics.setTextRenderingMode((PDFNumber) operands[0]);
    } else if (operator.equals("setTextRise")) {
      graphics.setTextRise((PDFNumber) operands[0]);
    } else if (operator.equals("setWordSpacing")) {
      graphics.setWordSpacing((PDFNumber) operands[0]);
    } else if (operator.equals("setHorizontalTextScaling")) {
      graphics.setHorizontalTextScaling((PDFNumber) operands[0]);
    } else if (operator.equals("curveToWithoutControllpoint1")) {
      // Binds four numbers to x2, y2, x3, y3, whereas curveToWithoutControllpoint2 below binds its
      // four to x1, y1, x3, y3, following the parameter names declared in PDFGraphics.
      graphics.curveToWithoutControllpoint1((PDFNumber) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3]);
    } else if (operator.equals("setLineWidth")) {
      graphics.setLineWidth((PDFNumber) operands[0]);
    } else if (operator.equals("setClip")) {
      graphics.setClip();
    } else if (operator.equals("setEOClip")) {
      graphics.setEOClip();
    } else if (operator.equals("curveToWithoutControllpoint2")) {
      graphics.curveToWithoutControllpoint2((PDFNumber) operands[0],
          (PDFNumber) operands[1], (PDFNumber) operands[2],
          (PDFNumber) operands[3]);
    } else if (operator.equals("moveToNextLineAndShowText")) {
      graphics.moveToNextLineAndShowText((PDFString) operands[0]);
    } else if (operator.equals("moveToNextLineAndShowTextWithNewSpacing")) {
      // Three operands in order: two numbers bound to aw and ac, then the PDFString to show.
      graphics.moveToNextLineAndShowTextWithNewSpacing(
          (PDFNumber) operands[0], (PDFNumber) operands[1],
          (PDFString) operands[2]);
    } else {
      // Reached for every name not matched above, including close, getGState and any variant in
      // letter case; the message carries the rejected name.
      throw new PDFException("unknown operator: " + operator);
    }
  }

}
