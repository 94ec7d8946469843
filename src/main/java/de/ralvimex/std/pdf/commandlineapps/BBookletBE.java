package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PageImposeFilter;
import de.ralvimex.std.pdf.interpreter.TextFormaterGraphics;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Class implementing a command line application to create a booklet from a PDF document,
 * that is combining two or four pages on a paper sheet.
 * This application supports multiple input pdf documents.
 */

public class BBookletBE
    extends TextPDFMakerApp
{
    
    /**
     * Set to true if the printer uses long edge binding. Even output pages
     * are then rotated by 180 degrees, so that the booklet matches anyway.
     */
    private boolean longBinding;

    /**
     * Holds the input pages and their per-page settings (label, text, margin, rotation, scaling),
     * numbered from 1. Entries can be replaced while pages are placed.
     */
    private InputSpec inputSpec;

    /**
     * The number of columns per output page.
     */
    private int columns;

    /**
     * The size of each output page (paper).
     */
    private PDFRectangle outputAreaSize;

    /**
     * The size of the pages of the document to be imposed
     */    
    private PDFRectangle inputPageSize;

    /**
     * the scaling factor between input pages and the pages to be placed in the booklet.
     */
    private double pageScale = 1.0;
    
    /**
     * Height reserved below the tiles for a label (10 mm, scaled with the page scale).
     */
    private double labelHeight = 0.0;
    
    /**
     * Size of one of the tiles (normally different pages) in an output page,
     * it does not contain the adjacent area reserved for a label
     */
    private PDFRectangle tileSize;    

    /**
     * If set, labels are printed below the placed pages
     */
    private boolean printLabels;

    /**
     * The default label text given by the option label.
     */
    private String labelOption;

    /**
     * The name of a file that specifies the header page
     */
    private String headerSpecFile;

    /**
     * If set, input pages are scaled by their own MediaBox instead of the common page scale.
     */
    private boolean trimBox2mediaBox;

    /**
     * If set, keeps the MediaBox of the input file, considering a translation
     * of the coordinates x0,y0.
     */
    private boolean considerMediaBoxOffset;

    /**
     * the name of a command line option
     */
    private static final String OPTION_PRINTLABELS = "printLabels";

    /**
     * The Unit "point", helpful abbreviation
     */
    private final static DistanceUnit POINT = DistanceUnit.POINT;

    /**
     * A header template with one page.
     */
    private static final int HEADER_FILE_WITH_ONE_PAGE = 1;
    

    /**
     * A header template with four pages, used as a jacket when
     * {@code columns} is set to 2.
     */
    private static final int HEADER_FILE_WITH_FOUR_PAGES = 4;

    /**
     * First column on paper page
     */
    private static final int COLUMN_ONE = 0;

    /**
     * second column on paper page
     */
    private static final int COLUMN_TWO = 1;

    /**
     * first page of the header template
     */
    private static final int PAGE_ONE = 1;

    /**
     * second page of the header template
     */
    private static final int PAGE_TWO = 2;

    /**
     * third page of the header template
     */
    private static final int PAGE_THREE = 3;

    /**
     * fourth page of the header template
     */
    private static final int PAGE_FOUR = 4;
    

    public BBookletBE(String[] args) {
        super(args);
    }

    /**
     * Create a command lineparser for this application, has to supply all
     * options.
     *
     * @return A Parser for all the known options
     */
    protected CommandLineParser createCommandLineParser() {

        CommandLineParser clp = super.createCommandLineParser();

        this.inputSpec = new InputSpec(clp);

        clp.put("longBinding",
        	"If the printer is switched to long binding, "
        	+"rotate even output pages so that it match anyway",
        	Boolean.class);
        
        clp.put("columns", "Number of columns to impose on one page",
                Integer.class, Integer.valueOf(1));

        clp.put("helpFormats", "Print a list of available formats",
                Boolean.class);

        clp.put("pageSize", "Format of input pages, see -helpFormats, or a " +
                "rectangle in PDF notation", String.class,
                PDFLibConfig.getDefaultPaperFormat().getName());

        clp.put("paperSize", "Format of output area (paper), see " +
                "-helpFormats, or a rectangle in PDF notation", String.class,"");

	final String headerOption = "headerPage";
	final String headerOptionDescription = "A PDF to be inserted as a header page";
        clp.put(headerOption, headerOptionDescription, String.class, "");
        
	final String outputPortraitDescription =
	    "place the booklet on portrait pages instead of landscape";
        clp.put("outputPortrait", outputPortraitDescription, Boolean.class);

	final String trimBox2mediaBoxDescription = "set the MediaBox to be the TrimBox (overrides the parameter paperSize)";
        clp.put("trimBox2mediaBox", trimBox2mediaBoxDescription, Boolean.class);

	final String considerMediaBoxOffsetDescription = "consider that the MediaBox can have an offset";
        clp.put("considerMediaBoxOffset", considerMediaBoxOffsetDescription, Boolean.class);
        
	final String printLabelsDescription = "If the Labels specified by label should be printed";
        clp.put(OPTION_PRINTLABELS, printLabelsDescription, Boolean.class);

        return clp;
    }


    /**
     * Get a page format from the command line.
     *
     * @param clp Command line parser
     * @param landscape True if page is to have landscape orientation
     * @return The page format or null in case no page format was given
     */
    PDFRectangle getPaperFormat(CommandLineParser clp, boolean landscape)
        throws CommandLineParserException, PDFException {

        // Try paper format

        PDFRectangle oas = null;

        String outputAreaSizeAsString =
            (String) clp.get("paperSize");
        // A blank paperSize gives null, and the output size is then derived from the input size. A
        // string that is neither a format name nor a rectangle also gives null, without an error.
        if (outputAreaSizeAsString.trim().length() > 0) {

            oas =
                PaperFormat.getFormat(outputAreaSizeAsString,
                                      landscape);
            if (oas == null) {
                PDFObject outputAreaSizeAsObject =
                    PDF.parseObject(outputAreaSizeAsString);
                if (PDFRectangle.isInstance(outputAreaSizeAsObject)) {
                    oas = PDFRectangle.getInstance(outputAreaSizeAsObject);
                }
            }
        }

        return oas;
    }


    protected void parseOptions(CommandLineParser clp, String args[])
        throws CommandLineParserException, PDFException {

        super.parseOptions(clp, args);

        // helpFormats ends the JVM with exit code 1, so no later option is read.
        if ((Boolean) clp.get("helpFormats", Boolean.FALSE)) {
            helpFormats();
        }

        this.inputSpec.parseOptions(clp);
        
	longBinding = (Boolean) clp.get("longBinding", Boolean.FALSE);

        headerSpecFile = (String) clp.get("headerPage", "");

        columns = (Integer) clp.get("columns");

        // Landscape is the default; outputPortrait switches it off.
        boolean landscape = !(Boolean) clp.get("outputPortrait", Boolean.FALSE);

        // ************************************************************************
        // get the input size
        // ************************************************************************
        String inputPageSizeAsString =
            (String) clp.get("pageSize");
	boolean isWebCheck = false;

	// One style is to use "automatic"
	if (inputPageSizeAsString != null && inputPageSizeAsString.equals("automatic")) {
	    isWebCheck = true;
	    
	    // Get the largest mediabox from all input pages
	    final PDFRectangle rect = this.inputSpec.getBiggestMediaBox();
	    this.inputPageSize = new PDFRectangle(0,0, rect.getWidth(), rect.getHeight());
	} else {
           this.inputPageSize = PaperFormat.getFormat(inputPageSizeAsString,
                                                      landscape);
           // not a known format name, try a rectangle in PDF notation
           if (this.inputPageSize == null) {
              PDFObject inputPageSizeAsObject = PDF.parseObject(inputPageSizeAsString);
              if (!PDFRectangle.isInstance(inputPageSizeAsObject)) {
                throw new PDFException("Unknown page size: " + inputPageSizeAsString);
              }
              this.inputPageSize = PDFRectangle.getInstance(inputPageSizeAsObject);
           }
	}

        // ************************************************************************
        // get the output size
        // ************************************************************************

        this.printLabels = (Boolean) clp.get(OPTION_PRINTLABELS, Boolean.FALSE);
        
        outputAreaSize = this.getPaperFormat(clp, landscape);

        // ################################################################
	// calculate pageScale to keep the aspect ratio of input pages
	// ################################################################
        if (this.outputAreaSize != null) {
            final double hScale = this.outputAreaSize.getWidth() /
                (columns * this.inputPageSize.getWidth());
            double vScale = this.outputAreaSize.getHeight() /
                this.inputPageSize.getHeight();
	    
            this.pageScale = Math.min(hScale, vScale);

            // Pages are never enlarged, so a scale above 1 is capped.
            if (this.pageScale > 1.0) {
                this.pageScale = 1.0;
            }
	    // -------------
            if (this.printLabels) {
		// 10 mm in points
		this.labelHeight = 28.346456692913385 * this.pageScale;
	    }

            // Second pass. labelHeight was derived from the first scale, and now the scale is
            // recomputed with that height taken off. Example: A4 landscape paper (842 x 595) with
            // two A4 portrait inputs (595 x 842). hScale is 842/1190 = 0.708 and the first vScale
            // is 595/842 = 0.707. The label is then 28.35 * 0.707 = 20.0, and the new vScale is
            // 575/842 = 0.683.
            vScale = (this.outputAreaSize.getHeight() - this.labelHeight) /
                this.inputPageSize.getHeight();

	    // calculate the scale factor so that it is the same on both input-edges (horizontally and vertically)
            this.pageScale = Math.min(hScale, vScale);

            if (this.pageScale > 1.0) {
                this.pageScale = 1.0;
            }
            // With pageSize "automatic", the scale is capped at 0.95 so at least 5% of the space
            // stays free.
            if (isWebCheck) {
            	if (this.pageScale > 0.95) {
            		this.pageScale=0.95;
            	}
            }
            
	    // The font size used for text and labels shrinks together with the pages.
	    this.size = this.pageScale * this.size;
	    // -------------
        } else {

            if (this.printLabels) {
		// 10 mm in points
		this.labelHeight = 28.346456692913385;
	    }
            
            // when no outputAreaSize is given, the output area is the input page size
	    // widened by the number of columns
            this.outputAreaSize = new PDFRectangle(inputPageSize);
            this.outputAreaSize.setUpperRightX(new PDFReal(this.outputAreaSize.getUpperRightX().getDouble()*columns));
            
            if (this.printLabels) {
		this.outputAreaSize.setUpperRightY(new PDFReal(this.outputAreaSize.getUpperRightY().getDouble()  + this.labelHeight));
	    }
            
            double hScale = this.outputAreaSize.getWidth() / 
                (columns * this.inputPageSize.getWidth());
            double vScale = this.outputAreaSize.getHeight() /
                this.inputPageSize.getHeight();
            // The scale is then based on the biggest input MediaBox, so input pages larger than
            // the given page size are shrunk to fit.
            if (this.inputSpec.size() > 0) {
                PDFRectangle mediaBox = this.inputSpec.getBiggestMediaBox();
                hScale = this.outputAreaSize.getWidth() / 
                    (columns * mediaBox.getWidth());
                vScale = this.outputAreaSize.getHeight() /
                    mediaBox.getHeight();
            }

            this.pageScale = Math.min(hScale, vScale);

            if (this.pageScale > 1.0) {
                this.pageScale = 1.0;
            }

            if (isWebCheck) {
            	if (this.pageScale > 0.95) {
            		this.pageScale=0.95;
            	}
            }
            
	    // ------------------
	}

        // For example, 595 x 842 at scale 0.683 gives tiles of 406.4 x 575.0.
        this.tileSize = new PDFRectangle(0, 0, 
            pageScale * this.inputPageSize.getWidth(),
            pageScale * this.inputPageSize.getHeight());
        
        // ------------------------------------------------

        this.labelOption = (String) clp.get("label");
        
	this.trimBox2mediaBox = (Boolean) clp.get("trimBox2mediaBox", Boolean.FALSE);
	this.considerMediaBoxOffset = (Boolean) clp.get("considerMediaBoxOffset", Boolean.FALSE);
    }


    /**
     * Get the horizontal and vertical shift of the placed tiles
     * from the lower left hand corner of the output page.
     *
     * @param ausgabeGroesse The size of the output page
     * @return an Array with two doubles, the horizontal and the vertical shift
     */
    private double[] getShift(PDFRectangle ausgabeGroesse) {

	final double[] shift = new double[2];

        // All columns are centred together. With 842 points of width and two tiles of 406.4, each
        // side keeps 14.6.
        shift[0] = (ausgabeGroesse.getWidth() -
                    columns * this.tileSize.getWidth()) / 2.0;

	// if the free space below the tiles is big enough for the label,
	// keep the tiles centered, otherwise center tiles and label together
        if ((ausgabeGroesse.getHeight() - this.tileSize.getHeight()) / 2.0 >=  this.labelHeight) {
	    // vShift + labelHeight is added back when the page is placed, so the tile ends up centred.
	    // Example: height 595, tile 400, label 20 gives 195/2 - 20 = 77.5, plus 20 gives 97.5,
	    // which is half the free space.
	    shift[1] = (ausgabeGroesse.getHeight() - 
            this.tileSize.getHeight()) / 2.0  - this.labelHeight;
	} else {
	    // Example: height 595, tile 575, label 20 gives 0, so label and tile together fill the
	    // height exactly.
	    shift[1] = (ausgabeGroesse.getHeight() - this.tileSize.getHeight() -  
            this.labelHeight) / 2.0;
	}
        
	return shift;
    }


    /**
     * Place a page on a column.
     *
     * @param output The output file
     * @param inputPage The number of the page to place
     */
    private void placePage(PDF output, int inputPage)
        throws PDFException {

	OutputPageObject opo = new OutputPageObject(output, inputPage);

        // -------------------------------------------
        PageImposeFilter filter =
            new PageImposeFilter(output, opo.getOutputPageObj());

        // Save graphics state
        filter.gSave();

	// manage if booklet is printed with 
	// long binding
        if (this.longBinding && opo.getOutputPage() % 2 == 0) {
            PDFRectangle outputArea = opo.getOutputArea();
            filter.rotate(180.0);
            filter.translate(-outputArea.getWidth(), -outputArea.getHeight());
        }

	// first place labels
	placeLabelsOnColumn(opo, filter);
	
        // place inputPage on previous stack
	placePageOnColumn(opo, filter);

	// place the page's own text, if any
	placeTextOnColumn(opo, filter);

        // --------------------------------------------
	
        filter.gRestore();
        filter.close();
    }
    

    //  ------------------------------------------------------
    //  --------  Method that draws the label ---------------
    //  ------------------------------------------------------

    
    /**
     * 
     * @param opo a wrapped metadata object
     * @param filter the filter object which does the actual work
     * @throws PDFException
     */
    private void placeLabelsOnColumn(OutputPageObject opo, PageImposeFilter filter) throws PDFException 
    {
        // -------------------------------------------
        // place label if necessary
        
	if (!this.printLabels) return;

	// A page that has its own text gets no label.
	if (this.inputSpec.getText(opo.getInputPage()).length() != 0) return;

	// A per-page label wins over the default label option. Nothing is drawn if both are empty.
	if (this.inputSpec.getLabel(opo.getInputPage()).length() == 0 &&
	    this.labelOption.length() == 0) return;

	
	double sizeTmp = this.size;
	final String label = (this.inputSpec.getLabel(opo.getInputPage()).length() != 0) ?
	    this.inputSpec.getLabel(opo.getInputPage()) : this.labelOption;
	
	PDFRectangle boundingBox = this.font.getBBox(label, sizeTmp);
	// The font size drops one point at a time until the label fits the tile width. The loop also
	// stops when the size reaches 1.0.
	while (boundingBox.getWidth() > this.tileSize.getWidth()) { // get a font size fit to the bbox
	    sizeTmp--;
            if (sizeTmp == 1.0) {
		break;
	    }
            boundingBox = this.font.getBBox(label, sizeTmp);
	}

	final double unterlaenge = -sizeTmp - boundingBox.getLowerLeftY().getDouble();

            
	// -- Save graphics state and set transformation
        filter.gSave();
        
	filter.translate((opo.getOutputArea().getLowerLeftX().getDouble() + this.tileSize.getWidth() * opo.getColumn() +
			  opo.getHShift()) + sizeTmp,
			 sizeTmp + 1);
            
	filter.newPath();
	filter.setLineWidth(new PDFReal(0.5));

	// -- Draw text
	filter.beginText();

	PDFResources emptyres = new PDFResources();
	
	filter.setFillingCMYKColor(emptyres,
				   new PDFReal(0.03), PDFInteger.ZERO,
				   PDFInteger.ZERO, PDFInteger.ONE);
	filter.setStrokingGray(emptyres,
			       PDFInteger.ONE);

	// Rendering mode 1 strokes only the outline, using stroking gray 1 (white). The second pass
	// uses mode 0 and fills in the CMYK colour on top, which leaves a thin white edge around the
	// letters.
	filter.setTextRenderingMode(PDFInteger.ONE);
	filter.setFont(sizeTmp, this.font);

	filter.setTextPosition((this.tileSize.getURX() - boundingBox.getWidth()) / 2.0, unterlaenge);
	filter.showText(label);
	filter.endText();

    
	// ------------
	
	// second pass: the text is filled

	filter.beginText();
	filter.setTextRenderingMode(PDFInteger.ZERO);
	// A new text object starts at the origin again, so the position is set once more to place the
	// fill exactly on the outline.
	filter.setTextPosition((this.tileSize.getURX() - boundingBox.getWidth()) / 2.0, unterlaenge);
	filter.showText(label);

	filter.endText();
	filter.gRestore();
    }

    /**
     * @param opo a wrapped metadata object
     * @param filter the filter object which does the actual work
     * 
     * @throws PDFException
     */
    private void placePageOnColumn(OutputPageObject opo, PageImposeFilter filter) throws PDFException 
    {
        // Save graphics state
        filter.gSave();

	this.trace("Placing page " + opo.getInputPage() + " in column " +
            opo.getColumn() + " on page " + opo.getOutputPage(), 0);

	// Size scaling and placement of the input file in relation to the output page
	double pageScaleTmp = 1.0;
        double pageScaleTmpH = 1.0;
	double pageScaleTmpV = 1.0;

	// The common page scale is used only if none of scaleToPageSize, trimBox2mediaBox or
	// considerMediaBoxOffset applies. Otherwise the page is scaled by its own MediaBox in the else
	// branch.
	final boolean scaleBig = this.inputSpec.getScaleToPageSize(opo.getInputPage());
        if (!scaleBig && !this.trimBox2mediaBox && !this.considerMediaBoxOffset) {

            double extraHShift = 0;
            double marginH = this.inputSpec.getMargin(opo.getInputPage());

            // With two columns, each page is cut at the inner edge of its TrimBox so the trimmed
            // edges meet in the middle. The margin moves the left page left and the right page
            // right, which leaves a gap of twice the margin.
            if (columns == 2) {
                if (opo.getColumn() == COLUMN_ONE) {
                    marginH *= -1.0;
                    final boolean ignoreTrimBox = this.inputSpec.getIgnoreTrimBox(opo.getInputPage());
                    if (!ignoreTrimBox) {
                        // cut the left page at the right edge of its TrimBox
                        final int inputPage = opo.getInputPage();
                        PDF inputPDF = this.inputSpec.getInputFile(inputPage);
                        PDFPage page = this.inputSpec.getInputPage(inputPage);
                        PDFRectangle mediaBox = page.getMediaBox();
                        PDFRectangle trimBox = page.getTrimBox();

                        // Example: MediaBox 0..612 and TrimBox 9..603. The 9 points beyond the
                        // trim are cut off and the page is shifted right by 9. The shift becomes 0
                        // when the TrimBox reaches past the MediaBox.
                        extraHShift = mediaBox.getURX() - trimBox.getURX();
                        if (extraHShift < 0) {
                            extraHShift = 0;
                        }
                        mediaBox.setUpperRightX(trimBox.getURX());

                        page.setMediaBox(mediaBox);
                        page.setCropBox(mediaBox);
                        page.setBleedBox(mediaBox);
                        page.setArtBox(mediaBox);

                        page.addClipping(inputPDF, mediaBox);

                        // put the page into a fresh pdf
                        final PDF pdf = new PDF();
                        pdf.deletePage(1);
                        pdf.appendPage(page);

                        this.inputSpec.setInputFile(opo.getInputPage(), pdf);
                        this.inputSpec.setInputPage(opo.getInputPage(), pdf.getPage(1));
                    }
                }
                if (opo.getColumn() == COLUMN_TWO) {
                    final boolean ignoreTrimBox = this.inputSpec.getIgnoreTrimBox(opo.getInputPage());
                    if (!ignoreTrimBox) {
                        // cut the right page at the left edge of its TrimBox
                        final int inputPage = opo.getInputPage();
                        PDF inputPDF = this.inputSpec.getInputFile(inputPage);
                        PDFPage page = this.inputSpec.getInputPage(inputPage);
                        PDFRectangle mediaBox = page.getMediaBox();
                        PDFRectangle trimBox = page.getTrimBox();

                        // For the right page the shift is negative. A TrimBox starting at x 9 with
                        // a MediaBox at 0 gives -9, pulling the page left by the cut width.
                        extraHShift = -(trimBox.getLLX() - mediaBox.getLLX());
                        mediaBox.setLowerLeftX(trimBox.getLLX());

                        page.setMediaBox(mediaBox);
                        page.setCropBox(mediaBox);
                        page.setBleedBox(mediaBox);
                        page.setArtBox(mediaBox);

                        page.addClipping(inputPDF, mediaBox);

                        // put the page into a fresh pdf
                        final PDF pdf = new PDF();
                        pdf.deletePage(1);
                        pdf.appendPage(page);

                        this.inputSpec.setInputFile(opo.getInputPage(), pdf);
                        this.inputSpec.setInputPage(opo.getInputPage(), pdf.getPage(1));
                    }
                }
            }

            // The translation is applied before the scale, so the tile shift, extra shift and
            // margin are in output units.
            filter.translate(opo.getOutputArea().getLowerLeftX().getDouble()
			 + this.tileSize.getWidth() * opo.getColumn() + opo.getHShift()
			 + extraHShift + marginH + opo.getTitleHShift(),
                             opo.getOutputArea().getLowerLeftY().getDouble()
			 + this.labelHeight + opo.getVShift() + opo.getTitleVShift());
            filter.scale(pageScale, pageScale);
        } else {

            PDFPage page = this.inputSpec.getInputPage(opo.getInputPage());
	    PDFRectangle mediaBox = page.getMediaBox();

            double hShift = opo.getHShift();
            double vShift = opo.getVShift();
                
            double hScale = this.outputAreaSize.getWidth() / (columns * mediaBox.getWidth());
            double vScale = this.outputAreaSize.getHeight() / mediaBox.getHeight();
            pageScaleTmp = Math.min(hScale, vScale);
                
	    // This branch runs only when the page has its own label. It overwrites the labelHeight
	    // field, and the new value is kept for all later pages and for getShift.
	    if (this.inputSpec.getLabel(opo.getInputPage()).length() > 0 && this.printLabels) {
		if (pageScaleTmp > 1.0) {
		    pageScaleTmp = 1.0;
		}
		// 10 mm in points
		this.labelHeight = 28.346456692913385 * pageScaleTmp;
		vScale = (this.outputAreaSize.getHeight() - this.labelHeight) / mediaBox.getHeight();
		pageScaleTmp = Math.min(hScale, vScale);
	    }

            // if the mediabox has an offset, the input page is put into a new file
            // clipped to its MediaBox
            if (this.considerMediaBoxOffset) {
		final int inputPage = opo.getInputPage();
		PDF inputPDF = this.inputSpec.getInputFile(inputPage);

                page.getTrimBox();

		// With considerMediaBoxOffset the horizontal and vertical scales are kept separate, so the
		// page can be stretched unequally to fill the area.
		pageScaleTmpH = hScale;
                pageScaleTmpV = vScale;

		page.setMediaBox(mediaBox);
		page.setCropBox(mediaBox);
		page.setBleedBox(mediaBox);
		page.setArtBox(mediaBox);

		page.addClipping(inputPDF, mediaBox);

		// put the page into a fresh pdf
		final PDF pdf = new PDF();
		pdf.deletePage(1);
		pdf.appendPage(page);

                this.inputSpec.setInputFile(opo.getInputPage(), pdf);
                this.inputSpec.setInputPage(opo.getInputPage(), pdf.getPage(1));
            } else {
                pageScaleTmpH = pageScaleTmp;
                pageScaleTmpV = pageScaleTmp;
            }

            if (pageScaleTmpH > 1.0) {
                pageScaleTmpH = 1.0;
            }
            if (pageScaleTmpV > 1.0) {
                pageScaleTmpV = 1.0;
            }
                
	    // Scaled page height on the tile
                
	    double tileVshift = (this.tileSize.getHeight() - pageScaleTmpV * mediaBox.getHeight()) / 2.0;
	    if (considerMediaBoxOffset) {
		tileVshift -= mediaBox.getLLY();
	    }
	    // In the usual case, with no page text, the vertical shift also makes up for the lower y
	    // of the MediaBox. The value computed just above survives only when the page carries text.
	    if (this.inputSpec.getText(opo.getInputPage()).length() == 0) {
		tileVshift = -  mediaBox.getLLY() * pageScaleTmpV +
		    (this.tileSize.getHeight() - pageScaleTmpV * mediaBox.getHeight()) / 2.0;
		    
	    }
		
	    // Scaled horizontal shift on the tile
                
	    double tileHshift = 0;
	    double marginH = this.inputSpec.getMargin(opo.getInputPage());
                
	    if (columns == 2) {
                // This uses the parity of the input page number, not opo.getColumn(). It gives the
                // same split as OutputPageObject: even numbers go to the right column.
                final int columns_1 = opo.getInputPage() % columns;
		if (columns_1 == 0) {
		    tileHshift = -mediaBox.getLLX() * pageScaleTmpH;
		} else {
		    tileHshift = -mediaBox.getLLX() * pageScaleTmpH + (this.tileSize.getWidth() - pageScaleTmpH * mediaBox.getWidth());
		    marginH *= -1.0;
		}
	    } else {
		tileHshift = -mediaBox.getLLX() * pageScaleTmpH + (this.tileSize.getWidth() - pageScaleTmpH * mediaBox.getWidth()) / 2.0;
	    }

	    // page placing
            filter.translate(opo.getOutputArea().getLowerLeftX().getDouble() + this.tileSize.getWidth() * opo.getColumn()
			 + hShift + tileHshift + marginH, 
                         opo.getOutputArea().getLowerLeftY().getDouble() + this.labelHeight
			 + vShift + tileVshift);
	    // -----------------------------------------------------
            filter.scale(pageScaleTmpH, pageScaleTmpV);
        }

        // Handle request to rotate page
        int rotate = this.inputSpec.getRotate(opo.getInputPage());
        // Normalised to 0..359. For example, -180 becomes 180 and 540 becomes 180, while 90 and
        // 270 are rejected below.
        rotate %= 360;
        if (rotate < 0) {
            rotate += 360;
	}
        
	// rotate must be 0 or 180
        PDFRectangle notRotated = this.inputPageSize;
        PDFRectangle inputSize = this.inputPageSize.getRotatedInstance(rotate);

        switch (rotate) {
	case 0:
            break;
        case 180:
            // Rotating by -180 and then translating by minus width and height turns the page in
            // place.
            filter.rotate(-180.0);
            filter.translate(-inputSize.getWidth(), -inputSize.getHeight());
            break;
        default:
            throw new PDFException("rotate must be 0 or 180 " + rotate);
        }

        // reset the origin of the input page to (0,0)
        filter.translate(-notRotated.getLowerLeftX().getDouble(),
                         -notRotated.getLowerLeftY().getDouble());

        // Clip to the output area when placing with the common page scale
	
        if (!(scaleBig || this.trimBox2mediaBox || this.considerMediaBoxOffset)) {
            // Width and height are divided by pageScale because the current matrix already scales
            // by it. An output width of 842 at 0.683 gives about 1233 units. The clip is set only
            // on the common-scale path.
            filter.rectangle(opo.getOutputArea().getLLX(), opo.getOutputArea().getLLY(),
                             opo.getOutputArea().getWidth() / pageScale,
                             opo.getOutputArea().getHeight() / pageScale);

            filter.setClip();        
        }

        filter.newPath();
	filter.imposePage(this.inputSpec.getInputFile(opo.getInputPage()),
                          this.inputSpec.getInputPage(opo.getInputPage()));

        // Restore graphics state
        filter.gRestore();
    }

    /**
     * @param opo a wrapped metadata object
     * @param filter the filter object which does the actual work
     * @throws PDFException 
     */
    private void placeTextOnColumn(OutputPageObject opo, PageImposeFilter filter) throws PDFException {
	
	if (this.inputSpec.getText(opo.getInputPage()).length() == 0) return;

	String text = this.inputSpec.getText(opo.getInputPage());
        // {0} is replaced by the input page number and {1} by the output page number, so "Page
        // {0}" for input 3 gives "Page 3". A single quote in the text starts a quoted section in
        // MessageFormat.
        text = MessageFormat.format(text, new Object[] {opo.getInputPage(), opo.getOutputPage()});

	filter.gSave();
	double pageScaleTmp = 1.0;
	final boolean scaleBig = this.inputSpec.getScaleToPageSize(opo.getInputPage());
        if (scaleBig) {
            PDFPage page = this.inputSpec.getInputPage(opo.getInputPage());
	    PDFRectangle mediaBox = page.getMediaBox();
	    
	    double hShift = opo.getHShift();
	    double vShift = opo.getVShift();
	    
	    double hScale = this.outputAreaSize.getWidth() / (columns * mediaBox.getWidth());
	    double vScale = (this.outputAreaSize.getHeight() ) / mediaBox.getHeight();
	    pageScaleTmp = Math.min(hScale, vScale);

	    // reduce scale factor by a small amount
	    pageScaleTmp -= 0.05;
	    
	    double tileVshift = (this.tileSize.getHeight() - pageScaleTmp * mediaBox.getHeight()) / 2.0;

	    // avoid negative tileVshift
	    if (tileVshift < 0) {
		tileVshift = 0;
	    }
	    
	    double tileHshift = 0;
	    if (columns == 2) {
		if (opo.getInputPage() % columns == 0) {
		    tileHshift =  - mediaBox.getLLX() * pageScaleTmp;
		} else {
		    tileHshift =  -mediaBox.getLLX() * pageScaleTmp + (this.tileSize.getWidth() - pageScaleTmp * mediaBox.getWidth());
		}
	    } else {
		tileHshift =
		    -mediaBox.getLLX() * pageScaleTmp + (this.tileSize.getWidth() - pageScaleTmp * mediaBox.getWidth()) / 2.0;
	    }
	    
	    // page placing
	    filter.translate(opo.getOutputArea().getLowerLeftX().getDouble() + this.tileSize.getWidth() * opo.getColumn()
			     + hShift + size, 
			     opo.getOutputArea().getLowerLeftY().getDouble() 
			     + this.labelHeight + vShift + tileVshift - size);           
        } else {
	    filter.translate(opo.getOutputArea().getLowerLeftX().getDouble() + this.tileSize.getWidth() *
			     opo.getColumn() + opo.getHShift() + this.size, 
			     opo.getOutputArea().getLowerLeftY().getDouble() + 
			     this.labelHeight + opo.getVShift() + opo.getTitleVShift() - this.size);       
            
	}
	filter.setLineWidth(new PDFReal(0.5));
	
	// Draw text
	filter.beginText();
	
	PDFResources emptyres = new PDFResources();
	filter.setFillingCMYKColor(emptyres, new PDFReal(0.03), PDFInteger.ZERO, PDFInteger.ZERO, PDFInteger.ONE);
	filter.setStrokingGray(emptyres, PDFInteger.ONE);
	
	filter.setTextRenderingMode(PDFInteger.ONE);
	filter.setFont(this.size, this.font);

	// Draw text twice: first outlined, then filled
	opo.getOutputPage();

	final PDFRectangle rect = this.font.getBBox(text, this.size);
	filter.setTextPosition((this.tileSize.getURX() - rect.getWidth()) / 2.0, 0);
	filter.showText(text);
	
	filter.setTextRenderingMode(PDFInteger.ZERO);
	// Setting the position to (0,0) is relative to the start of the current line, so the filled
	// pass lands on the outlined one.
	filter.setTextPosition(0,0);
	filter.showText(text);
	
	filter.endText();
	filter.gRestore();
    }
    
    /**
     * OutputPageObject wraps a series of metadata objects used in the booklet creation process into one object.
     */
    public class OutputPageObject {
    	
    	/**
    	 * the number of this input page
    	 */
    	private int inputPage;
    	
    	/**
    	 * the number of the page in the output pdf file
    	 */
    	private int outputPage;

	/**
	 * the reference of the page on the output page
	 */
    	private PDFPage outputPageObj;
    	
    	/**
    	 * the placed column
    	 */
    	private int column;
    	
    	/**
    	 * the page size of a final page in the booklet
    	 */
    	private PDFRectangle outputArea;
    	
    	/**
    	 * offset to place the tile
    	 * used to shift the input file on the output document
    	 */
    	private double hShift;
    	
    	/**
    	 * offset to place the tile
    	 * used to shift the input file on the output document
    	 */
    	private double vShift;

    	/**
    	 * horizontal offset to place the input page on the output tile,
    	 * takes into account the scaling
    	 */
    	private double tileHshift;

    	/**
    	 * vertical offset to place the input page on the output tile,
    	 * takes into account the scaling 
    	 */
    	private double tileVshift;
    	
    	/**
    	 * sets the metadata values used in the booklet creation process
    	 * 
    	 * @param output the output pdf that will represent the created booklet
    	 * @param inputPage an index that references the corresponding object in the PDF document
    	 * @throws PDFException
    	 */
    	public OutputPageObject(PDF output, int inputPage) throws PDFException {

    		this.inputPage = inputPage;
	    	// Output page and column follow from the 1-based input number. With two columns, input
	    	// 3 goes to page 2, column 0, and input 4 goes to page 2, column 1.
	    	this.outputPage = ((inputPage - 1) / columns) + 1;
	    	int modulo = (inputPage - 1) % columns;
	    	
	    	this.column = modulo % columns;
	    	
	    	this.outputPageObj = output.getPage(this.outputPage);
	    	this.outputArea = this.outputPageObj.getMediaBox();
	    	
	    	this.hShift = getShift(this.outputArea)[0];
	    	this.vShift = getShift(this.outputArea)[1];

	    	PDFPage page = inputSpec.getInputPage(inputPage);
	        
	    	page.removeMetadata();
	    	
	    	PDFRectangle realInputSize = page.getMediaBox();
	    	
	    	// The output area is widened by the lower-left x of the input MediaBox. For example,
	    	// URX 842 with LLX 10 becomes 852. This widened rectangle is what getOutputArea
	    	// returns afterwards.
	    	double newUpperRightX = outputArea.getUpperRightX().getDouble() + realInputSize.getLLX();
	    	outputArea.setUpperRightX(newUpperRightX);

	    	this.tileVshift = (tileSize.getHeight() -
                    pageScale * realInputSize.getHeight()) / 2.0;
	        this.tileHshift = 0;
	        
	        // With two columns, an even input page stays at the left edge of its tile. An odd page
	        // is pushed right by the unused tile width, so the two pages meet in the middle
	        // between the tiles.
	        if (columns == 2) {
	    	    int columns_1 = inputPage % columns;
		    
	    	    if (columns_1 == 0) {
	    		this.tileHshift = -realInputSize.getLLX() * pageScale;
	    	    } else {
	    		this.tileHshift = -realInputSize.getLLX() * pageScale
	    		    + (tileSize.getWidth() - pageScale * realInputSize.getWidth());
	    	    }
	    	} else {
	    	    this.tileHshift = -realInputSize.getLLX() * pageScale
	    		+ (tileSize.getWidth() - 
	    	    pageScale * realInputSize.getWidth()) / 2.0;
	    	} 
	    }
    	    	
    	/**
    	 * @return inputPage
    	 */
    	public int getInputPage() {
    		return inputPage;
    	}
    	
    	/**
    	 * @return outputPage
    	 */
    	public int getOutputPage() {
    		return outputPage;
    	}

    	/**
    	 * @return outputPageObj
    	 */
    	public PDFPage getOutputPageObj() {
    		return outputPageObj;
    	}
    	
    	/**
    	 * @return column
    	 */
    	public int getColumn() {
    		return column;
    	}

    	/**
    	 * @return outputArea
    	 */
    	public PDFRectangle getOutputArea() {
    		return outputArea;
    	}

    	/**
    	 * @return hShift
    	 */
    	public double getHShift() {
    		return hShift;
    	}

    	/**
    	 * @return vShift
    	 */
    	public double getVShift() {
    		return vShift;
    	}
    	
    	/**
    	 * @return tileHshift
    	 */
    	public double getTitleHShift() {
    		return tileHshift;
    	}
   
    	/**
    	 * @return tileVshift
    	 */
    	public double getTitleVShift() {
    		return tileVshift;
    	}
    }

    /**
     * Reads the specification file of a header page
     */
    public class HeaderSpecFile {
        private String templatePDF; // template file name
        private Distance xPos; // the horizontal position of the stamp text
        private Distance yPos; // the vertical position of the stamp text
        private Distance fontSize; // the fontsize of the stamp text
        private Vector lines = new Vector(); // the actual content of the stamp

        /**
         * Reads the template name, the position in mm, an optional font size
         * and the text lines from the header specification file
         */
        public HeaderSpecFile() throws IOException {
                // File layout: the first non-blank line is the template PDF, then x in mm, then y
                // in mm. All remaining lines are stamp text, except FONTSIZE lines and lines
                // starting with a point.
                InputStream is = new FileInputStream(new File(headerSpecFile));
                InputStreamReader isr = new InputStreamReader(is, "ISO8859_1");
                BufferedReader  br = new BufferedReader(isr);
                this.templatePDF = nextLine(br);

                // get the position of the stamp text in mm
                double x = Double.parseDouble(nextLine(br));
                this.xPos = new Distance(x, DistanceUnit.MM);
                
                double y = Double.parseDouble(nextLine(br));
                this.yPos = new Distance(y, DistanceUnit.MM);
                
                // get the fontsize
                double fs = 12;
                String fspattern = new String("FONTSIZE");
                String line;
                while ((line = nextLine(br)) != null) {
                    String trimmedLine = line.trim();
                    // "FONTSIZE 10", "FONTSIZE=10" and "FONTSIZE = 10" all give 10, and the last
                    // such line wins. Without one, the size is 12 points.
                    if (trimmedLine.startsWith(fspattern)) {
                        trimmedLine = trimmedLine.substring(fspattern.length(), trimmedLine.length());
                        trimmedLine = trimmedLine.replace('=', ' ');
                        trimmedLine = trimmedLine.trim();
                        fs = new Double(trimmedLine).doubleValue();
                    }
                    else if (trimmedLine.startsWith(".")) { 
                        // a line starting with a point stands for an empty line
                        this.lines.addElement(new String());
                    }
                    else {
                        this.lines.addElement(line);
                    }
                }
                this.fontSize = new Distance(fs, DistanceUnit.POINT);
        }
        
        /**
         * Returns the next non-blank line trimmed, or null at the end. Blank lines can therefore
         * not be given directly, which is why a line starting with "." stands for an empty one.
         */
        private String nextLine(BufferedReader br) throws IOException {
            String line;
            while ((line = br.readLine()) != null) {
                if (line.trim().length() != 0) {
                    return line.trim();
                }
            }
            return line;
        }
        
        
        public String[] getLines() {
            String[] result = new String[this.lines.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (String)this.lines.elementAt(i);
            }
            return result;
        }

        /**
        * get the template pdf.
        */
        public String getTemplatePDF() {
                return this.templatePDF;
        }

        /**
        * get the x-position
        */
        public Distance getXPos() {
                return this.xPos;
        }

        /**
        * get the y-position
        */
        public Distance getYPos() {
                return this.yPos;
        }
        
        /**
        * get the fontsize
        */
        public Distance getFontSize() {
                return this.fontSize;
        }
        
        /**
         * get a rectangle with the bbox of the stamp
         */
        public PDFRectangle getBBox() {
                // The stamp area runs from xPos to the width of A4 horizontally and from 0 up to
                // yPos vertically, in points.
                return new PDFRectangle(this.xPos.getValue(POINT), 0, 
                PaperFormat.DINA4.getWidth(), this.yPos.getValue(POINT));
        }
    }

    /**
     * place a header page on one of the output pages.
     * 
     * @param pdf is the complete pdf output stack
     * @param pdfPageNo is the number of the output page
     * @param column is the column to place the header page in
     * @param headerSpecFile is an object containing meta information (positioning) on the header page
     * @param headerPageNo possibly one of four pages of a header sheet
     * @param dsnRipped is the name of the ripped template file
     * @throws IOException 
     * @throws PDFException
     */
    private void placeHeaderPage(PDF pdf, int pdfPageNo, int column, HeaderSpecFile headerSpecFile, int headerPageNo, String dsnRipped) throws IOException, PDFException {
        this.trace("Placing header page " +  headerPageNo + " in column " +
                         column + " on page " + pdfPageNo, 0);

        final PDFPage outputPage = pdf.getPage(pdfPageNo);

	final PDF headerPDF = new PDF(headerSpecFile.getTemplatePDF());

	final PDFPage headerPage = headerPDF.getPage(headerPageNo);
        final PDFRectangle pageSize = headerPage.getMediaBox();

	PageImposeFilter filter = new PageImposeFilter(pdf, outputPage);
	final PDFRectangle outputArea = outputPage.getMediaBox();

	double hShift = getShift(outputArea)[0];
	
	if (column == COLUMN_TWO) {
	    hShift += this.tileSize.getWidth();
	}

	final double vShift = getShift(outputArea)[1];

	filter.gSave();

	// with long binding, even output pages are rotated
	if (this.longBinding && pdfPageNo % 2 == 0) {
	    filter.rotate(180.0);
	    filter.translate(-outputArea.getWidth(), -outputArea.getHeight());
	}
	
	filter.translate(outputArea.getLowerLeftX().getDouble() + hShift,
			 outputArea.getLowerLeftY().getDouble() + vShift);
	
	// is any scaling needed
	final double hScale = this.tileSize.getWidth() /
	    pageSize.getWidth();
	// The header is scaled uniformly to fit the tile including the label strip below it, using the
	// smaller of the two ratios.
	final double vScale = (this.tileSize.getHeight() + 
	    this.labelHeight) / pageSize.getHeight();

	if (hScale < vScale) {
	    filter.scale(hScale, hScale);
	} else {
	    filter.scale(vScale, vScale);
	}

	// ------------------------------------------------------

        filter.gSave();
        // The header is imposed as a raster from the file rendered in placeHeader, not as vector
        // content.
        filter.imposePageAsBitmap(dsnRipped, headerPageNo);
        filter.gRestore();

        // if the page is stamped, write the text
        if (headerPageNo == PAGE_ONE) {
            PDFRectangle bbox = headerSpecFile.getBBox();

            TextFormaterGraphics tf = new TextFormaterGraphics(filter, null);
            tf.setFontSize(headerSpecFile.getFontSize());
            
            // Text that does not fit is reported, but the page is still kept.
            if (!tf.formatText(bbox, headerSpecFile.getLines())) {
                ErrorManager.showError("Text does not fit in Template", ErrorManager.WARNING);
            }
        }
	
	filter.gRestore();
	
	filter.close();
	headerPDF.close();
    }
    
    /** 
     * Places a simple Jacket header.
     * 
     * @param pdf the output document
     * @throws PDFException
     */
    private void placeHeader(PDF pdf) throws IOException, PDFException {
	HeaderSpecFile headerSpecFile = new HeaderSpecFile();

        // create a page in the jacket / TOC
        if (this.inputSpec.size() > 0) {
            final PDFPage newPage = new PDFPage();
            newPage.setMediaBox(this.outputAreaSize);
            pdf.insertPage(1, newPage, true);
        }

        final PDFPage newPage = new PDFPage();
        newPage.setMediaBox(this.outputAreaSize);
        pdf.insertPage(1, newPage, true);

	// ----------------------------------------------------
	// read in header page
        
	PDF headerPDF = new PDF(headerSpecFile.getTemplatePDF());
        
	final PDFPage outputPage = pdf.getPage(1);
	PageImposeFilter filter1 = new PageImposeFilter(pdf, outputPage);

        // The template is rendered once at 300 dpi and shared by every placeHeaderPage call. The
        // file is removed at the end.
        String dsnRipped = filter1.pageRip(new File(headerSpecFile.getTemplatePDF()),
                                           new Resolution(300, DistanceUnit.INCH));

	// ----------------------------------------------------
	if (this.columns == 1) {
            placeHeaderPage(pdf, 1, COLUMN_ONE, headerSpecFile, HEADER_FILE_WITH_ONE_PAGE, dsnRipped);
        }

	// ----------------------------------------------------
        if (this.columns == 2) {
            if (headerPDF.getPageCount() == HEADER_FILE_WITH_ONE_PAGE) {
                placeHeaderPage(pdf, 1, COLUMN_TWO, headerSpecFile, HEADER_FILE_WITH_ONE_PAGE, dsnRipped);
            }

            if (headerPDF.getPageCount() == HEADER_FILE_WITH_FOUR_PAGES) {
		// With empty pages, the template pages appear in order as 1|2 and 3|4. Otherwise sheet 1
		// shows page 4 left of page 1 and sheet 2 shows page 3 left of page 2.
		if (this.inputSpec.hasEmptyPages()) {
        		placeHeaderPage(pdf, 1, COLUMN_ONE, headerSpecFile, 
                                PAGE_ONE, dsnRipped);
        		placeHeaderPage(pdf, 1, COLUMN_TWO, headerSpecFile, 
                                PAGE_TWO, dsnRipped);
        		placeHeaderPage(pdf, 2, COLUMN_ONE, headerSpecFile, 
                                PAGE_THREE, dsnRipped);
        		placeHeaderPage(pdf, 2, COLUMN_TWO, headerSpecFile, 
                                PAGE_FOUR, dsnRipped);
		} else {
        		placeHeaderPage(pdf, 1, COLUMN_ONE, headerSpecFile, 
                                PAGE_FOUR, dsnRipped);
        		placeHeaderPage(pdf, 1, COLUMN_TWO, headerSpecFile, 
                                PAGE_ONE, dsnRipped);
        		placeHeaderPage(pdf, 2, COLUMN_ONE, headerSpecFile, 
                                PAGE_THREE, dsnRipped);
        		placeHeaderPage(pdf, 2, COLUMN_TWO, headerSpecFile, 
                                PAGE_TWO, dsnRipped);	
		}
            }
        }

        // delete ack file
        filter1.deleteACkFile(dsnRipped);
        headerPDF.close();
    }

    @Override
    protected void createPDF()
        throws PDFException {
        
	final PDF pdf = new PDF();
        
	// use the version of the input files
	if (this.inputSpec.getInputFileVersion() != null) {
	    pdf.setVersion(this.inputSpec.getInputFileVersion());
	}
	
	final PDFPage firstPage = pdf.getPage(1);
        firstPage.setMediaBox(this.outputAreaSize);

	// This is the ceiling of inputs per column count, so 5 inputs with 2 columns give 3 output
	// pages.
	int outputPages = this.inputSpec.size() / columns;

	if (inputSpec.size() % columns != 0) {
	    outputPages++;
	}

	// The loop starts at 1 because the new PDF already has page 1. Even with no inputs, one page
	// is written.
	for (int i = 1; i < outputPages; i++) {
            PDFPage page = new PDFPage();
            page.setMediaBox(this.outputAreaSize);
            pdf.appendPage(page);
        }

        for (int j = 1; j <= this.inputSpec.size(); j++) {
            placePage(pdf, j);
        }

        pdf.setCreatorAndProducer("BBookletBE"); // replace the default creator and producer
	
	BeanDictionaryUtility.addApplicationInfo(pdf, this);
        
	String headerPDF = null;
        // A failing header is reported, and the document is still written without it.
        try {
            if (headerSpecFile.length() > 0) {
                placeHeader(pdf);
            }
        } catch (Exception e) {
            ErrorManager.showError("Could not insert header page '" + headerSpecFile + "'", ErrorManager.FATAL_EXIT, e);
        }
        
        if (headerPDF != null) {
            final File tempPDF = new File(headerPDF);
            if (tempPDF != null) {
                tempPDF.delete();
            }
        }

        pdf.writeToFile(output);
    }

    /**
     * Print a list of available paper formats to stderr and exit
     */
    private static void helpFormats() {
        Enumeration enumeration = PaperFormat.getFormats();
        while (enumeration.hasMoreElements()) {
            String key = (String)enumeration.nextElement();
            System.err.print(key);
            if (enumeration.hasMoreElements())
                System.err.print(", ");
        }
	// "automatic" is not a PaperFormat, so it is added to the list by hand.
	System.err.print(", automatic");
        System.err.println();
        System.exit(1);
    }

    /**
     * Main method. Just starts the program.
     *
     * @param args Command line options
     */
    public static void main(String[] args) {
        // Only constructs the application; no other call is made here.
        new BBookletBE(args);
    }
}
