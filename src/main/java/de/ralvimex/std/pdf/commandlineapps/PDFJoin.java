package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PageImposeFilter;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;

import java.io.File;
import java.io.IOException;

/**
 * Combines two pdf files into one by placing them side by side.
 */
public class PDFJoin extends PDFApp
{

  /**
   * Parameter for the first input file
   */
  private static final String PARAM_FILE_1 = "pdf1";

  /**
   * Parameter for the second input file
   */
  private static final String PARAM_FILE_2 = "pdf2";

  /**
   * Parameter for the output file
   */
  private static final String PARAM_OUTPUT = "output";

  /**
   * Combine the files top down, rather than side by side in left to right order.
   */
  private static final String PARAM_VERTICAL = "v";

  /**
   * Rotate the first input file by this amount of degrees clockwise.
   */
  private static final String PARAM_ROTATE_FILE_1 = "rotate1";

  /**
   * Rotate the second input file by this amount of degrees clockwise.
   */
  private static final String PARAM_ROTATE_FILE_2 = "rotate2";

  /**
   * Use this value of {@link #PARAM_ROTATE_FILE_1} and {@link #PARAM_ROTATE_FILE_2} to not rotate anything.
   */
  private static final int ROTATE_0 = 0;

  /**
   * Use this value of {@link #PARAM_ROTATE_FILE_1} and {@link #PARAM_ROTATE_FILE_2} to rotate by 90 degrees.
   */
  private static final int ROTATE_90 = 90;

  /**
   * Use this value of {@link #PARAM_ROTATE_FILE_1} and {@link #PARAM_ROTATE_FILE_2} to rotate by 180 degrees.
   */
  private static final int ROTATE_180 = 180;

  /**
   * Use this value of {@link #PARAM_ROTATE_FILE_1} and {@link #PARAM_ROTATE_FILE_2} to rotate by 270 degrees.
   */
  private static final int ROTATE_270 = 270;

  /**
   * For error messages: the character for quoting strings.
   */
  private static final String CHAR_QUOTATION_MARK = "'";

  /**
   * The PDF object containing data of the first input file.
   */
  private PDF pdf1;

  /**
   * The PDF object containing data of the second input file.
   */
  private PDF pdf2;

  /**
   * The name of the output file.
   */
  private String output;

  /**
   * Place the pages top/bottom instead of left/right, i.e. of there are two portrait pages, one
   * landscape output page will be created instead of the more common pair of landscape pages.
   */
  private boolean vertical;

  /**
   * Rotation of the first input file.
   */
  private int rotate1;

  /**
   * Rotation of the second input file.
   */
  private int rotate2;


  /**
   * Create a new instance of this class
   * 
   * @param args
   *          the command line arguments
   */
  public PDFJoin(String[] args)
  {
    super(args);
  }


  /**
   * The entry point for this command line program.
   * 
   * @param args
   *          The commandline options and parameters
   */
  public static void main(String[] args)
  {
    // "ok" is printed once the constructor returns. Failures reported through showError never get
    // here, because showError ends the process.
    new PDFJoin(args);
    System.out.println("ok");
  }


  /**
   * Builds the command line parser and specifies all the options and arguments the command line
   * understands.
   * 
   * @return the command line parser
   * 
   */
  @Override
  protected CommandLineParser createCommandLineParser()
  {
    CommandLineParser clp = super.createCommandLineParser();
    clp.setUsageText("This program combines two PDF files into one by placing the pages"
      + "\nside by side. Currently only the first page of the input files"
      + "\nwill be processed.");
    clp.put(PARAM_FILE_1, "Name of the first input pdf file", String.class);
    clp.put(PARAM_FILE_2, "Name of the second input pdf file", String.class);
    clp.put(PARAM_OUTPUT, "Name of the output pdf file", String.class);
    // parseOptions unboxes the vertical and rotation values directly, so each of them keeps a
    // non-null default here.
    clp.put(PARAM_VERTICAL, "top/bottom (default is left/right)", Boolean.class, Boolean.FALSE);
    clp.put(PARAM_ROTATE_FILE_1, "rotate the first input pdf [" + ROTATE_0 + "|" + ROTATE_90 + "|" + ROTATE_180 + "|" + ROTATE_270
      + "] ", Integer.class, Integer.valueOf(ROTATE_0));
    clp.put(PARAM_ROTATE_FILE_2, "rotate the second input pdf [" + ROTATE_0 + "|" + ROTATE_90 + "|" + ROTATE_180 + "|" + ROTATE_270
      + "] ", Integer.class, Integer.valueOf(ROTATE_0));
    return clp;
  }


  /**
   * Get the command line arguments and check if they are valid.
   * 
   * @param clp
   *          the command line parser
   * 
   * @param args
   *          the command line arguments
   * 
   * @throws CommandLineParserException
   *           if an argument is missing or invalid
   * @throws PDFException
   *           if an input file cannot be read as PDF
   */
  @Override
  protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException
  {
    super.parseOptions(clp, args);
    String input1 = (String) clp.get(PARAM_FILE_1);
    if (input1 == null || input1.equals(""))
    {
      throw new CommandLineParserWrongArgumentTypeException(PARAM_FILE_1);
    }
    File fInput1 = new File(input1);
    // showError exits with status 1, so an unreadable file never reaches the PDF constructor.
    if (!fInput1.canRead())
    {
      showError(null, "file " + getStr(input1) + " cannot be read");
    }
    try
    {
      // An IOException from resolving the canonical path or from opening the file also ends the
      // process through showError.
      pdf1 = new PDF(fInput1.getCanonicalPath());
    }
    catch (IOException e)
    {
      showError(null, "file " + getStr(input1) + " cannot be open");
    }
    String input2 = (String) clp.get(PARAM_FILE_2);
    if (input2 == null || input2.equals(""))
    {
      throw new CommandLineParserWrongArgumentTypeException(PARAM_FILE_2);
    }
    File fInput2 = new File(input2);
    if (!fInput2.canRead())
    {
      showError(null, "file " + getStr(input2) + " cannot be read");
    }
    try
    {
      pdf2 = new PDF(fInput2.getCanonicalPath());
    }
    catch (IOException e)
    {
      showError(null, "file " + getStr(input2) + " cannot be open");
    }
    output = (String) clp.get(PARAM_OUTPUT);
    if (output == null || output.equals(""))
    {
      throw new CommandLineParserWrongArgumentTypeException(PARAM_OUTPUT);
    }
    // Only the parent directory is checked. A bare file name has no parent and skips the check.
    File outputDir = new File(output).getParentFile();
    if (outputDir != null && !outputDir.canWrite())
    {
      showError(null, "file " + getStr(output) + " cannot be written");
    }

    vertical = ((Boolean) clp.get(PARAM_VERTICAL)).booleanValue();

    rotate1 = ((Integer) clp.get(PARAM_ROTATE_FILE_1)).intValue();
    // The switch statements in the join methods rely on this check and do nothing in their
    // default branch.
    if ((rotate1 != ROTATE_0) && (rotate1 != ROTATE_90) && (rotate1 != ROTATE_180) && (rotate1 != ROTATE_270))
    {
      // invalid result: see PARAM_ROTATE_FILE_1
      throw new CommandLineParserWrongArgumentTypeException(PARAM_ROTATE_FILE_1);
    }

    rotate2 = ((Integer) clp.get(PARAM_ROTATE_FILE_2)).intValue();
    if ((rotate2 != ROTATE_0) && (rotate2 != ROTATE_90) && (rotate2 != ROTATE_180) && (rotate2 != ROTATE_270))
    {
      // invalid result: see PARAM_ROTATE_FILE_2
      throw new CommandLineParserWrongArgumentTypeException(PARAM_ROTATE_FILE_2);
    }
  }


  /**
   * Combine the PDF files top/bottom or left/right, depending on the vertical option
   * 
   * @throws Exception
   *           if anything goes wrong
   */
  @Override
  protected void doIt() throws Exception
  {
    if (vertical) {
      doItVertical();
    } else {
      doItHorizontal();
    }
  }

  /**
   * Places page 1 of each input side by side on one output page, the first at the left and the
   * second starting at x = width1. Further pages of the inputs are ignored. The output width is
   * the sum of the rotated widths and the height is the larger rotated height. The shorter page is
   * centred vertically.
   */
  private void doItHorizontal() throws PDFException
  {
    PDF pdfOut = new PDF();
    PDFPage firstPage = pdfOut.getPage(1);
    PDFRectangle mediaBox1 = pdf1.getPage(1).getMediaBox();
    PDFRectangle mediaBox2 = pdf2.getPage(1).getMediaBox();

    double width1;
    double height1;
    // A quarter turn swaps the dimensions, so width1/height1 are the size after rotation, not the
    // size of the media box.
    if ((rotate1 == ROTATE_0) || (rotate1 == ROTATE_180))
    {
        width1 = mediaBox1.getWidth();
        height1 = mediaBox1.getHeight();
    }
    else
    {
        width1 = mediaBox1.getHeight();
        height1 = mediaBox1.getWidth();
    }

    double width2;
    double height2;
    if ((rotate2 == ROTATE_0) || (rotate2 == ROTATE_180))
    {
        width2 = mediaBox2.getWidth();
        height2 = mediaBox2.getHeight();
    }
    else
    {
        width2 = mediaBox2.getHeight();
        height2 = mediaBox2.getWidth();
    }

    // Example: a 595 x 842 page rotated by 90 (842 x 595) next to an unrotated 595 x 842 page
    // gives 1437 x 842. The first page then gets vertical_offset1 = (842 - 595) / 2 = 123.5.
    double width = width1 + width2;
    double height = Math.max(height1, height2);
    PDFRectangle mediaBoxOut = new PDFRectangle(0, 0, width, height);
    firstPage.setMediaBox(mediaBoxOut);

    double vertical_offset1 = (height > height1) ? ((height - height1) / 2) : 0;
    double vertical_offset2 = (height > height2) ? ((height - height2) / 2) : 0;

    // Both halves are drawn through this one imposer onto firstPage. It is closed only after both,
    // and the file is written after that.
    PageImposeFilter imposer = new PageImposeFilter(pdfOut, firstPage);

    // fill the first half
    imposer.gSave();
    switch (rotate1)
    {
        case ROTATE_0:
            imposer.translate(0, vertical_offset1);
            break;
        case ROTATE_90:
            // The matrix maps (x, y) to (y, width1 - x). For a media box that is height1 wide and
            // width1 high, this gives x in [0, width1] and y in [width1 - height1, width1]. Adding
            // height1 - width1 to y lands the page in [0, width1] x [0, height1], turned
            // clockwise.
            imposer.translate(0, vertical_offset1 + (height1 - width1));
            imposer.concat(new PDFInteger(0), new PDFInteger(-1),
                new PDFInteger(1), new PDFInteger(0), new PDFInteger(0), new PDFReal(width1));
            break;
        case ROTATE_180:
            imposer.translate(0, vertical_offset1);
            // Maps (x, y) to (width1 - x, height1 - y). This is a half turn that stays inside the
            // same width1 x height1 box.
            imposer.concat(new PDFInteger(-1), new PDFInteger(0),
                new PDFInteger(0), new PDFInteger(-1), new PDFReal(width1), new PDFReal(height1));
            break;
        case ROTATE_270:
            // The matrix maps (x, y) to (height1 - y, x), which puts x in [height1 - width1,
            // height1]. Translating by width1 - height1 shifts it back to [0, width1].
            imposer.translate(width1 - height1, vertical_offset1);
            imposer.concat(new PDFInteger(0), new PDFInteger(1),
                new PDFInteger(-1), new PDFInteger(0), new PDFReal(height1), new PDFReal(0.0));
            break;
        default:
            // rotation was validated in parseOptions
    }
    // The inner gSave/gRestore pair encloses the imposed page. The outer pair drops the
    // translate/concat, so the second half starts again from untransformed page coordinates. Every
    // gSave needs its matching gRestore.
    imposer.gSave();
    PDFPage pageIn = pdf1.getPage(1);
    imposer.imposePage(pdf1, pageIn);
    imposer.gRestore();
    imposer.gRestore();

    // fill the second half
    imposer.gSave();
    switch (rotate2)
    {
        case ROTATE_0:
            // The second page begins where the first one ends, at x = width1. Its rotation cases
            // repeat those of the first half with this extra shift.
            imposer.translate(width1, vertical_offset2);
            break;
        case ROTATE_90:
            imposer.translate(width1, vertical_offset2 + (height2 - width2));
            imposer.concat(new PDFInteger(0), new PDFInteger(-1),
                new PDFInteger(1), new PDFInteger(0), new PDFInteger(0), new PDFReal(width2));
            break;
        case ROTATE_180:
            imposer.translate(width1, vertical_offset2);
            imposer.concat(new PDFInteger(-1), new PDFInteger(0),
                new PDFInteger(0), new PDFInteger(-1), new PDFReal(width2), new PDFReal(height2));
            break;
        case ROTATE_270:
            imposer.translate(width1 + (width2 - height2), vertical_offset2);
            imposer.concat(new PDFInteger(0), new PDFInteger(1),
                new PDFInteger(-1), new PDFInteger(0), new PDFReal(height2), new PDFReal(0.0));
            break;
        default:
            // rotation was validated in parseOptions
    }
    imposer.gSave();
    pageIn = pdf2.getPage(1);
    imposer.imposePage(pdf2, pageIn);
    imposer.gRestore();
    imposer.gRestore();

    imposer.close();

    // and store it
    pdfOut.writeToFile(output);
  }

  /**
   * Same as doItHorizontal, but stacked. The first page sits at the bottom from y = 0, and the
   * second sits above it from y = height1. The width is the larger rotated width and the height is
   * the sum. The narrower page is centred horizontally.
   */
  private void doItVertical() throws PDFException
  {
    PDF pdfOut = new PDF();
    PDFPage firstPage = pdfOut.getPage(1);
    PDFRectangle mediaBox1 = pdf1.getPage(1).getMediaBox();
    PDFRectangle mediaBox2 = pdf2.getPage(1).getMediaBox();

    double width1;
    double height1;
    if ((rotate1 == ROTATE_0) || (rotate1 == ROTATE_180))
    {
        width1 = mediaBox1.getWidth();
        height1 = mediaBox1.getHeight();
    }
    else
    {
        width1 = mediaBox1.getHeight();
        height1 = mediaBox1.getWidth();
    }

    double width2;
    double height2;
    if ((rotate2 == ROTATE_0) || (rotate2 == ROTATE_180))
    {
        width2 = mediaBox2.getWidth();
        height2 = mediaBox2.getHeight();
    }
    else
    {
        width2 = mediaBox2.getHeight();
        height2 = mediaBox2.getWidth();
    }

    // Example: unrotated pages of 595 x 842 and 842 x 595 give 842 x 1437. The first page then
    // gets horizontal_offset1 = (842 - 595) / 2 = 123.5.
    double width = Math.max(width1, width2);
    double height = height1 + height2;
    PDFRectangle mediaBoxOut = new PDFRectangle(0, 0, width, height);
    firstPage.setMediaBox(mediaBoxOut);

    double horizontal_offset1 = (width > width1) ? ((width - width1) / 2) : 0;
    double horizontal_offset2 = (width > width2) ? ((width - width2) / 2) : 0;

    PageImposeFilter imposer = new PageImposeFilter(pdfOut, firstPage);

    // fill the first half
    imposer.gSave();
    switch (rotate1)
    {
        case ROTATE_0:
            imposer.translate(horizontal_offset1, 0);
            break;
        case ROTATE_90:
            imposer.translate(horizontal_offset1, height1 - width1);
            imposer.concat(new PDFInteger(0), new PDFInteger(-1),
                new PDFInteger(1), new PDFInteger(0), new PDFInteger(0), new PDFReal(width1));
            break;
        case ROTATE_180:
            imposer.translate(horizontal_offset1, 0);
            imposer.concat(new PDFInteger(-1), new PDFInteger(0),
                new PDFInteger(0), new PDFInteger(-1), new PDFReal(width1), new PDFReal(height1));
            break;
        case ROTATE_270:
            imposer.translate(horizontal_offset1 + (width1 - height1), 0);
            imposer.concat(new PDFInteger(0), new PDFInteger(1),
                new PDFInteger(-1), new PDFInteger(0), new PDFReal(height1), new PDFReal(0.0));
            break;
        default:
            // rotation was validated in parseOptions
    }
    imposer.gSave();
    PDFPage pageIn = pdf1.getPage(1);
    imposer.imposePage(pdf1, pageIn);
    imposer.gRestore();
    imposer.gRestore();

    // fill the second half
    imposer.gSave();
    switch (rotate2)
    {
        case ROTATE_0:
            imposer.translate(horizontal_offset2, height1);
            break;
        case ROTATE_90:
            imposer.translate(horizontal_offset2, height1 + (height2 - width2));
            imposer.concat(new PDFInteger(0), new PDFInteger(-1),
                new PDFInteger(1), new PDFInteger(0), new PDFInteger(0), new PDFReal(width2));
            break;
        case ROTATE_180:
            imposer.translate(horizontal_offset2, height1);
            imposer.concat(new PDFInteger(-1), new PDFInteger(0),
                new PDFInteger(0), new PDFInteger(-1), new PDFReal(width2), new PDFReal(height2));
            break;
        case ROTATE_270:
            imposer.translate(horizontal_offset2 + (width2 - height2), height1);
            imposer.concat(new PDFInteger(0), new PDFInteger(1),
                new PDFInteger(-1), new PDFInteger(0), new PDFReal(height2), new PDFReal(0.0));
            break;
        default:
            // rotation was validated in parseOptions
    }
    imposer.gSave();
    pageIn = pdf2.getPage(1);
    imposer.imposePage(pdf2, pageIn);
    imposer.gRestore();
    imposer.gRestore();

    imposer.close();

    // and store it
    pdfOut.writeToFile(output);
  }


  /**
   * Adds quotation marks arround the given string.
   * 
   * @param in
   *          A String
   * 
   * @return The quoted String.
   */
  private String getStr(String in)
  {
    return CHAR_QUOTATION_MARK + in + CHAR_QUOTATION_MARK;
  }


  /**
   * Display a message about a caught exception or error condition and exit
   * 
   * @param e
   *          the exception (if a particular one caught the error) or null
   * @param s
   *          an additional error message
   */
  private void showError(Exception e, String s)
  {
    // Always ends the process with status 1, so callers treat it as not returning. Of e, only its
    // cause's message is printed, not e's own message.
    if (s != null)
    {
      System.err.println(s);
    }

    if ((e != null) && (e.getCause() != null))
    {
      System.err.println(e.getCause().getMessage());
    }
    System.exit(1);
  }
}
