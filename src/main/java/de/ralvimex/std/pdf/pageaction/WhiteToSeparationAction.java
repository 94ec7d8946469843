/*
 * Recolours near-white fills and strokes on each page with one fixed separation colour and
 * collects the changed pages in a new output document. The constructor builds the separation
 * colour once. processPage rewrites a page's content sequence, recursing into form XObjects, and
 * appends the page to the output. isWhite decides per colour whether it counts as white under the
 * threshold. finish must run after the last page, since only then is the output written to
 * outputName.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

/**
  * This class is a pageaction that replaces all white colors by a separation color.
  *
  */

public class WhiteToSeparationAction extends PDFPageInfoAction {

  /**
   * The document that receives every processed page; it is written only in finish.
   */
  PDF output;
  PDFInterpreter interpreter;
  String outputName;
  /**
   * Tolerance in the 0..1 component range: CMYK components at or below it count as zero, and gray
   * or RGB components at or above 1 minus it count as full.
   */
  float threshold;
  String separationColor;
  String cmykApprox;
  /**
   * The one replacement colour, shared by every fill and stroke this action rewrites.
   */
  PDFColor sepColor;

  /**
    * Creates a new WhiteToSeparationAction
    * @param outputName The name of the output file
    * @param threshold A component (cmyk) less then threshold is said to be equal to zero (= white)
    * @param separationColor The name of the separation color
    * @param cmykApprox The cmyk approximation of the separationColor used for the alternate colorspace
    */

  public WhiteToSeparationAction(PDF inputPDF, String outputName, float threshold, String separationColor, String cmykApprox) {
    output = new PDF();
    try {
      // The two version strings are compared as text, ignoring case, so an input of "1.6" against
      // an output of "1.4" compares greater and the output takes the input's version.
      if (inputPDF.getVersion().getString().compareToIgnoreCase(output.getVersion().getString()) > 0)
        output.setVersion(inputPDF.getVersion());
    }
    catch (PDFInvalidObjectException e) {
      //  No Version in inputPDF, default is used.
      output = new PDF();
    }

    this.outputName = outputName;
    try {
      // Removes page 1 from the freshly created document so that the output ends up with only the
      // pages appended in processPage.
      output.deletePage(1);
    } catch (PDFException pdfe) {
      throw new RuntimeException(pdfe.getMessage());
    }
    this.threshold = threshold;
    this.separationColor = separationColor;
    this.cmykApprox = cmykApprox;

    try {
      // The cmykApprox string becomes the type 4 tint function of the separation space; the
      // arguments 1 and 4 match one tint input to the four components of the CMYK approximation.
      PDFFunction tint = new PDFFunctionType4(cmykApprox, 1, 4);
      PDFName name = new PDFName(separationColor);
      PDFSeparationColorSpace cs = new PDFSeparationColorSpace(name, tint);
      PDFArray colorValue = new PDFArray();
      // A colour value of 1 selects the full tint of the separation colour.
      colorValue.put(PDFInteger.ONE);
      sepColor = new PDFColor(cs, colorValue);

    } catch (PDFException pdfe) {
      throw new RuntimeException(pdfe.getMessage());
    }

  }

  /**
    * Replaces the white colors of the page by the separation color and appends the page to the output document
    * @param pdf The complete pdf file
    * @param page The current page of the pdf file
    * @exception PDFException
    */

  public void processPage(PDF pdf, PDFPage page) throws PDFException {
    // The sequence is changed in place and set back on the page before the page is appended, so
    // the appended page carries the recoloured content.
    ContentObjectSequence content = page.getContentSequence();
    replaceWhite(content, page.getResources());
    page.setContentSequence(content);
    output.appendPage(page);
  }

  /**
   * Only DeviceCMYK, DeviceGray and DeviceRGB colours are tested; any other colour space returns
   * false. With threshold 0.05, CMYK (0.02, 0, 0.05, 0), gray 0.96 and RGB (0.97, 0.95, 1) all
   * count as white.
   */
  private boolean isWhite(PDFColor color) throws PDFException {
    PDFColorSpace cs = color.getColorSpace();
    if (cs.equals(PDFBaseColorSpace.DEVICECMYK)) {
      PDFArray cmyk = color.getColorValue();
      double c = ((PDFNumber)cmyk.get(0)).getDouble();
      double m = ((PDFNumber)cmyk.get(1)).getDouble();
      double y = ((PDFNumber)cmyk.get(2)).getDouble();
      double k = ((PDFNumber)cmyk.get(3)).getDouble();
      // In CMYK, white means no ink, so every component has to be at or below the threshold.
      if (c <= threshold && m <= threshold && y <= threshold && k <= threshold)
        return true;
    } else if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
      PDFArray grey = color.getColorValue();
      double g = ((PDFNumber)grey.get(0)).getDouble();
      // In gray, 1 is white, so the single value is compared against 1 minus the threshold.
      if (g >= (1.0 - threshold)) return true;
    } else if (cs.equals(PDFBaseColorSpace.DEVICERGB)) {
      PDFArray rgb = color.getColorValue();
      double r = ((PDFNumber)rgb.get(0)).getDouble();
      double g = ((PDFNumber)rgb.get(1)).getDouble();
      double b = ((PDFNumber)rgb.get(2)).getDouble();
      // In RGB white means all components at their maximum
      if (r >= (1.0 - threshold) && g >= (1.0 - threshold) && b >= (1.0 - threshold))
        return true;
    }
    return false;
  }

  private void replaceWhite(PathObject path) throws PDFException {
    PathObject.PathDescriptor pathd = path.getDescriptor();
    // Fill and stroke are checked separately, so a path that is both filled and stroked can have
    // either colour replaced, or both, or neither.
    if (path.isFill()) {
      PDFColor color = pathd.getFillColor();
      if (isWhite(color)) {
        pathd.setFillColor(sepColor);
        System.err.println("found white filled path");
      }
    }
    if (path.isStroke()) {
      PDFColor color = pathd.getStrokeColor();
      if (isWhite(color)) {
        pathd.setStrokeColor(sepColor);
        System.err.println("found white stroked path");
      }
    }
  }

  private void replaceWhite(TextObject text) throws PDFException {
    TextObject.TextDescriptor textd = text.getDescriptor();
    if (textd.isFill()) {
      PDFColor color = textd.getFillColor();
      if (isWhite(color)) {
        textd.setFillColor(sepColor);
        System.err.println("found white filled text");
      }
    }
    if (textd.isStroke()) {
      PDFColor color = textd.getStrokeColor();
      if (isWhite(color)) {
        textd.setStrokeColor(sepColor);
        System.err.println("found white stroked text");
      }
    }
  }

  private void replaceWhite(ContentObjectSequence content, PDFResources pageResources) throws PDFException {
    int i = 0;
    // Text and path objects are recoloured in place. Form XObjects are expanded against the page's
    // resources, recoloured recursively (which also covers forms nested inside forms), and stored
    // back through their descriptor. All other objects are left unchanged.
    while (i< content.size()) {
      ContentObject obj = content.get(i);
      if (obj instanceof TextObject){
        replaceWhite((TextObject)obj);
      } else if (obj instanceof PathObject) {
        replaceWhite((PathObject)obj);
      } else if (obj instanceof XObject) {
        XObject xObject = (XObject)obj;
        if (xObject.isForm()) {
          XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor)xObject.getDescriptorBean();
          ContentObjectSequence objects = descriptor.getContentSequence(pageResources);
          xObject.getXObject().getStreamDictionary();
          replaceWhite(objects, pageResources);
          descriptor.setContentSequence(objects);
        }
      }
      i++;
    }
  }

/**
  * This method is a hook for PDFPageInfoAction.
  */

  protected PDFObject getInfo() {
    // Returns the null object because this action contributes no page information.
    return PDFNull.PDFNULL;
  }

/* (non-Javadoc)
 * @see de.ralvimex.std.pdf.pageaction.PDFPageAction#getName()
 */
public String getName() {
  return "White to separation color";
}

/* (non-Javadoc)
 * @see de.ralvimex.std.pdf.pageaction.PDFPageAction#finish()
 */
public void finish() throws PDFException {
  output.setProducer("WhiteToSeparation");
  BeanDictionaryUtility.addApplicationInfo(output, this);
  // Writes the collected pages under the producer name and application info set just before.
  output.writeToFile(outputName);
}


}
