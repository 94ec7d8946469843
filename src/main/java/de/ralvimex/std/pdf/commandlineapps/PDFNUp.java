/*
 * Builds an N-up PDF in which each input page is optionally rotated, scaled, clipped and placed
 * into one tile of a columns-by-rows grid on output pages of a chosen size. parseOptions turns the
 * registered options into fields that createPDF and placePage read afterwards. createPDF creates
 * every output page first, then calls placePage once per input page in order. InputSpec supplies
 * each input page's file, page, box, rotation and label text.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PageImposeFilter;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.text.MessageFormat;
import java.util.Enumeration;

/**
 * PDFNUp is a pdf-to-pdf filter that can place pages into a grid of rows and columns in order to save
 * some paper or just to resize them.
 */
public class PDFNUp extends TextPDFMakerApp {
    
    /**
     * When set, placePage turns every even-numbered output page by 180 degrees.
     */
    private boolean longBinding;
    private boolean notProportional;
    private InputSpec inputSpec;
    private int columns;
    private int rows;
    private PDFRectangle outputPageSize;
    /**
     * Two-element array [horizontal vertical] in points, parsed from a string such as the default
     * "[0 0]" and inset from each side of the media box.
     */
    private PDFArray outputBorder;
    
    public PDFNUp(String[] args) {
        super(args);
    }
    
    @Override
    protected CommandLineParser createCommandLineParser() {
	CommandLineParser clp = super.createCommandLineParser();
	
	inputSpec = new InputSpec(clp);
	
	// output spec with defaults
	clp.put("longBinding","If the printer is switched to long binding, rotate even output pages so that it match anyway",
		Boolean.class);
	// Columns and rows both default to 1, which puts one input page on each output page and only
	// rescales it.
	clp.put("columns","Number of columns to impose on one page",Integer.class,Integer.valueOf(1));
	clp.put("rows","Number of rows to impose on one page",Integer.class,Integer.valueOf(1));
	clp.put("notProportional","do not scale proportional, which would be the default",Boolean.class);
	clp.put("helpFormats","Print a list of available formats",Boolean.class);
    clp.put("outputFormat", "Format of the output page, see -helpFormats, or a rectangle in PDF notation", String.class,
            PDFLibConfig.getDefaultPaperFormat().getName());
        clp.put("outputPortrait","place the booklet on portrait pages instead of landscape",Boolean.class);
        clp.put("outputBorder","A border [hori vert] in point around the output page that is not used for placing the input pages",String.class,"[0 0]");
	
	return clp;
    }


    @Override
    protected void parseOptions(CommandLineParser clp, String[] args)
	throws CommandLineParserException, PDFException {
	super.parseOptions(clp,args);
	
	inputSpec.parseOptions(clp);
	
	// helpFormats prints the format names and exits the process, so with this option nothing after
	// this point is parsed.
	if((Boolean)clp.get("helpFormats",Boolean.FALSE)) {
	    helpFormats();
	}
	
	longBinding = (Boolean)clp.get("longBinding",Boolean.FALSE);
	notProportional = (Boolean)clp.get("notProportional",Boolean.FALSE);
	columns = ((Integer)clp.get("columns")).intValue();
	rows = ((Integer)clp.get("rows")).intValue();
	String outputFormatAsString = (String)clp.get("outputFormat");
	// Named formats are landscape unless -outputPortrait is given.
	boolean landscape = !(Boolean)clp.get("outputPortrait",Boolean.FALSE);
	outputPageSize = PaperFormat.getFormat(outputFormatAsString,landscape);
	// A null result means the string is not a known format name, so it is parsed as a PDF
	// rectangle such as [0 0 595 842]; anything else aborts with PDFException.
	if(outputPageSize == null) {
	    PDFObject outputPageSizeAsObject = PDF.parseObject(outputFormatAsString);
	    if(PDFRectangle.isInstance(outputPageSizeAsObject)) {
	        outputPageSize = PDFRectangle.getInstance(outputPageSizeAsObject);
	    } else {
	        throw new PDFException("Unknown output format: "+outputFormatAsString);
	    }
	}
	String outputBorderAsString = (String)clp.get("outputBorder");
	outputBorder = TypeCheck.asPDFArray(PDF.parseObject(outputBorderAsString));
    }


    /**
     * Draws input page inputPage (1-based) into its tile, filling the grid row by row from the top
     * left: at 2x2, page 7 gives outputPage 6/4+1 = 2, modulo 2, column 0 and row 1, the
     * bottom-left tile of page 2.
     */
    private void placePage(PDF output, int inputPage) throws PDFException {
	int outputPage = (inputPage-1)/(columns*rows)+1;
	int modulo = (inputPage-1)%(columns*rows);
	int column = modulo%columns;
	int row = modulo/columns;
	
	PDFPage oPage = output.getPage(outputPage);
	
	PageImposeFilter imposeFilter = new PageImposeFilter(output,oPage);
	imposeFilter.gSave();
	
	PDFRectangle pageSize = oPage.getMediaBox();
	// Rotating by 180 maps (x,y) to (-x,-y); translating by minus the width and height afterwards
	// brings the drawing area back onto the media box.
	if(longBinding && outputPage%2 == 0) {
	    imposeFilter.rotate(180.0);
	    imposeFilter.translate(-pageSize.getWidth(),-pageSize.getHeight());
	}
	double horiBorder = TypeCheck.asDouble(outputBorder.get(0));
	double vertBorder = TypeCheck.asDouble(outputBorder.get(1));
	// Shrinks the media box by the border on each side, so a border of [10 20] removes 20 points
	// of width and 40 of height.
	pageSize = new PDFRectangle(
                pageSize.getLowerLeftX().getDouble()+horiBorder,
                pageSize.getLowerLeftY().getDouble()+vertBorder,
                pageSize.getUpperRightX().getDouble()-horiBorder,
                pageSize.getUpperRightY().getDouble()-vertBorder);
	
	PDFRectangle tileSize = new PDFRectangle(0.0,0.0,pageSize.getWidth()/columns,pageSize.getHeight()/rows);
	
	PDFRectangle inputSize = inputSpec.getInputSize(inputPage);
	
	trace("Placing page "+inputPage+" in column "+column+" and row "+row+" on page "+ outputPage,0);
	
	// The PDF y axis points up, so row 0 is the top band: with a usable height of 800 and 2 rows,
	// row 0 starts 400 below the top edge and row 1 starts 800 below it.
	imposeFilter.translate(
		pageSize.getLowerLeftX().getDouble()+tileSize.getWidth()*column,
		pageSize.getUpperRightY().getDouble()-tileSize.getHeight()*(row+1));
		
	// This inner state holds the centering, rotation, scale and clip, and it is restored before
	// the label is drawn, so the label is positioned from the tile corner.
	imposeFilter.gSave();
	int rotate = inputSpec.getRotate(inputPage);
	// Brings the angle into 0..359, so -90 becomes 270 and 450 becomes 90; only multiples of 90
	// get past the switch below.
	rotate%=360;
	if(rotate < 0) rotate += 360;
	inputSpec.getInputPage(inputPage);
	PDFRectangle notRotated = inputSize;
	inputSize = inputSize.getRotatedInstance(rotate);
	
	double xfac = tileSize.getWidth()/inputSize.getWidth();
	double yfac = tileSize.getHeight()/inputSize.getHeight();
	double scaleFactor = Math.min(xfac,yfac);
	
	// Centers the scaled page along the axis that has room left: a 300x400 tile and a 600x600
	// input give factor 0.5, a 300x300 result, and a shift of (400-300)/2 = 50 upward.
	if(!notProportional) {
            if(tileSize.getWidth() > inputSize.getWidth()*scaleFactor) {
	        imposeFilter.translate((tileSize.getWidth()-inputSize.getWidth()*scaleFactor)/2.0,0.0);
	    } else if(tileSize.getHeight() > inputSize.getHeight()*scaleFactor) {
	        imposeFilter.translate(0.0,(tileSize.getHeight()-inputSize.getHeight()*scaleFactor)/2.0);
	    }
	}
	
	double xs = notProportional ? xfac : scaleFactor;
	double ys = notProportional ? yfac : scaleFactor;
	// Each counter-clockwise turn is followed by a shift of the scaled extent, which puts the
	// rotated page back into the tile's positive quadrant.
	switch(rotate) {
	case 0:
	    break;
	case 90:
	    imposeFilter.rotate(-90.0);
	    imposeFilter.translate(-inputSize.getHeight()*ys,0.0);
	    break;
	case 180:
	    imposeFilter.rotate(-180.0);
	    imposeFilter.translate(-inputSize.getWidth()*xs,-inputSize.getHeight()*ys);
	    break;
	case 270:
	    imposeFilter.rotate(-270.0);
	    imposeFilter.translate(0.0,-inputSize.getWidth()*xs);
	    break;
	    default:
		throw new PDFException("rotate must be a multiple of 90 "+rotate);
	}
	if(notProportional) {
	    // The scale is applied after the rotation, in the rotated axes, so at 90 or 270 degrees
	    // the x and y factors swap.
	    imposeFilter.scale(rotate%180 == 0 ? xfac : yfac,rotate%180 == 0 ? yfac : xfac);
	} else {
	    imposeFilter.scale(scaleFactor,scaleFactor);
	}
	// The clip is taken in the input page's own coordinates: the box corner is moved to the origin
	// and clipped so content outside the box is not drawn, and newPath ends the path without
	// painting it.
	imposeFilter.translate(-notRotated.getLowerLeftX().getDouble(),-notRotated.getLowerLeftY().getDouble());
	imposeFilter.rectangle(notRotated);
	imposeFilter.setClip();
	imposeFilter.newPath();
	
	imposeFilter.imposePage(inputSpec.getInputFile(inputPage),inputSpec.getInputPage(inputPage));
	imposeFilter.gRestore();
	
	// The label is a MessageFormat pattern in which {0} is the input page number and {1} is the
	// output page number.
	if(inputSpec.getText(inputPage).length() != 0) {
	    String text = inputSpec.getText(inputPage);
	    text = MessageFormat.format(text,new Object[] {Integer.valueOf(inputPage),Integer.valueOf(outputPage)});
	    imposeFilter.gSave();
	    imposeFilter.translate(size,size);
	    imposeFilter.setLineWidth(new PDFReal(0.5));
	    
	    imposeFilter.beginText();
	    
	    PDFResources emptyres = new PDFResources();
	    // The text is drawn twice at the same spot, first stroked in white (mode 1, gray 1) and
	    // then filled in black (mode 0, gray 0), which gives black text with a white outline.
	    imposeFilter.setFillingGray(emptyres,PDFInteger.ZERO);
	    imposeFilter.setStrokingGray(emptyres,PDFInteger.ONE);
	    imposeFilter.setTextRenderingMode(PDFInteger.ONE);
	    imposeFilter.setFont(size,font);
	    imposeFilter.setTextPosition(0.0,0.0);
	    imposeFilter.showText(text);

	    imposeFilter.setTextRenderingMode(PDFInteger.ZERO);
	    imposeFilter.setTextPosition(0.0,0.0);
	    imposeFilter.showText(text);

	    imposeFilter.endText();

	    imposeFilter.gRestore();
	}
	
	imposeFilter.gRestore();
	imposeFilter.close();
    }


    @Override
    protected void createPDF() throws PDFException {
	PDF pdf = new PDF();
	pdf.setVersion(inputSpec.getInputFileVersion());

        PDFPage firstPage = pdf.getPage(1);
        firstPage.setMediaBox(outputPageSize);
        
	// Rounds up: 7 input pages at 2x2 give 7/4 = 1, plus 1 for the remainder, so 2 output pages.
	int outputPages = inputSpec.size()/(columns*rows);
	if(inputSpec.size()%(columns*rows) != 0) outputPages++;

        // Starts at 1 because the new document already has page 1, and every output page must
        // exist before placePage looks it up.
        for(int i=1;i<outputPages;i++) {
            PDFPage page = new PDFPage();
            page.setMediaBox(outputPageSize);
	    pdf.appendPage(page);
        }
        for(int i=1;i<=inputSpec.size();i++) {
	    placePage(pdf,i);
        }
        
        BeanDictionaryUtility.addApplicationInfo(pdf,this);
        pdf.setCreatorAndProducer("PDFNUp");
        
	pdf.writeToFile(output);
    }


    /**
     * Prints the PaperFormat names separated by commas on standard error and ends the process with
     * status 1.
     */
    private static void helpFormats() {
        Enumeration enumeration = PaperFormat.getFormats();
        while(enumeration.hasMoreElements()) {
	    String key = (String)enumeration.nextElement();
	    System.err.print(key);
	    if(enumeration.hasMoreElements()) {
	        System.err.print(", ");
	    }
        }
        System.err.println();
        System.exit(1);
    }


    public static void main(String[] args) {
	new PDFNUp(args);
    }

}
