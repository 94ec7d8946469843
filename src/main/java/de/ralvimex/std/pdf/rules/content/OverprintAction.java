/*
 * Turns the fill or stroke of path and text objects into overprinting Separation Black, and when
 * filling also single-channel images; the stroking flag picks the side. Colors pass through
 * toSepBlack, which maps the gray equivalent onto a Black tint, and the matching overprint flag is
 * set on the descriptor. Image masks only get overprint, while shadings and inline images pass
 * through unchanged.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.utilities.TypeCheck;

public class OverprintAction extends AbstractContentAction {

  /**
   * When false, fills and images are converted; when true, only strokes are, and XObjects are left
   * alone.
   */
  private boolean stroking;
  /**
   * Separation color space on the Black colorant, built once in the constructor and used for every
   * color and image this instance converts.
   */
  private PDFColorSpace sepBlack;

  public OverprintAction() {
    try {
      this.sepBlack = new PDFSeparationColorSpace(PDFName.BLACK);
    }
    catch (PDFInvalidObjectException e) {
      // should not happen
      ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT,
          e);
    }
  }
  private PDFColor toSepBlack(PDFColor in) {

    // If the gray conversion or the value array fails with a PDFException, the original color is
    // returned and only the overprint flag changes.
    try {
      PDFArray colVal = in.getGrayColor().getColorValue();
      PDFArray invColVal = new PDFArray();
      // Gray 0 is black while a Separation tint of 1 is full ink, so the tint is the inverse: gray
      // 0.2 gives tint 0.8, and white (gray 1) gives tint 0.
      double colValDouble = 1-TypeCheck.asDouble(colVal.get(0));
      invColVal.put(PDFNumber.get(colValDouble));
      return new PDFColor(sepBlack,invColVal);
    }
    catch (PDFException pdfe) {
      // color value array not correct, return the input
      return in;
    }
  }
  protected void processInlineImageObject(InlineImageObject inlineImage, CTM ctm) throws Exception{}

  protected void processPathObject(PathObject path) throws Exception {

    if (!stroking) {
      PDFColor blackColor = toSepBlack(path.getDescriptor().getFillColor());
      path.getDescriptor().setFillColor(blackColor);
      path.getDescriptor().setOverprintFill(true);
    }
    else {
      PDFColor blackColor = toSepBlack(path.getDescriptor().getStrokeColor());
      path.getDescriptor().setStrokeColor(blackColor);
      path.getDescriptor().setOverprintStroke(true);
    }
  }
  protected void processShadingObject(ShadingObject shading) throws Exception{}

  protected void processTextObject(TextObject text) throws Exception {

    if (!stroking) {
      PDFColor blackColor = toSepBlack(text.getDescriptor().getFillColor());
      text.getDescriptor().setFillColor(blackColor);
      text.getDescriptor().setOverprintFill(true);
    }
    else {
      PDFColor blackColor = toSepBlack(text.getDescriptor().getStrokeColor());
      text.getDescriptor().setStrokeColor(blackColor);
      text.getDescriptor().setOverprintStroke(true);
    }
  }
  protected void processXObject(XObject xObject, CTM ctm) throws Exception {
    if (!stroking && xObject.isImage()) {
      XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor) xObject.getDescriptorBean();
      PDFImageXObject image = (PDFImageXObject)xObject.getXObject();
      // Only non-mask images with a single color component are recolored; the samples are inverted
      // for the same reason as in toSepBlack, so dark pixels become full Black ink.
      if (!descriptor.isImageMask()
      && descriptor.getColorSpace().getComponents() == 1)
        {
          image.setColorSpace(sepBlack);
          image.invert();

          descriptor.setOverprint(true);
        }
      // An image mask is painted in the current fill color, so it gets overprint without any
      // change to its samples.
      if (descriptor.isImageMask()) {
        descriptor.setOverprint(true);
      }
    }
  }

  /* (non-Javadoc)
   * @see de.ralvimex.std.pdf.rules.content.AbstractContentAction#toString()
   */
  public String toString() {
    if (!stroking)
      return getMessage("fillOverprint");
    else
      return getMessage("strokeOverprint");
  }

  /**
   * @return Returns the stroking.
   */
  public boolean isStroking() {
    return stroking;
  }
  /**
   * @param stroking The stroking to set.
   */
  public void setStroking(boolean stroking) {
    this.stroking = stroking;
  }

}
