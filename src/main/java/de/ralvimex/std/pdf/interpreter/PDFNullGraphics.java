/*
 * Implements PDFGraphics so that every path, paint, color, text, marked-content, compatibility and
 * inline-image operation accepts its operands and returns without drawing anything or throwing.
 * The only state kept is one graphics-state object: getGState hands back whatever
 * setGState(AbstractGState) last stored, beginning with an anonymous AbstractGState that copies to
 * itself and applies nothing. No method depends on the effect of another, so calls may come in any
 * order and any number of times.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;

public class PDFNullGraphics implements PDFGraphics {

  /**
   * Initial graphics state; it holds no fields, so there is nothing for a copy or a restore to
   * diverge on.
   */
  private AbstractGState nullGState = new AbstractGState() {
    // Returning the same instance instead of a new one means every copy taken from this state is
    // identical to the original, so a later restore yields exactly what was saved.
    public AbstractGState copyGState() {
      return this;
    }

    // Applying this state to a graphics target does nothing, matching the empty drawing methods of
    // the enclosing class.
    public void setInGraphics(PDFGraphics g) throws PDFException {
    }
  };

  /**
   * Returns the stored object as is, whether it is the initial anonymous state or one passed to
   * setGState.
   */
  public AbstractGState getGState() {
    return nullGState;
  }

  /**
   * Stores the given reference without copying or checking it, so a later getGState returns that
   * same caller-owned instance, or null if null was passed.
   */
  public void setGState(AbstractGState gs) {
    nullGState = gs;
  }

  /**
   * Nothing is held open, so closing needs no cleanup and may be repeated.
   */
  public void close() throws PDFException {

  }

  public void closepathFillAndStroke() throws PDFException {

  }

  public void fillAndStroke() throws PDFException {

  }

  public void closepathEOFillAndStroke() throws PDFException {

  }

  public void eofillAndStroke() throws PDFException {

  }

  /**
   * Like every marked-content method here, the tag and property list are accepted and dropped, so
   * unbalanced begin and end calls go unnoticed.
   */
  public void beginMarkedContentWithPropertyList(PDFResources resources, PDFName tag, PDFObject properties)
      throws PDFException {

  }

  public void beginInlineImage() throws PDFException {

  }

  public void beginMarkedContent(PDFName tag) throws PDFException {

  }

  public void beginText() throws PDFException {

  }

  public void beginCompatibilitySection() throws PDFException {

  }

  /**
   * Path construction keeps no current point, so coordinates of any value, including ones out of
   * range, are ignored.
   */
  public void curveto(PDFNumber x0, PDFNumber y0, PDFNumber x1, PDFNumber y1, PDFNumber x2, PDFNumber y2)
      throws PDFException {

  }

  public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber x, PDFNumber y)
      throws PDFException {

  }

  public void setStrokingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {

  }

  public void setFillingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {

  }

  public void setdash(PDFObject dashPattern, PDFNumber dashPhase) throws PDFException {

  }

  public void setcharwidth(PDFNumber widthx, PDFNumber widthy) throws PDFException {

  }

  public void setchachedevice(PDFNumber widthx, PDFNumber widthy, PDFNumber llx, PDFNumber lly, PDFNumber urx,
      PDFNumber ury) throws PDFException {

  }

  /**
   * The XObject name is not looked up in the resources, so a name missing from them raises no
   * error here.
   */
  public void doXObject(PDFResources resources, PDFName xobject) throws PDFException {

  }

  public void defineMarkedContentPointWithProperties(PDFResources resources, PDFName tag, PDFObject properties)
      throws PDFException {

  }

  /**
   * The raw image data string is discarded without being parsed.
   */
  public void endInlineImage(String imageData) throws PDFException {

  }

  public void endMarkedContent() throws PDFException {

  }

  public void endText() throws PDFException {

  }

  public void endCompatibilitySection() throws PDFException {

  }

  public void fill() throws PDFException {

  }

  public void eofill() throws PDFException {

  }

  public void setStrokingGray(PDFResources resources, PDFNumber gray) throws PDFException {

  }

  public void setFillingGray(PDFResources resources, PDFNumber gray) throws PDFException {

  }

  /**
   * This overload, taking resources and a state name, is separate from setGState(AbstractGState)
   * and leaves the stored graphics state unchanged.
   */
  public void setGState(PDFResources resources, PDFName gstate) throws PDFException {

  }

  public void closePath() throws PDFException {

  }

  public void setFlatness(PDFNumber flatness) throws PDFException {

  }

  /**
   * Inline image operands are not checked against the resources, and beginInlineImage and
   * endInlineImage need not bracket this call.
   */
  public void beginInlineImageData(PDFResources resources, PDFArray imageoperands) throws PDFException {

  }

  public void setLineJoin(PDFNumber lineJoinStyle) throws PDFException {

  }

  public void setLineCap(PDFNumber lineCapStyle) throws PDFException {

  }

  public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow,
      PDFNumber black) throws PDFException {

  }

  public void setFillingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow,
      PDFNumber black) throws PDFException {

  }

  public void lineto(PDFNumber x0, PDFNumber y0) throws PDFException {

  }

  public void moveto(PDFNumber x0, PDFNumber y0) throws PDFException {

  }

  public void setMiterLimit(PDFNumber miterLimit) throws PDFException {

  }

  public void defineMarkedContentPoint(PDFName tag) throws PDFException {

  }

  public void newPath() throws PDFException {

  }

  /**
   * Saving does not push anything, and gRestore below pops nothing, so the two need not be paired.
   */
  public void gSave() throws PDFException {

  }

  public void gRestore() throws PDFException {

  }

  public void appendRectangle(PDFNumber x, PDFNumber y, PDFNumber width, PDFNumber height) throws PDFException {

  }

  public void setStrokingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue)
      throws PDFException {

  }

  public void setFillingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue)
      throws PDFException {

  }

  public void setColorRenderingIntent(PDFName intent) throws PDFException {

  }

  public void closePathAndStroke() throws PDFException {

  }

  public void stroke() throws PDFException {

  }

  public void setStrokingColor(PDFArray color) throws PDFException {

  }

  public void setFillingColor(PDFArray color) throws PDFException {

  }

  public void setSpecialStrokingColor(PDFResources resources, PDFArray color) throws PDFException {

  }

  public void setSpecialFillingColor(PDFResources resources, PDFArray color) throws PDFException {

  }

  public void shadingFill(PDFResources resources, PDFName shadingName) throws PDFException {

  }

  public void textMoveToNextLine() throws PDFException {

  }

  public void setCharacterSpacing(PDFNumber characterSpacing) throws PDFException {

  }

  public void moveToNextLineAndSetTextLead(PDFNumber tx, PDFNumber ty) throws PDFException {

  }

  public void moveToNextLine(PDFNumber tx, PDFNumber ty) throws PDFException {

  }

  /**
   * The font is not resolved, so a later showText works with no font selected.
   */
  public void selectFont(PDFResources resources, PDFName font, PDFNumber fontSize) throws PDFException {

  }

  public void showText(PDFString text) throws PDFException {

  }

  public void showTextWithGlyphPositioning(PDFObject array) throws PDFException {

  }

  public void setTextLeading(PDFNumber textLeading) throws PDFException {

  }

  public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f)
      throws PDFException {

  }

  public void setTextRenderingMode(PDFNumber textRenderingMode) throws PDFException {

  }

  public void setTextRise(PDFNumber textRise) throws PDFException {

  }

  public void setWordSpacing(PDFNumber wordSpacing) throws PDFException {

  }

  public void setHorizontalTextScaling(PDFNumber horizontalTextScaling) throws PDFException {

  }

  public void curveToWithoutControllpoint1(PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3)
      throws PDFException {

  }

  public void setLineWidth(PDFNumber lineWidth) throws PDFException {

  }

  /**
   * Clipping only marks the current path in a real device; with no path kept, both clip variants
   * are empty.
   */
  public void setClip() throws PDFException {

  }

  public void setEOClip() throws PDFException {

  }

  public void curveToWithoutControllpoint2(PDFNumber x1, PDFNumber y1, PDFNumber x3, PDFNumber y3)
      throws PDFException {

  }

  public void moveToNextLineAndShowText(PDFString text) throws PDFException {

  }

  /**
   * Spacing values and text are ignored, as in every other text-showing method of this class.
   */
  public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber aw, PDFNumber ac, PDFString text)
      throws PDFException {

  }

}
