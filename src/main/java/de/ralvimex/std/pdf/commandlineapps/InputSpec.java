package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

//==============================================================================
//This is class InputSpec
//
//This is class InputSpec. It holds a array of PDFDictionaries.
// Each Dictionary contains all Informations about one output page.<ul>
// <li>File: Holds the PDFFile of the current output page. (PDFString)
// <li>Page: Holds the PDFPage of the current output page. (PDFPage)
// <li>Size: Holds the size of the current output page. (PDFArray[4])
// </ul>
//==============================================================================
public class InputSpec {
  /**
   * The parser is kept only for the constructor's registrations; parseOptions reads from the
   * parser passed to it.
   */
  private CommandLineParser clp;
  /**
   * Maps a file name to its opened PDF, so a file named by several spec entries is opened once.
   * Entries without a File share the key "empty".
   */
  private Hashtable inputFiles;      
  /**
   * One dictionary per output page, in spec order. The page numbers taken by the accessors are
   * 1-based indexes into this array, so the accessors work only after parseOptions has run.
   */
  private PDFArray inputSpecs;       
                                     
  private String defaultText;        
  /**
   * Created on the first spec entry without a File and shared by every such entry. hasEmptyPages
   * depends on emptyPage staying null until then.
   */
  private PDF emptyPDF;              
  private PDFPage emptyPage;         

  private static final PDFName INPUTPAGE    = new PDFName("Page");
  private static final PDFName INPUTSIZE    = new PDFName("Size");
  private static final PDFName INPUTFILE    = new PDFName("File");
  private static final PDFName INPUTPAGENUM = new PDFName("PageNum");
  private static final PDFName INPUTROTATE  = new PDFName("Rotate");
  private static final PDFName INPUTTEXT    = new PDFName("Text");
  private static final PDFName INPUTLABEL    = new PDFName("Label");
  private static final PDFName INPUTDRAWTRIMBOX = new PDFName("DrawTrimBox");
  private static final PDFName INPUTSCALETOPAGESIZE = new PDFName("ScaleToPageSize");
  private static final PDFName INPUTMARGIN = new PDFName("Margin");
  private static final PDFName INPUTMARGIN_REMOVE = new PDFName("MarginRemove");
  private static final PDFName INPUTIS_ODD_PAGE = new PDFName("isOddPage");


  private static final PDFName INPUTIGNORETRIMBOX = new PDFName("IgnoreTrimBox");

  // highest pdf-version of used input files
  private PDFName inputFileVersion;

  //--------------------------------------------------------------------------
  //This is method InputSpec()
  //
  //We save the CommandLineParser and register all Arguments that the Parser
  // may use.
  //
  // Parameter: clp - The CommandLineParser
  //--------------------------------------------------------------------------
  public InputSpec(CommandLineParser clp) {
    this.clp = clp;
    clp.put("input",
            "If one single input file, the name of the pdf-file", String.class,
            "Input.pdf");
    // An empty string means "not given", and parseOptions tests the length. The order of
    // precedence is inputSpecsFile, then inputSpecs, then input.
    clp.put("inputSpecs",
            "If given, overrides the input parameter, with a PDFArray that "
                + "contains a specification what parts of what pages of what "
                + "documents are imposed. The array may be empty. See "
                + "documentation for details", String.class, "");
    clp.put("inputSpecsFile",
            "If given, overrides the input parameter and the inputSpec "
                + "parameter. "
                + "Gives a file that contains an inputSpec Array. The array may be empty.",
            String.class, "");
    clp.put("defaultText", "The text that always show on an imposed page if nothing "
                          +"else is specified in the input spec for that page.",
                                                                 String.class, "");
    clp.put("label", "The label to place below an imposed page.", String.class,
            "");
  }

  /**
   * Rejects an all-zero rectangle. The name is used only in the message.
   */
  private void checkBox(String inputFile,
                        String name,
                        PDFRectangle box) throws PDFException {
    if (box.isZero()) {
      throw new PDFException(name + " of input file '" + inputFile
                                           + "' must not be [0 0 0 0]");
    }
  }

  //--------------------------------------------------------------------------
  //This is method parseOptions()
  //
  //Here we parse all given Parameters.
  //If the Argument "inputSpecs" is given, we parse it (It's a PDFArray)
  // and save all inputspecs in the array inputSpecs.
  //Any Inputfile is saved in inputFiles.
  //If there is no such Argument, we create all inputSpecs with the file "input"
  // and the CropBox of each page as size.
  //
  // Throws: All PDFExceptions during parsing the Arguments.
  //--------------------------------------------------------------------------
  public void parseOptions(CommandLineParser clp) throws
                                                 CommandLineParserException,
                                                 PDFException {
    defaultText=(String)clp.get("defaultText");
    inputFiles = new Hashtable();

    String inputSpecString = (String)clp.get("inputSpecs");
    String inputSpecFileString = (String)clp.get("inputSpecsFile");
    // Each line is preceded by a newline, so tokens on adjacent lines never run together and the
    // text always starts with a newline.
    if (inputSpecFileString.length() != 0) {
      try {
        ACStringBuilder result = new ACStringBuilder();
        BufferedReader reader = new BufferedReader(new FileReader(
                                                           inputSpecFileString));
        String line = null;
        while ((line = reader.readLine()) != null) {
            result.append('\n');
            result.append(line);
        }
        inputSpecString = result.toString();
      }
      catch (IOException ioe) {
        // Any read failure, including a missing file, is reported as a wrong argument.
        throw new CommandLineParserWrongArgumentTypeException(
            inputSpecFileString + " is not readable:" + ioe);
      }
    }

    if (inputSpecString.length() != 0) {
      // The top level must be an array and each element a dictionary.
      inputSpecs = TypeCheck.asPDFArray(PDF.parseObject(inputSpecString));
      int enumElement = 0;
      for (Enumeration e = inputSpecs.elements(); e.hasMoreElements(); ) {
        enumElement++;

        PDFDictionary inputPage = TypeCheck.asPDFDictionary(
            (PDFObject)e.nextElement());

        if (inputPage.known(INPUTFILE)) {
          String inputFile = TypeCheck.asString(inputPage.get(INPUTFILE));
          PDF input;
          // Reuses an already opened PDF, so all entries naming this file share one document
          // object.
          if (!inputFiles.containsKey(inputFile)) {
            input = new PDF(inputFile);
            inputFiles.put(inputFile, input);
          }
          else {
            input = (PDF)inputFiles.get(inputFile);
          }

          boolean updated = false;
          Enumeration pages = input.getPages();
          while (pages.hasMoreElements()) {
            PDFPage page = (PDFPage)pages.nextElement();

            // A page with /Rotate 270 is flattened. Rotate becomes 0, the content is wrapped in a
            // form XObject under CTM [0 1 -1 0 h 0], and the boxes swap x and y. With h = 842, the
            // point (0,0) maps to (842,0) and (595,842) maps to (0,595), so [0 0 595 842] lands in
            // [0 0 842 595].
            if (page.getRotate().getInt() == 270) {
              page.setRotate(new PDFInteger(0));

              PDFRectangle mediaBox = page.getMediaBox();
              checkBox(inputFile,
                       "MediaBox",
                       mediaBox);
              // Swaps the axes: [llx lly urx ury] becomes [lly llx ury urx].
              double[] coords = mediaBox.getDoubleArray();
              mediaBox = new PDFRectangle(coords[1], coords[0], coords[3],
                                          coords[2]);

              PDFRectangle trimBox = page.getTrimBox();
              checkBox(inputFile,
                       "TrimBox",
                       mediaBox);
              coords = trimBox.getDoubleArray();
              trimBox = new PDFRectangle(coords[1], coords[0], coords[3],
                                         coords[2]);

              ContentObjectSequence newContent = new ContentObjectSequence(null);
              // page.getMediaBox() still returns the unswapped box here, because setMediaBox runs
              // only further down.
              CTM transformation = new CTM(0, 1, -1, 0,
                                           page.getMediaBox().getHeight(), 0);

              // The current content must be captured before setContentSequence replaces it.
              XObject newXObject = page.convertToFormXObject();
              newXObject.getGState().concat(transformation);
              newContent.add(newXObject);

              page.setContentSequence(newContent);

              page.setMediaBox(mediaBox);
              page.setTrimBox(trimBox);

              updated = true;
            }

          }

          // Once a page has been rewritten, the document is written to a temp file and reopened,
          // so later steps read the rewritten pages.
          if (updated) {
            File dsn = ArtCom.getTempFile("pdf", this, false);
            input.writeCopyToFile(dsn);
            input = new PDF(dsn.getAbsolutePath());
          }

          // The option may not be registered for this application, and it then counts as false.
          boolean trimBox2mediaBox = false;
          try {
            trimBox2mediaBox = ((Boolean)clp.get("trimBox2mediaBox",
                Boolean.FALSE)).booleanValue();
          }
          catch (CommandLineParserUnknownOptionException ex) {
            // option not registered
          }
          boolean drawTrimBox = TypeCheck.asBoolean(
              inputPage.get(INPUTDRAWTRIMBOX),
              false);
          // Only a positive MarginRemove takes effect. Zero or a negative value leaves the boxes
          // alone.
          boolean isMarginRemove = false;
          double marginRemove = TypeCheck.asDouble(inputPage.get(
              INPUTMARGIN_REMOVE),
              0);
          if (marginRemove > 0) {
            isMarginRemove = true;
          }

          // These options rewrite every page of the file, not only the page this entry refers to.
          if (trimBox2mediaBox || drawTrimBox || isMarginRemove) {
            // Work on a copy, so the cached document stays as opened for later entries.
            File src = ArtCom.getTempFile("pdf", this, false);
            input.writeCopyToFile(src);
            input = new PDF(src.getAbsolutePath());
            for (Enumeration en = input.getPages(); en.hasMoreElements(); ) {
              PDFPage page = (PDFPage)en.nextElement();

              if (trimBox2mediaBox) {
                PDFRectangle mediaBox = page.getMediaBox();
                checkBox(inputFile,
                         "MediaBox",
                         mediaBox);
                PDFRectangle trimBox = page.getTrimBox();
                checkBox(inputFile,
                         "TrimBox",
                         trimBox);
                // All four boxes become the trim box, with its right edge capped at the media
                // box's right edge.
                PDFRectangle box = getNormalizedBox(mediaBox, trimBox);
                page.setMediaBox(box);
                page.setCropBox(box);
                page.setBleedBox(box);
                page.setArtBox(box);
              }

              if (isMarginRemove) {
                PDFRectangle box = page.getMediaBox();
                checkBox(inputFile,
                         "MediaBox",
                         box);
                // isOddPage picks the side to cut. With MediaBox [0 0 600 800] and MarginRemove
                // 20, odd gives [20 0 600 800] and otherwise [0 0 580 800].
                boolean isOddPage = TypeCheck.asBoolean(inputPage.get(
                    INPUTIS_ODD_PAGE), false);
                if (isOddPage) {
                  box.setLowerLeftX(box.getLLX() + marginRemove);
                } else {
                  box.setUpperRightX(box.getURX() - marginRemove);
                }
                page.setMediaBox(box);
                page.setCropBox(box);
                page.setBleedBox(box);
                page.setArtBox(box);
              }

              if (trimBox2mediaBox || drawTrimBox || isMarginRemove) {
                // Clips to the crop box so content outside the new box is hidden.
                ContentGenerator bg = page.getBackgroundGraphics(input);
                PDFRectangle clip = page.getCropBox();
                bg.appendRectangle(clip.getLowerLeftX(),
                                   clip.getLowerLeftY(),
                                   PDFNumber.get(clip.getWidth()),
                                   PDFNumber.get(clip.getHeight()));

                // The clip takes effect at the path-ending operator, so newPath must follow
                // setClip.
                bg.setClip();
                bg.newPath();

                if (drawTrimBox) {
                  ContentGenerator fg = page.getForegroundGraphics(input);

                  // The state is saved after the clip and restored in the foreground. The trim box
                  // stroke therefore starts from the clipped state rather than whatever state the
                  // page content left behind.
                  bg.gSave();
                  fg.gRestore();
                  createTrimBoxPath(fg, page.getTrimBox());
                  fg.close();
                }

                bg.close();
              }
            }

            // The rewritten document is reopened from a temp file, like the rotation step above.
            File dsn = ArtCom.getTempFile("pdf", this, false);
            input.writeCopyToFile(dsn);
            input = new PDF(dsn.getAbsolutePath());
          }

          // PageNum is 1-based and defaults to the first page.
          int inputPageNumber = TypeCheck.asInt(inputPage.get(INPUTPAGENUM), 1);

          // pdf-version ermitteln
          if (inputFileVersion == null) {
            inputFileVersion = input.getVersion();
          } else {
            // Versions compare as strings ignoring case: "1.7" beats "1.4" and "2.0" beats "1.7".
            if (input.getVersion().getString().compareToIgnoreCase(
                inputFileVersion.getString()) > 0) {
              inputFileVersion = input.getVersion();
            }
          }

          PDFPage iPage = input.getPage(inputPageNumber);

          inputPage.put(INPUTPAGE, iPage);
          int pageRotate = (int)iPage.getRotate().getInt();
          int specRotate = TypeCheck.asInt(inputPage.get(INPUTROTATE), 0);
          // Java's % keeps the sign of the dividend, hence the fix-up. Page 90 plus spec 270 gives
          // 0. Page 90 plus spec -180 gives -90, which becomes 270.
          int rotate = (pageRotate + specRotate) % 360;
          if (rotate < 0) {
            rotate += 360;
          }
          inputPage.put(INPUTROTATE, PDFInteger.getInstance(rotate));

          // CropBox statt MediaBox als Standardgroesse
          PDFArray size = TypeCheck.asPDFArray(inputPage.get(INPUTSIZE),
                                               iPage.getCropBox());

          // Size defaults to the crop box. It is stored as a PDFRectangle so getInputSize can cast
          // it.
          if (!PDFRectangle.isInstance(size)) {
            throw size.err("Must be a PDFRectangle");
          }

          PDFRectangle sizeRect = PDFRectangle.getInstance(size);
          inputPage.put(INPUTSIZE, sizeRect);
        }
        else { // no input file: use an empty page

          if (emptyPDF == null) {
            emptyPDF = new PDF();
            emptyPage = emptyPDF.getPage(1);
          }

          // The file name "empty" is what getBiggestMediaBox tests to skip these entries.
          inputPage.put(INPUTFILE, new PDFString("empty"));
          inputPage.put(INPUTPAGE, emptyPage);
          inputPage.put(INPUTSIZE, emptyPage.getCropBox());
          inputPage.put(INPUTROTATE, PDFInteger.ZERO);
          inputFiles.put("empty", emptyPDF);

        }

      }
    }
    else { // no inputSpec
      // The option may not be registered for this application, and it then counts as false.
      boolean trimBox2mediaBox = false;
      try {
        trimBox2mediaBox = ((Boolean)clp.get("trimBox2mediaBox",
                                              Boolean.FALSE)).booleanValue();
      }
      catch (CommandLineParserUnknownOptionException e) {
        // option not registered
      }

      String inputFileName = (String)clp.get("input");
      PDF input = new PDF(inputFileName);

      if (trimBox2mediaBox) {
        for (Enumeration en = input.getPages(); en.hasMoreElements(); ) {
          PDFPage page = (PDFPage)en.nextElement();
          if (trimBox2mediaBox) {
            // Unlike the spec branch, the trim box is used without capping and is clipped with
            // addClipping.
            PDFRectangle trimBox = page.getTrimBox();
            page.setMediaBox(trimBox);
            page.setCropBox(trimBox);
            page.setBleedBox(trimBox);
            page.setArtBox(trimBox);
            page.addClipping(input, trimBox);
          }
        }

        File dsn = ArtCom.getTempFile("pdf", this, false);
        input.writeCopyToFile(dsn);
        input = new PDF(dsn.getAbsolutePath());
      }
      // With a single file, its version is the highest.
      inputFileVersion = input.getVersion();
      inputFiles.put(inputFileName, input);

      inputSpecs = new PDFArray();

      // One entry per page in document order, using the page's own Rotate unnormalized and its
      // crop box as Size.
      for (Enumeration en = input.getPages(); en.hasMoreElements(); ) {
        PDFPage page = (PDFPage)en.nextElement();

        PDFDictionary inputPage = new PDFDictionary();

        inputPage.put(INPUTPAGE, page);
        inputPage.put(INPUTROTATE, page.getRotate());
        inputPage.put(INPUTSIZE, page.getCropBox());
        inputPage.put(INPUTFILE, new PDFString(inputFileName));

        inputSpecs.put(inputPage);
      }
    }
  }

  private void createTrimBoxPath(ContentGenerator g,
                                 PDFRectangle trimBox) throws PDFException {
    // CMYK 0 1 1 0 is full magenta plus yellow, stroked at width 1 with round caps.
    g.setStrokingCMYKColor(null,
                           PDFReal.ZERO,
                           PDFReal.ONE,
                           PDFReal.ONE,
                           PDFReal.ZERO);
    g.setLineWidth(PDFReal.ONE);
    g.setLineCap(LineCap.RoundCap);

    g.appendRectangle(trimBox.getLowerLeftX(),
                      trimBox.getLowerLeftY(),
                      PDFNumber.get(trimBox.getWidth()),
                      PDFNumber.get(trimBox.getHeight()));
    g.stroke();
  }

  /**
   * Only the right edge is capped; the other edges are not checked. Media [0 0 600 800] with trim
   * [10 10 620 790] gives [10 10 600 790]. The trimBox object itself is returned, modified.
   */
  private PDFRectangle getNormalizedBox(PDFRectangle mediaBox,
                                        PDFRectangle trimBox) {
    PDFRectangle out = trimBox;
    if (trimBox.getURX() > mediaBox.getURX()) {
      out.setUpperRightX(mediaBox.getURX());
    }
    return out;
  }

  //--------------------------------------------------------------------------
  //This is method getInputSize()
  //
  //It returns the Size of the given Input-Page as a PDFRectangle.
  //
  // Parameters: inputPage - The number of the Inputpage (count starts with 1)
  //
  // Result: The PDFRectangle that holds the INPUTSIZE.
  //--------------------------------------------------------------------------
  public PDFRectangle getInputSize(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    return (PDFRectangle)inputPageDict.get(INPUTSIZE);
  }

  //--------------------------------------------------------------------------
  //This is method getBiggestMediaBox()
  //
  //It returns the widest MediaBox of all given non-empty pages
  //
  //--------------------------------------------------------------------------
  public PDFRectangle getBiggestMediaBox() throws PDFException {

    // The first loop seeds the result from the first non-empty entry. The second loop starts just
    // after it, so the seed is not compared with itself.
    PDFRectangle mediaBox = null;
    int startPage = 0;

    for (int i = 0; i < inputSpecs.size(); i++) {
      PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(i);
      PDFString fileName = (PDFString)inputPageDict.get(INPUTFILE);

      if (fileName.getString().equals("empty")) {
        continue;
      }

      PDFPage page = getInputPage(i + 1);
      mediaBox = page.getMediaBox();
      // For even (1-based) entries the left edge becomes the trim box's left edge; for odd entries
      // the right edge becomes the trim box's right edge. With media [0 0 620 800] and trim [10 10
      // 600 790], entry 1 gives [0 0 600 800] and entry 2 gives [10 0 620 800].
      if ( (i + 1) % 2 == 0) {
        mediaBox.setLowerLeftX(page.getTrimBox().getLLX());
      }
      else {
        mediaBox.setUpperRightX(page.getTrimBox().getURX());
      }
      startPage = i + 1;
      break;
    }

    for (int k = startPage; k < inputSpecs.size(); k++) {
      PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(k);
      PDFString fileName = (PDFString)inputPageDict.get(INPUTFILE);

      if (fileName.getString().equals("empty")) {
        continue;
      }

      PDFPage page = getInputPage(k + 1);
      PDFRectangle mediaBoxTmp = page.getMediaBox();

      if ( (k + 1) % 2 == 0) {
        mediaBoxTmp.setLowerLeftX(page.getTrimBox().getLLX());
      }
      else {
        mediaBoxTmp.setUpperRightX(page.getTrimBox().getURX());
      }
      // Strictly wider only, so on a tie the earlier entry wins.
      if (mediaBoxTmp.getWidth() > mediaBox.getWidth()) {
        mediaBox = mediaBoxTmp;
      }

    }

    // Reached when every entry is empty. The result is then the shared empty page's media box.
    if (mediaBox == null) {
      PDFPage page = getInputPage(1);
      mediaBox = page.getMediaBox();
    }

    return mediaBox;
  }

  //--------------------------------------------------------------------------
  //This is method getInputPage()
  //
  //It returns the (PDFPage) of the given Input-Page.
  //
  // Parameters: inputPage - The number of the Inputpage (count starts with 1)
  //
  // Result: The PDFPage that holds the INPUTPAGE.
  //--------------------------------------------------------------------------
  public PDFPage getInputPage(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    return (PDFPage)inputPageDict.get(INPUTPAGE);
  }
  
  //--------------------------------------------------------------------------
  //This is method setInputPage()
  //
  //It sets the PDFPage obj of the given Input-Page.
  //
  // Parameters: inputPage - The number of the Inputpage (count starts with 1)
  //             page - The page Object that we want to map to the indicated
  //                    input page.
  //--------------------------------------------------------------------------
  public void setInputPage(int inputPage, PDFPage page) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    inputPageDict.put(INPUTPAGE, page);
  }

  //--------------------------------------------------------------------------
  //This is method getInputFile()
  //
  //It returns the (PDFFile) of the given input-page, as saved in inputFiles.
  //
  // Parameters: inputPage - The number of the Inputpage (count starts with 1).
  //
  // Result:     The PDF file that holds the input page.
  //--------------------------------------------------------------------------
  public PDF getInputFile(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    PDFString fileName = (PDFString)inputPageDict.get(INPUTFILE);
    return (PDF)inputFiles.get(fileName.getString());
  }
  
  //--------------------------------------------------------------------------
  //This is method setInputFile()
  //
  //It sets the (PDFFile) for the file name of the given input-page.
  //
  // Parameters: inputPage - The number of the Inputpage (count starts with 1).
  //             pdf - the pdf file that contains the input page.
  //--------------------------------------------------------------------------
  public void setInputFile(int inputPage, PDF pdf) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    PDFString fileName = (PDFString)inputPageDict.get(INPUTFILE);
    inputFiles.put(fileName.getString(), pdf);
  }

  //--------------------------------------------------------------------------
  //This is method getRotate()
  //
  //It returns the rotation of the given input-page.
  //
  // Parameters: inputPage - The number of the Inputpage (count starts with 1).
  //
  // Result:     Rotationvalue of the current inputpage.
  //--------------------------------------------------------------------------
  public int getRotate(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    // In the spec branch Rotate is normalized to 0..359. Without a spec it is the page's own
    // value.
    return TypeCheck.asInt(inputPageDict.get(INPUTROTATE));
  }

  
  public boolean getIgnoreTrimBox(int inputPage) throws PDFException{
	  PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage - 1);
	  return TypeCheck.asBoolean(inputPageDict.get(INPUTIGNORETRIMBOX), false);
  }
  
  //--------------------------------------------------------------------------
  //This is method getText()
  //
  //It returns the Text of the current Inputpage.
  //The default-value is the defaultText.
  //
  // Parameters: inputPage - The number of the Inputpage (count starts with 1).
  //
  // Result:     Text of the current inputpage.
  //--------------------------------------------------------------------------
  public String getText(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    // An entry without Text falls back to defaultText.
    return TypeCheck.asString(inputPageDict.get(INPUTTEXT), defaultText);
  }

  public boolean getScaleToPageSize(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    // Defaults to false when ScaleToPageSize is absent.
    return TypeCheck.asBoolean(inputPageDict.get(INPUTSCALETOPAGESIZE), false);
  }

  public double getMargin(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    // Defaults to 0 when Margin is absent.
    return TypeCheck.asDouble(inputPageDict.get(INPUTMARGIN), 0.0d);
  }

  public String getLabel(int inputPage) throws PDFException {
    PDFDictionary inputPageDict = (PDFDictionary)inputSpecs.get(inputPage -
        1);
    // Falls back to defaultText, like getText.
    return TypeCheck.asString(inputPageDict.get(INPUTLABEL), defaultText);
  }

  //--------------------------------------------------------------------------
  //This is method size()
  //
  //Returns the number of entries of the ImposeSpec.
  //
  // Result:    Number of the entries of the ImposeSpec.
  //--------------------------------------------------------------------------
  public int size() {
    return inputSpecs.size();
  }

  // hoechste pdf-version der Eingabedateien
  public PDFName getInputFileVersion() {
    return inputFileVersion;
  }

  // true, wenn leere Seiten verwendet werden
  public boolean hasEmptyPages() {
    // True once any spec entry had no File.
    return (emptyPage != null);
  }

}
