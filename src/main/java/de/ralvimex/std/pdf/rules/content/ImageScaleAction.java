package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.scaleimages.ScaleImages;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Percentage;
import de.ralvimex.std.util.Resolution;

/**
 * Applies ScaleImages to XObject subjects, using the action's three parameters. Any other content
 * object is left untouched.
 */
public class ImageScaleAction extends Action {

  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {

    ContentObject contentObject = (ContentObject) subject;
    if(contentObject instanceof XObject) {
      // Each parameter fetched per call overrides the field value. A null result means no
      // override, so the value from the initializer or setter applies.
      String targetResolutionVar = fetchParameter("targetResolution");
      Resolution lTargetReolution;
      if(targetResolutionVar == null) {
        lTargetReolution = targetResolution;
      }
      else {
        lTargetReolution = Resolution.valueOf(targetResolutionVar);
      }
      String noJpegCompressionVar = fetchParameter("noJpegCompression");
      Boolean lNoJpegCompression;
      if(noJpegCompressionVar == null) {
        lNoJpegCompression = noJpegCompression;
      }
      else {
        // Boolean.valueOf gives true only for "true" in any case. Every other text turns
        // compression back on.
        lNoJpegCompression = Boolean.valueOf(noJpegCompressionVar);
      }
      String jpegQualityVar = fetchParameter("jpegQuality");
      Percentage lJpegQuality;
      if(jpegQualityVar == null) {
        lJpegQuality = jpegQuality;
      }
      else {
        lJpegQuality = Percentage.valueOf(jpegQualityVar);
      }
      // The quality fraction becomes a rounded percent. For example, 0.75 gives (int)(75.0 + 0.5)
      // = 75, and 0.756 gives 76.
      ScaleImages scaleImages = new ScaleImages(lTargetReolution, lNoJpegCompression.booleanValue(), false, (int) (lJpegQuality.getValue() * 100 + 0.5));
      scaleImages.processXObject((XObject) contentObject, ctm, pageResources);
    }
  }

  public Class subjectType() {
    return ContentObject.class;
  }

  public String toString() {
    return getMessage("displayName");
  }

  // parameters
  private Resolution targetResolution = new Resolution(300d, DistanceUnit.INCH);
  private Boolean noJpegCompression = Boolean.FALSE;
  private Percentage jpegQuality = new Percentage(0.75d, 0d, 1d);

  // keys
  private static final String TARGETRESOLUTION = "targetResolution";
  /**
   * These keys must equal the literals exec passes to fetchParameter, or registered values are
   * never read back.
   */
  private static final String NOJPEGCOMPRESSION = "noJpegCompression";
  private static final String JPEGQUALITY = "jpegQuality";


  /**
  * @return targetResolution to be used during scale operation.
  */
  public Resolution getTargetResolution() {
    return targetResolution;
  }

  /**
  * @param targetResolution new targetResolution to be used during scale operation.
  */
  public void setTargetResolution(Resolution targetResolution) {
    this.targetResolution = targetResolution;
  }

  /**
  * @return noJpegCompression flag, see {@link #setNoJpegCompression(Boolean)}.
  */
  public Boolean getNoJpegCompression() {
    return noJpegCompression;
  }

  /**
  * @param flag noJpegCompression flag, i.e. 
  * <dl>
  * <dt><code>Boolean.TRUE</code></dt>
  * <dd>means never compress images
  * as jpeg, regardless of whether it is possible or not</dd>
  * <dt><code>Boolean.FALSE</code></dt>
  * <dd>means compress images as jpeg, if possible</dd>
  * </dl>
  */
  public void setNoJpegCompression(Boolean flag) {
    noJpegCompression = flag;
  }

  /**
  * @return jpegQuality in range from 0 to 1, see {@link #setJpegQuality(Percentage)}
  */
  public Percentage getJpegQuality() {
    return jpegQuality;
  }

  /**
  * @param jpegQuality new jpeg quality in range from 0 to 1
  */
  public void setJpegQuality(Percentage jpegQuality) {
    this.jpegQuality = jpegQuality;
  }

  /**
   * Registers each parameter with the current field value as its default text. The setters must
   * not leave a field null, because toString is called on each.
   */
  public void registerParameters(String traverseKey) {
    registerParameter(TARGETRESOLUTION, traverseKey, Resolution.class, getTargetResolution().toString());
    registerParameter(NOJPEGCOMPRESSION, traverseKey, Boolean.class, getNoJpegCompression().toString());
    registerParameter(JPEGQUALITY, traverseKey, Percentage.class, getJpegQuality().toString());
    super.registerParameters(traverseKey);
  }

}
