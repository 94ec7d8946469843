/*
 * Builds a one-page PDF whose media box, inset by 30 units on each side, is covered by a grid of
 * image-mask tiles, and writes a caption with the totals below the grid. Each tile stacks one or
 * more masks, each filled with a CMYK color. Command-line options set the pixel size of a mask,
 * the grid dimensions and the number of levels. parseOptions copies these options into fields that
 * createMask and createPDF read, so it must run before them. Without noRandom each level is a ring
 * mask smaller than the one before, in a random color; with noRandom every level is a checkerboard
 * in a fixed magenta step.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.commandlineapps.TextPDFMakerApp;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFImageMask;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFString;

import java.util.Random;

/**
 * Creates a page tiled with image masks, optionally several levels on top of each other.
 */
public class ImageMaskTiler extends TextPDFMakerApp
{
	/**
	 * Pixel width of every mask; together with tileHeight it also sets the ring size through the
	 * shorter side.
	 */
	protected Integer tileWidth;
	protected Integer tileHeight;
	protected Integer tileNumberH;
	protected Integer tileNumberV;
	/**
	 * Number of masks drawn on top of each other in every cell, and the length of the mask array.
	 */
	protected Integer levels;
	/**
	 * When true, masks are checkerboards and colors depend only on the level, so every cell emits
	 * the same drawing commands.
	 */
	protected boolean noRandom;
	
	public ImageMaskTiler(String args[])
	{
		super(args);
	}

	protected CommandLineParser createCommandLineParser()
	{
		CommandLineParser clp = super.createCommandLineParser();
		// Defaults are 100 x 100 pixels per tile and a 10 x 10 grid with one level.
		clp.put("th", "The height of a tile", Integer.class, new Integer(100));//$NON-NLS-1$
		clp.put("tw", "The width of a tile" , Integer.class, new Integer(100));//$NON-NLS-1$
		clp.put("nv", "The number of tile vertical" , Integer.class, new Integer(10));//$NON-NLS-1$
		clp.put("nh", "The number of tile horizontal" , Integer.class, new Integer(10));//$NON-NLS-1$
		clp.put("levels", "The number of imagemask tiles  to put on top of each other", Integer.class, new Integer(1));//$NON-NLS-1$
		// Registered without a type or default, so it acts as a flag; parseOptions falls back to
		// Boolean.FALSE when it is absent.
		clp.put("noRandom", "Avoid random colors to let the content stream be more redundant and smaller.");//$NON-NLS-1$//$NON-NLS-2$
		return clp;
	}

    protected void parseOptions(CommandLineParser clp,String[] args)
    throws
        CommandLineParserException,
        PDFException
    {
    	super.parseOptions(clp, args);
    	
    	// The casts rely on the Integer types registered in createCommandLineParser.
    	tileWidth = (Integer) clp.get("tw");//$NON-NLS-1$
    	tileHeight = (Integer) clp.get("th");//$NON-NLS-1$
    	tileNumberH = (Integer) clp.get("nh");//$NON-NLS-1$
    	tileNumberV = (Integer) clp.get("nv");//$NON-NLS-1$
    	levels = (Integer) clp.get("levels");//$NON-NLS-1$
    	noRandom = ((Boolean) clp.get("noRandom", Boolean.FALSE)).booleanValue();//$NON-NLS-1$
    }

    private PDFImageMask createMask(double radius)
    throws
        PDFException
    {
    	int w = tileWidth.intValue();
    	int h = tileHeight.intValue();
    	// The outer radius scales with the shorter tile side, and the inner radius is the outer
    	// one divided by the golden ratio. Example: 100 x 100 pixels and radius 1 give outer 100
    	// and inner about 61.8, measured from pixel (50, 50). No pixel lies farther than about
    	// 70.7 from that centre, so only the corner regions beyond 61.8 are set.
    	double outer = radius * Math.min(w,h);
    	double inner = outer / 1.61803;
    	PDFImageMask im = new PDFImageMask(w,h);
    	for (int y = 0; y < h; y++)
    	{
    		for (int x = 0; x < w; x++)
    		{
    			// w/2 and h/2 are integer divisions, so for odd sizes the centre sits half a pixel
    			// off the true middle.
    			double z = Math.sqrt((x - w/2)*(x - w/2) + (y - h/2)*(y - h/2));
    			// Pixels are fed row by row and left to right, in the order of the two loops.
    			im.nextPixel(z > inner && z < outer);
    		}
    	}
    	return im;
    }

    private PDFImageMask createMask()
    throws
        PDFException
    {
    	int w = tileWidth.intValue();
    	int h = tileHeight.intValue();
    	PDFImageMask im = new PDFImageMask(w,h);
    	for (int y = 0; y < h; y++)
    	{
    		for (int x = 0; x < w; x++)
    		{
    			// Checkerboard pattern: pixel (0,0) gives true and each of its direct neighbours
    			// gives false.
    			im.nextPixel((x+y) % 2 == 0);
    		}
    	}
    	return im;
    }

	protected void createPDF()
	throws
		Exception
	{
	    PDF pdf = new PDF();
	    PDFPage page = pdf.getPage(1);
	    ContentGenerator g = page.getForegroundGraphics(pdf);
	    PDFExtGState gs = new PDFExtGState();

	    // Media box entries are llx, lly, urx, ury; width and height are the differences of the
	    // upper and lower values.
	    double x0 = ((PDFNumber) page.getMediaBox().get(0)).getDouble();
	    double y0 = ((PDFNumber) page.getMediaBox().get(1)).getDouble();
	    double width  = ((PDFNumber) page.getMediaBox().get(2)).getDouble() - x0;
	    double height = ((PDFNumber) page.getMediaBox().get(3)).getDouble() - y0;
	    int w = tileNumberH.intValue();
	    int h = tileNumberV.intValue();
	    int l = levels.intValue();
	    double radius = 1;
	    PDFImageMask[] im = new PDFImageMask[l];
	    // Each level's radius shrinks by the golden ratio: 1, then about 0.618, then about 0.382.
	    // For 100-pixel tiles the second ring spans about 38.2 to 61.8 pixels, so deeper levels
	    // sit nearer the centre.
	    for (int i = 0; i < l; i++)
	    {
	    	if (!noRandom)
	    		im[i] = createMask(radius);
	    	else
	    		im[i] = createMask();
	    	radius /= 1.61803;
	    }
	    g.gSave();
	    // The margin is applied once by this translation, and 60 is taken from width and height to
	    // cover both sides.
	    g.translate(x0 + 30,y0 + 30);
	    width  -= 60;
	    height -= 60;
	    g.setFillingColorSpace(PDFBaseColorSpace.DEVICECMYK);
	    Random r = new Random();
	    for (int y = 0; y < h; y++)
	    {
	    	for (int x = 0; x < w; x++)
	    	{
	    		g.gSave();
	    		// Each cell is moved to its grid position and scaled to the cell size, so a mask
	    		// drawn in the unit square fills exactly one cell. The surrounding gSave and
	    		// gRestore keep these transforms from adding up across cells.
	    		g.translate(x * (width / w),y * (height / h));
	    		g.scale(width / w,height / h);
	    		// Levels are painted in index order, so higher levels cover lower ones wherever
	    		// their masks overlap.
	    		for (int i = 0; i < l; i++)
	    		{
		    		PDFArray color = new PDFArray();
			    	if (!noRandom)
			    	{
		    			color.put(new PDFReal(r.nextDouble()));
		    			color.put(new PDFReal(r.nextDouble()));
		    			color.put(new PDFReal(r.nextDouble()));
		    			// The black component stays between 0 and 0.3, while cyan, magenta and
		    			// yellow use the full range.
		    			color.put(new PDFReal(r.nextDouble() * 0.3));
			    	}
			    	else
			    	{
		    			color.put(new PDFReal(0.0));
		    			// Magenta rises with the level: with 4 levels it is 0, 0.25, 0.5 and 0.75.
		    			color.put(new PDFReal(i / (double) l));
		    			color.put(new PDFReal(1.0));
		    			color.put(new PDFReal(0.0));
			    	}
	    			g.setFillingColor(color);
		    		g.setXObject(im[i]);
	    		}
	    		g.gRestore();
	    	}
	    	// One dot per finished row goes to standard error as progress.
	    	System.err.print(".");
	    }
	    g.gRestore();
	    g.beginText();
	    g.setFont(size, font);
	    g.setTextPosition(30,15);
	    // The multiplication binds before the string concatenation, so the defaults give 10 * 10 *
	    // 1 and the text starts with "100 Imagemasks".
	    String title = w * h * l + " Imagemasks, " + w + " tiles horizontal * " + h + " tiles vertical " + tileWidth + " * " + tileHeight + " pix per tile and " + l + " levels.";//$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$//$NON-NLS-4$
	    g.showText(title);
	    g.endText();
	    g.close();
	    PDFInfoDictionary info = pdf.getInfoDictionary();
	    info.setCreator(new PDFString(getName() + " $Revision: 1.10 $"));//$NON-NLS-1$
	    // The info title repeats the caption drawn on the page.
	    info.setTitle  (new PDFString(title));
	    pdf.writeToFile(output);
	}



    public static void main(String[] args)
    {
       new ImageMaskTiler(args);
    }

}
