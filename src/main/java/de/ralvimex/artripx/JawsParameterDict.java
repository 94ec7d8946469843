/*
 * Keeps the full parameter catalogue in a Hashtable keyed by PSName. The default constructor loads
 * the ParameterDict.xml resource and builds a JawsParameter from each `parameter` child of its
 * root. The copy constructor copies each parameter with createCopy. The other methods derive
 * views: all parameters as a key-sorted ParameterSet, only non-default ones, a PSDict of
 * deep-copied non-default values, and a profile dict of alias values. valuesFromProfileDict writes
 * values back from such a dict. The PARAM_ constants hold key strings for getParameter(String).
 */
package de.ralvimex.artripx;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.XMLUtils;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class JawsParameterDict {

  /**
   * Maps each PSName key to its JawsParameter. Enumeration order is Hashtable order, not sorted.
   */
  private Hashtable jawsParameters = new Hashtable();

  public static final String PARAM_FONT_SETS = "FontSets";
  public static final String PARAMS_PLUG_INS = "PlugIns";
  public static final String PARAM_PDFVERSION_ALLOWED = "PDFVersionAllowed";
  public static final String PARAM_OUTPUT_SEPARATION_COLOR_NAMES = "OutputSeparationColorNames";
  public static final String PARAM_LOW_RES_THRESHOLD = "LowResThreshold";
  public static final String PARAM_INTERPOLATE_VALUE = "InterpolateValue";
  public static final String PARAM_HANDLE_RGB = "HandleRGB";
  public static final String PARAM_HALFTONE_DICT = "HalftoneDict";
  public static final String PARAM_ORIENTATION = "Orientation";
  public static final String PARAM_HWRESOLUTION = "HWResolution";
  public static final String PARAM_MAX_TRANSPARENCY_IMAGE_RESOLUTION = "MaxTransparencyImageResolution";
  public static final String PARAM_MIRROR_PRINT = "MirrorPrint";
  public static final String PARAM_OUTPUT_BITS = "OutputBits";
  public static final String PARAM_OUTPUT_SEPARATED = "OutputSeparated";
  public static final String PARAM_OUTPUT_FILE_NAME_LONG_SEP_NAME = "OutputFileNameLongSepName";
  public static final String PARAM_OUTPUT_FORMAT_CT = "OutputFormatCT";
  public static final String PARAM_PROCESS_COLOR_MODEL = "ProcessColorModel";
  public static final String PARAM_SEPARATION_FALL_BACK = "SeparationFallBack";
  public static final String PARAM_USE_FALL_BACK = "UseFallBack";
  public static final String PARAM_INPUT_FILE = "InputFile";
  public static final String PARAM_INPUT_PATH = "InputPath";
  public static final String PARAM_OUTPUT_PATH_CT = "OutputPathCT";
  public static final String PARAM_OUTPUT_FILE_NAME_CT = "OutputFileNameCT";
  public static final String PARAM_CTMASK = "CTMask";
  public static final String PARAM_LOW_RES_IMAGE_ERROR = "LowResImageError";
  public static final String PARAM_LOCKSCREENS = "LockScreens";
  
  public JawsParameterDict() {
    try {
      // The resource name is resolved relative to this class's package. Any failure, such as a
      // missing resource, bad XML or a key that is not a name, becomes a RuntimeException carrying
      // only the message. A later parameter with the same key replaces an earlier one.
      final InputStream stream = this.getClass().getResourceAsStream("ParameterDict.xml");
      final Document dom = XMLUtils.readDocument(stream);
      final Element root = dom.getDocumentElement();
      final Element[] children = XMLUtils.elementGetChildElements(root);
      for (int i=0;i<children.length;i++) {
        final Element child = children[i];
        if (child.getTagName().equals("parameter")) {
          final JawsParameter jawsParameter = new JawsParameter(child);
          jawsParameters.put(jawsParameter.getKey(), jawsParameter);
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }
  
  /**
   * Each parameter becomes a new object via createCopy, so setting values in the copy leaves the
   * original's parameter objects unchanged. The default and value PSObjects themselves are passed
   * by reference, and observers are not carried over.
   */
  public JawsParameterDict(JawsParameterDict orig) {
    final Enumeration keys = orig.keys();
    while (keys.hasMoreElements()) {
      PSName key = (PSName)keys.nextElement();
      final JawsParameter value = orig.getParameter(key);
      jawsParameters.put(key, value.createCopy());
    }
  }
  
  public int getLength() {
    return jawsParameters.size();
  }
  
  public java.util.Enumeration keys() {
    return jawsParameters.keys();
  }
  
  /**
   * ParameterSet.add orders the result by key string, whatever order the Hashtable yields.
   */
  public ParameterSet getParameterSet() {
    final ParameterSet result = new ParameterSet();
    final Enumeration keys = keys();
    while (keys.hasMoreElements()) {
      PSName key = (PSName) keys.nextElement();
      final JawsParameter value = getParameter(key);
      result.add(value);
    }
    return result;
  }
  
  public JawsParameter getParameter(PSName key) {
    return (JawsParameter)jawsParameters.get(key);
  }
  
  /**
   * Looks up with a newly built PSName, so it finds entries only when PSName compares by name
   * content.
   */
  public JawsParameter getParameter(String key) {
    return (JawsParameter)jawsParameters.get(new PSName((String)key));
  }
  
  /**
   * A parameter with an existing key replaces the stored one.
   */
  public void addParameter(JawsParameter value) {
    jawsParameters.put(value.getKey(), value);
  }
  
  /**
   * Excludes parameters whose value is null or equal to the default. For example, a freshly loaded
   * dict returns an empty set.
   */
  public ParameterSet getNonDefaultParameters() {
    final ParameterSet result = new ParameterSet();
    Enumeration enumeration = jawsParameters.keys();
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      final JawsParameter value = (JawsParameter)jawsParameters.get(key);
      if (value.getValue() != null && !value.getValue().equals(value.getDefault()))
        result.add(value);
    }
    return result;
  }
    
  /**
   * Each value is deep-copied so the returned dict can be changed without affecting the
   * parameters. The capacity is the total parameter count, an upper bound.
   */
  public PSDict getAsJawsDict() {
    final PSDict result = new PSDict(getLength());
    final ParameterSet nonDefaults = getNonDefaultParameters();
    for(int i=0; i<nonDefaults.size(); i++) {
      final JawsParameter parameter = nonDefaults.elementAt(i);
      result.put(parameter.getKey(), parameter.getValue().deepCopy());
    }
    return result;
  }
  
  /**
   * Every parameter is rewritten. Keys present in the profile take the profile value through
   * setAliasValue, and all others are reset to their default, so no earlier value survives.
   * Profile keys unknown here are ignored. A type mismatch throws from setValue partway through,
   * leaving parameters already visited changed.
   */
  public void valuesFromProfileDict(PSDict profile) {
    final Enumeration enumeration = jawsParameters.keys();
    while (enumeration.hasMoreElements()) {
      final PSName key = (PSName) enumeration.nextElement();
      final JawsParameter value = (JawsParameter) jawsParameters.get(key);
      if (profile.containsKey(key))
        value.setAliasValue(profile.get(key));
      else
        value.setValue(value.getDefault());
    }
  }
  
  /**
   * Unlike getAsJawsDict, it uses alias values without copying, so the returned dict shares
   * PSObjects with the parameters.
   */
  public PSDict getAsProfileDict() {
    final PSDict result = new PSDict(getLength());
    final Enumeration enumeration = jawsParameters.keys();
    while (enumeration.hasMoreElements()) {
      final Object key = enumeration.nextElement();
      final JawsParameter value = (JawsParameter)jawsParameters.get(key);
      if (value.getAliasValue() != null && !value.getAliasValue().equals(value.getDefault()))
        result.put((PSName) key, value.getAliasValue());
    }
    return result;
  }
  
  /**
   * Sets the font before the size, adds the icon and a 36pt title, then writes one 12pt line per
   * non-default parameter.
   */
  public void wrtiteToLogger(PDFLogger logger) throws PDFException {
    final PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.Helvetica_Oblique);
    font.setEncoding(PDFPredefinedEncoding.createEncoding(new PDFName("ISOLatin1Encoding")));
    logger.setFont(font);
    logger.setFontSize(new Distance(36.0, DistanceUnit.POINT));
    logger.addArtComIcon();
    logger.addTextLine("ArtRipX Profile");
    logger.setFontSize(new Distance(12.0, DistanceUnit.POINT));
    final Enumeration enumeration = jawsParameters.keys();
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      final JawsParameter value = (JawsParameter)jawsParameters.get(key);
      // The filter tests getValue while the line shows the headline text and getAliasValue. A
      // parameter without a headline prints as "null: value".
      if (value.getValue() != null && !value.getValue().equals(value.getDefault())) {
        logger.addTextLine(value.getNameAsString()+": "+value.getAliasValue());
      }
    }
  }
  
  /**
   * Collects file names from every parameter. Only parameter classes that provide their own
   * addFileNames contribute any.
   */
  public void addFileNames(FileNameSet set) {
    final java.util.Enumeration enumeration = jawsParameters.keys();
    while (enumeration.hasMoreElements()) {
      Object key = enumeration.nextElement();
      final JawsParameter value = (JawsParameter) jawsParameters.get(key);
      value.addFileNames(set);
    }
  }
  
  /**
   * Only a HalftoneDict parameter of the HalftoneParameter class decides. A missing parameter
   * (null fails instanceof) or a plain one counts as self-contained.
   */
  public boolean isSelfContained() {
    final JawsParameter parameter = getParameter("HalftoneDict");
    if (parameter instanceof HalftoneParameter) {
      final HalftoneParameter halftoneParameter = (HalftoneParameter) parameter;
      return halftoneParameter.isSelfcontained();
    }
    return true;
  }
}
