package de.ralvimex.std.image;

import de.ralvimex.classic.acs.ACColor;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.io.PollingFilter;
import de.ralvimex.std.pdf.Const;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.PDFNormalizerVisitor;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDate;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRange;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class creates a PDFImageXObject from an Image File.
 */
public class PDFImage
        extends PDFImageXObject
{

  /**
   * Builds an image XObject from a raster file: size, colour semantic, decode array and the pixel
   * stream written through the chosen filter.
   */
  private RasterImageFileReader image;
  private static int imageNameNumber = 0;
  private String infoSubject = "";

  private PDFName filter = DecodeFilters.FlateDecode;

  public PDFImage(String filename) throws IOException, PDFException
  {
    this(filename, null, false, false, null, DecodeFilters.FlateDecode);
  }

  public PDFImage(String filename, PDFName filter) throws IOException, PDFException
  {
    this(filename, null, false, false, null, filter);
  }

  public PDFImage(String filename, PDFACColorSemantic acs)
          throws IOException, PDFException
  {
    this(filename, acs, false, false, null, DecodeFilters.FlateDecode);
  }

  /**
   * Konstruktor
   *
   * @param image_hndl Verwendet die uebergebene Instanz eines ImageReaders, um das Bild zu verarbeiten;
   *                   bei null wird ein eigener Reader erzeugt.
   */
  public PDFImage(
          String filename,
          PDFACColorSemantic acs,
          boolean i2kmode,
          boolean whitetransparent,
          RasterImageFileReader image_hndl,
          PDFName filter)
          throws IOException,
          PDFException
  {

    try
    {
      // When a reader is handed in, it is finalized at the end just like one created here. Its
      // implementation must be an ICopyRasterImageFileReader, because every exit path casts it to
      // that type.
      if (image_hndl == null)
        image = new RasterImageFileReader(filename);
      else
        image = image_hndl;
    }
    catch (Exception ex)
    {
      throw new PDFException("Can't open Image " + filename + " (" + ex + ")");
    }

    try
    {
    setWidth(PDFInteger.getInstance(image.getWidth()));

    setHeight(PDFInteger.getInstance(image.getHeight()));

    //Gibt es keine ACS-Datei, wird eine Standard ACS erzeugt.
    int channels = image.getChannels();
    if (acs == null)
    {
      // 1, 3 and 4 channels get a matching standard semantic. Any other count starts from one
      // colour and is filled up to the channel count.
      if (channels == 1 || channels == 3 || channels == 4)
      {
        acs = new PDFACColorSemantic(channels);
      }
      else
      {
        acs = new PDFACColorSemantic(1);
        acs.fillUpOrderColors(channels);
      }
    }

    if (i2kmode)
    {
      acs = applyI2KSemantic(acs, channels);
    }

    // After filling up, the semantic must have exactly as many colours as the image has channels;
    // otherwise an IOException is thrown.
    acs.fillUpOrderColors(channels);

    if (channels != acs.getNumColors())
    {
      throw new IOException("Number of channels in ACS file doesn't match image data: " + filename);
    }

    if (whitetransparent)
    {
      // Colour key mask over raw sample values. For 3 channels it is [252 255 252 255 252 255], so
      // pixels with every channel in 252..255 are not painted.
      PDFArray mask = new PDFArray(2 * channels);

      for (int i = 0; i < channels; i++)
      {
        mask.put(PDFInteger.getInstance((long) 252));
        mask.put(PDFInteger.getInstance((long) 255));
      }

      setMask(mask);
    }

    if (whitetransparent)
      infoSubject += "White is transparent, ";
    infoSubject += acs.size() + " Colors, ";
    infoSubject += "[" + image.getWidth() + "x" + image.getHeight() + "]";

    //Decode-Array invertiert die Werte; ALF-Daten zusaetzlich um 1/256 verschoben
    PDFArray decode = new PDFArray(2 * channels);

    String suffix = Filename.getSuffix(filename);
    boolean isALF = suffix.equals("alf");

    for (int i = 0; i < channels; i++)
    {
      // The decode entries map sample 0 to the first value and the maximum sample to the second,
      // so [1 0] inverts. For ALF at 8 bits, 0 maps to 257/256 (about 1.0039) and 255 to -1/256
      // (about -0.0039).
      if (isALF)
      {
        decode.put(new PDFReal(257.0 / 256.0));
        decode.put(new PDFReal(-1.0 / 256.0));
      }
      else
      {
        decode.put(PDFInteger.ONE);
        decode.put(PDFInteger.ZERO);
      }
    }

    decode = new PDFRange(decode);

    setDecode(decode);

    setColorSpace(acs.getPDFColorSpace());
    setBitsPerComponent(PDFInteger.getInstance(image.getBitsPerPixel()));

    InputStream pixel = image.getPixelData();
    // Lexicographic string comparison, so "1.3.1" counts as older than "1.4".
    if(System.getProperty("java.version").compareTo("1.4") < 0)
      pixel = new PollingFilter(pixel);

    OutputStream stream = createOutputStream(filter, true);

    byte out[] = new byte[12 * 1024];

    int bytesread;
    // Copies in 12 KiB blocks until end of stream. With a named pipe this waits on the running
    // converter.
    while ((bytesread = pixel.read(out)) != -1)
      stream.write(out, 0, bytesread);

    stream.flush();

    stream.close();

    // Invert in case of devicegray and devicergb
    if (acs.isDeviceGray() || acs.isDeviceRGB())
    {
      invert();
    }

    }
  catch (PDFException e)
  {
    ((ICopyRasterImageFileReader)image.getImplementation()).finalize();
    e.addExtraMessage("Is ICopy terminated?");
    throw e;
  }
  catch (IOException e)
  {
    ((ICopyRasterImageFileReader)image.getImplementation()).finalize();
    throw e;
  }
  finally
  {
    //cleans up old process
    ((ICopyRasterImageFileReader)image.getImplementation()).finalize();

  }

  }

  /**
   * Keeps the given semantic only when it has exactly nc colours and all of them are process
   * colours. Otherwise: 1 channel gives a single colour "All" at 100 in all four components, 2
   * gives cyan and magenta, 3 gives cyan, magenta and yellow, 4 gives the default semantic, and 5
   * or more gives the default filled up to nc. For nc of 0 or below the given semantic is
   * returned.
   */
  private PDFACColorSemantic applyI2KSemantic(
          PDFACColorSemantic acs,
          int nc)
  {
    //Greyscale
    if (nc == 1)
    {
      //Nur wenn Process Color da ist und nicht mehr dann nehmen wir das,
      //ansonsten neue ColorSemantik erzeugen
      if (acs.size() == 1)
      {
        ACColor color = acs.getColor(0);
        if (color.isProcessColor())
        {
          return acs;
        }
      }
      acs = new PDFACColorSemantic(new ACColor[]
              {
                new ACColor(100.0, 100.0, 100.0, 100.0, "All")
              });
    }
    //2- oder 3-farbig
    else if (nc <= 3)
    {
      //Sind alle Farben Prozessfarben, wird die ACS uebernommen
      if (acs.size() == nc)
      {
        boolean areAllProcessColors = true;
        for (int i = 0; i < nc; i++)
        {
          ACColor color = acs.getColor(i);
          areAllProcessColors &= color.isProcessColor();
        }
        if (areAllProcessColors)
          return acs;
      }

      //und sonst standardmaessig:
      if (nc == 2)
      {
        acs = new PDFACColorSemantic(new ACColor[]
                {
                  ACColor.CYAN, ACColor.MAGENTA
                });
      }
      else if (nc == 3)
      {
        acs = new PDFACColorSemantic(new ACColor[]
                {
                  ACColor.CYAN, ACColor.MAGENTA, ACColor.YELLOW
                });
      }
    }
    // 4 Farben
    else if (nc == 4)
    {
      return new PDFACColorSemantic();
    }
    // 5 - n Farben
    else
    {
      acs = new PDFACColorSemantic();
      acs.fillUpOrderColors(nc);
    }
    return acs;
  }

  /**
   * Returns the real width of the image (this means the width in points).
   *
   * @return double
   */
  public double getWidthPoints()
  {
    // Pixels divided by dots per inch, times 72 points per inch. For example, 600 px at 300 dpi
    // gives 144 pt. A resolution of 0 gives infinity.
    return (double) image.getWidth() / image.getDPIX() * 72.0;
  }

  /**
   * Returns the real height of the image (this means the height in points).
   *
   * @return double
   */
  public double getHeightPoints()
  {
    return (double) image.getHeight() / image.getDPIY() * 72.0;
  }

  public double getDPIx()
  {
    return image.getDPIX();
  }

  public double getDPIy()
  {
    return image.getDPIY();
  }

  /**
   * Returns a PDF content stream command string to draw this image.<br>
   * The image will be scaled to his real size (getWidthPoints() and
   * getHeightPoints()) and moved to the coordinate position (0,0).
   *
   * @return String
   */
  public String getImageCall()
  {
    return getImageCall(getWidthPoints(), getHeightPoints(), 0, 0);
  }

  /**
   * Returns a PDF content stream command string to draw this image.<br>
   * The image will be scaled to the dimension ( width <space> height ) and
   * moved to the coordinate position ( x <space> y ).
   *
   * @param width  double
   * @param height double
   * @param x      double
   * @param y      double
   * @return String
   */
  public String getImageCall(double width, double height, double x, double y)
  {
    try
    {
      // q and Q save and restore the graphics state. cm scales the unit image square to width by
      // height and moves it to x, y. Do paints the named XObject. Returns null when getName()
      // throws, for example before getPDF() has set a name.
      return "q\n "
              + width + " 0 0 " + height + " " + x + " " + y
              + " cm\n"
              + getName()
              + " Do\n"
              + "Q\n";
    }
    catch (PDFInvalidObjectException e)
    {
      ErrorManager.showError("unhandled exception",
              ErrorManager.FATAL_EXIT,
              e);
      return null;
    }
  }

  /**
   * Produces a single page whose media box is the image size in points.
   */
  public PDF getPDF(String title) throws PDFException
  {
    PDF pdf = new PDF();

    PDFPage page = pdf.getPage(1);

    PDFRectangle bbox = new PDFRectangle(
            (double) 0,
            (double) 0,
            getWidthPoints(),
            getHeightPoints());

    page.setMediaBox(bbox);

    //Resources einbinden
    PDFResources resources;

    if (page.getResources() == null)
    {
      resources = new PDFResources();
      page.setResources(resources);
    }
    else
    {
      resources = page.getResources();
    }

    // The name must be set before getImageCall(), because the content string embeds it.
    setName(resources.addXObject(this));

    PDFStream content =
            new PDFStream(getImageCall().getBytes());

    page.setContents(content);

    //Seite normalisieren
    PDFNormalizerVisitor nv = new PDFNormalizerVisitor(pdf);
    PDFTraverse.traverseAbstractDictionary(pdf, page, nv);

    //Jetziges Datum wird eingesetzt
    PDFDictionary info = pdf.getInfoDictionary();
    info.put(Const.MODDATE, new PDFDate());
    info.put(Const.CREATIONDATE, new PDFDate());
    info.put(Const.TITLE, new PDFString(title));
    info.put(Const.SUBJECT, new PDFString(infoSubject));

    pdf.setCreatorAndProducer("PDFImage");

    return pdf;

  }


  private static void printUsage()
  {
    System.err.println(VERSION);
    System.err.println("Usage: PDFImage <imgfile> <pdffile>");
    System.exit(1);
  }

  private static String VERSION = "ArtCom PDFImage $Revision: 1.41 $";

  /**
   * Exit status 1 on wrong arguments or any failure, 0 on success.
   */
  public static void main(String args[])
  {
    if (args.length != 2)
      printUsage();

    ErrorManager.removeAllErrorDisplayDevices();

    try
    {
      String acsname = PDFACColorSemantic.getACSNameForImage(args[0]);
      PDFACColorSemantic acs;

      // With no ACS name, PDFImage picks defaults from the channel count. If the named ACS cannot
      // be read, the default semantic is used instead.
      if (acsname == null)
        acs = null;
      else
        try
        {
          acs = new PDFACColorSemantic(acsname);
        }
        catch (IOException ioe)
        {
          acs = new PDFACColorSemantic();
        }

      PDFImage img = new PDFImage(args[0], acs);
      PDF pdf = img.getPDF(args[0]);
      pdf.writeToFile(args[1]);
    }
    catch (Exception e)
    {
      ErrorManager.showError("Can't convert file " + args[0],
              ErrorManager.FATAL_EXIT,
              e);
      System.exit(1);
    }

    System.exit(0);
  }

}
