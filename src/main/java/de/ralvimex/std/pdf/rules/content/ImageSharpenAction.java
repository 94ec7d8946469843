package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.scaleimages.ScaleImages;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Percentage;

/**
 * Sharpens image XObjects through ScaleImages.scaleImage with both scale arguments at 1.0. Only
 * the intensity and the recompression settings vary.
 */
public class ImageSharpenAction extends Action {

  /**
   * These defaults are also the only accepted values of the obsolete filterName and filterParams
   * properties. exec compares against them.
   */
  private static final String DEFAULT_FILTER_NAME = "Sharpen.Intensity";
  private static final String DEFAULT_FILTER_PARAMS = "intensity=\"{0}\"";

  /**
   * @see #setFilterName(String)
   */
  private String filterName = DEFAULT_FILTER_NAME;

  /**
   * @see #setFilterParams(String)
   */
  private String filterParams = DEFAULT_FILTER_PARAMS;

  // parameters
  private Percentage intensity = new Percentage(0.3d, 0.0d, 0.5d);
  /**
   * JPEG compression is off by default here, unlike in ImageScaleAction.
   */
  private Boolean noJpegCompression = Boolean.TRUE;
  private Percentage jpegQuality = new Percentage(0.75d, 0d, 1d);

  // keys
  private static final String INTENSITY = "Intensity";
  private static final String NOJPEGCOMPRESSION = "noJpegCompression";
  private static final String JPEGQUALITY = "jpegQuality";



  /**
   * The obsolete-property warnings run before the subject type is checked. They therefore repeat
   * on every call, for every content object.
   */
  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    // Test for obsolete parameters for filterName and filterParams. If there is a value
    // not equal to the default values, we write a message. This way, the problem becomes obvious.
    if(!DEFAULT_FILTER_NAME.equals(filterName)) {
      System.err.println(
        "Warning from ImageSharpenAction:\n" +
        "Unexpected value for filterName: " + filterName + "\n" +
        "This value is not supported any more. Continuing anyway." +
        "Please inform Examplesoft if you see this message anywhere!"
      );
      // Flushed so the warning appears at once, even if later output or processing fails.
      System.err.flush();
    }
    if(!DEFAULT_FILTER_PARAMS.equals(filterParams)) {
      System.err.println(
        "Warning from ImageSharpenAction:\n" +
        "Unexpected value for filterParams: " + filterParams + "\n" +
        "This value is not supported any more. Continuing anyway." +
        "Please inform Examplesoft if you see this message anywhere!"
      );
      System.err.flush();
    }

    // Perform the standard part of the action
    if(subject instanceof XObject) {
      XObject xObject = (XObject)subject;
      // Form XObjects and other content pass through unchanged.
      if(xObject.isImage()) {
        // Intensity has no fallback to the field. It always comes from fetchParameter, so the
        // field only supplies the default text registered below.
        Percentage intensityParam = Percentage.valueOf(fetchParameter(INTENSITY));
        Boolean lNoJpegCompression;
        String noJpegCompressionVar = fetchParameter(NOJPEGCOMPRESSION);
        if(noJpegCompressionVar == null) {
          lNoJpegCompression = noJpegCompression;
        }
        else {
          lNoJpegCompression = Boolean.valueOf(noJpegCompressionVar);
        }
        // The quality is passed on as a rounded percent, for example 0.75 gives 75.
        Percentage lJpegQuality;
        String jpegQualityVar = fetchParameter(JPEGQUALITY);
        if(jpegQualityVar == null) {
          lJpegQuality = jpegQuality;
        }
        else {
          lJpegQuality = Percentage.valueOf(jpegQualityVar);
        }

        // Call method that actually does all the work
        ScaleImages.scaleImage(xObject, 1.0, 1.0, intensityParam.getValue(), null, lNoJpegCompression.booleanValue(),
          false, (int) (lJpegQuality.getValue() * 100 + 0.5), false, false);
      }
    }
  }

  public String toString() {
    return getMessage("displayName");
  }

  public Class subjectType() {
    return ContentObject.class;
  }

  /**
   * @return see {@link #setFilterName(String)}
   */
  public String getFilterName() {
    return filterName;
  }

  /**
  * @param filterName obsolete parameter, kept for compatibility reasons only.
  * The only expected value is "Sharpen.Intensity"; anything else leads to
  * a warning message on stderr.
  */
  public void setFilterName(String filterName) {
    this.filterName = filterName;
  }

  /**
   * @return see {@link #setFilterParams(String)}
   */
  public String getFilterParams() {
    return filterParams;
  }

  /**
  * @param filterParams obsolete parameter, kept for compatibility reasons only.
  * The only expected value is "intensity=\"{0}\""; anything else leads to
  * a warning message on stderr.
  */
  public void setFilterParams(String filterParams) {
    this.filterParams = filterParams;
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
   * The intensity text registered here is the value exec reads back for every image.
   */
  public void registerParameters(String traverseKey) {
    registerParameter(INTENSITY, traverseKey, Percentage.class, intensity.toString());
    registerParameter(NOJPEGCOMPRESSION, traverseKey, Boolean.class, getNoJpegCompression().toString());
    registerParameter(JPEGQUALITY, traverseKey, Percentage.class, getJpegQuality().toString());
    super.registerParameters(traverseKey);
  }
}
