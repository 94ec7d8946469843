/*
 * Rips one input file with the engine. run copies the parameter dictionary and turns PostScript
 * into PDF. analyzeInput fills the public fields (separations, colours, halftones, boxes, output
 * intent, ntMask), which checkContent, ACRSetup, PS2JDF and ACInfoDict read back from this object.
 * Then it writes one or two prepared PDFs into the job's temporary directory. runEngine writes a
 * JDF for each prepared PDF and either queues the RipWrapper command or runs it and waits,
 * stopping at the first failure. An optional NT mask run follows, and in proof mode page info and
 * previews come last.
 */
package de.ralvimex.rip;

import de.ralvimex.classic.acs.ACColor;
import de.ralvimex.libartcom.CCJob;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.SpotColorInfoVisitor;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.ACFileUtils;
import de.ralvimex.std.util.ACSysInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/***************************************************************************************************
 * Drives the Adobe PDF Print Engine (APPE) for one job: the input (PostScript is normalized to PDF
 * first) is checked and prepared, PS2JDF writes the JDF job for it, and the engine rips the
 * prepared PDF. The engine itself is a renderer and host that is not part of this project; the RIP
 * stand-in program &lt;bitslib&gt;/bin/RipWrapper takes its place (see the README).
 **************************************************************************************************/
public class APPE extends RipBase {

   /** Set by the command line option -appe38: use the setup of APPE 3.8. */
   public static boolean appe38FromCommandLine = false;

   /** Keys of the /ACHalftone dictionary that PDFSetSpecialAttributes puts into form XObjects. */
   public static final PDFName AC_HALFTONE = new PDFName("ACHalftone");
   /**
    * Keys of /ACHalftone dictionaries: sameHalftone compares two of them by HALFTONE, ANGLES and
    * MAPPING, and IDENTIFIER receives the name they share.
    */
   public static final PDFName HALFTONE    = new PDFName("Halftone");
   public static final PDFName ANGLES      = new PDFName("Angles");
   public static final PDFName MAPPING     = new PDFName("Mapping");
   public static final PDFName IDENTIFIER  = new PDFName("Identifier");

   /** Info dictionary flag: replace all transfer curves of the print dot gain by identity. */
   public static final PDFName ACRipWithoutDotGainPrint = new PDFName("ACRipWithoutDotGainPrint");

   /**
    * Compared position by position with the output separation names, so the order decides
    * isCMYKOutput.
    */
   private static final String[] PROCESS_COLORS = { "Cyan", "Magenta", "Yellow", "Black" };
   /**
    * Keys read by analyzeInput from a page's /SeparationInfo and from output intent dictionaries.
    */
   private static final PDFName DEVICE_COLORANT = new PDFName("DeviceColorant");
   private static final PDFName DEST_OUTPUT_PROFILE = new PDFName("DestOutputProfile");
   private static final PDFName OUTPUT_CONDITION_IDENTIFIER = new PDFName("OutputConditionIdentifier");

   /**
    * The working dictionary: run replaces it with a copy, analyzeInput may add
    * OutputSeparationColorNames to it, and runEngine copies it again for each engine run.
    */
   RipParameterDict ripParameterDict;
   /**
    * Kept as text for the proof info and the getter; the String constructor replaces the reprinted
    * form with the caller's own text.
    */
   private String originalParameterDict;
   /**
    * run uses it only to raise the inherited debug level, never to lower it.
    */
   private int debugLevel;

   /**
    * Set by run before analyzeInput; TRUE when the input was normalized from PostScript.
    */
   public boolean isPostScript;
   /** The separation names of a separated input (one page per separation), else null. */
   public String[] inputSeparations;
   /** Separation name -> CMYK approximation of a separated input. */
   public PDFDictionary inputSeparationColors;
   /** The colours of a composite input, process colours first (CMYK in percent). */
   public ACColor[] acColors;
   /** Identifier (PDFString) -> /ACHalftone dictionary found in the input. */
   public Hashtable acHalftones;
   /**
    * Set at the end of analyzeInput when ArtCom antialiasing is on and the NT antialiasing value
    * is a number; it adds the mask PDF and a last engine run.
    */
   public boolean ntMask;
   public String ntMaskPDFFile;
   /**
    * TRUE whenever page 1 has /SeparationInfo, even when the input then fails the checks for a
    * separated input.
    */
   public boolean separationInfoFound;
   /**
    * runEngine reads both: when active, the threshold is written into every saved JDF. Nothing in
    * this class sets them.
    */
   public boolean globalRasterizationActive;
   public int globalRasterizationThreshold;
   /**
    * Copied from the content check by checkContent.
    */
   public boolean textUsedForClipAndFillOrStroke;
   public ACFonts acFonts;
   /**
    * Set by analyzeInput; TRUE only for DeviceCMYK with exactly the four process colours as output
    * separations.
    */
   public boolean isCMYKOutput;
   public String sepAbbreviations;
   /** selectedPages[i] is TRUE if physical page i+1 is ripped. */
   public boolean[] selectedPages;

   private String originalInputPath;
   private String originalInputFile;
   private String originalPDFVersion;
   /**
    * TRUE when the PDF has no classic xref table.
    */
   private boolean usesXRefStreams;
   /**
    * One box per physical page in page order, so index i-1 belongs to page i.
    */
   private PDFArray mediaboxes;
   private PDFArray cropboxes;
   /**
    * The first embedded output intent profile written to the temporary directory, or null if the
    * input has none.
    */
   private File outputIntentFile;
   /**
    * Must be set before the first getMyTmpDir call, because that call creates the directory only
    * once and caches it.
    */
   private boolean keepTmpDir;
   private String outputIntentName;
   /**
    * Cache for getMyTmpDir, filled on first use.
    */
   private String jobTmpDir;

   /**
    * Keeps the given dictionary until run replaces it with a copy.
    */
   public APPE(RipParameterDict parameterDict, int debugLevel) {
      super();
      this.ripParameterDict = parameterDict;
      this.originalParameterDict = parameterDict.toString();
      this.debugLevel = debugLevel;
   }

   /**
    * Throws ParseException for text that RipParameterDict cannot parse.
    */
   public APPE(String parameterDict, int debugLevel) throws ParseException, APPEException {
      this(new RipParameterDict(parameterDict), debugLevel);
      this.originalParameterDict = parameterDict;
   }

   /**
    * Rips the input file of the parameter dictionary.
    * @param useJobQueue If TRUE the engine run is submitted to the job queue.
    * @return The exit code of the engine (0 on success).
    */
   public int run(boolean useJobQueue) throws APPEException, PDFException, IOException {
      // debug is inherited state shared with the helpers that print through proofPrintStream.
      if (debugLevel > debug) debug = debugLevel;
      // The run completes the parameters for its input, so it works on a copy.
      ripParameterDict = new RipParameterDict(ripParameterDict);
      RipParameterDict params = ripParameterDict;
      originalInputPath = params.getValue_InputPath().getString();
      originalInputFile = params.getValue_InputFile().getString();
      // The full path of the input; reading it is checked before any temporary directory is made.
      String inputPathName = params.getInputPathName();
      if (!new File(inputPathName).canRead()) {
         throw new APPEException("Can't read the input file '" + inputPathName + "'.");
      }
      // A queued job runs after this program ends, so its files must stay.
      keepTmpDir = useJobQueue;
      // The first call creates and caches the directory, so it must come after keepTmpDir is set.
      String tmpDir = getMyTmpDir();
      acFonts = new ACFonts();

      // PostScript is normalized to PDF first.
      String pdfPathName = inputPathName;
      isPostScript = isPostScript(inputPathName);
      if (isPostScript) {
         if (proofMode) proofStatus("Normalizing " + originalInputFile);
         // doIt's result is taken as a file name inside tmpDir, which is why tmpDir is put in
         // front of it below.
         Normalizer normalizer = new Normalizer(inputPathName, tmpDir, tmpDir, true, acFonts);
         normalizer.setStdOut(System.err);
         normalizer.setHWResolution(params.getMaximumResolution());
         pdfPathName = tmpDir + normalizer.doIt(null);
      }

      PDF pdf = new PDF(pdfPathName);
      // Encrypted input is rejected before any page is analysed.
      if (pdf.isEncrypted()) throw new APPEException("The input file '" + inputPathName + "' is encrypted.");
      originalPDFVersion = pdf.getVersion().getString();
      usesXRefStreams = !pdf.isXRefTable();
      int pageCount = pdf.getPageCount();

      // Must come before the page selection, because the separations it finds change how physical
      // pages map to logical ones.
      analyzeInput(pdf);

      // The pages to rip; separated input counts logical pages.
      int separations = inputSeparations == null ? 1 : inputSeparations.length;
      SelectPage selectPage = new SelectPage(params.getValue_SelectPage());
      selectedPages = new boolean[pageCount];
      for (int i = 0; i < pageCount; i++) {
         // Physical page i+1 belongs to logical page i/separations+1. With 4 separations, physical
         // page 6 (i=5) gives 5/4+1 = 2.
         selectedPages[i] = selectPage.check(i / separations + 1);
      }

      // After selectedPages is filled, because checkContent skips every page that is not selected.
      checkContent(pdf);

      // The PDFs the engine rips.
      boolean jdfPrintProcessorIs64Bit = ACSysInfo.jvmIs64Bit();
      // The option picks the folder that ACRExampleSetup.txt is read from and is passed on to
      // writeToFile.
      String setupName = appe38FromCommandLine ? "postscript/appe3.8/" : "postscript/appe/";
      ACRSetup acrSetup = new ACRSetup(ArtCom.getBitslibPath() + setupName + "ACRExampleSetup.txt",
                                       jdfPrintProcessorIs64Bit, this, params);
      acrSetup.writeToFile(tmpDir + "ACRSetup.txt", appe38FromCommandLine);

      PSName ctlwMode = params.getValue_CTLWMode();
      // ct is TRUE for every mode except LWonly, and lw only for LWonly and CTandLW. So CTandLW
      // gives two runs, LWonly only LW, and the other split modes only CT.
      boolean ct = !ctlwMode.equals(RipParameterDict.VALUE_LWonly);
      boolean lw = ctlwMode.equals(RipParameterDict.VALUE_LWonly) || ctlwMode.equals(RipParameterDict.VALUE_CTandLW);
      int blendEpsilon = params.getValue_SpecialBlendEpsilon().intValue();
      List pdfsToRip = new ArrayList();
      // AllInCT rips the analysed pdf itself as one CT file, after an optional CTMask, with no
      // CT/LW split and no halftone tagging.
      if (ctlwMode.equals(RipParameterDict.VALUE_AllInCT)) {
         if (params.getValue_CTMask().booleanValue()) CTMask.mask(pdf, blendEpsilon, selectPage);
         pdf.writeToFile(tmpDir + "appe.pdf");
         // Each entry pairs a file with the CT flag that runEngine passes on to PS2JDF.
         pdfsToRip.add(new Object[] { tmpDir + "appe.pdf", Boolean.TRUE });
      } else {
         PSBool white = params.getValue_LWWhiteBecomesTransparent();
         PSBool background = params.getValue_LWBackgroundBecomesTransparent();
         PSBool ctBorder = params.getValue_CTBorder();
         if (ct) {
            // Each part starts from its own fresh load of pdfPathName rather than from pdf, so
            // what separate does to one part does not reach the other.
            PDF ctPDF = new PDF(pdfPathName);
            // A fresh load does not have the identifiers that analyzeInput wrote into the analysed
            // copy, so they are written again from acHalftones.
            tagHalftones(ctPDF);
            CTLW.separate(ctPDF, true, false, white.booleanValue(), background.booleanValue(),
                          ctBorder.booleanValue(), blendEpsilon, selectPage);
            ctPDF.writeToFile(tmpDir + "appe-ct.pdf");
            pdfsToRip.add(new Object[] { tmpDir + "appe-ct.pdf", Boolean.TRUE });
         }
         if (lw) {
            PDF lwPDF = new PDF(pdfPathName);
            tagHalftones(lwPDF);
            CTLW.separate(lwPDF, false, true, white.booleanValue(), background.booleanValue(),
                          ctBorder.booleanValue(), blendEpsilon, selectPage);
            lwPDF.writeToFile(tmpDir + "appe-lw.pdf");
            pdfsToRip.add(new Object[] { tmpDir + "appe-lw.pdf", Boolean.FALSE });
         }
      }

      // The negative text mask is ripped in a run of its own.
      if (ntMask) {
         // The mask is built from the analysed pdf and rendered by its own run after the other
         // runs.
         PDF maskPDF = NTMask.mask(pdf, selectPage);
         ntMaskPDFFile = tmpDir + "appe-ntmask.pdf";
         maskPDF.writeToFile(ntMaskPDFFile);
      }

      // Built before the engine runs, and only in proof mode; null otherwise.
      ACInfoDict acInfoDict = proofMode ? new ACInfoDict(this, pdf, params, originalParameterDict) : null;

      int exitCode = 0;
      // One template serves every run of the job.
      File jdfTemplate = getJDFTemplate(params);
      // The loop stops at the first nonzero code. runEngine throws on an engine failure, so only a
      // failed queue submission (-1) ends it early.
      for (int i = 0; i < pdfsToRip.size() && exitCode == 0; i++) {
         Object[] job = (Object[])pdfsToRip.get(i);
         boolean ctRun = ((Boolean)job[1]).booleanValue();
         exitCode = runEngine(pdf, acrSetup, jdfTemplate, (String)job[0], ctRun, false, useJobQueue);
      }
      // The NT mask run is a CT run with ntMaskRun set, and it runs only if every earlier run
      // returned 0.
      if (ntMask && exitCode == 0) {
         exitCode = runEngine(pdf, acrSetup, jdfTemplate, ntMaskPDFFile, true, true, useJobQueue);
      }

      if (acInfoDict != null) {
         boolean previews = params.getValue_ProofModeWithPreviewImages().booleanValue();
         // Previews and page info are per logical page: 8 physical pages with 4 separations give
         // 2, and max keeps at least one.
         int logicalPages = Math.max(1, pageCount / separations);
         for (int page = 1; page <= logicalPages; page++) {
            if (!selectPage.check(page)) continue;
            // Matches the name the engine is given in proof mode, e.g. tmpDir + "tiger." + 1 +
            // ".ppm".
            String preview = tmpDir + getOutputBaseName() + page + ".ppm";
            String[] previewFiles = null;
            // Previews are shown only when asked for and when the file exists, but page info is
            // added for every selected page.
            if (previews && new File(preview).exists()) {
               proofStatus("Page " + page);
               proofImage(preview);
               previewFiles = new String[] { preview };
            }
            acInfoDict.addPageInfo(this, pdf, page, params, previewFiles);
         }
         proofInfoDict(acInfoDict);
      }
      return exitCode;
   }

   /**
    * Writes the JDF for the given PDF and lets the engine rip it.
    */
   private int runEngine(PDF pdf, ACRSetup acrSetup, File jdfTemplate, String pdfToRip, boolean ct,
                         boolean ntMaskRun, boolean useJobQueue) throws APPEException, PDFException, IOException {
      String tmpDir = getMyTmpDir();
      // The JDF is built from the analysed pdf and the job's parameters, not from the prepared
      // file.
      PS2JDF ps2jdf = new PS2JDF(pdf, this, ripParameterDict, acrSetup, ct, ntMaskRun, tmpDir, jdfTemplate);
      ps2jdf.transformPS2JDF();
      // Named after the prepared PDF, so appe-ct.pdf gives appe-ct.jdf in tmpDir, and the CT and
      // LW runs don't overwrite each other's JDF.
      String jdfName = tmpDir + new File(pdfToRip).getName().replaceFirst("\\.pdf$", ".jdf");
      ps2jdf.save(new File(jdfName));
      // Runs after save because it edits the saved file.
      if (globalRasterizationActive) PS2JDF.changeJDFfile(jdfName, globalRasterizationThreshold);

      // The engine rips the prepared PDF with the job's parameters.
      RipParameterDict engineParams = new RipParameterDict(ripParameterDict);
      // A copy for each run, so the input and output overrides below stay out of ripParameterDict
      // and out of the next run.
      File file = new File(pdfToRip);
      engineParams.setValue(RipParameterDict.PARAM_InputPath, new PSString(file.getParent()));
      engineParams.setValue(RipParameterDict.PARAM_InputFile, new PSString(file.getName()));
      // Without an output name, outputs are named after the original input and not after the
      // prepared file, e.g. "tiger." for tiger.pdf.
      if (engineParams.getValue_OutputFileNameCT() instanceof PSNull) {
         engineParams.setValue(RipParameterDict.PARAM_OutputFileNameCT, new PSString(getOutputBaseName()));
      }
      if (proofMode) {
         // In proof mode the engine renders the preview images into the temporary directory.
         engineParams.setValue(RipParameterDict.PARAM_OutputFormatCT, new PSString("ppm"));
         // The temporary directory is where run looks for the ppm previews.
         engineParams.setValue(RipParameterDict.PARAM_OutputPathCT, new PSString(tmpDir));
      }
      String dict = engineParams.toString(" ");
      String engine = ArtCom.getBitslibPath() + "bin/RipWrapper";
      if (debug > 0) proofPrintStream.println("APPE: JDF " + jdfName + ", engine " + engine + " -ps " + dict);

      if (useJobQueue) {
         // Single quotes keep the path and dictionary as one word each; every embedded quote
         // becomes '\'' (close, escaped quote, reopen).
         String command = "'" + engine + "' -ps '" + dict.replace("'", "'\\''") + "'";
         boolean submitted = CCJob.submit(command, "APPE " + originalInputFile);
         System.err.println(submitted ? "Submitted " + originalInputFile + " to the job queue."
                                      : "Failed to submit " + originalInputFile + " to the job queue.");
         // A queued job counts as success once it is submitted, because its exit code is not known
         // here.
         return submitted ? 0 : -1;
      }

      if (proofMode) proofStatus("Ripping " + originalInputFile);
      ProcessBuilder pb = new ProcessBuilder(engine, "-ps", dict);
      // Merging stderr into stdout lets one read loop drain everything, so the engine cannot block
      // on a full, unread pipe.
      pb.redirectErrorStream(true);
      Process p = pb.start();
      // Watches the engine's memory; its largest VSS and RSS are printed in debug mode.
      JPMonitor monitor = new JPMonitor((int)p.pid());
      monitor.start();
      // The engine's messages go to stderr so that stdout keeps the RIP protocol.
      InputStream is = p.getInputStream();
      byte[] buffer = new byte[4096];
      // Copies the output until end of stream before waitFor, so the engine is never stalled by a
      // full pipe.
      for (int len; (len = is.read(buffer)) > 0;) System.err.write(buffer, 0, len);
      System.err.flush();
      int exitCode;
      try {
         exitCode = p.waitFor();
      } catch (InterruptedException e) {
         // The engine is killed and the interrupt comes back as an APPEException.
         p.destroy();
         throw new APPEException("Interrupted while waiting for the engine.", e);
      }
      monitor.terminate();
      if (debug > 0) {
         proofPrintStream.println("APPE: engine exit code " + exitCode + ", max. VSS "
                                  + monitor.getMaxVSSSize() + ", max. RSS " + monitor.getMaxRSSSize());
      }
      // A nonzero exit throws, so a direct run returns only 0.
      if (exitCode != 0) throw new APPEException("The engine failed to rip '" + pdfToRip + "' (exit code " + exitCode + ").");
      return exitCode;
   }

   /** The name of the output files before the page number, e.g. "tiger." for tiger.pdf. */
   private String getOutputBaseName() {
      PSObject name = ripParameterDict.getValue_OutputFileNameCT();
      if (name instanceof PSString) return ((PSString)name).getString();
      // dot > 0 keeps a name that starts with its only dot whole. A name with no extension still
      // gets a dot, e.g. "tiger" gives "tiger.".
      int dot = originalInputFile.lastIndexOf('.');
      return (dot > 0 ? originalInputFile.substring(0, dot) : originalInputFile) + ".";
   }

   private static File getJDFTemplate(RipParameterDict params) {
      // OutputBits 1 picks the 1-bit template and any other value the 8-bit one.
      String name = params.getValue_OutputBits().intValue() == 1
                    ? JDFxmlElements.PROPERTY_JDF_TEMPLATE_FILE_DEFAULT_1BIT
                    : JDFxmlElements.PROPERTY_JDF_TEMPLATE_FILE_DEFAULT_8BIT;
      // Always read from postscript/appe/, whatever appe38FromCommandLine says.
      return new File(ArtCom.getBitslibPath() + "postscript/appe/" + name);
   }

   /** TRUE if the file starts with "%!" (or the binary EPS header), i.e. is no PDF. */
   private static boolean isPostScript(String pathName) throws IOException {
      // Only the first four bytes, from a single read, decide the format.
      byte[] head = new byte[4];
      InputStream is = new FileInputStream(pathName);
      int n = is.read(head);
      is.close();
      // n is -1 for an empty file, so empty and one-byte files count as PDF.
      if (n < 2) return false;
      if (head[0] == '%' && head[1] == '!') return true;
      // This header test needs all four bytes.
      return n == 4 && head[0] == (byte)0xc5 && head[1] == (byte)0xd0 && head[2] == (byte)0xd3 && head[3] == (byte)0xc6;
   }

   /**
    * Finds separations, colours, halftones, boxes and the output intent of the input.
    */
   private void analyzeInput(PDF pdf) throws PDFException, APPEException, IOException {
      int pageCount = pdf.getPageCount();
      mediaboxes = new PDFArray();
      cropboxes = new PDFArray();
      acHalftones = new Hashtable();
      // Boxes are put in page order, so each array's index matches selectedPages.
      for (int i = 1; i <= pageCount; i++) {
         PDFPage page = pdf.getPage(i);
         mediaboxes.put(page.getMediaBox());
         cropboxes.put(page.getCropBox());
         // A new visited table for each page, so a form shared by pages is looked at again, but
         // equal dictionaries still end up with one identifier.
         collectHalftones(page.getResources(), new Hashtable());
      }
      // null tells tagHalftones and the halftone readers that the input has none.
      if (acHalftones.isEmpty()) acHalftones = null;

      // A separated input has one page per separation, named by the /SeparationInfo of each page.
      PDFDictionary sepInfo = pdf.getPage(1).getSeparationInfo();
      if (sepInfo != null) {
         separationInfoFound = true;
         List names = new ArrayList();
         inputSeparationColors = new PDFDictionary();
         // Walks all pages once to get the CMYK approximations used for the separation colours.
         SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(pdf);
         PDFTraverse.traverseRootPages(pdf, visitor);
         PDFDictionary colors = visitor.getColors();
         // Names are read from page 1 on until a page has no colorant or repeats an earlier one.
         // Pages C,M,Y,K,C,M,Y,K give four names and stop at page 5.
         for (int i = 1; i <= pageCount; i++) {
            PDFDictionary info = pdf.getPage(i).getSeparationInfo();
            PDFObject colorant = info == null ? null : info.get(DEVICE_COLORANT);
            String name = colorant instanceof PDFName ? ((PDFName)colorant).getString()
                        : colorant instanceof PDFString ? ((PDFString)colorant).getString() : null;
            if (name == null || names.contains(name)) break;
            names.add(name);
            inputSeparationColors.put(new PDFName(name), getApproximation(name, colors));
         }
         // Only at least two names that divide the page count evenly mark a separated input: 8
         // pages with 4 names pass, but 7 pages do not. The colours are then dropped, and
         // separationInfoFound stays TRUE.
         if (names.size() > 1 && pageCount % names.size() == 0) {
            inputSeparations = (String[])names.toArray(new String[names.size()]);
         } else {
            inputSeparationColors = null;
         }
      }

      PSName pcm = ripParameterDict.getValue_ProcessColorModel();
      // Composite input: the colour list is built only when no separations were accepted.
      if (inputSeparations == null) {
         PDFDictionary colors = getColorsFromPDFunsorted(pdf);
         List spots = getSpotColorsFromDictionary(colors);
         Collections.sort(spots);
         // Process colours always take slots 0 to 3 and spots follow sorted by name, so "Gold" and
         // "Blue" give Blue at 4 and Gold at 5.
         acColors = new ACColor[4 + spots.size()];
         acColors[0] = ACColor.CYAN;
         acColors[1] = ACColor.MAGENTA;
         acColors[2] = ACColor.YELLOW;
         acColors[3] = ACColor.BLACK;
         for (int i = 0; i < spots.size(); i++) {
            String name = (String)spots.get(i);
            PDFArray cmyk = getApproximation(name, colors);
            // The components are scaled to percent, so the 0.5 black of the grey fallback becomes
            // 50.
            acColors[4 + i] = new ACColor(100 * number(cmyk, 0), 100 * number(cmyk, 1),
                                          100 * number(cmyk, 2), 100 * number(cmyk, 3), name);
         }
      }
      // Without a list of output separations every colour of the input gets one.
      PSObject names = ripParameterDict.getValue_OutputSeparationColorNames();
      if (names instanceof PSNull) {
         PSArray all = new PSArray();
         // Separated input lists its separations in page order; composite input lists acColors,
         // process colours first.
         if (inputSeparations != null) {
            for (int i = 0; i < inputSeparations.length; i++) all.add(new PSName(inputSeparations[i]));
         } else {
            for (int i = 0; i < acColors.length; i++) all.add(new PSName(acColors[i].getName()));
         }
         ripParameterDict.setValue(RipParameterDict.PARAM_OutputSeparationColorNames, all);
         names = all;
      }
      // Spot colours are converted when only the process colours are output separations.
      isCMYKOutput = pcm.equals(RipParameterDict.VALUE_DeviceCMYK) && names instanceof PSArray
                     && ((PSArray)names).length() == 4;
      // Checks Cyan, Magenta, Yellow and Black in this order; the loop ends at the first mismatch,
      // because the flag is then false.
      for (int i = 0; isCMYKOutput && i < 4; i++) {
         isCMYKOutput = ((PSArray)names).get(i).equals(new PSName(PROCESS_COLORS[i]));
      }

      // The first output intent with an embedded profile.
      PDFArray intents = (PDFArray)pdf.getCatalog().get(PDFName.OUTPUTINTENTS);
      // Ends at the first intent with a profile stream. outputIntentName holds the identifier of
      // the last intent looked at, whether or not it had a profile.
      for (int i = 0; intents != null && i < intents.size() && outputIntentFile == null; i++) {
         PDFDictionary intent = (PDFDictionary)intents.get(i);
         PDFObject id = intent.get(OUTPUT_CONDITION_IDENTIFIER);
         if (id instanceof PDFString) outputIntentName = ((PDFString)id).getString();
         PDFObject profile = intent.get(DEST_OUTPUT_PROFILE);
         if (profile instanceof PDFStream) {
            // The intent's index is part of the name, e.g. OutputIntent0.icc for the first entry.
            File file = new File(getMyTmpDir() + "OutputIntent" + i + ".icc");
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(((PDFStream)profile).getContentAsByteArray());
            fos.close();
            outputIntentFile = file;
         }
      }

      // Without the info flag the transfer curves of the print dot gain are applied.
      PDFInfoDictionary info = pdf.getInfoDictionary();
      // The flag is only reported here, and only when not silent.
      PDFObject withoutDotGain = info == null ? null : info.get(ACRipWithoutDotGainPrint);
      if (withoutDotGain != null && !silent) {
         System.err.println("Info: " + ACRipWithoutDotGainPrint + " = " + withoutDotGain);
      }

      // Must stay last, since run reads ntMask right after the content check.
      ntMask = ripParameterDict.useArtComAntialiasing()
               && ripParameterDict.getValue_AntialiasingValueNT() instanceof PSNumber;
   }

   private static double number(PDFArray array, int i) {
      // A missing array or a missing component counts as 0.
      if (array == null || array.size() <= i) return 0;
      return ((PDFNumber)array.get(i)).getDouble();
   }

   /** The CMYK approximation of a colour, grey if the input does not give one. */
   private static PDFArray getApproximation(String name, PDFDictionary colors) {
      PDFObject o = colors == null ? null : colors.get(new PDFName(name));
      // An array with at least four entries is used as it is. Otherwise a process colour gets its
      // pure component and any other name 50% black, e.g. "Gold" gives 0 0 0 0.5.
      if (o instanceof PDFArray && ((PDFArray)o).size() >= 4) return (PDFArray)o;
      PDFArray cmyk = new PDFArray();
      double[] c = ACColor.CYAN.getName().equals(name) ? new double[] { 1, 0, 0, 0 }
                 : ACColor.MAGENTA.getName().equals(name) ? new double[] { 0, 1, 0, 0 }
                 : ACColor.YELLOW.getName().equals(name) ? new double[] { 0, 0, 1, 0 }
                 : ACColor.BLACK.getName().equals(name) ? new double[] { 0, 0, 0, 1 }
                 : new double[] { 0, 0, 0, 0.5 };
      for (int i = 0; i < 4; i++) cmyk.put(PDFReal.getInstance(c[i]));
      return cmyk;
   }

   /**
    * Collects the /ACHalftone dictionaries of the form XObjects. Equal dictionaries share one
    * identifier, which is written into them so that the engine can tag the objects.
    */
   private void collectHalftones(PDFResources resources, Hashtable visited) throws PDFException {
      if (resources == null) return;
      PDFDictionary xobjects = resources.getXObjectDict();
      if (xobjects == null) return;
      for (Enumeration e = xobjects.keys(); e.hasMoreElements();) {
         PDFObject o = xobjects.get((PDFName)e.nextElement());
         if (!(o instanceof PDFStream) || !PDFFormXObject.isInstance((PDFStream)o)) continue;
         // put returns the earlier entry for a form already seen, so each form is handled once per
         // walk; this also stops endless recursion through resources that refer back to the form.
         if (visited.put(o, o) != null) continue;
         PDFFormXObject form = PDFFormXObject.getInstance((PDFStream)o);
         PDFObject acHalftone = form.get(AC_HALFTONE);
         if (acHalftone instanceof PDFDictionary) {
            PDFDictionary dict = (PDFDictionary)acHalftone;
            PDFString id = null;
            // Linear search; the first stored dictionary that sameHalftone finds equal lends its
            // identifier.
            for (Enumeration ids = acHalftones.keys(); ids.hasMoreElements() && id == null;) {
               PDFString key = (PDFString)ids.nextElement();
               if (sameHalftone((PDFDictionary)acHalftones.get(key), dict)) id = key;
            }
            if (id == null) {
               // Numbered by count, so the first distinct dictionary is ACHalftone1 and the next
               // ACHalftone2.
               id = new PDFString("ACHalftone" + (acHalftones.size() + 1));
               acHalftones.put(id, dict);
            }
            // The identifier is written into the dictionary of the PDF being walked, which is how
            // the prepared copies carry it.
            dict.put(IDENTIFIER, id);
         }
         // Nested forms are searched with the same visited table.
         collectHalftones(form.getResources(), visited);
      }
   }

   /** Writes the identifiers of the collected /ACHalftone dictionaries into another copy of the input. */
   private void tagHalftones(PDF pdf) throws PDFException {
      // acHalftones already holds every dictionary of the analysed input, so equal dictionaries in
      // this copy get their existing identifier instead of a new one.
      if (acHalftones == null) return;
      for (int i = 1; i <= pdf.getPageCount(); i++) {
         collectHalftones(pdf.getPage(i).getResources(), new Hashtable());
      }
   }

   private static boolean sameHalftone(PDFDictionary a, PDFDictionary b) {
      // Compares the three entries by their string form, so two missing entries ("null") count as
      // equal and equal contents in separate objects match.
      return String.valueOf(a.get(HALFTONE)).equals(String.valueOf(b.get(HALFTONE)))
          && String.valueOf(a.get(ANGLES)).equals(String.valueOf(b.get(ANGLES)))
          && String.valueOf(a.get(MAPPING)).equals(String.valueOf(b.get(MAPPING)));
   }

   /**
    * Checks the fonts, RGB objects, image resolutions and line widths of the pages to rip.
    */
   private void checkContent(PDF pdf) throws PDFException, APPEException {
      RipParameterDict p = ripParameterDict;
      PSName rgb = p.getValue_HandleRGB();
      PSName rgbText = p.getValue_HandleRGBText();
      PSName rgbImages = p.getValue_HandleRGBImages();
      // A check that is off passes null or 0.0 to the page action.
      AllowedFonts allowedFonts = p.getValue_FontReplaceError().booleanValue()
                                  ? new AllowedFonts(p.getValue_FontSets()) : null;
      double lowResThreshold = p.getValue_LowResImageError().booleanValue()
                               ? p.getValue_LowResThreshold().doubleValue() : 0.0;
      double miniLineWidth = p.getValue_MiniLineWidth().booleanValue()
                             ? p.getValue_MiniLineWidthValue().doubleValue() : 0.0;
      // Each RGB setting becomes an Error flag and a WarnMe flag, for all objects, text and
      // images.
      APPEContentStreamPageAction action = new APPEContentStreamPageAction(this, allowedFonts,
         rgb.equals(RipParameterDict.VALUE_Error), rgb.equals(RipParameterDict.VALUE_WarnMe),
         rgbText.equals(RipParameterDict.VALUE_Error), rgbText.equals(RipParameterDict.VALUE_WarnMe),
         rgbImages.equals(RipParameterDict.VALUE_Error), rgbImages.equals(RipParameterDict.VALUE_WarnMe),
         lowResThreshold, miniLineWidth, p.getValue_InterpolateAllImages().booleanValue(), false);
      for (int i = 1; i <= pdf.getPageCount(); i++) {
         // Only selected pages are checked, so errors on skipped pages never stop the run.
         if (!selectedPages[i - 1]) continue;
         action.setCurrentPage(i);
         try {
            action.processPage(pdf, pdf.getPage(i));
         } catch (PDFException e) {
            // The page number is added to the message so the failing page can be found.
            throw new APPEException("Page " + i + ": " + e.getMessage(), e);
         }
      }
      // Read only after all selected pages were processed.
      textUsedForClipAndFillOrStroke = action.getTextUsedForClipAndFillOrStroke();
   }

   /**
    * Copies the input file into the temporary directory, e.g. to keep it after an error.
    */
   public void saveCopyOfInputInTemporaryDirectory() {
      try {
         // Failures are only printed on stderr and never thrown.
         File input = new File(ripParameterDict.getInputPathName());
         // Keeps the input's file name inside the job's temporary directory.
         File copy = new File(getMyTmpDir() + input.getName());
         ACFileUtils.copy(input, copy);
         System.err.println("A copy of the input file was saved as '" + copy + "'.");
      } catch (Exception e) {
         System.err.println("Failed to save a copy of the input file: " + e);
      }
   }

   // ===== colours =====

   /**
    * @return Colour name -> CMYK approximation (null for the process colours) of all colours used
    *         by the pages of the PDF, in no particular order.
    */
   public static PDFDictionary getColorsFromPDFunsorted(PDF pdf) {
      return visitColors(pdf).getColors();
   }

   /**
    * @return Colour name -> Lab values of the colours whose alternate colour space is Lab.
    */
   public static PDFDictionary getColorsFromPDFLab(PDF pdf) {
      return visitColors(pdf).getColorsLab();
   }

   private static SpotColorInfoVisitor visitColors(PDF pdf) {
      SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(pdf);
      try {
         PDFTraverse.traverseRootPages(pdf, visitor);
      } catch (PDFException e) {
         // Turns the checked PDFException into an unchecked one, so the public colour getters
         // declare no exceptions.
         throw new IllegalStateException("Can't read the colours of the PDF: " + e.getMessage(), e);
      }
      return visitor;
   }

   /**
    * @return The names (Strings) of the colours of the dictionary that are no process colours.
    */
   public static List getSpotColorsFromDictionary(PDFDictionary colors) {
      List list = new ArrayList();
      for (Enumeration e = colors.keys(); e.hasMoreElements();) {
         PDFName name = (PDFName)e.nextElement();
         // The four process names are skipped, so only spots are left, in the dictionary's
         // enumeration order; analyzeInput sorts them.
         if (name.equals(PDFName.CYAN) || name.equals(PDFName.MAGENTA)
             || name.equals(PDFName.YELLOW) || name.equals(PDFName.BLACK)) continue;
         list.add(name.getString());
      }
      return list;
   }

   // ===== getters =====

   public String[] getInputSeparations() {
      return inputSeparations;
   }

   /** The temporary directory of the job (the -tmp folder, else one of its own), ending with a separator. */
   public String getMyTmpDir() {
      // An inherited myTmpDir is used if set. Otherwise a subdirectory is made once and kept when
      // keepTmpDir or debug is on, and the general temporary path is the fallback when that
      // returns null. The result is cached, so later changes to keepTmpDir have no effect.
      if (jobTmpDir == null) jobTmpDir = myTmpDir;
      if (jobTmpDir == null) {
         jobTmpDir = ArtCom.createAndUseTempSubDir("-appe", this, keepTmpDir || debug > 0);
         if (jobTmpDir == null) jobTmpDir = ArtCom.getTempDirPath();
      }
      return jobTmpDir;
   }

   public File getOutputIntentFile() {
      return outputIntentFile;
   }

   public String getOutputIntentName() {
      return outputIntentName;
   }

   public PDFArray getMediaboxes() {
      return mediaboxes;
   }

   public PDFArray getCROPBOXes() {
      return cropboxes;
   }

   public String getOriginalInputPath() {
      return originalInputPath;
   }

   public String getOriginalInputFile() {
      return originalInputFile;
   }

   public String getOriginalParameterDict() {
      return originalParameterDict;
   }

   public String getOriginalPDFVersion() {
      return originalPDFVersion;
   }

   public boolean getUsesXRefStreams() {
      return usesXRefStreams;
   }
}
