package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.ColorSpaceState;
import de.ralvimex.std.pdf.interpreter.GStack;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.PaintOperation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;

/**
 * An implementation of PDFFilterGraphics that paints the page content
 * onto a Graphics2D.
 * <p>
 * This is how it works:
 * <p>
 * <table BORDER=0 width="90%"><tr><td><ol>
 * <li>Your application created a Graphics2D or gets one delivered.
 * <li>The application creates an implementation of the PDFGraphics-interface.
 * <li>The application creates an instance of this Class and provides it with the
 *     Graphics2D and the PDFGraphics from the steps above.
 * <li>The application generates an interpreter which interpretes all PDF-Graphic
 *     instructions and calls the corresponding PDFGraphics method.
 * </ol></td></tr></table>
 *
 * With step 4 the application generates the ContentViewPageAction, which
 * creates the interpreter.
 *
 */
public class ContentViewGraphics extends PDFFilterGraphics
{
	/**
     * We draw on this Graphics
     */
	private Graphics2D g2d;

	/**
	 * PDFGraphics-Method calls are stored here when drawing a path
	 */
	private GeneralPath currentPath;

    /**
     * the text line matrix
     */
    private AffineTransform textLineMatrix;

    /**
     * the text matrix
     */
    private AffineTransform textMatrix;

    /**
     * when TextLeading (T*) is set we store the value
     */
    private double textLeading;

    /**
     * the Font in use has this size
     */
    private double fontSize;

    /**
     * not used
     */
    private Font currentFont = null;

	/**
	 * Is needed to save and restore the graphics state to/from g2d
	 */
	private GStack gstack;

	/**
	 * Constructor takes the Graphics2D, a PDFGraphics where to pass
	 * the methodcalls, and the PDFResources of the current page
	 * needed for font- and color space-lookups
	 */
	public ContentViewGraphics( Graphics2D g2d, PDFGraphics g, PDFResources pageResources )
	{
		// The page resources go to the superclass for font and color space lookups; g receives the
		// calls passed through.
		super(g, pageResources);

		this.g2d = g2d;
		currentPath = new GeneralPath();
		textLineMatrix = new AffineTransform();
		// Separate instances: showText advances textMatrix in place, and textLineMatrix must keep
		// the line start for the next line move.
		textMatrix = new AffineTransform(textLineMatrix);

		// initially the gstack only contains the transform of g2d and no clip
		gstack = new GStack( new CTMState( g2d.getTransform(), null ) );
	}

	/**
	* returns the current color after converting it
	* this is a helper function for fill and stroke methods of PDFGraphics
	* that need to get the current color converted to RGB
	* to paint with Graphics2D.
	*/
	private Color getRGBColor(PaintOperation op) throws PDFException
	{
		PDFColor color;
		PDFColor rgbColor;

		// Since the native color may come further down the stack
		// we need to delegate to our delegator to get the color
		// from there or to its delegator.
		ColorSpaceState s = (ColorSpaceState)getGState();
		// The color is read from the current graphics state rather than kept here, so it reflects
		// every color operator seen so far.
		color = s.getColor(op);

		try
		{
			// convert the color to "DeviceRGB"
			// to make use of it using Graphics2D
			rgbColor = color.getRGBColor();
		}
		catch( PDFException e )
		{
			// A failed conversion paints the shape pink rather than aborting the whole page.
			System.err.println( "Color conversion failed. Painted as pink: " + e.getMessage() );
			return Color.pink;
		}

		// get the raw color values
		PDFArray rgb = rgbColor.getColorValue();

		// this should never happen since the
		// color space in the pdf file said so
		if( rgb.size() != 3 )
			throw new PDFException( "Color " + rgb + " does not match Colorspace "
					+ rgbColor.getColorSpace() );

		// the color-values are everytime between 0-1
		float r, g, b;

		// Each component is cast to float for the AWT Color constructor, which rejects values
		// outside 0..1.
		r = (float)((PDFNumber)rgb.get(0)).getDouble();
		g = (float)((PDFNumber)rgb.get(1)).getDouble();
		b = (float)((PDFNumber)rgb.get(2)).getDouble();

		// create the awt-Color
		return new Color(r, g, b);
	}

	/**
	* fills the current Path with the current nonstroking color
	*/
	private void fill(int windingRule) throws PDFException
	{
		// The same path object serves every painting operator, so the rule is set on each fill to
		// avoid keeping the previous one.
		currentPath.setWindingRule(windingRule);
		g2d.setPaint( getRGBColor(PaintOperation.Fill) );
		g2d.fill( currentPath );
	}

	/**
	* strokes the current Path with the current stroking color
	*/
	private void strokeInternal() throws PDFException
	{
		g2d.setPaint( getRGBColor(PaintOperation.Stroke) );
		g2d.draw( currentPath );
	}

    /**
     * closes the current subpath appends a straight line segment
     * from the current point to the starting point of the subpath.
     * Fills the path using the nonzero winding number rule, and
     * strokes the path using the current stroking color,
     * line width and other relevant paremeters
     */
    public void closepathFillAndStroke() throws PDFException
	{
		// Closing before the fill makes the stroke draw the closing segment too.
		currentPath.closePath();

		// fill with nonzero winding rule
		fill( GeneralPath.WIND_NON_ZERO );

		// stroke
		strokeInternal();

		// A painting operator consumes the path, so the next path starts empty.
		currentPath.reset();
    }

    /**
     * Fills the path using the nonzero winding number rule, and strokes
     * the path using the current stroking color, line width and other
     * relevant parameters.
     */
    public void fillAndStroke() throws PDFException
	{
		// fill with nonzero winding
		fill( GeneralPath.WIND_NON_ZERO );

		// stroke
		strokeInternal();

		currentPath.reset();
    }

    /**
     * closes the path, fills the path using the even-odd
     * rule and strokes it using the current stroking color,
     * line width and other paremeters
     */
    public void closepathEOFillAndStroke() throws PDFException
	{
		currentPath.closePath();

		// fill with even odd winding
		fill( GeneralPath.WIND_EVEN_ODD );

		// stroke
		strokeInternal();

		currentPath.reset();
    }

    /**
     * as fillAndStroke but uses even-odd rule
     * not close path
     */
    public void eofillAndStroke() throws PDFException
	{
		// Unlike closepathEOFillAndStroke, an open subpath stays open for the stroke.
		fill( GeneralPath.WIND_EVEN_ODD );
		strokeInternal();
		currentPath.reset();
    }

    /**
     * appends a curve to the current path
     * from current point to point (x3, y3)
     * with (x1, y1) and (x2, y2) as control points
     */
    public void curveto(PDFNumber x1, PDFNumber y1, PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException
	{
        currentPath.curveTo((float)x1.getDouble(), (float)y1.getDouble(),
                (float)x2.getDouble(), (float)y2.getDouble(),
                (float)x3.getDouble(), (float)y3.getDouble());
    }

    /**
     * adds a matrix to the current graphics transformation
     */
    public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException
	{
		// add the matrix to the current ctm
		g2d.transform(
				new AffineTransform(
					a.getDouble(),
					b.getDouble(),
					c.getDouble(),
					d.getDouble(),
					e.getDouble(),
					f.getDouble() ));

		// update the entry in the gstack
		((CTMState)gstack.currentGState()).setCTM( g2d.getTransform() );
	}

    /**
     * fills the current path using the nonzero
     * winding number rule
     */
    public void fill() throws PDFException
	{
		// Resetting happens here, not in fill(int), so the combined fill-and-stroke methods can
		// still stroke the same path.
		fill( GeneralPath.WIND_NON_ZERO );
		currentPath.reset();
    }

    /**
     * fills the current path using the even-odd rule
     */
    public void eofill() throws PDFException
	{
		fill( GeneralPath.WIND_EVEN_ODD );
		currentPath.reset();
	}

    /**
     * closes the current subpath appending a straight line segment
     * from the current point to the starting point of the subpath
     */
    public void closePath() throws PDFException
	{
		currentPath.closePath();
	}

    /**
     * appends a straight line part from current point
     * to point(x, y)
     */
    public void lineto(PDFNumber x, PDFNumber y) throws PDFException
	{
		currentPath.lineTo( (float)x.getDouble(), (float)y.getDouble() );
	}

    /**
     * sets the current point
     */
    public void moveto(PDFNumber x, PDFNumber y) throws PDFException
	{
		currentPath.moveTo( (float)x.getDouble(), (float)y.getDouble() );
	}

    /**
     * begin a new subpath,
     * deletes current path
     */
    public void newPath() throws PDFException
	{
		currentPath.reset();
	}

    /**
     * appends a rectangle to the current path
     */
    public void appendRectangle(PDFNumber x, PDFNumber y, PDFNumber width, PDFNumber height) throws PDFException
	{
		// The corners are visited as (x,y), (x,y+h), (x+w,y+h), (x+w,y). For example, x=10, y=20,
		// w=30, h=40 gives (10,20), (10,60), (40,60), (40,20).
		currentPath.moveTo( (float)x.getDouble(), (float)y.getDouble() );
		currentPath.lineTo( (float)x.getDouble(), (float)(y.getDouble()+height.getDouble()) );
		currentPath.lineTo( (float)(x.getDouble()+width.getDouble()), (float)(y.getDouble()+height.getDouble()) );
		currentPath.lineTo( (float)(x.getDouble()+width.getDouble()), (float)y.getDouble() );
		currentPath.closePath();
	}

    /**
     * closes the current subpath and
     * strokes the path using the current
     * stroking color, line width and other
     * parameters
     */
    public void closePathAndStroke() throws PDFException
	{
		currentPath.closePath();
		strokeInternal();
		currentPath.reset();
	}

    /**
     * strokes the current path using the current stroking
     * color, line width and other params
     */
    public void stroke() throws PDFException
	{
		strokeInternal();
		currentPath.reset();
    }

	/**
	* the shading pattern named name is mapped into
	* the current clipping path and painted
	*/
	public void shadingFill(PDFResources resources, PDFName name) throws PDFException
	{
		// PLEASE IMPLEMENT
	}

    /**
     * moves to next line using the current text leading
     */
    public void textMoveToNextLine() throws PDFException
	{
		// This moves the line start by (0, -textLeading), where textLeading is the value last
		// stored by TL or TD.
		moveToNextLine(new PDFReal(0.0),new PDFReal(-textLeading));
	}

    /**
     * sets character spacing
     */
    public void setCharacterSpacing(PDFNumber charSpace) throws PDFException
	{
		// OVERWRITE THIS METHOD
	}

    /**
     * Moves to the start of the next line, offset from the start of the current line
     * by (tx, ty). tx and ty are numbers expressed in unscaled text space units.
     * <p>
     * Sets the text leading to -ty.
     */
    public void moveToNextLineAndSetTextLead(PDFNumber tx, PDFNumber ty) throws PDFException
	{
		// set the text leading
		textLeading = -ty.getDouble();
		// move to next line
		moveToNextLine(tx, ty);
    }

    /**
     * move to next line
     */
    public void moveToNextLine(PDFNumber tx, PDFNumber ty) throws PDFException
	{
		// concat a translate-Matrix to the textLineMatrix
		textLineMatrix.translate(tx.getDouble(), ty.getDouble());
		// set the textMatrix to textLineMatrix
		textMatrix = new AffineTransform(textLineMatrix);
    }

    /**
     * Sets the text font, Tf<br><br>
     *
     * The font parameter is the name of a font resource contained in the
     * current resource dictionary. Tsize is a real number scaling factor.
     * To be painted the text in a text showing operator needs to be scaled
     * by this scaling factor.<p>
     *
     * Only the size is stored here.
     *
     */
    public void selectFont(PDFResources resources, PDFName font, PDFNumber size) throws PDFException
	{
		// The font name is ignored, and showText always uses a Serif font.
		fontSize = size.getDouble();
	}

	/**
	* show text(string)
	*/
	public void showText(PDFString text) throws PDFException
	{
		// empty strings freak out TextLayout objects
		if( text.getString().length() == 0 )
			return;

		// create the actual size font
		Font font = new Font( "Serif", Font.PLAIN, (int)(textMatrix.getScaleY() * fontSize) );
		// create the frc to paint
		FontRenderContext frc = new FontRenderContext( new AffineTransform(
							1.0F, 0.0F, 0.0F, 1.0F, 0F, 0F ), true, true);
		// create the layout of the string
		TextLayout layout = new TextLayout( text.getString(), font, frc );
		// get the rectangle of the string for size calculations
		Rectangle2D widthRect;
		// The width of these bounds becomes the advance of the text matrix after painting.
		widthRect = font.getStringBounds( text.getString(), 0, text.getString().length(), frc );

		// paint the thing
		g2d.setPaint( getRGBColor(PaintOperation.Fill) );
		// Text space origin; the text matrix maps it to the baseline start.
		Point origin = new Point(0, 0);
		Point2D dest = null;

		// temporarily invert the y-Axis to paint the text
		// its inverted somewhere else and not inverting it back would lead
		// to upside-down text.
		AffineTransform saveMatrix = g2d.getTransform();
		// This flips the y-axis to match the y-up space set on g2d, which would otherwise draw the
		// glyphs upside down.
		g2d.transform( new AffineTransform(1.0F, 0.0F, 0.0F, -1.0F, 0.0F, 0.0F) );

		// The y is negated because of the flip. For example, text matrix translation (72,700)
		// draws at (72,-700), which lands back at y=700.
		dest = textMatrix.transform( origin, dest );
		layout.draw( g2d, (float)dest.getX(), -(float)dest.getY() );

		// The unflipped transform is restored so later path drawing is not mirrored.
		g2d.setTransform( saveMatrix );

		// calculate the text matrix
		AffineTransform newTextMatrix = new AffineTransform();
		// Pre-concatenating applies the advance after the text matrix, so it moves along user
		// space x by the unscaled width. For example, translation (72,700) and width 50 become
		// (122,700).
		newTextMatrix.translate(widthRect.getWidth(), 0);
		textMatrix.preConcatenate(newTextMatrix);
	}

    /**
     * displays text with individual glyph positioning.
     */
    public void showTextWithGlyphPositioning(PDFObject array) throws PDFException
	{
		// Only the string elements are joined. The number adjustments between them are skipped,
		// and an array without strings shows nothing.
		String text = "";
		for( Enumeration e=((PDFArray)array).elements(); e.hasMoreElements(); )
		{
			Object o = e.nextElement();

			if( o instanceof PDFString )
				text += ((PDFString)o).getString();
		}

		showText( new PDFString(text) );
    }

    /**
     * Set the text leading
     */
    public void setTextLeading(PDFNumber leading) throws PDFException
	{
		textLeading = leading.getDouble();
    }

    /**
     * Set the text matrix to (a, b, c, d, e, f).
     */
    public void setTextMatrix(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber e, PDFNumber f) throws PDFException
	{
		// Tm replaces the line matrix outright instead of concatenating with it.
		textLineMatrix = new AffineTransform(
				a.getDouble(),
				b.getDouble(),
				c.getDouble(),
				d.getDouble(),
				e.getDouble(),
				f.getDouble() );
		// set the textMatrix to textLineMatrix
		textMatrix = new AffineTransform(textLineMatrix);
	}

    /**
     * begin a text object
     */
    public void beginText() throws PDFException
	{
		// BT starts from identity matrices and zero leading. The font size is kept: a Tf before BT
		// still applies.
		textLineMatrix = new AffineTransform();
		textMatrix = new AffineTransform(textLineMatrix);
		textLeading = 0.0;
    }

    /**
     * Should this text be painted. Called by Tr
     */
    public void setTextRenderingMode(PDFNumber mode) throws PDFException
	{
		// PLEASE OVERWRITE THIS METHOD
    }

    /**
     * set textrise
     */
    public void setTextRise(PDFNumber rise) throws PDFException
	{
		// PLEASE OVERWRITE THIS METHOD
    }

    /**
     * set word spacing
     */
    public void setWordSpacing(PDFNumber wordSpace) throws PDFException
	{
		// PLEASE OVERWRITE THIS METHOD
    }

    /**
     * set horizontal text scaling
     */
    public void setHorizontalTextScaling(PDFNumber scale) throws PDFException
	{
		// PLEASE OVERWRITE THIS METHOD
    }

    /**
     * Appends a curve to the current path from (x1, y1) to (x3, y3)
     * where the Initialpoint is used as the first control point
     */
    public void curveToWithoutControllpoint1(PDFNumber x2, PDFNumber y2, PDFNumber x3, PDFNumber y3) throws PDFException
	{
		// get the current point of the path
		float x1 = (float)currentPath.getCurrentPoint().getX();
		// This requires a current point; GeneralPath returns null for it while the path is empty.
		float y1 = (float)currentPath.getCurrentPoint().getY();
		currentPath.curveTo(x1, y1, (float)x2.getDouble(), (float)y2.getDouble(), (float)x3.getDouble(), (float)y3.getDouble());
    }

    /**
     * Appends a curve to the current path from (x1, y1) to (x3, y3)
     * where point 3 is used as the second control point too
     */
    public void curveToWithoutControllpoint2(PDFNumber x1, PDFNumber y1, PDFNumber x3, PDFNumber y3) throws PDFException
	{
		// (x3, y3) is passed twice, serving as both the second control point and the end point.
		currentPath.curveTo((float)x1.getDouble(), (float)y1.getDouble(), (float)x3.getDouble(), (float)y3.getDouble(), (float)x3.getDouble(), (float)y3.getDouble());
    }

    /**
     * set the linewidth
     */
    public void setLineWidth(PDFNumber lineWidth) throws PDFException
	{
		// create a new BasicStroke with the given width
		BasicStroke nonZeroStroke = new BasicStroke( (float)lineWidth.getDouble() );
		// A width-only BasicStroke uses default caps, joins and dash, replacing any earlier stroke
		// settings; a negative width throws.
		g2d.setStroke( nonZeroStroke );
	}

    /**
     * moves to next line and shows text
     */
    public void moveToNextLineAndShowText(PDFString text) throws PDFException
	{
		// The line move comes first because the text goes on the new line.
		textMoveToNextLine();
		showText(text);
    }

    /**
     * Update the current path that it is clipped with the current
     * clipping path.
     */
    public void setClip() throws PDFException
	{
		// The rule is set before cloning so the stored clip keeps it. The clone stays unaffected
		// when the painting operator that follows resets the path.
		currentPath.setWindingRule(GeneralPath.WIND_NON_ZERO);
		((CTMState)gstack.currentGState()).setClip( (GeneralPath)currentPath.clone() );
		// Graphics2D.clip intersects with the existing clip. The path is not reset here.
		g2d.clip( currentPath );
	}

	/**
	 * Set clipping with eo-rule
	 */
	public void setEOClip() throws PDFException
	{
		currentPath.setWindingRule(GeneralPath.WIND_EVEN_ODD);
		((CTMState)gstack.currentGState()).setClip( (GeneralPath)currentPath.clone() );
		g2d.clip( currentPath );
	}

    /**
     * moves to next line and shows a text with
     * a new word and character spacing
     */
    public void moveToNextLineAndShowTextWithNewSpacing(PDFNumber wordSpacing, PDFNumber charSpacing, PDFString text) throws PDFException
	{
		// The spacing arguments are ignored because spacing is not applied.
		textMoveToNextLine();
		showText(text);
    }

    /**
     * save the gstate
     */
    public void gSave() throws PDFException
	{
		// Both stacks must be pushed together so that gRestore pops matching levels.
		gstack.saveGState();
		g.gSave();
    }


     /**
      * restore the gstate
      */
    public void gRestore() throws PDFException
	{

		// The popped state is discarded, and g2d takes the CTM and clip of the state that is now
		// on top.
		gstack.restoreGState();
		// restore the CTM and clip that may have been
		// changed between gSave and gRestore
		g2d.setTransform( ((CTMState)gstack.currentGState()).getCTM() );
		// A null clip means none was set at this level, so setClip(null) removes all clipping.
		// Otherwise g2d's clip is replaced by the path in the restored transform.
		GeneralPath clip = ((CTMState)gstack.currentGState()).getClip();
		// if no clip has been set yet restore with no clip
		if( clip == null )
			g2d.setClip( null );
		else
			g2d.setClip( clip );
		// The delegate is restored after g2d so both stacks stay at the same depth.
		g.gRestore();
	}

	/**
	 * This little class is used to have the CTM right
	 * after a gRestore. Else it is not possible to reliably
	 * restore the matrix whithout redoing all changes since
	 * the places where the gsave/grestore-calls are invoked
	 * may not really know what the appearance of the various
	 * transformations in g2d is.
	 */
	public class CTMState extends AbstractGState
	{
		/**
		 * CTM at that point
		 */
		private AffineTransform ctm;

		/**
		 * clip at that point
		 */
		private GeneralPath clip;

		/**
		 * References are stored as given; copying happens only in copyGState.
		 */
		public CTMState(AffineTransform ctm, GeneralPath clip)
		{
			this.ctm = ctm;
			this.clip = clip;
		}

		public AffineTransform getCTM()
		{
			return ctm;
		}

		public void setCTM(AffineTransform ctm)
		{
			this.ctm = ctm;
		}

		public GeneralPath getClip()
		{
			return clip;
		}

		public void setClip(GeneralPath clip)
		{
			this.clip = clip;
		}

		/**
		 * Cloning keeps a saved state from sharing the transform or clip with the current one,
		 * which setCTM and setClip replace later.
		 */
		public AbstractGState copyGState()
		{
            if (clip != null)
                return new CTMState( (AffineTransform)ctm.clone(), (GeneralPath)clip.clone());
            else
                return new CTMState( (AffineTransform)ctm.clone(), null);
		}

		/**
		 * This always throws; the state is applied only through gRestore.
		 */
		public void setInGraphics(PDFGraphics g) throws PDFException
		{
			throw new PDFException( "not implemented yet" );
		}

	}

}
