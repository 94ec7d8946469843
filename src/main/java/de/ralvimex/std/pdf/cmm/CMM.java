/*
 * Command-line tool that reads a PDF, builds a CMMRuleSet either from a rule set file or from
 * separate ICC profile settings, and passes every content object of every page through it,
 * recursing into form XObjects. Before transforming, doIt derives the name of any existing output
 * intent from the catalog and gives it to the rule set. Afterwards it marks the catalog, may
 * replace the output intent with a new profile, and writes the result. main parses the command
 * line with the instance, runs doIt, and on failure can copy the input unchanged to the output
 * path.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.ArtComPDFName;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFStreamDictionary;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public class CMM  {
  /**
   * Set once by main and used there to reach the parsed options after doIt, including on the error
   * path.
   */
  protected static CMM instance = null;

  private String inputFileName;
  /**
   * Output path unless set otherwise; also the copy target when copyFileOnError is on.
   */
  private String outputFileName = "cmm.pdf";
  /**
   * Empty strings in this and the following name and link-string fields mean not given: doIt and
   * convertLinkType test them with length(), so a null value would throw NullPointerException.
   */
  private String cxRuleSet = "";
  /**
   * Each colour setting comes as four fields: the unsuffixed one and one each for Gray, Lab and
   * RGB, passed to the CMMRuleSet in the order default, Gray, Lab, RGB.
   */
  private String srcICCFileName = "";
  private String srcICCFileNameGray = "";
  private String srcICCFileNameLab = "";
  private String srcICCFileNameRGB = "";
  private String dstICCFileName = "";
  private int renderingIntent = 0;
  private int renderingIntentGray = 0;
  private int renderingIntentLab = 0;
  private int renderingIntentRGB = 0;
  private String profileLinkString = "";
  private String profileLinkStringGray = "";
  private String profileLinkStringLab = "";
  private String profileLinkStringRGB = "";
  /**
   * Legacy numeric link types; doIt overwrites each with the value convertLinkType returns before
   * building the rule set.
   */
  private int profileLinkType = 0;
  private int profileLinkTypeGray = 0;
  private int profileLinkTypeLab = 0;
  private int profileLinkTypeRGB = 0;
  private boolean isDeviceLink = false;
  private boolean isDeviceLinkRGB = false;
  private boolean isDeviceLinkGray = false;
  private boolean isDeviceLinkLab = false;
  private boolean breakOnUnhandledColorSpace = false;
  private boolean ignoreEmbeddedICCProfiles = false;
  private boolean ignoreEmbeddedIntents = false;
  private boolean copyFileOnError = false;
  private boolean dontTransformOverprintingObjects = false;
  private boolean noJpegCompression = false;
  private int jpegQuality = 100;
  private boolean tryHard = false;
  private boolean imagesOnly = false;
  private boolean lineworkOnly = false;
  /**
   * Path to a profile file; empty means none.
   */
  private String outputIntent = "";

  /**
   * Built by doIt and used by cmmContentSequence, so that method needs doIt to have run first;
   * released with Destroy after the file is written.
   */
  private CMMRuleSet cmmRuleSet;

  public CMM() {
  }

  /**
   * Returns a new sequence holding the rule set's result for every object, in order. Form XObjects
   * in the result have their own content transformed recursively and stored back into their
   * descriptor. resources is the nearest resource dictionary, while pageResources stays the page's
   * throughout.
   */
  protected ContentObjectSequence cmmContentSequence(PDFResources resources,
      PDFResources pageResources, ContentObjectSequence content) throws PDFException, Exception {
    long time = System.currentTimeMillis();
    ContentObjectSequence result = new ContentObjectSequence(pageResources);
    for (int i = 0; i < content.size(); ++i) {
      ContentObject object = content.get(i);
      ContentObject transformedObject = cmmRuleSet.transformObject(resources,
          pageResources, object);

      result.add(transformedObject);
      if (transformedObject instanceof XObject) {
        XObject xObject = (XObject) transformedObject;
        if (xObject.isForm()) {
          XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xObject
              .getDescriptorBean();
          // The form content is read against the page resources, but its objects are then
          // transformed with the form's own resources when it has any.
          ContentObjectSequence objects = descriptor
              .getContentSequence(pageResources);
          PDFStreamDictionary dict = xObject.getXObject().getStreamDictionary();
          PDFResources res = (PDFResources) dict.get(PDFName.RESOURCES);
          // A form without /Resources inherits those of its caller; for example, a form placed
          // directly on a page falls back to the page's resources.
          if (res == null) {
            res = resources;
          }

          objects = cmmContentSequence(res, pageResources, objects);
          descriptor.setContentSequence(objects);
        }
      }

      // One-hour limit, 3,600,000 ms, measured from the start of this call and checked only after
      // each object, so one slow object or nested form can overrun it; nested calls start their
      // own clock, but their time also counts here.
      if (System.currentTimeMillis() - time > 60 * 60 * 1000)
        throw new PDFException("Time Limit reached");
    }

    return result;
  }

  /**
   * Marker key set to true in the catalog of every file this tool writes, provided the catalog
   * could be read.
   */
  public static final PDFName ArtComCMM = new ArtComPDFName("ArtComCMM");

  // use the link type string if one is given, otherwise map the old
  // numeric link type to the new one
  protected static int convertLinkType(int profileLinkType, String profileLinkString) {
    // profileLinkString must not be null; for example, an empty string with type 2 yields
    // oldLinkTypeToNewLinkType(2).
    if (profileLinkString.length() == 0)
      return SClMatch2.oldLinkTypeToNewLinkType(profileLinkType);
    return SClMatch2.stringToLinkType(profileLinkString);
  }

  /**
   * Runs the whole conversion. The option fields must be set first, and the link-type fields are
   * converted in place, so after this call they hold the new-style values.
   */
  public void doIt() throws PDFException, Exception {
    // Checked before any file is opened, so an invalid option combination fails at once.
    if (imagesOnly && lineworkOnly)
      throw new Exception("Combining the options 'imagesOnly' and 'lineworkOnly' makes no sense.");
    profileLinkType = convertLinkType(profileLinkType, profileLinkString);
    profileLinkTypeGray = convertLinkType(profileLinkTypeGray, profileLinkStringGray);
    profileLinkTypeLab = convertLinkType(profileLinkTypeLab, profileLinkStringLab);
    profileLinkTypeRGB = convertLinkType(profileLinkTypeRGB, profileLinkStringRGB);
    System.err.println("Input file: '" + inputFileName + "'");
    PDF pdf = new PDF(inputFileName);
    // An encrypted file is reported as a FATAL_EXIT error before its catalog is read.
    if (pdf.isEncrypted())
      ErrorManager.showError("PDF File has security features set.",
          ErrorManager.FATAL_EXIT);
    PDFDictionary catalog;
    try {
      catalog = pdf.getCatalog();
    } catch (PDFException e) {
      System.err.println("Can't access the Document Catalog!");
      catalog = null;
    }
    String oldOutputIntent = null;
    if (catalog != null) {
      PDFArray intents = (PDFArray) catalog.get(PDFName.OUTPUTINTENTS);
      // An absent or empty OutputIntents array leaves oldOutputIntent null, which is reported as
      // no PDF/X output intent.
      if (intents != null && intents.size() > 0)
      {
        // The old intent's name comes from the first usable source in this order: the name read
        // from the embedded ICC profile, then the OutputConditionIdentifier unless it is empty,
        // "Custom" in any case, or starts with "FOGRA", then a non-empty Info entry, then the
        // OutputCondition.
        PDFOutputIntent outputIntent = new PDFOutputIntent(intents);
        oldOutputIntent = outputIntent.readNameFromICCProfile();
        if (oldOutputIntent == null || oldOutputIntent.length() == 0) {
          oldOutputIntent = outputIntent.getOutputConditionIdentifier();
          if (oldOutputIntent == null ||
              oldOutputIntent.length() == 0 ||
              oldOutputIntent.compareToIgnoreCase("Custom") == 0 ||
              oldOutputIntent.startsWith("FOGRA")) {
            oldOutputIntent = outputIntent.getInfo();
            if (oldOutputIntent == null || oldOutputIntent.length() == 0) {
              oldOutputIntent = outputIntent.getOutputCondition();
              if ((oldOutputIntent == null || oldOutputIntent.length() == 0) &&
                  oldOutputIntent == null) {
                ErrorManager.showError("Failed to get the name of the output intent.",
                    ErrorManager.FATAL_EXIT);
              }
            }
          }
        }
      }
    }
    if (oldOutputIntent == null) {
      System.err.println("Info: The file does not contain a PDF/X output intent.");
    } else {
      System.err.println("Info: Found a PDF/X output intent: " + oldOutputIntent);
    }

    // There are two ways to build the rule set: a named rule set file, which excludes every source
    // ICC profile option, or the individual profile, link and intent settings.
    if (cxRuleSet.length() > 0) {
      if (srcICCFileName.length() > 0 || srcICCFileNameGray.length() > 0 ||
          srcICCFileNameLab.length() > 0 || srcICCFileNameRGB.length() > 0)
        throw new Exception("When a rule set is specified you may not specify icc profiles.");
      cmmRuleSet = new CMMRuleSet(this, cxRuleSet, oldOutputIntent);
    } else {
      // Within each group the arguments run default, Gray, Lab, RGB; the overprint flag is passed
      // inverted because the field states the opposite sense.
      cmmRuleSet = new CMMRuleSet(this, srcICCFileName, srcICCFileNameGray,
          srcICCFileNameLab, srcICCFileNameRGB, dstICCFileName,
          isDeviceLink, isDeviceLinkGray, isDeviceLinkLab, isDeviceLinkRGB, renderingIntent,
          renderingIntentGray, renderingIntentLab, renderingIntentRGB, profileLinkType,
          profileLinkTypeGray, profileLinkTypeLab, profileLinkTypeRGB,
          ignoreEmbeddedICCProfiles, ignoreEmbeddedIntents, imagesOnly,
          lineworkOnly, !dontTransformOverprintingObjects,
          oldOutputIntent);
    }

    // Each page is transformed with its own resources as both the nearest and the page resources,
    // and its content is replaced by the result.
    Enumeration pages = pdf.getPages();
    int pageCount = 1;
    while (pages.hasMoreElements()) {
      System.err.println("processing page " + (pageCount++));
      PDFPage page = (PDFPage) pages.nextElement();
      ContentObjectSequence content = page.getContentSequence();
      PDFResources resources = page.getResources();
      content = cmmContentSequence(resources, resources, content);
      page.setContentSequence(content);
    }

    if (catalog != null)
    {
        catalog.put(CMM.ArtComCMM, PDFInfoDictionary.TRUE);
        // now check if we have to make a new output intent
        if (this.outputIntent.length() > 0 || cmmRuleSet.getNewOutputIntentFilename() != null)
        {
        	// The rule set's file and name are the defaults; a non-empty outputIntent option
        	// replaces both and takes the name from the profile itself.
        	String newOutputIntentFilename = cmmRuleSet.getNewOutputIntentFilename();
        	String newOutputIntentName = cmmRuleSet.getNewOutputIntentName();
        	
        	if (this.outputIntent.length() > 0)
        	{
        		newOutputIntentFilename = this.outputIntent;
        		newOutputIntentName = SClMatch2.getProfileName(this.outputIntent);
        	}
        	
            // Builds a single GTS_PDFX intent whose /N 4 declares a four-component profile; the
            // profile file is copied Flate-compressed into the stream.
            PDFDictionary intent = new PDFDictionary();
            intent.put(PDFName.S, new PDFName("GTS_PDFX"));
            intent.put(PDFName.TYPE, new PDFName("OutputIntent"));
            PDFStream outputIntentStream = new PDFStream();
            outputIntentStream.put(PDFName.N, PDFInteger.FOUR);
            OutputStream os = outputIntentStream.createOutputStream(
                 DecodeFilters.FlateDecode, true);
            FileInputStream fis = new FileInputStream(newOutputIntentFilename);
            try {
              StreamUtils.copy(fis, os);
            } finally {
              fis.close();
              os.close();
            }
            intent.put(new PDFName("DestOutputProfile"), outputIntentStream);
            PDFString outputIntentName = new PDFString(newOutputIntentName);
            intent.put(new PDFName("OutputConditionIdentifier"), outputIntentName);
            intent.put(PDFName.INFO, outputIntentName);
            PDFArray intents = new PDFArray();
            intents.add(intent);
            // Replaces the whole OutputIntents array, so any earlier intents are dropped.
            catalog.put(PDFName.OUTPUTINTENTS, intents);
        }
    }

    pdf.setProducer("CMM");
    BeanDictionaryUtility.addApplicationInfo(pdf, this, inputFileName);
    pdf.normalize(true);
    pdf.writeToFile(outputFileName);
    pdf.close();

    cmmRuleSet.Destroy();

  }

  /**
   * Single exit point for main; the status is 1 after any failure of doIt, and 0 otherwise.
   */
  private static void cleanupAndExit(int status) {
    System.exit(status);
  }

  /**
   * Sets up error reporting, parses the command line with the instance, then runs doIt. Any
   * Throwable is reported without exiting so that the optional fallback copy can still run, and
   * the process then exits with status 1.
   */
  public static void main(String[] args) {
    boolean error = false;
    PDFAppErrorDisplayDevice.initErrorManager(args, "CMM");
    instance = new CMM();
    CommandLineParser clp = new CommandLineParser();
    clp.setUsageText("This program applies ColorXChange rules to the content of a PDF file.");
    // Only these three options are declared here; the parser and the instance are both handed to
    // BeanCLParser.
    clp.put("jpegQuality",
        "The quality in percent when DCT encoding (Jpeg compression) is used." +
        "This application will decide automatically for which images DCT encoding is suitable.",
        Integer.class);
    clp.put("noJpegCompression",
        "Do not compress images with DCT encoding (also known as Jpeg compression), "
            + "to get maximum quality, since DCT is a lossy compression method.");
    clp.put("tryHard",
        "Use a lot more computation time to find the most effective compression method for each image.");
    BeanCLParser.parseOptions(instance, args, clp);
        ArtCom.createAndUseTempSubDir("CMM", instance, false);

    try {
      instance.doIt();
    } catch (Throwable t) {
      ErrorManager.showError("CMM failed: " + t.getMessage(),
          ErrorManager.FATAL_NOEXIT, t);
      error = true;
      // Fallback: copy the input unchanged to the output path; the warning is shown only when the
      // copy succeeds.
      if (instance.copyFileOnError) {
        boolean ioerror = false;

        try {
          ACFile in = new ACFile(instance.inputFileName);
          // A directory input rethrows the original error, which the catch below absorbs, so
          // nothing is copied and no warning appears.
          if (in.isDirectory())
            throw t;
          File out = new File(instance.outputFileName);
          in.copyTo(out);
        } catch (Throwable t2) {
          ioerror = true;
        }

        if (!ioerror)
          ErrorManager.showError(message("WarningCopyFileWithoutApplyingCMM"), ErrorManager.WARNING);
      }
    }

    System.err.println("CMM ready");
    cleanupAndExit(error ? 1 : 0);
  }

  /**
   * Messages come from this catalogue with keys prefixed "CMM.", so
   * "WarningCopyFileWithoutApplyingCMM" is looked up as "CMM.WarningCopyFileWithoutApplyingCMM".
   */
  private static MessageCatalogue msgCat = new MessageCatalogue(
      "de.ralvimex.std.pdf");

  private static String messagePrefix() {
    return "CMM";
  }

  protected static String message(String key) {
    key = messagePrefix() + "." + key;

    return msgCat.getMessage(key);
  }

  protected static String message(String key, Object[] args) {
    key = messagePrefix() + "." + key;

    return msgCat.getMessage(key, args);
  }

  /**
   * Formats the message with one argument: the throwable's message, or its toString() when the
   * message is null.
   */
  protected static String message(String key, Throwable t) {
    String msg = t.getMessage();

    if (msg == null) {
      msg = t.toString();
    }

    return message(key, new String[] { msg });
  }

  /**
   * Bean-style accessors for the private option fields; main reads the fields directly, and doIt
   * uses them once they are set.
   */
  public String getInputFileName()
  {
    return inputFileName;
  }

  public void setInputFileName(String inputFileName)
  {
    this.inputFileName = inputFileName;
  }

  public String getOutputFileName()
  {
    return outputFileName;
  }

  public void setOutputFileName(String outputFileName)
  {
    this.outputFileName = outputFileName;
  }

  public String getCxRuleSet()
  {
    return cxRuleSet;
  }

  public void setCxRuleSet(String cxRuleSet)
  {
    this.cxRuleSet = cxRuleSet;
  }

  public String getSrcICCFileName()
  {
    return srcICCFileName;
  }

  public void setSrcICCFileName(String srcICCFileName)
  {
    this.srcICCFileName = srcICCFileName;
  }

  public String getSrcICCFileNameRGB()
  {
    return srcICCFileNameRGB;
  }

  public void setSrcICCFileNameRGB(String srcICCFileNameRGB)
  {
    this.srcICCFileNameRGB = srcICCFileNameRGB;
  }

  public String getSrcICCFileNameLab()
  {
    return srcICCFileNameLab;
  }

  public void setSrcICCFileNameLab(String srcICCFileNameLab)
  {
    this.srcICCFileNameLab = srcICCFileNameLab;
  }

  public String getSrcICCFileNameGray()
  {
    return srcICCFileNameGray;
  }

  public void setSrcICCFileNameGray(String srcICCFileNameGray)
  {
    this.srcICCFileNameGray = srcICCFileNameGray;
  }

  public String getDstICCFileName()
  {
    return dstICCFileName;
  }

  public void setDstICCFileName(String dstICCFileName)
  {
    this.dstICCFileName = dstICCFileName;
  }

  public int getRenderingIntent()
  {
    return renderingIntent;
  }

  public void setRenderingIntent(int renderingIntent)
  {
    this.renderingIntent = renderingIntent;
  }

  public int getRenderingIntentRGB()
  {
    return renderingIntentRGB;
  }

  public void setRenderingIntentRGB(int renderingIntentRGB)
  {
    this.renderingIntentRGB = renderingIntentRGB;
  }

  public int getRenderingIntentLab()
  {
    return renderingIntentLab;
  }

  public void setRenderingIntentLab(int renderingIntentLab)
  {
    this.renderingIntentLab = renderingIntentLab;
  }

  public int getRenderingIntentGray()
  {
    return renderingIntentGray;
  }

  public void setRenderingIntentGray(int renderingIntentGray)
  {
    this.renderingIntentGray = renderingIntentGray;
  }

  public String getProfileLinkString()
  {
    return profileLinkString;
  }

  public void setProfileLinkString(String profileLinkString)
  {
    this.profileLinkString = profileLinkString;
  }

  public String getProfileLinkStringRGB()
  {
    return profileLinkStringRGB;
  }

  public void setProfileLinkStringRGB(String profileLinkStringRGB)
  {
    this.profileLinkStringRGB = profileLinkStringRGB;
  }

  public String getProfileLinkStringLab()
  {
    return profileLinkStringLab;
  }

  public void setProfileLinkStringLab(String profileLinkStringLab)
  {
    this.profileLinkStringLab = profileLinkStringLab;
  }

  public String getProfileLinkStringGray()
  {
    return profileLinkStringGray;
  }

  public void setProfileLinkStringGray(String profileLinkStringGray)
  {
    this.profileLinkStringGray = profileLinkStringGray;
  }

  public int getProfileLinkType()
  {
    return profileLinkType;
  }

  public void setProfileLinkType(int profileLinkType)
  {
    this.profileLinkType = profileLinkType;
  }

  public int getProfileLinkTypeRGB()
  {
    return profileLinkTypeRGB;
  }

  public void setProfileLinkTypeRGB(int profileLinkTypeRGB)
  {
    this.profileLinkTypeRGB = profileLinkTypeRGB;
  }

  public int getProfileLinkTypeLab()
  {
    return profileLinkTypeLab;
  }

  public void setProfileLinkTypeLab(int profileLinkTypeLab)
  {
    this.profileLinkTypeLab = profileLinkTypeLab;
  }

  public int getProfileLinkTypeGray()
  {
    return profileLinkTypeGray;
  }

  public void setProfileLinkTypeGray(int profileLinkTypeGray)
  {
    this.profileLinkTypeGray = profileLinkTypeGray;
  }

  public boolean getIsDeviceLink()
  {
    return isDeviceLink;
  }

  public void setIsDeviceLink(boolean flag)
  {
    isDeviceLink = flag;
  }

  public boolean getIsDeviceLinkRGB()
  {
    return isDeviceLinkRGB;
  }

  public void setIsDeviceLinkRGB(boolean flag)
  {
    isDeviceLinkRGB = flag;
  }

  public boolean getIsDeviceLinkGray()
  {
    return isDeviceLinkGray;
  }

  public void setIsDeviceLinkGray(boolean flag)
  {
    isDeviceLinkGray = flag;
  }

  public boolean getIsDeviceLinkLab()
  {
    return isDeviceLinkLab;
  }

  public void setIsDeviceLinkLab(boolean flag)
  {
    isDeviceLinkLab = flag;
  }

  public boolean getBreakOnUnhandledColorSpace()
  {
    return breakOnUnhandledColorSpace;
  }

  public void setBreakOnUnhandledColorSpace(boolean breakOnUnhandledColorSpace)
  {
    this.breakOnUnhandledColorSpace = breakOnUnhandledColorSpace;
  }

  public boolean getIgnoreEmbeddedICCProfiles()
  {
    return ignoreEmbeddedICCProfiles;
  }

  public void setIgnoreEmbeddedICCProfiles(boolean ignoreEmbeddedICCProfiles)
  {
    this.ignoreEmbeddedICCProfiles = ignoreEmbeddedICCProfiles;
  }

  public boolean getIgnoreEmbeddedIntents()
  {
    return ignoreEmbeddedIntents;
  }

  public void setIgnoreEmbeddedIntents(boolean ignoreEmbeddedIntents)
  {
    this.ignoreEmbeddedIntents = ignoreEmbeddedIntents;
  }

  public boolean getCopyFileOnError()
  {
    return copyFileOnError;
  }

  public void setCopyFileOnError(boolean copyFileOnError)
  {
    this.copyFileOnError = copyFileOnError;
  }

  public boolean getImagesOnly() {
      return imagesOnly;
  }

  public void setImagesOnly(boolean imagesOnly) {
      this.imagesOnly = imagesOnly;
  }
  
  public boolean getLineworkOnly() {
      return lineworkOnly;
  }

  public void setLineworkOnly(boolean lineworkOnly) {
      this.lineworkOnly = lineworkOnly;
  }

  public boolean getDontTransformOverprintingObjects()
  {
    return dontTransformOverprintingObjects;
  }

  public void setDontTransformOverprintingObjects(boolean donttransform)
  {
    this.dontTransformOverprintingObjects = donttransform;
  }

  public String getOutputIntent()
  {
    return outputIntent;
  }

  /**
   * A non-empty value makes doIt install this profile as the only output intent, overriding the
   * rule set's choice.
   */
  public void setOutputIntent(String intent)
  {
    this.outputIntent = intent;
  }

  public boolean getNoJpegCompression()
  {
    return noJpegCompression;
  }

  public void setNoJpegCompression(boolean noJpegCompression)
  {
    this.noJpegCompression = noJpegCompression;
  }

  public int getJpegQuality()
  {
    return jpegQuality;
  }

  /**
   * The percentage is stored as given, with no range check.
   */
  public void setJpegQuality(int quality)
  {
    this.jpegQuality = quality;
  }

  public boolean getTryHard()
  {
    return tryHard;
  }

  public void setTryHard(boolean flag)
  {
    this.tryHard = flag;
  }

}
