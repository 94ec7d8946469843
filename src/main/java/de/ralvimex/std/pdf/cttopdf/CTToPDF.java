/*
 * Command-line tool that turns one continuous tone raster image into a single-page PDF.
 * createCommandLineParser declares the options, and parseOptions copies their values into the
 * fields. createPDF then reads the image from a file or from standard input and wraps it in one or
 * two CTImage objects. It scales the drawing to the image's physical size and makes the media box
 * exactly that size. Finally it fills in the info dictionary and writes the file. The chosen
 * compression, colour semantic, resolution override and scale all reach the image through these
 * fields.
 */
package de.ralvimex.std.pdf.cttopdf;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.image.AbstractRasterImageFileReader;
import de.ralvimex.std.image.ICopyRasterImageFileReader;
import de.ralvimex.std.image.PPMFileRasterImageFileReader;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.commandlineapps.PDFMakerApp;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.io.IOException;

public class CTToPDF extends PDFMakerApp {

  private String compression;
  private String inputName;
  private String acsName;
  private String title;
  private int  jpgQuality;
  /**
   * Zero means the resolution stored in the image is kept.
   */
  private Double dpiX;
  private Double dpiY;
  private Double scale;
  /**
   * Stays null unless a non-empty trimBox option was given.
   */
  private PDFRectangle trimBox;
  private boolean cmyk2rgb;

  public CTToPDF(String []args) {
    super(args);
  }

  protected CommandLineParser createCommandLineParser() {
    CommandLineParser clp = super.createCommandLineParser();

    // usage
    clp.setUsageText("This program converts a continuous tone (CT) image to a single page\n"+
                     "PDF file.\n");
    // The value pipe.dev makes openImageReader read a PPM stream from standard input.
    clp.put("ct", "The name of the ct file or pipe.dev for stdin.", String.class, "-");
    clp.put("compression","The type of compression scheme for the image data see -helpCompression for details.", String.class, CTImage.FLATE_COMP);
    clp.put("helpCompression", "Print a list of available compression methods", Boolean.class );
    // The words none and auto are handled by getACS; any other value is a file path.
    clp.put("acs", "The name of the color semantic file for the image. "+
                   "If not found, a reasonable default is used, based on "+
                   "the channelnumber of the image. To force this behavior, "+
                   "the value 'none' can be given. The default value 'auto' "+
                   "determines the name of the acs based on the name of the "+
                   "input file.", String.class, "auto");
    clp.put("title", "The title of the PDF to display in the reader.", String.class, "");
    clp.put("jpgQuality",
            "The quality of the jpeg compression between 0 and 100. "+
            "This is only used, when compression is "+CTImage.JPG_COMP, Integer.class, new Integer(75));
    // DPI default 0 means: use the resolution stored in the image
    clp.put("dpiX", "The horizontal resolution in dpi to use for the input image or "+
                    "0 to use the resolution stored in the image", Double.class, new Double(0));
    clp.put("dpiY", "The vertical resolution in dpi to use for the input image or "+
                    "0 to use the resolution stored in the image", Double.class, new Double(0));
    clp.put("scale", "Scale the image by this factor", Double.class, new Double(1.0));

    clp.put("trimBox", "Set the TrimBox of the output pdf to be 'lx,ly,ux,uy'", String.class, "");
    clp.put("cmyk2rgb", "If this option is specified, the CMYK input image will be "+
                        "converted to"+"a PDF containing RGB data. This conversion requires the "+
                        "license package"+"ACMM. The ICC profiles used during this conversions are "+
                        CTImage.ICC_CMYK_DEFAULT+" and "+ CTImage.ICC_RGB_DEFAULT+".", Boolean.class, Boolean.FALSE);

    return clp;
  }

  /**
   * If helpCompression is set, the list is printed and the process exits with status 1, so no
   * field is filled.
   */
  protected void parseOptions(CommandLineParser clp,
                              String []args) throws CommandLineParserException,
                                                    PDFException {
    super.parseOptions(clp, args);
    if ( ((Boolean) clp.get("helpCompression", Boolean.FALSE)).booleanValue()) {
      helpCompression();
    }

    compression = (String) clp.get("compression");
    inputName = (String) clp.get("ct");
    acsName = (String) clp.get("acs");
    title = (String) clp.get("title");
    jpgQuality = ((Integer) clp.get("jpgQuality")).intValue();
    dpiX = (Double) clp.get("dpiX");
    dpiY = (Double) clp.get("dpiY");
    scale = (Double) clp.get("scale");
    cmyk2rgb = ((Boolean) clp.get("cmyk2rgb")).booleanValue();
    String tb = (String) clp.get("trimBox");     // format lx,ly,ux,uy
    // Expects exactly four comma-separated numbers, for example "0,0,595,842" for lower-left 0,0
    // and upper-right 595,842. A non-numeric part makes Double.parseDouble throw
    // NumberFormatException.
    if (tb != null && !tb.equals("")) {
      String[] tbs = tb.split(",");
      if (tbs.length != 4) {
        throw new CommandLineParserException("parameter trimBox has no 4 values");
      }
      double lx = Double.parseDouble(tbs[0]);
      double ly = Double.parseDouble(tbs[1]);
      double ux = Double.parseDouble(tbs[2]);
      double uy = Double.parseDouble(tbs[3]);
      trimBox = new PDFRectangle(lx,ly,ux,uy);
      // An all-zero rectangle is rejected here rather than written to the page.
      if (trimBox.isZero()) {
        throw new CommandLineParserException("Parameter trimBox must not be '0,0,0,0'.");
      }
    }
  }

  /**
   * Returns null for none, for auto when no name is derived from the image name, and for a file
   * that does not exist. With null, CTImage builds a default semantic from the channel count.
   */
  public static PDFACColorSemantic getACS(String acsName, String imageName) throws Exception {
    if (acsName.equals("none")) {
      return null;
    }
    if (acsName.equals("auto")) {
      acsName = PDFACColorSemantic.getACSNameForImage(imageName);
    }
    if (acsName == null) {
      return null;
    }

    File acsFile = new File(acsName);

    if (!acsFile.exists()) {
      return null;
    }

    return new PDFACColorSemantic(acsName);
  }


  protected void createPDF() throws PDFException,
                                    Exception {
    PDF pdf = new PDF();
    PDFPage page = pdf.getPage(1);
    ContentGenerator g = page.getForegroundGraphics(pdf);
    String imageInfo = "";
    AbstractRasterImageFileReader image = openImageReader(inputName);
    int channels = image.getChannels();

    double widthPoints;
    double heightPoints;

    // With more than 8 channels from a file, the image is split in two. For 12 channels, the first
    // image holds channels 8 to 11 and the second holds channels 0 to 7, drawn over it with
    // overprint on. Reading from standard input is excluded because the file must be opened a
    // second time.
    if (channels > 8 && !inputName.equals("pipe.dev")) {
      // more than 8 channels: one image with channels 8 and up, overprinted
      // by a second image with channels 0 to 7
      PDFExtGState gs = new PDFExtGState();
      gs.setop(PDFBoolean.TRUE);
      g.setGState(gs);

      ProgressIndicator progress = PDF.getProgressIndicator("CT Image #1");
      CTImage ctImage = new CTImage(image, compression, jpgQuality, getACS(acsName, inputName), 8, channels-1, progress);
      // A zero override leaves the resolution read from the image.
      if (dpiX.doubleValue() != 0.0) {
        ctImage.setDPIX(dpiX.doubleValue());
      }
      if (dpiY.doubleValue() != 0.0) {
        ctImage.setDPIY(dpiY.doubleValue());
      }
      ctImage.setScale(scale.doubleValue());

      // Size in points is scale times pixels divided by dpi, in inches, times 72; for example,
      // 3000 pixels at 300 dpi and scale 1 gives 10 inches, or 720 points. Scaling by this size
      // maps the image's unit square onto the page.
      widthPoints = ctImage.getImageWidth().getValue(DistanceUnit.POINT);
      heightPoints = ctImage.getImageHeight().getValue(DistanceUnit.POINT);
      g.scale(widthPoints, heightPoints);
      g.setXObject(ctImage);
      imageInfo = ctImage.toString();

      // open image again to begin a new extraction.
      image = openImageReader(inputName);
      progress = PDF.getProgressIndicator("CT Image #2");
      ctImage = new CTImage(image, compression, jpgQuality, getACS(acsName, inputName), 0, 7, progress);
      ctImage.setScale(scale.doubleValue());
      // Drawn under the same scale as the first image, so both cover the same area.
      g.setXObject(ctImage);
      imageInfo += ctImage.toString();
    } else {
      if (channels > 8) {
        // More than 8 channels from standard input go into one DeviceN image, which needs PDF 1.5
        // for that many components.
        pdf.setVersion(new PDFName("1.5"));
      }

      ProgressIndicator progress = PDF.getProgressIndicator("CT Image");

      PDFACColorSemantic acs = getACS(acsName, inputName);
      CTImage ctImage = new CTImage(image, compression, jpgQuality, acs, cmyk2rgb, progress);

      if (dpiX.doubleValue() != 0.0) {
        ctImage.setDPIX(dpiX.doubleValue());
      }
      if (dpiY.doubleValue() != 0.0) {
        ctImage.setDPIY(dpiY.doubleValue());
      }
      ctImage.setScale(scale.doubleValue());

      widthPoints = ctImage.getImageWidth().getValue(DistanceUnit.POINT);
      heightPoints = ctImage.getImageHeight().getValue(DistanceUnit.POINT);
      g.scale(widthPoints, heightPoints);
      g.setXObject(ctImage);
      imageInfo = ctImage.toString();
    }

    g.close();
    if (trimBox != null) {
      page.setTrimBox(trimBox);
    }
    // The media box is the image size, so the page fits the image exactly; it is also set on the
    // page tree root.
    page.setMediaBox(new PDFRectangle(0, 0, widthPoints, heightPoints));
    pdf.getCatalog().getPages().setMediaBox(page.getMediaBox());

    PDFInfoDictionary info = pdf.getInfoDictionary();
    info.setSubject(new PDFString(imageInfo));
    // Default title: the input name, " * * * * " and the image description.
    if (title.equals("")) {
      title = inputName + " * * * * " + imageInfo;
    }
    info.setTitle(new PDFString(title));
    pdf.setCreatorAndProducer("CTToPDF");
    BeanDictionaryUtility.addApplicationInfo(pdf, this, inputName);

    // write PDF to file
    pdf.writeToFile(output);

    // delete pipe file
    File pipeACu = new File("pipe.ACu");
    // A leftover pipe.ACu file in the working directory is removed after the PDF is written.
    if (pipeACu.exists()) {
      pipeACu.delete();
    }
  }

  /**
   * Only pipe.dev selects the PPM reader on standard input; every other name is opened as a file.
   */
  public static AbstractRasterImageFileReader openImageReader(String inputName)
      throws IOException, Exception {
    AbstractRasterImageFileReader image;
    if (inputName.equals("pipe.dev")) {
      image = new PPMFileRasterImageFileReader(System.in);
    } else {
      image = new ICopyRasterImageFileReader(inputName);
    }
    return image;
  }

  /**
   * Only constructs the application with the arguments; the constructor passes them on to
   * PDFMakerApp.
   */
  public static void main(String []args) {
    new CTToPDF(args);
  }

  /**
   * Joins the names with commas and " and " before the last one. With four names, i = 0 and 1 add
   * ", ", i = 2 adds " and " and i = 3 adds nothing, giving "None, Flate, Runlength and JPG". The
   * process then ends with status 1.
   */
  private void helpCompression() {
    System.err.println("Available compressions are:");
    String[] compressions = CTImage.getAvailableCompressions();
    for (int i = 0; i < compressions.length; i++) {
      System.err.print(compressions[i]);
      if (i < compressions.length-2) {
        System.err.print(", ");
      } else if (i == compressions.length-2) {
        System.err.print(" and ");
      }
    }
    System.err.println();
    System.exit(1);
  }

}
