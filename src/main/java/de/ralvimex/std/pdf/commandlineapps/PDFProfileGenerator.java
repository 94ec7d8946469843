/*
 * Adds graded outlines to each page of a PDF, driven by a config file holding an array of
 * dictionaries, each keyed by a stroke color. For each page it first looks for a stroked path in a
 * "trim box" color, removes it, and later makes its bounding box the page's media box and
 * clipping. Each remaining entry finds paths stroked in its color and surrounds them with offset
 * rings (Grow) or inset rings (Shrink), filled in steps from dark gray towards white, recursing
 * into form XObjects. If both width and height options are set, each page is scaled to that size,
 * and the ring offsets are pre-scaled so they keep their size in millimetres afterwards.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFGenFormXObject;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.pageaction.TransformAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSParser;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import org.jhotdraw.geom.Area;
import org.jhotdraw.geom.GrowStrokeModified;

public class PDFProfileGenerator 
{
	/**
	 * A marker path counts as the trim box only if its bounding box is strictly wider and taller
	 * than this, so small shapes in the marker color are passed over.
	 */
	private static final Distance BOX_MIN_SIZE = new Distance(5,DistanceUnit.MM);	
	
	private static final PDFColor BLACK = new PDFColor(0,0,0,1.0);
	/**
	 * All four components zero, the lightest tone; BLACK differs only in a fourth component of
	 * 1.0, and the gray tones below vary just that component.
	 */
	private static final PDFColor WHITE = new PDFColor(0,0,0,0.0);

	/**
	 * Largest difference allowed between two color components that areTheSameColor still treats as
	 * equal.
	 */
	private static final double EPSILON = 0.001;
	
	/**
	 * Zero acts as "not set": pages are scaled only when neither width nor height equals this.
	 */
	private static final Distance NEW_SIZE_DEFAULT = new Distance(0,DistanceUnit.MM);
	
	private String config		= "config";
	private String input		= "input.pdf";
	private String output		= "output.pdf";
	private Distance width 	= NEW_SIZE_DEFAULT;
	private Distance height = NEW_SIZE_DEFAULT;
  
  public static void main(String[] args) 
  {
		// The error manager is set up before the options are parsed, so any failure in doIt is
		// shown through it and ends the program.
		PDFAppErrorDisplayDevice.initErrorManager(args,"PDFProfileGenerator");
  	PDFProfileGenerator instance = new PDFProfileGenerator();
		BeanCLParser.parseOptions(instance,args);
  	try
  	{
  		instance.doIt();
  	}
  	catch( Throwable t )
  	{
			ErrorManager.showError("PDFProfileGenerator:"+t.getMessage(),ErrorManager.FATAL_EXIT,t);
  	}
  }  

	/**
	 * Both input and config must be readable, otherwise the program exits with status 1 before the
	 * PDF is opened; the result is written to output.
	 */
	private void doIt() throws Exception
	{
		File f = new File(input);
		if( !f.canRead() )
		{
			System.err.println("input file '"+input+"' cannot be read");
			System.exit(1);
		}
		
		f = new File(config);
		if( !f.canRead() )
		{
			System.err.println("config file '"+config+"' cannot be read");
			System.exit(1);
		}
				
		PDF pdf = new PDF(input);
		
		readPages(pdf);
		
		pdf.setProducer("PDFProfileGenerator");
		BeanDictionaryUtility.addApplicationInfo(pdf,this,input);
		pdf.writeCopyToFile(output);	
	}
	
	private void readPages(PDF pdf) throws Exception
	{
    	Enumeration pages = pdf.getPages();
    	while( pages.hasMoreElements() )
    	{
			PDFPage page = (PDFPage)pages.nextElement();
			
			ContentObjectSequence oldContent = page.getContentSequence();
			// The search runs before the ring pass and removes the marker path it finds, so the
			// marker is not grown or shrunk like other outlines.
			PDFRectangle trimBox = searchTrimBox(oldContent);
			
			// Without a marker the media box is used as the reference for scaling the ring
			// offsets.
			PDFRectangle rect = (trimBox == null)?page.getMediaBox():trimBox;
			
			ContentObjectSequence newContent = processContentSequence(oldContent,rect);
			
			page.setContentSequence(newContent);
			
			// The trim box becomes both the media box and a clipping rectangle, which crops the
			// page to the marker's bounds.
			if( trimBox != null )
			{
				setTrimBox(pdf,page,trimBox);
			}
			
			// Scaling comes last, after the media box may have been replaced by the trim box.
			if( !width.equals(NEW_SIZE_DEFAULT) && !height.equals(NEW_SIZE_DEFAULT) ) 
			{	
				scalePage(page);
			}
			
    	}
	}
	
	private void scalePage(PDFPage page) throws PDFException 
	{
		PDFRectangle mediaBox = page.getMediaBox();
		// Factors map the current media box onto the target size in points; e.g. a 595 pt wide box
		// with width 105 mm (about 297.6 pt) gives xx of about 0.5.
		double xx = width.getValue(DistanceUnit.POINT)/mediaBox.getWidth();
		double yy = height.getValue(DistanceUnit.POINT)/mediaBox.getHeight();
		PDFMatrix matrix = new PDFMatrix(xx,0.0,0.0,yy,0.0,0.0);
		TransformAction trans = new TransformAction(matrix,null,true);
		
		trans.processPage(null,page);
		
	}
	/**
	 * Must run after the new content is set, since the clipping is added to the page as it then
	 * stands.
	 */
	private void setTrimBox(PDF pdf,PDFPage page, PDFRectangle trimBox) throws PDFException
	{
		page.setMediaBox(trimBox);
		page.addClipping(pdf,trimBox);
	}
	
	/**
	 * Every entry flagged IsTrimBox is searched in order, and each search replaces the previous
	 * result, so the last such entry decides the box, even if it finds nothing and yields null.
	 */
	private  PDFRectangle searchTrimBox(ContentObjectSequence oldContent) throws Exception
	{
		PDFRectangle trimBox = null;
		
		Enumeration colorEntries = getConfigColorEntries();
	
		while( colorEntries.hasMoreElements() )
		{
			PSDict  colorEntry = (PSDict)colorEntries.nextElement();
			PSBool   bool = (PSBool)colorEntry.get(new PSName("IsTrimBox"));
			if( bool!= null && bool.booleanValue() )
			{
				PSArray array = (PSArray)colorEntry.get(new PSName("Color"));
				PDFColor configColor = PDFColor.valueOf(array.toString());
				trimBox = saveTrimBox(oldContent,configColor);
			}			
		}
		
		return trimBox;
		
		
	}
	/**
	 * Returns the bounding box of the first path whose stroke color matches and that is large
	 * enough, removing that path from the sequence; returns null if none qualifies.
	 */
	private PDFRectangle saveTrimBox(ContentObjectSequence oldContent,PDFColor configColor) throws PDFException
	{
		PDFRectangle trimBox = null;
		  	
		for(int i = 0;i < oldContent.size(); i++)
		{
			ContentObject obj = oldContent.get(i);
			if (obj instanceof PathObject ) 
			{
				PathObject path = (PathObject)obj;
				PathObject.PathDescriptor desc = path.getDescriptor();
				PDFColor strokeColor = desc.getStrokeColor();
				if( areTheSameColor(configColor,strokeColor) )
				{
					// check box size
					PDFRectangle box = path.getBBox();
					
					double minSize = BOX_MIN_SIZE.getValue(DistanceUnit.POINT);
					if( box.getWidth() > minSize && box.getHeight() > minSize )
					{
					
						trimBox = box;
						
						oldContent.remove(i);
						return trimBox;
						
					}
				}
			}
		}		
		return trimBox;
	}

	/**
	 * Applies each config entry in turn to the same sequence and returns it; entries marked Ignore
	 * or IsTrimBox are skipped, the latter because searchTrimBox has handled them.
	 */
	private ContentObjectSequence processContentSequence(ContentObjectSequence content,PDFRectangle trimBox) throws Exception
	{
		Enumeration colorEntries = getConfigColorEntries();
		
		while( colorEntries.hasMoreElements() )
		{
			PSDict colorEntry = (PSDict)colorEntries.nextElement();
			
			PSBool bool = (PSBool)colorEntry.get(new PSName("Ignore"));
			if( bool!= null && bool.booleanValue() )
			{
				continue;
			}
			
			bool = (PSBool)colorEntry.get(new PSName("IsTrimBox"));
			if( bool!= null && bool.booleanValue() )
			{
				continue;
			}
			
			processColorEntry(content, colorEntry, trimBox);
		}
		
		return content;
	} 
	
	/**
	 * Rings are built around every path stroked in the entry's color: H and V give total widths in
	 * millimetres, split per side and per step, and steps picks how many rings and which gray
	 * tones fill them.
	 */
	private ContentObjectSequence processColorEntry(ContentObjectSequence content, PSDict colorEntry,PDFRectangle trimBox) throws Exception
	{
		boolean grow = false;
		boolean shrink = false;
		float horizontal = 0;
		float vertical = 0;

		int steps = 0;
		PDFColor[] colors = null;
		
		PSArray array = (PSArray)colorEntry.get(new PSName("Color"));
		PDFColor configColor = PDFColor.valueOf(array.toString());
		
		PSBool bool = (PSBool)colorEntry.get(new PSName("Grow"));
		if( bool!= null && bool.booleanValue() )
		{
			grow = true;
		}
		
		bool = (PSBool)colorEntry.get(new PSName("Shrink"));
		if( bool!= null && bool.booleanValue() )
		{
			shrink = true;
		}
		
		bool = (PSBool)colorEntry.get(new PSName("IsOneFillColor"));
		// One-fill mode forces a single step whose fill has OneFillColor as its fourth component,
		// with WHITE as the inner color used when shrinking.
		if( bool!= null && bool.booleanValue() )
		{
			steps = 1;
			PSReal real = (PSReal)colorEntry.get(new PSName("OneFillColor"));
			double d = real.doubleValue();
			colors = new PDFColor[2];
			colors[0] = new PDFColor(0,0,0,d);
			colors[1] = WHITE;

		}
		else
		{
			PSInt integ= (PSInt)colorEntry.get(new PSName("Steps"));
			steps = integ.intValue();
			
			colors = getColorsForSteps(steps);		
		}
		
		PSReal real = (PSReal)colorEntry.get(new PSName("H"));
		if( real.doubleValue() > 0 )
		{
			// Half the total for each side, split into equal steps; e.g. H = 4 with 2 steps gives
			// 1 mm per step, about 2.83 pt.
			double d = real.doubleValue()/2/steps;
			Distance dx = new Distance(d,DistanceUnit.MM);
			double d2 = dx.getValue(DistanceUnit.POINT);
			if ( !width.equals(NEW_SIZE_DEFAULT) && !height.equals(NEW_SIZE_DEFAULT) )
			{
				// Converts the offset into unscaled page units so it keeps its size once scalePage
				// applies; e.g. a 600 pt trim box scaled to 300 pt doubles the offset here and
				// scaling halves it back.
				d2 = scaleHValue(d2, trimBox);
			}
			horizontal = (float)d2;
		}
		real = (PSReal)colorEntry.get(new PSName("V"));
		if( real.doubleValue() > 0 )
		{
			double d = real.doubleValue()/2/steps;
			Distance dx = new Distance(d,DistanceUnit.MM);
			double d2 = dx.getValue(DistanceUnit.POINT);
			if ( !width.equals(NEW_SIZE_DEFAULT) && !height.equals(NEW_SIZE_DEFAULT) )
			{
				d2 = scaleVValue(d2, trimBox);
			}
			vertical = (float)d2;
		}
			
		// If both offsets are zero or negative the entry changes nothing.
		if( horizontal > 0 || vertical > 0 )
		{
			
			for(int i = 0;i < content.size(); i++)
			{
				ContentObject obj = content.get(i);
				if (obj instanceof PathObject ) 
				{
					PathObject pathObject = (PathObject)obj;
					PathObject.PathDescriptor desc = pathObject.getDescriptor();
					PDFColor strokeColor = desc.getStrokeColor();
					if( areTheSameColor(configColor,strokeColor) )
					{
						GeneralPath gp = getGeneralPath(pathObject);
						
						if( grow )
						{
							// Widest ring first, so narrower, darker rings are painted over it;
							// with 2 steps the ring at 2× offset gets colors[1] and the one at 1×
							// gets colors[0].
							for(int ii = steps;ii > 0  ;ii--)
							{									
								// The third argument is passed unchanged to GrowStrokeModified for
								// every ring.
								GrowStrokeModified gs  = new GrowStrokeModified(horizontal*ii,vertical*ii,10);
								GeneralPath p2 = (GeneralPath)gs.createStrokedShape(gp);
								
								Area area = new Area(p2);
								PathObject pathObjectNew = getPathObject(pathObject,area,colors[ii-1]);
								// Each ring goes in before the original path and i advances with
								// it, so after the loop i again points at the original, which ends
								// up on top.
								content.insertAt(i++,pathObjectNew);
									
							}
							
							// The original outline is turned into a black fill drawn over all its
							// rings.
							pathObject.setFillColor(BLACK);
							pathObject.setFill(true);
							pathObject.setStroke(false);										
						}
						if( shrink )
						{
							// The original is filled with the darkest tone and the insets are
							// placed after it, each lighter and drawn on top; if Grow also ran,
							// this replaces its black fill.
							pathObject.setFillColor(colors[0]);
							pathObject.setFill(true);
							pathObject.setStroke(false);
							
							// With n steps the insets use colors[1] to colors[n], the last being
							// WHITE; ++i leaves i on the last inset so the outer loop resumes
							// after it.
							for(int ii = 1;ii < steps+1 ;ii++)
							{
								GrowStrokeModified gs  = new GrowStrokeModified(-horizontal*ii,-vertical*ii,10);
								GeneralPath p2 = (GeneralPath)gs.createStrokedShape(gp);
								
								Area area = new Area(p2);
								PathObject pathObjectNew = getPathObject(pathObject,area,colors[ii]);
								content.insertAt(++i,pathObjectNew);
							}
						}							
					}
				}
				// Form XObjects are handled by recursion on their own content with this entry
				// only.
				if (obj instanceof XObject) 
				{
					XObject xObject = (XObject)obj;
					if(xObject.isForm())
					{
						XObject.FormXObjectDescriptor descriptor = 
							(XObject.FormXObjectDescriptor)xObject.getDescriptorBean();
						// Nested form content gets only this config entry, and the
						// rebuilt form replaces the original at index i.
						ContentObjectSequence objects = 
							descriptor.getContentSequence(content.getPageResources());
						ContentObjectSequence newContent = 
								processColorEntry(objects, colorEntry, trimBox);
						PDFGenFormXObject newFormXObject = 
								new PDFGenFormXObject(newContent.getBBox());
						newFormXObject.getPDFGraphics().close();
						newFormXObject.setContentSequence(newContent, new FlatGState());
						XObject newXObject = new XObject(newFormXObject, xObject.getGState());
						// The rebuilt form keeps the original graphics state and takes its
						// bounding box from the processed content.
						content.setAt(i, newXObject);
					}
				}
				
			}
		}
			
		return content;
	}
	
	private double scaleHValue(double w, PDFRectangle trimBox) 
	{
		// Multiplies by the ratio of reference width to target width, undoing the later horizontal
		// scale factor.
		return (w*trimBox.getWidth())/width.getValue(DistanceUnit.POINT);
	}

	private double scaleVValue(double w, PDFRectangle trimBox) 
	{
		return (w*trimBox.getHeight())/height.getValue(DistanceUnit.POINT);
	}

	/**
	 * Returns steps + 1 tones, from darkest to WHITE; only counts 1 to 5 are filled, and for any
	 * other count every entry stays null.
	 */
	private PDFColor[] getColorsForSteps(int steps)
	{
		PDFColor[] colors = new PDFColor[steps+1];
		
		switch(steps)
		{
			case 1:
				colors[0] = new PDFColor(0,0,0,0.5);
				colors[1] = WHITE;				
				break;
			case 2:
				colors[0] = new PDFColor(0,0,0,0.8);
				colors[1] = new PDFColor(0,0,0,0.35);
				colors[2] = WHITE;
				break;
			case 3:
				colors[0] = new PDFColor(0,0,0,0.8);
				colors[1] = new PDFColor(0,0,0,0.55);
				colors[2] = new PDFColor(0,0,0,0.35);																				
				colors[3] = WHITE;
				break;
			case 4:
				colors[0] = new PDFColor(0,0,0,0.8);
				colors[1] = new PDFColor(0,0,0,0.65);
				colors[2] = new PDFColor(0,0,0,0.5);
				colors[3] = new PDFColor(0,0,0,0.35);
				colors[4] = WHITE;
				break;
			case 5:
				colors[0] = new PDFColor(0,0,0,0.9);
				colors[1] = new PDFColor(0,0,0,0.8);
				colors[2] = new PDFColor(0,0,0,0.65);
				colors[3] = new PDFColor(0,0,0,0.5);
				colors[4] = new PDFColor(0,0,0,0.35);																				
				colors[5] = WHITE;
				break;
		}
		
		return colors;
		
	}
	
	/**
	 * Colors match when they share a color space, have the same number of components and each pair
	 * of components differs by less than EPSILON; e.g. 0.5 and 0.5004 match, 0.5 and 0.502 do not.
	 */
	private boolean areTheSameColor(PDFColor color1, PDFColor color2)
	{
		if( color1.getColorSpace().equals(color2.getColorSpace()) )
		{
			PDFArray values1 = color1.getColorValue();
			PDFArray values2 = color2.getColorValue();
			if( values1 .size() == values2.size() )
			{
				for( int i = 0;i < values1.size();i++ )
				{
					PDFNumber value1 = (PDFNumber)values1.get(i);
					PDFNumber value2 = (PDFNumber)values2.get(i);
					
					if( !eq(value1.getDouble(),value2.getDouble()) )
					{
						return false;
					}
					
				}
				
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * Each branch covers one ordering of a and b, so together they return true exactly when |a −
	 * b| < EPSILON.
	 */
	private boolean eq(double a, double b)
	{
		if( a+EPSILON > b && a <= b )
		{
			return true;
		}
		
		if( b+EPSILON > a && b <= a )
		{
			return true;
		}

		
		return false;
	}
	
	/**
	 * Builds a copy of the given path object whose path is the outline of the shape, filled with
	 * the given color and not stroked.
	 */
	private PathObject getPathObject(PathObject pathObject,Shape gp,PDFColor color)
	{
		PathObject po = (PathObject)pathObject.copy();
		
		Path path = new Path();
		
		PathIterator pi = gp.getPathIterator(null);
		while( !pi.isDone() )
		{
				
			double[] coords = new double[6];
			
			int type = pi.currentSegment(coords);
				
			// Only close, cubic, line and move segments are translated into path elements.
			switch(type)
			{
				case PathIterator.SEG_CLOSE:				
				{
					PathElement element = new PathElement("closePath");
					path.addElement(element);
				}
				break;
				case PathIterator.SEG_CUBICTO:
				{
					PDFReal[] points = new PDFReal[6];
					points[0] = new PDFReal(coords[0]);
					points[1] = new PDFReal(coords[1]);
					points[2] = new PDFReal(coords[2]);
					points[3] = new PDFReal(coords[3]);
					points[4] = new PDFReal(coords[4]);
					points[5] = new PDFReal(coords[5]);
					PathElement element = new PathElement("curveto",points);
					path.addElement(element);
				}
				break;
				case PathIterator.SEG_LINETO:
				{
					PathElement element = new PathElement("lineto",coords[0],coords[1]);
					path.addElement(element);
				}
				break;
				case PathIterator.SEG_MOVETO:
				{
					PathElement element = new PathElement("moveto",coords[0],coords[1]);
					path.addElement(element);
				}
				break;								
			}
			pi.next();
		}
	 
		po.setPath(path);
		po.setStroke(false);
		po.setFillColor(color);
		po.setFill(true);

		return po;
	}
	
	
	/**
	 * Converts the path's elements into a GeneralPath with float coordinates so stroke and area
	 * operations can work on it; appendRectangle elements are left out, so a rectangle-only path
	 * converts to an empty shape.
	 */
	private GeneralPath getGeneralPath(PathObject pathObject)
	{
		GeneralPath p = new GeneralPath();
		
		Path path = pathObject.getPath();
		Vector elements = path.getPathElements();
		for (int i = 0; i < elements.size(); i++) 
		{
			PathElement element = (PathElement) elements.get(i);
			double[] points = element.getPoints();
			String name = element.getName();
			if (name.equals("appendRectangle")) 
			{
				// rectangles are not converted
			} else if (name.equals("lineto")) 
			{
				p.lineTo((float) points[0], (float) points[1]);
			} else if (name.equals("curveto")) 
			{
				p.curveTo((float) points[0], (float) points[1],
					(float) points[2], (float) points[3],
					(float) points[4], (float) points[5]);
			} else if (name.equals("moveto")) 
			{
				p.moveTo((float) points[0], (float) points[1]);
			} else if (name.equals("closePath")) 
				{
					p.closePath();
			}
		}
		
		return p;
	}
	
	/**
	 * The config file is opened and parsed again on every call, so each page and each search reads
	 * it anew; its root must be an array of dictionaries.
	 */
	private Enumeration getConfigColorEntries() throws Exception
	{
		InputStream is = new FileInputStream(config);
		PSParser  psparser = new PSParser(is,ArtCom.getFileEncoding());
		PSArray   root = (PSArray)psparser.parseObject();
		return root.elements();
	}
	public String getConfig() {
		return config;
	}


	public void setConfig(String config) {
		this.config = config;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public Distance getWidth() {
		return width;
	}

	public void setWidth(Distance width) {
		this.width = width;
	}

	public Distance getHeight() {
		return height;
	}

	public void setHeight(Distance height) {
		this.height = height;
	}
	
}
