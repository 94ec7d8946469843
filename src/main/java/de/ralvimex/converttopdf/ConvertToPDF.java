package de.ralvimex.converttopdf;

import de.ralvimex.classic.acs.ACColor;
import de.ralvimex.libartcom.CppsProtect;
import de.ralvimex.libartcom.DirAcces;
import de.ralvimex.rip.Normalizer;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.image.PDFImage;
import de.ralvimex.std.image.RasterImageFileReader;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.io.IOUtility;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.cttopdf.CTImage;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.util.ACFileUtils;
import de.ralvimex.std.util.DistanceUnit;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;

/**
 * ConvertToPDF is the main class of the actual program.
 * 
 */
public class ConvertToPDF {

  private static boolean deleteTemporaryFiles = true;

  private static boolean forcePDFCreation = false;;

  private static boolean whiteIsTransparent = false;

  private static boolean cmykOnly = false;

  /**
   * A value of -1 means no channel is ignored. Otherwise it is the zero-based index of the plane
   * to leave out.
   */
  private static int ignoreColor = -1;

  private static int debugLevel = 3; // 3 = exceptions

  private final static int DEBUG_EXCEPTIONS = 3;

  private static boolean postScriptExist = false;

  private static boolean useJaws;

  private static boolean distillerLicensesChecked;

  private static void usage() {

    System.err.println(ConvertToPDF.getMessage("UsageVersion",
        new Object[] { "$Revision: 1.38 $" }));
    System.err.println(ConvertToPDF.getMessage("UsageHead"));
    System.err.println(ConvertToPDF.getMessage("UsageOptionO"));
    System.err.println(ConvertToPDF.getMessage("UsageOptionK"));
    System.err.println(ConvertToPDF.getMessage("UsageOptionF"));
    System.err.println(ConvertToPDF.getMessage("UsageOptionD"));
    System.err.println(ConvertToPDF.getMessage("UsageOption4"));
    System.err.println(ConvertToPDF.getMessage("UsageOptionT"));
    System.err.println(ConvertToPDF.getMessage("UsageOptionI"));

    System.exit(1);
  }

  private static void handleError(Exception e) {

    // The default level 3 shows the stack trace; levels below 3 show only the message. The process
    // always exits with status 1.
    if (debugLevel >= DEBUG_EXCEPTIONS) {
      ErrorManager
          .showError(ConvertToPDF.getMessage(e.getMessage()), ErrorManager.FATAL_EXIT, e);
    } else {
      ErrorManager.showError(ConvertToPDF.getMessage(e.getMessage()), ErrorManager.FATAL_EXIT);
    }

    System.exit(1);

  }

  /*
   * returns true if the Jaws Distiller instead of Normalizer is being requested
   * or Normalizer is not available
   */

  private static boolean useJaws() {

    // optimization to check only once

    if (distillerLicensesChecked)
      return useJaws;

    // user is explicitly requesting Jaws Distiller ?

    useJaws = DirAcces.checkFlag("USE_JAWS_NORMALIZER");

    if (useJaws) {

      // yes Jaws Distiller
      // check if there is really a license available

      boolean jawsAvailable = CppsProtect.CheckPackage("AJAWS")
          && CppsProtect.CheckPackage("JDIST");

      if (!jawsAvailable) {
        // An explicit Jaws request falls back to the Normalizer only when the Jaws licenses are
        // missing.
        boolean normAvailable = CppsProtect.CheckPackage("ANORM");

        if (normAvailable) {
          System.err
              .println("Warning: There is no license for Jaws distiller available. Using Normalizer instead.");

          useJaws = false;
        } else {
          ErrorManager
              .showError(
                  "There is no license available neither for Jaws distiller nor Normalizer.",
                  30);
        }
      }

    } else {

      // no Jaws Distiller, maybe Normalizer
      // check if there is really a Normalizer license

      boolean normAvailable = CppsProtect.CheckPackage("ANORM");

      if (!normAvailable) {
        // no Normalizer license, maybe Jaws Distiller ?
        boolean jawsAvailable = CppsProtect.CheckPackage("AJAWS")
            && CppsProtect.CheckPackage("JDIST");

        // Without a Normalizer license, Jaws is used when its licenses exist, even though it was
        // not requested.
        if (jawsAvailable)
          useJaws = true;
        else
          ErrorManager
              .showError(
                  "There is no license available neither for Normalizer nor Jaws distiller.",
                  30);
      }
    }

    // The result is cached, so licenses are checked once per process.
    distillerLicensesChecked = true;
    return useJaws;
  }

  /**
   * Converts a PostScript file to PDF with the Jaws distiller.
   * 
   * @param psName
   *          name of postscript file
   * @param pdfName
   *          name of pdf file to be created
   * 
   *          Builds the call for <code>Jawswrapper</code>. An exception is
   *          thrown if <code>Jawswrapper</code> cannot be started or exits
   *          with a non-zero value.
   */

  private static void convertPostScriptToPDFUsingJaws(String psName,
      String pdfName) throws Exception {

    String jawscall[];

    System.err.println(ConvertToPDF.getMessage("Convert", new Object[] {
        psName, pdfName }));

    File ps = new File(psName);
    File pdf = new File(pdfName);
    String pdfPath = new File(pdf.getAbsolutePath()).getParent();
    String psPath = new File(ps.getAbsolutePath()).getParent();

    // distillieren mit `Jawswrapper`

    PSDict parameterDict = new PSDict();
    parameterDict.put(new PSName("InputFile"), new PSString(ps.getName()));
    parameterDict.put(new PSName("InputPath"), new PSString(psPath));
    parameterDict.put(new PSName("OutputFileNameCT"), new PSString(Filename
        .requireSuffix(pdf.getName(), "")));
    parameterDict.put(new PSName("OutputPathCT"), new PSString(pdfPath));
    parameterDict.put(new PSName("OutputFormatCT"), new PSString("pdf"));
    parameterDict
        .put(new PSName("OutputFileNameWithoutPage"), PSBool.TRUE); // !

    // 2400 DPI for everything
    PSArray dpi2400 = new PSArray();
    dpi2400.put(new PSInt(2400));
    dpi2400.put(new PSInt(2400));
    parameterDict.put(new PSName("HWResolution"), dpi2400);

    // Any non-zero debug level prints the parameter dictionary. Level 4 and above also passes
    // -debug 2 to Jawswrapper.
    if (debugLevel != 0) {
      System.err.println(parameterDict.toString());
    }

    // debug stuff further called with -debug parameter

    if (debugLevel < 4) {
      jawscall = new String[] { "Jawswrapper", "-ps", parameterDict.toString() };
    } else {
      jawscall = new String[] { "Jawswrapper", "-debug", "2", "-ps",
          parameterDict.toString() };
    }

    try {
      Process distiller = new ProcessBuilder(jawscall).redirectErrorStream(true).start();

      InputStream is = distiller.getInputStream();
      int bytesread;
      byte buffer[] = new byte[1000];
      // Stderr is merged into stdout, and both are drained before waitFor so the child cannot block on a full pipe. Each chunk is
      // preceded by a line holding only a dot.
      while ((bytesread = is.read(buffer)) != -1) {
        System.err.println(".");
        System.err.write(buffer, 0, bytesread);
      }

      // Any non-zero exit status becomes an exception, which run() turns into exit status 1.
      if (distiller.waitFor() != 0) {
        Integer e = distiller.exitValue();
        throw new Exception(ConvertToPDF.getMessage("DistillerExitValue",
            new Object[] { e }));
      }
    } catch (IOException ioe) {
      ioe.printStackTrace();
      throw new Exception(ConvertToPDF.getMessage("DistillerFailed" + ioe));
    }

    // print the distiller log and remove it

    File logfile = new File(pdfName + ".log");

    // The distiller log is echoed to stderr and then deleted. A missing or unreadable log is
    // skipped silently.
    if (logfile.canRead()) {
      BufferedReader br = new BufferedReader(new FileReader(logfile));
      String line;
      while ((line = br.readLine()) != null) {
        System.err.println(line);
      }
      br.close();
      logfile.delete();
    }

    if (!(new File(pdfName)).canRead()) {
      ErrorManager.showError(getMessage("NoPDF", new Object[] { pdfName }),
          ErrorManager.FATAL_EXIT);
    }

  }

  private static void convertPostScriptToPDFUsingNormalizer(String psName,
      String pdfName) throws Exception {

    System.err.println(ConvertToPDF.getMessage("Convert", new Object[] {
        psName, pdfName }));

    File myTempDir = ArtCom.getTempFile(".dir", psName,
        !deleteTemporaryFiles);
    myTempDir.mkdir();
    String myTempDirName = myTempDir.getPath() + File.separatorChar;

    // use normalizer library
    Normalizer normalizer = new Normalizer(psName, myTempDirName,
        myTempDirName, false, null);

    // 2400 DPI for everything
    normalizer.setHWResolution(2400.0);

    // run the normalizer
    try {
      normalizer.doIt(null);
    } catch (Exception e) {
      // don't remove temporary files
      ArtCom.neverDeleteTempFiles(true);
      throw e;
    }

    // move the normalizer created pdf file to the destination
    String outputFileName = normalizer.getOutputFileName();

    // The Normalizer writes into the temporary directory. Its result is moved from there to the
    // requested name.
    File oldFile = new File(myTempDirName + outputFileName);
    File newFile = new File(pdfName);
    ACFileUtils.move(oldFile, newFile);

    // was the pdf created?
    if (!newFile.canRead()) {
      ErrorManager.showError(getMessage("NoPDF", new Object[] { pdfName }),
          ErrorManager.FATAL_EXIT);
    }

  }

  /**
   * Encapsulates filename into a PostScript file that copies the given EPS into
   * PostScript by invoking the method <code>RunEPS</code>.
   */
  private static void encapsulateEPS(String epsname, String psName) {

    System.err.println(ConvertToPDF.getMessage("Convert", new Object[] {
        epsname, psName }));

    File eps = new File(epsname);

    if (!eps.canRead()) {
      ErrorManager.showError(ConvertToPDF.getMessage("CantOpenInput",
          new Object[] { epsname }), ErrorManager.FATAL_EXIT);
    }

    InputStream epsprolog = ConvertToPDF.class
        .getResourceAsStream("EpsProlog.ps");

    // Without the prolog resource no PostScript is written and postScriptExist stays false, so
    // run() falls back to the raster path.
    if (epsprolog != null) {

      try {
        BufferedWriter br = new BufferedWriter(new FileWriter(psName));

        String line;
        while ((line = IOUtility.readLine(epsprolog, "ISO-8859-1")) != null) {
          br.write(line);
          br.newLine();
        }

        String Sep = System.getProperty("file.separator");

        // Relative EPS paths are made absolute from user.dir, so the RunEPS operand does not
        // depend on the distiller's working directory.
        if( epsname.startsWith( Sep)) {
           br.write( "(" + escapePostScriptString(epsname) + ") RunEPS");
        } else {
           br.write( "(" + escapePostScriptString(System.getProperty("user.dir") + Sep + epsname) + ") RunEPS");
        }

        br.newLine();
        br.write("showpage");
        br.newLine();
        br.close();

        // This switches run() to the PostScript route instead of raster embedding.
        postScriptExist = true;

      } catch (IOException ioe) {

        ErrorManager.showError(ConvertToPDF.getMessage("CantEncapsulate",
            new Object[] { epsname, psName }), ErrorManager.FATAL_EXIT, ioe);
      }

    }

  }

  /**
   * Escapes backslashes and parentheses so that the text can be written
   * inside a PostScript literal string.
   */
  private static String escapePostScriptString(String s) {
    // For example, a(b)\c becomes a\(b\)\\c. Other characters are copied unchanged.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char ch = s.charAt(i);
      if (ch == '\\' || ch == '(' || ch == ')') {
        sb.append('\\');
      }
      sb.append(ch);
    }
    return sb.toString();
  }

  public static void main(String[] args) {
    run(args);
    System.err.println("ConvertToPDF ready");
    System.exit(0);
  }

  /**
   * ConvertToPDF entry point, allows using methods from other projects then
   * starting ConvertToPDF by its main()-method.
   * 
   * @param args
   */
  public static void run(String[] args) {

    // Change ErrorDisplayDevice to write to System.err
    ErrorManager.removeAllErrorDisplayDevices();

    Getopt g = new Getopt("ConvertToPDF", args, "4d:fko:sti:");
    g.setOpterr(false); // don't print error messages
    int c = 0;
    String pdfName = null;
    while ((c = g.getopt()) != -1) {
      switch (c) {
      case '4':
        cmykOnly = true;
        break;
      case 'd':
        try {
          debugLevel = Integer.parseInt(g.getOptarg());
        } catch (NumberFormatException nfe) {
          usage();
        }
        break;
      case 'f':
        forcePDFCreation = true;
        break;
      case 'k':
        deleteTemporaryFiles = false;
        break;
      case 'o':
        pdfName = g.getOptarg();
        break;
      case 't':
        whiteIsTransparent = true;
        break;
      case 'i':
        try {
          ignoreColor = Integer.parseInt(g.getOptarg());
        } catch (NumberFormatException nfe) {
          usage();
        }
        break;
      case '?':
      default:
        usage();
      }
    }

    // Exactly one input file must follow the options; anything else prints the usage text, which
    // exits with status 1.
    if (args.length - g.getOptind() != 1) {
      usage();
    }

    String imgName = args[g.getOptind()];

    File imgFile;
    if (!(imgFile = new File(imgName)).canRead()) {
      ErrorManager.showError(ConvertToPDF.getMessage("CantOpenInput",
          new Object[] { imgName }), ErrorManager.FATAL_EXIT);
    }

    String psName = null;

    if (pdfName == null) {
      pdfName = Filename.requireSuffix(imgName, "pdf");
    }

    {
      File pdf;
      // An existing PDF that is newer than the image counts as up to date. The run then ends with
      // status 0 unless -f was given.
      if ((pdf = new File(pdfName)).canRead()) {
        if (pdf.lastModified() > imgFile.lastModified()
            && !forcePDFCreation) {
          System.exit(0);
        }
      }
    }

    RasterImageFileReader image = null;
    try {
      image = new RasterImageFileReader(imgName);
    } catch (Exception e) {
      handleError(e);
    }

    // if image contains an embedded eps file then return the file
    // as result instead the image

    String epsname = "";
    // handleError always exits, so image is never null here.
    String epsoverview = image.getProperty("EPS_OVERVIEW");

    if (epsoverview != null
        && epsoverview.toUpperCase().equals("YES")) {

      // 
      // Get embedded eps filename
      // ignore the binary-options that could appear as last
      // arguments
      // 
      String opiref1 = image.getProperty("OPIREF1");

      if (opiref1 == null) {
        epsname = "";
      } else {
        // The OPIREF1 value is split on single spaces. With more than six tokens and a dot in the
        // last one, the last six tokens are dropped; otherwise only the last token is dropped. For
        // example, "/a/b.eps 1 2 3 4 5 c.d" yields "/a/b.eps", and "/a/b.eps 1" yields "/a/b.eps"
        // as well.
        String[] strings = opiref1.split(" ");
        int count = strings.length;

        if (count > 6 && strings[count - 1].indexOf(".") >= 0) {
          for (int i = 0; i < count - 6; i++)
            epsname += strings[i] + " ";
        } else if (count > 1) {
          for (int i = 0; i < count - 1; i++)
            epsname += strings[i] + " ";
        } else {
          // A single token carries no trailing options and is taken whole.
          epsname = opiref1;
        }

        epsname = epsname.trim();
      }

      // Check *.eps
      if (epsname.length() != 0) {
        File file = new File(epsname);
        // A named EPS that does not exist is treated like no name, so the fallback below applies.
        if (!file.exists())
          epsname = "";
      }

      // Get new filename (in case the EPS file doesn't exists)

      if (epsname.length() == 0) {
        // The fallback is the image name with an eps suffix, used whether or not that file exists.
        epsname = Filename.requireSuffix(imgName, "eps");
      }

      if (useJaws()) {

        // convert EPS to valid PostScript to be able
        // to distill it with Jaws Distiller

        psName = Filename.requireSuffix(imgName, "ps");

        encapsulateEPS(epsname, psName);

      } else {

        // The Normalizer reads the EPS itself, so it needs no wrapper file.
        postScriptExist = true;

      }
    }

    String pdfoverview = image.getProperty("PDF_OVERVIEW");

    // An image that already carries a PDF overview produces no output, and the run ends with
    // status 0.
    if (pdfoverview != null
        && (image.getProperty("PDF_OVERVIEW").toUpperCase().equals("YES"))) {
      System.exit(0);
    }

    if (!postScriptExist) {

      // image in, pdf out
      // PDFImage for up to 8 channels and CTImage otherwise

      try {
        PDFACColorSemantic acs;
        String acsname = PDFACColorSemantic.getACSNameForImage(imgName);

        if (acsname == null) {
          acs = new PDFACColorSemantic();
        } else {
          try {
            acs = new PDFACColorSemantic(acsname);
          } catch (IOException ioe) {
            acs = new PDFACColorSemantic();
          }
        }

        int channels = image.getChannels();

        // check if a simple embedding is applicable

        if (channels <= 8 && ignoreColor < 0) {
          // simple embedding
          // IMAGE -> ACS-INFO -> PDFIMAGE -> PDF in file
          PDFImage pdfimg = new PDFImage(imgName, acs, true,
              whiteIsTransparent, image, DecodeFilters.FlateDecode);
          PDF pdffile = pdfimg.getPDF(imgName);
          pdffile.setCreatorAndProducer("ConvertToPDF");
          BeanDictionaryUtility.addApplicationInfo(pdffile, ConvertToPDF.class
              .getName(), args, imgName);
          pdffile.writeToFile(pdfName);
        } else {
          // separated channels
          // IMAGE -> ACS-INFO -> CTIMAGE -> PDF in media

          // first and last channel are the default

          int start1 = 0; // first plane to be used
          int end1 = channels - 1; // last plane;
          int start2 = -1; // first plane to be used
          int end2 = -1; // last plane;
          int start3 = -1; // first plane to be used
          int end3 = -1; // last plane;

          // Planes are split into inclusive ranges around the ignored channel. For example, 6
          // channels with -i 2 give layer1 planes 0 to 1 and layer2 planes 3 to 5, while -i 0
          // gives planes 1 to 5 in a single layer.
          if (ignoreColor == 0) {
            // don't use first channel
            start1 = 1;
          } else if (ignoreColor == (channels - 1)) {
            // don't use last channel
            end1 = channels - 2;
          } else if (ignoreColor > 0) {
            // don't use intermediate channel (e.g. spot color)
            end2 = end1;
            end1 = ignoreColor - 1;
            start2 = ignoreColor + 1;
          }

          // too many color channels (e.g. many spot colors) ?
          // maximum is 8 channels per CTImage instance
          // use 3 CTImage instances in that case

          if ((end1 - start1) >= 8) {
            end3 = end1;
            end1 = start1 + 7;
            start3 = end1 + 1;
          } else if (((start2 >= 0)) && ((end2 - start2) >= 8)) {
            end3 = end2;
            end2 = start2 + 7;
            start3 = end2 + 1;
          }

          // replace unspecific ACColors by a default semantic
          // (if applicable)

          acs = applyI2KSemantic(acs, channels);

          CTImage layer1 = null;
          CTImage layer2 = null;
          CTImage layer3 = null;

          // CT -> PDF in media

          layer1 = new CTImage(image, "None", 70, acs, start1, end1, PDF
              .getProgressIndicator("image1"));

          if (start2 >= 0) {
            try {
              // reopen
              image = new RasterImageFileReader(imgName);
            } catch (Exception e) {
              handleError(e);
            }
            layer2 = new CTImage(image, "None", 70, acs, start2, end2,
                PDF.getProgressIndicator("image2"));
          }

          if (start3 >= 0) {
            try {
              // reopen
              image = new RasterImageFileReader(imgName);
            } catch (Exception e) {
              handleError(e);
            }
            layer3 = new CTImage(image, "None", 70, acs, start3, end3,
                PDF.getProgressIndicator("image3"));
          }

          PDF pdffile = new PDF();
          PDFPage page = pdffile.getPage(1);
          ContentGenerator cg = page.getForegroundGraphics(pdffile);
          double imageWidth = layer1.getImageWidth().getValue(
              DistanceUnit.POINT);
          double imageHeight = layer1.getImageHeight().getValue(
              DistanceUnit.POINT);

          // overprint, so the stacked layers don't knock each other out

          PDFExtGState gs = new PDFExtGState();
          gs.setop(PDFBoolean.TRUE);
          cg.setGState(gs);

          // The image XObject is painted into the unit square, so scaling by the size in points
          // makes it fill the page.
          cg.scale(imageWidth, imageHeight);

          // Layers are drawn from last to first so that layer1 lands on top. With overprint set,
          // the lower layers stay visible.
          if (layer3 != null) {
            cg.setXObject(layer3);
          }

          if (layer2 != null) {
            cg.setXObject(layer2);
          }

          cg.setXObject(layer1);
          cg.close();

          // The media box equals the image size in points, so the page is exactly as large as the
          // image.
          page.setMediaBox(new PDFRectangle(0, 0, imageWidth, imageHeight));
          pdffile.writeToFile(pdfName);
        }
      } catch (Exception e) {
        handleError(e);
      }

    } else {

      // embedded EPS
      // useJaws = Distiller and !useJaws = Normalizer

      try {
        if (useJaws()) {
          convertPostScriptToPDFUsingJaws(psName, pdfName);
        } else {
          convertPostScriptToPDFUsingNormalizer(epsname, pdfName);
        }
      } catch (Exception e) {
        handleError(e);
      }

    }

    // Only the wrapper PostScript from the Jaws route is removed here, and only when -k was not
    // given.
    if (deleteTemporaryFiles && psName != null) {
      try {
        File ps = new File(psName);
        ps.delete();
      } catch (Exception e) {
        handleError(e);
      }
    }

  }

  private static MessageCatalogue msgCat = new MessageCatalogue(
      "de.ralvimex.converttopdf");

  protected static String getMessage(String key) {
    // Keys are prefixed with the class name, so "Convert" is looked up as that name followed by
    // ".Convert". The instance exists only to obtain the class.
    String cname = ArtCom.getClassName(new ConvertToPDF().getClass());
    // prefix the key with the main class name
    key = cname + "." + key;

    // get the requested message
    return msgCat.getMessage(key);
  }

  protected static String getMessage(String key, Object[] args) {
    String cname = ArtCom.getClassName(new ConvertToPDF().getClass());
    // prefix the key with the main class name
    key = cname + "." + key;

    // get the requested message
    return msgCat.getMessage(key, args);
  }

  /**
   * apply a default ACS semantic to ACColors of images whose colors are not
   * all process colors
   * 
   * 1 channel -> All, 2 channel -> Cyan, Magenta, 4 channel -> default
   * semantic, more channels -> default semantic filled up with order colors
   */

  private static PDFACColorSemantic applyI2KSemantic(
      PDFACColorSemantic acs, int nc) {

    // A single channel keeps its semantic only if that one color is a process color. Otherwise it
    // becomes the All color.
    if (nc == 1) {

      // All

      if (acs.size() == 1) {

        ACColor color = acs.getColor(0);

        if (color.isProcessColor())
          return acs;
      }

      acs = new PDFACColorSemantic(new ACColor[] { new ACColor(100, 100,
          100, 100, "All") });

    } else if (nc < 3) {

      // Cyan, Magenta pairs

      if (acs.size() == nc) {

        boolean onlyProcessColors = true;

        for (int i = 0; i < nc; i++) {
          ACColor color = acs.getColor(i);
          onlyProcessColors &= color.isProcessColor();
        }

        if (onlyProcessColors)
          return acs;

      }

      // Two channels without only process colors become Cyan and Magenta.
      if (nc == 2) {
        acs = new PDFACColorSemantic(new ACColor[] { ACColor.CYAN,
            ACColor.MAGENTA });
      } else if (nc == 3) {
        acs = new PDFACColorSemantic(new ACColor[] { ACColor.CYAN,
            ACColor.MAGENTA, ACColor.YELLOW });
      }

    } else if (nc == 4) {

      // the default semantic

      return new PDFACColorSemantic();

    } else {

      // more than 4 color channels (e.g. spot colors)

      acs = new PDFACColorSemantic();
      // With more than four channels the default semantic is extended with order colors up to nc
      // entries.
      acs.fillUpOrderColors(nc);
    }

    return acs;

  }

}
