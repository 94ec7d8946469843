/*
 * Adds one tiny stroked mark to every page of an input PDF and saves the result. main sets up
 * error reporting, hands the new instance and the arguments to BeanCLParser.parseOptions, then
 * calls doIt. doIt opens the PDF and calls parseOptions to turn the colors string into colorArray.
 * It then builds one mark with createMicroPoint, which needs colorArray, and appends that mark to
 * the content sequence of each page. The result goes to outputFile, or back into the input file
 * when outputFile is null or empty.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.objects.ArtComOrderColorName;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFStreamFunction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.util.Enumeration;

public class PDFMicroPoint
{

  private String inputFile;

  
  /**
   * The empty default makes doIt call pdf.update() instead of writing a separate file.
   */
  private String outputFile = "";

  private String colors;

  
  /**
   * Filled by parseOptions from colors; createMicroPoint reads its size, so it must be set before
   * the mark is built.
   */
  private PDFArray colorArray;

  
  public void doIt() throws Exception
  {
    ArtCom.setHasGUI(false);
    PDF pdf = new PDF(inputFile);
    // Runs after the input PDF is opened, so an unreadable input fails before the colors are
    // checked. It must come before createMicroPoint, which reads colorArray.
    parseOptions();

    // One mark object is built once and added to every page.
    ContentObject microPoint = createMicroPoint();
    Enumeration pages = pdf.getPages();
    int pageCount = 1;
    while (pages.hasMoreElements())
    {
      System.err.println("Processing page " + pageCount++);
      PDFPage page = (PDFPage) pages.nextElement();
      ContentObjectSequence content = page.getContentSequence();
      content.add(microPoint);
      page.setContentSequence(content);
    }
    pdf.setProducer("PDFMicroPoint");
    BeanDictionaryUtility.addApplicationInfo(pdf, this, inputFile);
    pdf.normalize(true);
    // With no output name the document is saved back into the input file through update().
    if (outputFile == null || outputFile.length() == 0)
      pdf.update();
    else
      pdf.writeToFile(outputFile);
    pdf.close();
  }

  
  /**
   * Builds a PostScript function that maps numberOfColors tint inputs to four CMYK outputs. Six
   * colors give "{ pop pop }", which drops the two topmost operands, the extra colorants, and
   * keeps the first four as CMYK. Two colors give "{ 0 0 }", adding zero yellow and black. Four
   * colors give "{ }".
   */
  protected PDFStreamFunction createTintTransformFunction(int numberOfColors) throws PDFInvalidObjectException
  {
    // map the colorants to CMYK: drop surplus components or pad missing ones with 0
    String psfunction = "{";
    if (numberOfColors > 4)
    {
      for (int i = 4; i < numberOfColors; i++)
      {
        psfunction += " pop";
      }
    }
    else if (numberOfColors < 4)
    {
      for (int i = 4; i > numberOfColors; i--)
      {
        psfunction += " 0";
      }
    }
    psfunction += " }";
    return new PDFFunctionType4(psfunction, numberOfColors, 4);
  }

  
  protected ContentObject createMicroPoint() throws PDFInvalidObjectException
  {
    // a tiny round-capped stroke with a low tint on every colorant
    Path path = new Path(2);
    // The line runs from the origin to (0.01, 0.01). With a 0.01 line width and round caps, it
    // renders as a barely visible dot.
    path.addElement(new PathElement("moveto", 0.000D, 0.000D));
    path.addElement(new PathElement("lineto", 0.010D, 0.010D));

    int numberOfColors = colorArray.size();
    PDFArray csArray = new PDFArray();
    csArray.add(PDFName.DEVICEN);
    csArray.add(colorArray);
    csArray.add(PDFName.DEVICECMYK);
    csArray.add(createTintTransformFunction(numberOfColors));
    PDFDeviceNColorSpace cs = new PDFDeviceNColorSpace(csArray);

    // One tint of 0.004 per colorant, so the number of color values matches the number of DeviceN
    // components.
    PDFArray colorValues = new PDFArray();
    for (int i = 0; i < numberOfColors; i++)
    {
      colorValues.add(new PDFReal(0.004));
    }

    PDFColor color = new PDFColor(cs, colorValues);
    FlatGState gs = new FlatGState();
    gs.setStrokeColor(color);
    gs.setLineWidth(0.010D);
    gs.setLineCapStyle(LineCap.RoundCap);

    PathObject microPoint = new PathObject();
    microPoint.setGState(gs);
    microPoint.setPath(path);
    microPoint.setStroke(true);
    microPoint.setFill(false);

    return microPoint;
  }

  
  protected void parseOptions() throws CommandLineParserWrongArgumentTypeException
  {
    PDFObject obj;
    try
    {
      // Any exception from parsing the colors string is reported as a wrong argument.
      obj = PDFObject.valueOf(colors);
    }
    catch (Exception e)
    {
      throw new CommandLineParserWrongArgumentTypeException();
    }
    colorArray = new PDFArray();
    // For a number n, the first min(n, 4) process names are added in cyan, magenta, yellow, black
    // order. Each further colorant gets an ArtComOrderColorName numbered from 1. For example, n =
    // 6 adds C, M, Y, K, then names 1 and 2 at indexes 4 and 5. A value of zero or less leaves the
    // array empty.
    if (obj instanceof PDFInteger)
    {
      int n = (int) ((PDFInteger) obj).getInt();
      if (n > 0)
      {
        colorArray.add(PDFName.CYAN);
      }
      if (n > 1)
      {
        colorArray.add(PDFName.MAGENTA);
      }
      if (n > 2)
      {
        colorArray.add(PDFName.YELLOW);
      }
      if (n > 3)
      {
        colorArray.add(PDFName.BLACK);
      }
      for (int i = 4; i < n; i++)
      {
        PDFName name = new ArtComOrderColorName(i - 3);
        colorArray.add(i, name);
      }
    }
    else if (obj instanceof PDFArray)
    {
      colorArray.add(PDFName.CYAN);
      colorArray.add(PDFName.MAGENTA);
      colorArray.add(PDFName.YELLOW);
      colorArray.add(PDFName.BLACK);
      PDFArray names = (PDFArray) obj;
      for (int i = 0; i < names.size(); i++)
      {
        colorArray.add(names.get(i));
      }
    }
    else
    {
      // Any parsed value that is neither an integer nor an array is rejected.
      throw new CommandLineParserWrongArgumentTypeException();
    }
  }

  
  public static void main(String[] args)
  {
    PDFAppErrorDisplayDevice.initErrorManager(args, "PDFMicroPoint");
    PDFMicroPoint instance = new PDFMicroPoint();
    BeanCLParser.parseOptions(instance, args);
    try
    {
      instance.doIt();
    }
    catch (Throwable t)
    {
      // Any Throwable from doIt, including runtime errors, is reported through ErrorManager with
      // FATAL_EXIT.
      ErrorManager.showError("PDFMicroPoint failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
    }
    System.err.println("PDFMicroPoint ready");
  }

  private static MessageCatalogue msgCat = new MessageCatalogue("de.ralvimex.std.pdf");


  private static String messagePrefix()
  {
    return "PDFMicroPoint";
  }


  /**
   * Keys are namespaced with the prefix, so key "x" is looked up as "PDFMicroPoint.x".
   */
  protected static String message(String key)
  {
    key = messagePrefix() + "." + key;
    return msgCat.getMessage(key);
  }


  protected static String message(String key, Object[] args)
  {
    key = messagePrefix() + "." + key;
    return msgCat.getMessage(key, args);
  }


  /**
   * Passes the throwable's message as the single argument, falling back to toString() when the
   * message is null.
   */
  protected static String message(String key, Throwable t)
  {
    String msg = t.getMessage();
    if (msg == null)
    {
      msg = t.toString();
    }
    return message(key, new String[]{msg});
  }


  /**
   * Get the name of the input file
   * @return The name of the inputfile
   */
  public String getInputFile()
  {
    return inputFile;
  }

  
  /**
   * set the name of the inputfile
   * @param inputFile The name of the inputfile
   */
  public void setInputFile(String inputFile)
  {
    this.inputFile = inputFile;
  }

  
  /**
   * Get the name of the output file
   * @return The name of the output file
   */
  public String getOutputFile()
  {
    return outputFile;
  }

  
  /**
   * Set the name of the output file
   * @param outputFile The name of the output file
   */
  public void setOutputFile(String outputFile)
  {
    this.outputFile = outputFile;
  }

  
  /**
   * set the names of the colorants to use
   * Could either be the number of colorants
   * or an array of additional color names, appended to Cyan Magenta Yellow Black
   * 
   * @param colors a string describing the colorants to use
   */
  public void setColors(String colors)
  {
    this.colors = colors;
  }
  
  /**
   * Return the names of the colorants
   * @return the colorants
   */
  public String getColors()
  {
    return colors;
  }
}
