package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.CXRuleSet;
import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.ContentSequenceFactory;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.TilingPatternDict;

import java.io.File;
import java.util.Hashtable;

/**
 * The CMMRuleSet class represents and makes easier to handle the rule set used
 * to transform a CMYK PDF document.
 */

public class CMMRuleSet extends CXRuleSet {
  /**
   * The output intent to remove during color conversion.
   */
  String oldOutputIntent;

  /**
   * Specifies whether overprinting objects have to be transformed as well.
   */
  boolean transformOverprintingObjects;

  /**
   * Specifies the parent object of the rule set.
   */
  CMM parent;

  /**
   * Creates a new rule set with the rules specified by the given file name.
   * 
   * @param parent
   *          The parent CMM object that owns the new rule set.
   * @param filename
   *          The name of the txt file with the CXRuleSet definitions.
   * @param oldOutputIntent
   *          The output intent to remove during color conversion.
   * @exception Exception
   *              An exception is thrown during the initialization of the rule
   *              set.
   */

  public CMMRuleSet(CMM parent, String filename, String oldOutputIntent)
      throws Exception {
    // This constructor leaves transformOverprintingObjects false, so overprinting Separation and
    // process-only DeviceN objects are converted only when they do not overprint, or for DeviceN,
    // when all four process colorants are present.
    super(filename);

    this.parent = parent;
    this.oldOutputIntent = oldOutputIntent;
  }

  /**
   * Creates a new rule set.
   * 
   * @param parent
   *          The parent CMM object that owns the new rule set.
   * @param srcICCFileNameCMYK
   *          The name of the source CMYK ICC profile file.
   * @param srcICCFileNameGray
   *          The name of the source Gray ICC profile file.
   * @param srcICCFileNameLab
   *          The name of the source Lab ICC profile file.
   * @param srcICCFileNameRGB
   *          The name of the source RGB ICC profile file.
   * @param dstICCFileNameCMYK
   *          The name of the destination CMYK ICC profile file.
   * @param isDeviceLinkCMYK
   *          A flag that indicates whether the source CMYK profile is a device
   *          link profile.
   * @param isDeviceLinkGray
   *          A flag that indicates whether the source Gray profile is a device
   *          link profile.
   * @param isDeviceLinkLab
   *          A flag that indicates whether the source Lab profile is a device
   *          link profile.
   * @param isDeviceLinkRGB
   *          A flag that indicates whether the source RGB profile is a device
   *          link profile.
   * @param renderingIntentCMYK
   *          The rendering intent for source CMYK profile file.
   * @param renderingIntentGray
   *          The rendering intent for source Gray profile file.
   * @param renderingIntentLab
   *          The rendering intent for source Lab profile file.
   * @param renderingIntentRGB
   *          The rendering intent for source RGB profile file.
   * @param profileLinkTypeCMYK
   *          The link type (source or destination) for source CMYK profile
   *          file.
   * @param profileLinkTypeGray
   *          The link type (source or destination) for source Gray profile
   *          file.
   * @param profileLinkTypeLab
   *          The link type (source or destination) for source Lab profile file.
   * @param profileLinkTypeRGB
   *          The link type (source or destination) for source RGB profile file.
   * @param ignoreEmbeddedICCProfiles
   *          A flag that indicates whether the embedded profiles have to be
   *          ignored.
   * @param ignoreEmbeddedIntents
   *          A flag that indicates whether the embedded rendering intents have
   *          to be ignored.
   * @param imagesOnly
   *          A flag that indicates whether only images have to be
   *          transformed.
   * @param lineworkOnly
   *          A flag that indicates whether only linework has to be
   *          transformed.
   * @param transformOverprintingObjects
   *          A flag that indicates whether overprinting objects have to be
   *          transformed.
   * @param oldOutputIntent
   *          The output intent to remove.
   * @exception Exception
   *              An exception is thrown during the initialization of the rule
   *              set.
   */

  public CMMRuleSet(CMM parent, String srcICCFileNameCMYK,
      String srcICCFileNameGray, String srcICCFileNameLab,
      String srcICCFileNameRGB, String dstICCFileNameCMYK,
      boolean isDeviceLinkCMYK, boolean isDeviceLinkGray,
      boolean isDeviceLinkLab, boolean isDeviceLinkRGB,
      int renderingIntentCMYK, int renderingIntentGray, int renderingIntentLab,
      int renderingIntentRGB, int profileLinkTypeCMYK,
      int profileLinkTypeGray, int profileLinkTypeLab, int profileLinkTypeRGB,
      boolean ignoreEmbeddedICCProfiles, boolean ignoreEmbeddedIntents,
      boolean imagesOnly, boolean lineworkOnly,
      boolean transformOverprintingObjects, String oldOutputIntent)
      throws Exception {
    this.parent = parent;
    this.oldOutputIntent = oldOutputIntent;
    this.transformOverprintingObjects = transformOverprintingObjects;

    // With both flags set, imagesOnly wins. The values 1 and 2 match the kinds used later: image
    // XObjects and inline images look up with 1, while colors and shadings look up with 2.
    int objectKind = CXRuleSet.ObjectDescription.OBJKIND_unknown;
 	if (imagesOnly) objectKind = CXRuleSet.ObjectDescription.OBJKIND_image;
 	else if (lineworkOnly) objectKind = CXRuleSet.ObjectDescription.OBJKIND_linework;

    // A null or empty destination name skips the readability check and is passed to addRule
    // unchanged.
    if ((dstICCFileNameCMYK != null) &&
        (dstICCFileNameCMYK.length() > 0) &&
        !(new File(dstICCFileNameCMYK).canRead())) {
      throw new java.io.IOException("Can't read the file " + dstICCFileNameCMYK);
    }

    // Source names must not be null, because length() is called on them. An empty name means no
    // rule is added for that color space.
    if (srcICCFileNameCMYK.length() != 0) {
      if (!(new File(srcICCFileNameCMYK).canRead())) {
	         throw new java.io.IOException("Can't read the file " + srcICCFileNameCMYK);
      }
      // The second argument is the same color space number used in the lookups below: 3 for CMYK,
      // 0 for Gray, 2 for Lab and 1 for RGB. The ignore flags are inverted because addRule takes
      // "use embedded" flags.
      addRule(null, SClMatch2.COLORSPACE_cmyk, objectKind, srcICCFileNameCMYK, dstICCFileNameCMYK, 
	           renderingIntentCMYK, profileLinkTypeCMYK, isDeviceLinkCMYK, 
	           !ignoreEmbeddedICCProfiles, !ignoreEmbeddedIntents);
    }

    if (srcICCFileNameGray.length() != 0) {
      if (!(new File(srcICCFileNameGray).canRead())) {
	       throw new java.io.IOException("Can't read the file " + srcICCFileNameGray);
      }
      addRule(null, SClMatch2.COLORSPACE_monochrome, objectKind, srcICCFileNameGray, dstICCFileNameCMYK, 
	           renderingIntentGray, profileLinkTypeGray, isDeviceLinkGray, 
	           !ignoreEmbeddedICCProfiles, !ignoreEmbeddedIntents);
    }

    if (srcICCFileNameLab.length() != 0) {
      if (!(new File(srcICCFileNameLab).canRead())) {
	         throw new java.io.IOException("Can't read the file " + srcICCFileNameLab);
      }
      addRule(null, SClMatch2.COLORSPACE_lab, objectKind, srcICCFileNameLab, dstICCFileNameCMYK, 
	           renderingIntentLab, profileLinkTypeLab, isDeviceLinkLab, 
	           !ignoreEmbeddedICCProfiles, !ignoreEmbeddedIntents);
    }

    if (srcICCFileNameRGB.length() != 0) {
      if (!(new File(srcICCFileNameRGB).canRead())) {
	      throw new java.io.IOException("Can't read the file " + srcICCFileNameRGB);
      }
      addRule(null, SClMatch2.COLORSPACE_rgb, objectKind, srcICCFileNameRGB, dstICCFileNameCMYK, 
	           renderingIntentRGB, profileLinkTypeRGB, isDeviceLinkRGB, 
	           !ignoreEmbeddedICCProfiles, !ignoreEmbeddedIntents);
    }
  }

  /**
   * Keys are original pattern streams and transformed patterns. The cache lives as long as this
   * rule set, so one pattern shared by several pages is converted once.
   */
  Hashtable coloredTilingPatternDictCache = new Hashtable();

  /**
   * Modify (in a lazy and lossy) way the old pattern dict and assign the new
   * pattern dict to the given color.
   * 
   * @param resources
   *          The resources objects that has to assigned to the new content
   *          sequences.
   * @param pageResources
   *          The resources object with respect to which the color has to be
   *          transformed.
   * @param color
   *          The color to transform.
   * @exception PDFException
   *              A syntactically wrong object was identified.
   * @exception Exception
   *              An unexpected exception happens.
   */

  public void transformColoredPattern(PDFResources resources,
				      PDFResources pageResources, PDFColor color) throws PDFException, Exception {
    PDFColoredPatternColorSpace cpcs = (PDFColoredPatternColorSpace) color.getColorSpace();
    PDFArray value = color.getColorValue();
    PDFStream patternStream = (PDFStream) value.get(0);
    TilingPatternDict transformedPattern = (TilingPatternDict) coloredTilingPatternDictCache.get(patternStream);
    if (transformedPattern == null) {
      TilingPatternDict pattern = new TilingPatternDict(patternStream);
      // The pattern content is converted through the parent, so colors nested inside the pattern
      // go through the same rule set.
      ContentObjectSequence content = ContentSequenceFactory.contentFromTilingPattern (pattern, null, pageResources);
      content = parent.cmmContentSequence(resources, pageResources, content);
      // The converted content is put into a new pattern dictionary built from the parsed one, not
      // into the pattern that was parsed.
      transformedPattern = new TilingPatternDict (pattern);
      ContentSequenceFactory.setContentInTilingPattern (transformedPattern, content, pageResources);
      coloredTilingPatternDictCache.put (patternStream, transformedPattern);
      // The transformed pattern is also mapped to itself. A color that already points at a
      // transformed pattern then finds it in the cache and is not converted a second time.
      coloredTilingPatternDictCache.put (transformedPattern, transformedPattern);
    }
    // Only the pattern entry of the color value is replaced. The colored pattern color space is
    // kept.
    value.replace(0, transformedPattern);
  }
  /**
   * Transform a given object with respect to the pagesResources and according
   * to the rule set.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences.
   * @param pageResources
   *          The resources object with respect to which the object has to be
   *          transformed.
   * @param object
   *          The object to transform.
   * @return The transformed object.
   * @exception PDFException
   *              A syntactically wrong object was identified.
   * @exception Exception
   *              An unexpected exception happens.
   */

  protected ContentObject transformObject(PDFResources resources,
					  PDFResources pageResources, ContentObject object)
    throws PDFException, Exception {
    // Objects of any other type are returned unchanged. Shadings and inline images are converted
    // without pageResources.
    if (object instanceof TextObject)
      object = transformObject(resources, pageResources, (TextObject) object);
    else if (object instanceof PathObject)
      object =transformObject(resources, pageResources, (PathObject) object);
    else if (object instanceof XObject)
      object =transformObject(resources, pageResources, (XObject) object);
    else if (object instanceof ShadingObject)
      object =transformObject(resources, (ShadingObject) object);
    else if (object instanceof InlineImageObject)
      object =transformObject(resources, (InlineImageObject) object);
    return object;
  }    

  /**
   * Transforms a given path object with respect to the pagesResources and
   * according to the rule set.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences.
   * @param pageResources
   *          The resources object with respect to which the object has to be
   *          transformed.
   * @param path
   *          The path object to transform.
   * @exception PDFException
   *              A PDF syntax exception occurs during this method call.
   * @exception Exception
   *              An unexpected exception happens.
   * @return The transformed path object.
   */

  protected PathObject transformObject(PDFResources resources,
				       PDFResources pageResources, PathObject path) 
    throws PDFException, Exception {
    FlatGState gs = path.getGState();
    PDFName renderingIntent = gs.getColorRenderingIntent();

    PathObject.PathDescriptor pathd = path.getDescriptor();      
    // The mode is read once before the fill is transformed, so the stroke lookup uses the original
    // mode even if the fill step has already written a new one.
    int opm = pathd.getOverprintMode();
    if (pathd.isFill()) {
      PDFColor color = pathd.getFillColor();
      boolean op = pathd.getOverprintFill();
      Transformation trans = getTransformation(resources, pageResources, color, op, opm, renderingIntent);
      // A null transformation leaves the color and overprint settings as they are. This also
      // covers colored tiling patterns, which were already rewritten during the lookup.
      if (trans != null) {
        CMMColor cmmColor = new CMMColor(color, op, opm);
	    cmmColor = trans.transformColor(cmmColor, op);
	    pathd.setFillColor(cmmColor.getColor());
	    pathd.setOverprintFill(cmmColor.getOverprint());
	    // Fill and stroke share one overprint mode. The fill result is written only if it is 0 or
	    // there is no stroke, so when both are painted a nonzero mode from one side never
	    // overrides the other. For example, with an original mode of 1, if the fill returns 1 and
	    // the stroke returns 0, the path ends with 0. If both return 1, the original 1 stays.
	    if ((cmmColor.getOPM() == 0) || !pathd.isStroke())
	      pathd.setOverprintMode(cmmColor.getOPM());
      }
    }
    if (pathd.isStroke()) {
      PDFColor color = pathd.getStrokeColor();
      boolean op = pathd.getOverprintStroke();
      Transformation trans = getTransformation(resources, pageResources, color, op, opm, renderingIntent);
      if (trans != null) {
	CMMColor cmmColor = new CMMColor(color, op, opm);
	cmmColor = trans.transformColor(cmmColor, op);
	pathd.setStrokeColor(cmmColor.getColor());
	pathd.setOverprintStroke(cmmColor.getOverprint());
	if ((cmmColor.getOPM() == 0)  || !pathd.isFill())
	  pathd.setOverprintMode(cmmColor.getOPM());
      }
    }
    return path;
  }

  /**
   * Transform a given text object with respect to the pagesResources and
   * according to the rule set.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences.
   * @param pageResources
   *          The resources object with respect to which the object has to be
   *          transformed.
   * @param text
   *          The text object to transform.
   * @exception PDFException
   *              A PDF syntax exception occurs during this method call.
   * @exception Exception
   *              An unexpected exception happens.
   * @return The transformed text object.
   */

  protected TextObject transformObject(PDFResources resources,
				       PDFResources pageResources, TextObject text) throws PDFException, Exception {
    FlatGState gs = text.getGState();
    PDFName renderingIntent = gs.getColorRenderingIntent();

    TextObject.TextDescriptor textd = text.getDescriptor();      
    int opm = textd.getOverprintMode();
  
    if (textd.isFill()) {
      PDFColor color = textd.getFillColor();
      boolean op = textd.getOverprintFill();
      Transformation trans = getTransformation(resources, pageResources, color, op, opm, renderingIntent);
      if (trans != null) {
	CMMColor cmmColor = new CMMColor(color, op, opm);
	cmmColor = trans.transformColor(cmmColor, op);
	textd.setFillColor(cmmColor.getColor());
	textd.setOverprintFill(cmmColor.getOverprint());
	if ((cmmColor.getOPM() == 0)  || !textd.isStroke())
	  textd.setOverprintMode(cmmColor.getOPM());
      }
    }
    if (textd.isStroke()) {
      PDFColor color = textd.getStrokeColor();
      boolean op = textd.getOverprintStroke();
      Transformation trans = getTransformation(resources, pageResources, color, op, opm, renderingIntent);
      if (trans != null) {
	CMMColor cmmColor = new CMMColor(color, op, opm);
	cmmColor = trans.transformColor(cmmColor, op);
	textd.setStrokeColor(cmmColor.getColor());
	textd.setOverprintStroke(cmmColor.getOverprint());
	if ((cmmColor.getOPM() == 0)  || !textd.isFill())
	  textd.setOverprintMode(cmmColor.getOPM());
      }
    }
    return text;
  }

  /**
   * Transforms a given xobject with respect to the pagesResources and
   * according to the rule set.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences.
   * @param pageResources
   *          The resources object with respect to which the object has to be
   *          transformed.
   * @param xObject
   *          The xobject to transform.
   * @exception PDFException
   *              A PDF syntax exception occurs during this method call.
   * @exception Exception
   *              An unexpected exception happens.
   * @return The transformed xobject.
   */

  protected XObject transformObject(PDFResources resources,
				    PDFResources pageResources, XObject xObject) throws PDFException, Exception {
    PDFXObject pdfXObject = xObject.getXObject();
  
   // Only image XObjects are converted here. Other XObjects are returned unchanged.
   if (pdfXObject instanceof PDFImageXObject) {
      PDFImageXObject image = (PDFImageXObject) pdfXObject;
      FlatGState gs = xObject.getGState();
      boolean op = gs.getOverprintFill();
      int opm = gs.getOverprintMode();

      // The image's own intent takes precedence over the graphics state intent.
      PDFName renderingIntent = image.getIntent();
      if (renderingIntent == null) {
	renderingIntent = gs.getColorRenderingIntent();
      }
      // An image mask is painted with the current fill color, so the fill color and overprint
      // settings of the graphics state are converted instead of the image data. Here the overprint
      // mode is always overwritten.
      if (image.isImageMask()) {
	      PDFColor c = gs.getFillColor();
	      Transformation trans = getTransformation(resources, pageResources, c, op, opm, renderingIntent);
	      if (trans != null) {
          CMMColor oldColor = new CMMColor(gs.getFillColor(), gs.getOverprintFill(), gs.getOverprintMode());
          CMMColor newColor = trans.transformColor(oldColor, op);
          if ((trans instanceof TransformationCMYKDeviceN) && op && transformOverprintingObjects) {
          }
          gs.setFillColor(newColor.getColor());
          gs.setOverprintFill(newColor.getOverprint());
          gs.setOverprintMode(newColor.getOPM());
	      }
      } else {
	      PDFColorSpace cs = image.getColorSpace();
	      // Sampled images are looked up by color space with kind 1, so no pattern handling
	      // applies. A new image replaces the old one in the XObject.
	      Transformation trans = getTransformation(resources, cs, op, opm, renderingIntent, CXRuleSet.ObjectDescription.OBJKIND_image);
	      if (trans != null) {
          PDFImageXObject newImage = trans.transformObject(image, op);
          xObject.setXObject(newImage);
	      }
      }
   }
    return xObject;
  }

  /**
   * Transform a given shading object according to the rule set.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences.
   * @param shading
   *          The shading object to transform.
   * @exception PDFException
   *              A PDF syntax exception occurs during this method call.
   * @exception Exception
   *              An unexpected exception happens.
   * @return The transformed shading object.
   */

  protected ShadingObject transformObject(PDFResources resources,
					  ShadingObject shading) throws PDFException, Exception {
    PDFShadingDictionary shade = shading.getShadingDict();
    FlatGState gs = shading.getGState();
    PDFName renderingIntent = gs.getColorRenderingIntent();

    boolean op = gs.getOverprintFill();
    int opm = gs.getOverprintMode();
    PDFColorSpace cs = shade.getColorSpace();
    // Shadings are looked up by their own color space with kind 2.
    Transformation trans = getTransformation(resources, cs, op, opm, renderingIntent, CXRuleSet.ObjectDescription.OBJKIND_linework);
    if (trans != null) {
      return trans.transformObject(shading, op);
    }
    return shading;
  }

  /**
   * Transform a given inline image object according to the rule set.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences.
   * @param image
   *          The inline image object to transform.
   * @exception PDFException
   *              A PDF syntax exception occurs during this method call.
   * @exception Exception
   *              An unexpected exception happens.
   * @return The transformed inline image object.
   */

  protected ContentObject transformObject(PDFResources resources, InlineImageObject image) 
    throws PDFException, Exception {
    FlatGState gs = image.getGState();
    PDFName renderingIntent = gs.getColorRenderingIntent();

    boolean op = gs.getOverprintFill();
    int opm = gs.getOverprintMode();
    InlineImageObject.InlineImageDescriptor imaged = image.getDescriptor();
    PDFColorSpace cs = imaged.getColorSpace();
    Transformation trans = getTransformation(resources, cs, op, opm, renderingIntent, CXRuleSet.ObjectDescription.OBJKIND_image);
    ContentObject result = image;
    if (trans != null) {
      // The transformation may return a different content object, which is why the return type is
      // ContentObject.
      result = trans.transformObject(image, op);
    }
    return result;
  }

  /**
   * Returns the concrete Transformation for the given color.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences (in case of shading patterns).
   * @param pageResources
   *          The resources object with respect to which the color has to be
   *          transformed.
   * @param color
   *          The color to transform.
   * @param op
   *          The overprint flag for the color
   * @param opm
   *          The overprint mode for the color
   * @param renderingIntent
   *          The rendering intent for the color
   * @exception Exception
   *              A PDF syntax exception occurs during this method call.
   * @return The transformation for the color.
   */

  private Transformation getTransformation(PDFResources resources,
      PDFResources pageResources, PDFColor color, boolean op, int opm, PDFName renderingIntent) 
      throws PDFInvalidObjectException, Exception {
      Transformation result = null;

      // For shading patterns the base color space decides the rule. For uncolored tiling patterns
      // the pattern's base space decides.
      if (color.isShadingPattern()) {
         PDFColorSpace bcs = color.getBaseColorSpace();
         result = getTransformation(resources, bcs, op, opm, renderingIntent, CXRuleSet.ObjectDescription.OBJKIND_linework);
      } else if (color.isTillingPattern()) {
         PDFColorSpace cs = color.getColorSpace();
         if (!(cs instanceof PDFUncoloredPatternColorSpace)) {
            // colored patterns are transformed in place, no transformation is returned
            transformColoredPattern(resources, pageResources, color);
            // Colored tiling patterns are rewritten in place here, and null is returned so callers
            // leave the color itself alone. The cache makes repeated calls for the same pattern
            // stream cheap.
            return null;
          }
          else {
            PDFUncoloredPatternColorSpace upcs = (PDFUncoloredPatternColorSpace) cs;
            PDFColorSpace bcs = upcs.getBaseSpace();
            result = getTransformation(resources, bcs, op, opm, renderingIntent, CXRuleSet.ObjectDescription.OBJKIND_linework);
          }
      }
      else {
         PDFColorSpace cs = color.getColorSpace();
         result = getTransformation(resources, cs, op, opm, renderingIntent, CXRuleSet.ObjectDescription.OBJKIND_linework);
      }
      return result;
   }

  /**
   * Returns the concrete Transformation for the given color space.
   * 
   * @param resources
   *          The resources objects that has to be assigned to the new content
   *          sequences (in case of shading patterns).
   * @param cs
   *          The color space of the object to transform.
   * @param op
   *          The overprint flag for the object
   * @param opm
   *          The overprint mode for the object
   * @param renderingIntent
   *          The rendering intent for the object
   * @exception Exception
   *              A PDF syntax exception occurs during this method call.
   * @return The transformation for the color space.
   */

  private Transformation getTransformation(PDFResources resources,
	   PDFColorSpace cs, boolean op, int opm, PDFName renderingIntent, int objectKind) 
	   throws PDFInvalidObjectException, Exception {

      // A missing intent maps to 0. An unknown intent name throws instead of falling back.
      int ri = renderingIntent(renderingIntent);
      return getTransformation(resources, cs, op, opm, ri, objectKind);
  }

  private Transformation getTransformation(PDFResources resources,
	   PDFColorSpace cs, boolean op, int opm, int ri, int objectKind) 
	   throws PDFInvalidObjectException, Exception {

    // Default color spaces are looked up only in the given resources, not in pageResources. A
    // DefaultGray, DefaultRGB or DefaultCMYK entry replaces the matching device space before a
    // rule is chosen.
    if (resources.containsKey(PDFName.COLORSPACE)) {
      PDFDictionary colorspaces = (PDFDictionary) resources.get(PDFName.COLORSPACE);
      if (cs.equals(PDFBaseColorSpace.DEVICEGRAY) 
	      &&  colorspaces.containsKey(PDFName.DEFAULTGRAY)) {
	      cs = PDFColorSpaceFactory.createColorSpace(colorspaces.get(PDFName.DEFAULTGRAY));
      }
      else if (cs.equals(PDFBaseColorSpace.DEVICERGB) 
	       &&  colorspaces.containsKey(PDFName.DEFAULTRGB)) {
        cs = PDFColorSpaceFactory.createColorSpace(colorspaces.get(PDFName.DEFAULTRGB));
      }
      else if (cs.equals(PDFBaseColorSpace.DEVICECMYK) 
	        &&  colorspaces.containsKey(PDFName.DEFAULTCMYK)) {
        cs = PDFColorSpaceFactory.createColorSpace(colorspaces.get(PDFName.DEFAULTCMYK));
      }
      else if (cs instanceof PDFIndexedColorSpace) {
        PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
        PDFColorSpace base = ics.getBase();
        if (base.equals(PDFBaseColorSpace.DEVICEGRAY)
		    &&  colorspaces.containsKey(PDFName.DEFAULTGRAY)) {
          ics.setBase(colorspaces.get(PDFName.DEFAULTGRAY));
        }
        else if (base.equals(PDFBaseColorSpace.DEVICERGB) 
		  &&  colorspaces.containsKey(PDFName.DEFAULTRGB)) {
          ics.setBase(colorspaces.get(PDFName.DEFAULTRGB));
        }
        else if (base.equals(PDFBaseColorSpace.DEVICECMYK) 
	      &&  colorspaces.containsKey(PDFName.DEFAULTCMYK)) {
          ics.setBase(colorspaces.get(PDFName.DEFAULTCMYK));
        }
      }
    }
    // This runs after the default substitution, so an indexed space whose base became ICC based is
    // handled by the ICC branch below.
    if (cs instanceof PDFIndexedColorSpace) {
      PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
      cs = ics.getBase();
    }
    if (cs.equals(PDFBaseColorSpace.DEVICECMYK)) {
      // Device CMYK uses only the rule set's own CMYK rule with the old output intent, never an
      // embedded profile.
      SClMatch2 scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_cmyk, ri, objectKind, false) ;
      if (scl != null) {
        return new TransformationCMYK(scl);
      }
    }
    else if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
      SClMatch2 scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_monochrome, ri, objectKind, false);
      if (scl != null) {
	       return new TransformationGray(scl);
      }
      // When there is no Gray rule, device gray falls back to the CMYK rule, using the
      // Gray-through-CMYK transformation.
      scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_cmyk, ri, objectKind, false);
      if (scl != null) {
	       return new TransformationCMYKGray(scl);
      }
    }
    else if (cs.equals(PDFBaseColorSpace.DEVICERGB)) {
      SClMatch2 scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_rgb, ri, objectKind, false);
      if (scl != null) {
	      return new TransformationRGB(scl);
      }
    }
    else if (cs.equals(PDFBaseColorSpace.LAB)) {
      SClMatch2 scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_lab, ri, objectKind, false);
      if (scl != null) {
	      return new TransformationLab(scl);
      }
    }
    else if (cs instanceof PDFDeviceNColorSpace) {
      PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;	  
      // Spaces consisting only of None paint nothing and are never transformed.
      if (dncs.consistsOfNone())
	      return null;
      // A DeviceN space made only of process colorants is converted as CMYK when overprinted
      // objects may be converted, when the object does not overprint, or when all four process
      // colorants are present. Otherwise overprinting process colors stay untouched.
      if (dncs.consistsOfProcessColors() && 
         (transformOverprintingObjects || !op || dncs.containsAll4ProcessColors())) {
        SClMatch2 scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_cmyk, ri, objectKind, false);
        if (scl != null) {
	        return new TransformationCMYKDeviceN(scl, dncs);
        }
      }
      // DeviceN spaces that hold all four process colorants plus others take the DeviceN
      // transformation. DeviceN spaces without all four process colorants get no transformation.
      if (dncs.containsAll4ProcessColors()) {
	      SClMatch2 scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_cmyk, ri, objectKind, false);
	      if (scl != null) {
	        return new TransformationDeviceN(scl,dncs);
	      }
      }
    }
    else if (cs instanceof PDFSeparationColorSpace) {
      PDFSeparationColorSpace scs = (PDFSeparationColorSpace) cs;
      if (scs.consistsOfNone())
	      return null;
      // A Separation is converted only if its colorant is a process color and the object either
      // does not overprint or overprinted objects may be converted. Other colorants are left as
      // they are.
      if (scs.consistsOfProcessColors() && 
         (transformOverprintingObjects || !op)) {
        SClMatch2 scl = getTransformation(null, oldOutputIntent, SClMatch2.COLORSPACE_cmyk, ri, objectKind, false);
        if (scl != null) {
	        return new TransformationCMYKSeparation(scl, scs);
        }
      }
    }
    else if (cs instanceof PDFICCBasedColorSpace) {
      try {
	      PDFICCBasedColorSpace csicc = (PDFICCBasedColorSpace) cs;
	      String tmpFile = csicc.createTempFileFromProfile();
	      SClMatch2.ProfileInfo info = csicc.getProfileInfo();
        int csnumber = info.getClrSpace();
	      // Embedded profiles whose color space number is 5 are skipped with a warning, and the
	      // object is left unchanged.
	      if (csnumber == SClMatch2.COLORSPACE_invalid) { // unsupported color space
	        System.err.println("Warning: Found an embedded ICC profile with an unsupported color space.");
	        System.err.println("         This ICC profile will be ignored.");
	        return null;
      	}
	      // The embedded profile is passed as a temporary file together with the profile's own
	      // color space number, and the last argument is true. Device spaces pass no file and
	      // false.
	      SClMatch2 scl = getTransformation(tmpFile, oldOutputIntent, csnumber, ri, objectKind, true);
	      if (scl == null) {
	       System.err.println("Info: Found an embedded ICC profile. Ignoring it...");
	  	      return null;
	      }
	      System.err.println("Info: Found an embedded ICC profile. Applying transformation...");
	      return new TransformationICC(scl);
      } catch (Exception e) {
	      throw new PDFInvalidObjectException("Invalid PDFICCBasedColorSpace in PDF file.\n"+e.getMessage());
      }
    }
    // Any other space, or one with no matching rule, yields null, and the object is left
    // unchanged.
    return null;
  }

  // Some number translation for the supported rendering intents

  
  public static final PDFName ABSOLUTECOLORIMETRIC = new PDFName("AbsoluteColorimetric");
  public static final PDFName RELATIVECOLORIMETRIC = new PDFName("RelativeColorimetric");
  public static final PDFName SATURATION = new PDFName("Saturation");
  public static final PDFName PERCEPTUAL = new PDFName("Perceptual");
  
  /**
   * Returns for the given rendering intent  the corresponding
   * number.
   * 
   * @param intent
   *          The rendering intent from the PDF object.
   * @return The number.
   * @exception PDFInvalidObjectException
   *              The PDF file contains an invalid rendering intent.
   */

  public static int renderingIntent(PDFName intent) throws PDFInvalidObjectException {
    // The numbers are 0 for no intent, 1 for Perceptual, 2 for RelativeColorimetric, 3 for
    // Saturation and 4 for AbsoluteColorimetric. Names are compared with equals, so case matters.
    if (intent == null)
      return 0;
    if (intent.equals(PERCEPTUAL))
      return 1;
    if (intent.equals(RELATIVECOLORIMETRIC))
      return 2;
    if (intent.equals(SATURATION))
      return 3;
    if (intent.equals(ABSOLUTECOLORIMETRIC)) 
      return 4;
    throw new PDFInvalidObjectException("Invalid rendering intent "+intent+"\n");
  }
}
