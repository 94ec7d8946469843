/*
 * Paints the PDF content objects of a ContentCanvas with Java2D, serving as the Swing UI delegate.
 * Each paint builds a device matrix from the Graphics transform. That matrix flips PDF's upward y
 * axis and scales the view rectangle to fit the canvas, and it is kept for later point conversion.
 * The painter then fills the background and draws each visible object under its own clip and CTM.
 * Paths and clips are replayed into GeneralPaths by the inner G2DPath, text is stretched to its
 * PDF width, form XObjects recurse with their matrix, and images show only as a labelled box.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFGenericGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class ContentPainter extends ComponentUI {

	/**
	 * Replaced on every paint and holds the Graphics' own transform as well, so worldToView and
	 * viewToWorld give device pixels; before the first paint it is the identity.
	 */
	private AffineTransform deviceMatrix = new AffineTransform();
	/**
	 * Area of PDF space mapped onto the canvas and used to cull objects; when null, the first
	 * paint sets it to DINA4.
	 */
	private PDFRectangle viewRectangle;
	private Color background;
	/**
	 * When non-null it is passed as the selection and drawn in red over the content.
	 */
	private PDFRectangle boundingBox;
	private boolean textDebug;

	/**
	 * Swing paints the canvas through this delegate method; the page resources are those of the
	 * canvas' object sequence.
	 */
	@Override
	public void paint(Graphics g, JComponent c) {
		// A canvas without objects yields null resources; paintObjectsToCanvas then stops after
		// storing the device matrix.
		ContentObjectSequence objects = ((ContentCanvas) c).getObjects();
		paint(g, c, objects == null ? null : objects.getPageResources());
	}

	public void paint(Graphics g, JComponent c, PDFResources pageResources) {
		ContentCanvas	canvas	= (ContentCanvas) c;
		ContentObjectSequence	objects	= canvas.getObjects();
		Graphics2D	g2d	= (Graphics2D)g;

		background	= c.getBackground();
		try {
			// A PDFException from any object is reported through ErrorManager with FATAL_EXIT
			// rather than being passed to Swing.
			paintObjectsToCanvas(g2d, objects, canvas.getBounds(), canvas, boundingBox, pageResources);
		} catch (PDFException e) {
			ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
		}
	}

	/**
	 * Converts through the colour's RGB form and reads its three components; Color's float
	 * constructor throws IllegalArgumentException for components outside 0..1, and this catch does
	 * not handle that.
	 */
	private static Color toAWTColor(PDFColor color) {
		Color result;
		try {
			PDFArray rgbArray = color.getRGBColor().getColorValue();
			double r = TypeCheck.asDouble(rgbArray.get(0));
			double g = TypeCheck.asDouble(rgbArray.get(1));
			double b = TypeCheck.asDouble(rgbArray.get(2));
			result	= new Color((float)r, (float)g, (float)b);
		} catch (PDFException e) {
			System.err.println("Color Conversion Failed, painted as pink: " + e);
			return Color.pink;
		}
		return result;
	}

	/**
	 * AffineTransform takes (m00, m10, m01, m11, m02, m12), which matches PDF's [a b c d e f] with
	 * x' = a*x + c*y + e and y' = b*x + d*y + f.
	 */
	private static AffineTransform toAWTTransform(CTM ctm) {
		return new AffineTransform(
			ctm.getA(),
			ctm.getB(),
			ctm.getC(),
			ctm.getD(),
			ctm.getE(),
			ctm.getF()
		);
	}

	/**
	 * calculates the transformation of the images contents to onscreen
	 *
	 * @param matrix the matrix, the object views already are transformed.
	 */
	private AffineTransform transformToView(AffineTransform matrix, Rectangle bounds) {
		// Example with a view of 600x800 at (0,0) and bounds of 300x500: scaleX 0.5, scaleY 0.625,
		// scale 0.5. PDF (0,800) goes to (0,400) after scaling and to pixel (0,100) after the
		// flip, so 100 pixels stay empty at the top.
		if (viewRectangle == null) {
			viewRectangle = PaperFormat.DINA4;
		}
		double scaleX	= bounds.width / viewRectangle.getWidth();
		double scaleY	= bounds.height / viewRectangle.getHeight();
		// The lower-left corner is negated so that it lands at the origin before scaling.
		double translateX	= -viewRectangle.getLowerLeftX().getDouble();
		double translateY	= -viewRectangle.getLowerLeftY().getDouble();
		// The flip is concatenated first, so the scale and translate added later act on points
		// before it; a point is translated, then scaled, then flipped.
		matrix.concatenate(
			new AffineTransform(
				1, 0,
				0, -1,
				0, bounds.height
			)
		);
		// The smaller factor keeps the aspect ratio, so the whole view rectangle stays visible.
		double scale = Math.min(scaleX, scaleY);
		matrix.scale(scale, scale);
		matrix.translate(translateX, translateY);
		return matrix;
	}

	public Point worldToView(Point in) {
		Point out = new Point();
		deviceMatrix.transform(in, out);
		return out;
	}

	/**
	 * A singular matrix, for example one built from zero-sized bounds, is reported as fatal; if
	 * ErrorManager returns, the result stays at the origin.
	 */
	public Point viewToWorld(Point in) {
		Point out = new Point();
		try {
			deviceMatrix.inverseTransform(in, out);
		} catch (NoninvertibleTransformException e) {
			ErrorManager.showError("can not invert matrix", ErrorManager.FATAL_EXIT, e);
		}
		return out;
	}

	private void paintObjectsToCanvas(Graphics2D g2d, ContentObjectSequence objects, Rectangle bounds, ContentCanvas canvas, PDFRectangle selectionBBox, PDFResources pageResources) throws PDFException {
		// A copy of the untouched transform, so later clips can be reset in device pixels.
		AffineTransform orig = new AffineTransform(g2d.getTransform());

		// transform content to physical coordinate system of the device
		AffineTransform dM = transformToView(new AffineTransform(orig), bounds);
		// Stored before the null check, so point conversion still works on an empty canvas.
		deviceMatrix = new AffineTransform(dM);
		if (objects == null) {
			return;
		}
		{
			Map	hints	= new HashMap();
			hints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2d.addRenderingHints(hints);
		}
		/*
		 * clear under contents, fill with background color
		 */
		g2d.setColor(background);
		// No transform has been set yet, so this fills the canvas in the Graphics' original pixel
		// space.
		g2d.fill(new java.awt.Rectangle(0, 0, bounds.width, bounds.height));
		/*
		 * calc the bounding box in the World (world = visual onscreen copordinate system)
		 * therefore transform 2 points
		 * lowerleft of view
		 * upper right of view
		 * then calc the bboox
		 */
		Point p00World = viewToWorld(new Point(0, 0));
		Point pXYWorld = viewToWorld(new Point(bounds.width, bounds.height));
		PDFRectangle	bboxWorld	= new PDFRectangle(
			p00World.x,
			p00World.y,
			pXYWorld.x,
			pXYWorld.y
		);
		paintObjects(g2d, objects, bounds, canvas, orig, dM, pageResources);
		/*
		* overlay selected bounding box
		*/
		if (selectionBBox != null) {
			// The clip is reset under the original transform; switching to dM afterwards means the
			// rectangle and the 1.0 stroke width are in PDF units.
			g2d.setColor(Color.RED);
			g2d.setTransform(orig);
			g2d.setClip(new Rectangle(0, 0, bounds.width, bounds.height));
			g2d.setTransform(dM);
			g2d.setStroke(new BasicStroke(1.0f));
			// Reads the field, which is the same object that paint passes in as selectionBBox.
			java.awt.Shape selection = new Rectangle2D.Double(
				boundingBox.getLowerLeftX().getDouble(),
				boundingBox.getLowerLeftY().getDouble(),
				boundingBox.getWidth(),
				boundingBox.getHeight()
				);
			// getClipBounds is in the current user space, here PDF units, so both shapes are
			// compared in the same space.
			java.awt.Rectangle b	= g2d.getClipBounds();
			if (b != null) {
				if (selection.intersects(b.x, b.y, b.x + b.width, b.y + b.height)) {
					g2d.draw(selection);
				}
			}
			Thread.dumpStack();
			System.err.println(selection);
		}
	}

	/**
	 * Called again for each form XObject, with dM as the base matrix of that level; orig and
	 * bounds always stay the canvas' own.
	 */
	private void paintObjects(Graphics2D g2d, ContentObjectSequence objects, Rectangle bounds, ContentCanvas canvas, AffineTransform orig, AffineTransform dM, PDFResources pageResources) throws PDFException, PDFInvalidObjectException {
		for (int i = 0; i < objects.size(); i++) {
			ContentObject	cObject	= objects.get(i);
			/*
			 * draw only if on visible area
			 */
			PDFRectangle	bbox	= cObject.getBBox();
			// Objects without a bbox are always drawn; viewRectangle is not null here because
			// transformToView has already run.
			if (bbox == null || bbox.intersected(viewRectangle)) {

				/*
				 * restore the starting conditions
				 */
				g2d.setTransform(orig);
				g2d.setClip(new Rectangle(0, 0, bounds.width, bounds.height));
				g2d.setTransform(dM);
				/*
				 * pick up the current clippath (non fixed area after content, whatsoever)
				 */
				Vector	ctmAndClip	= cObject.getCurrentClipAndCTM();
				Enumeration elements = ctmAndClip.elements();
				while (elements.hasMoreElements()) {
					Object	element	= elements.nextElement();
					if (element instanceof CTM) {
						g2d.transform(toAWTTransform((CTM)element));
					} else
					if (element instanceof ClipPath) {
						ClipPath clip = (ClipPath)element;
						G2DPath clipPath = new G2DPath(clip);
						g2d.clip(clipPath.getPath());
					} else {
						// Any entry that is neither a CTM nor a ClipPath is only logged.
						System.err.println("text as clippath unhandled");
					}
				}
				/*
				 * apply the current transform to the clipped area
				 */
				AffineTransform	m	= new AffineTransform(dM);
				CTM	ctm	= cObject.getGState().getCTM();
				AffineTransform aT	= toAWTTransform(ctm);
				/*
				 * apply the CTM to the to content viewers transformation matrix
				 */
				m.concatenate(aT);
				g2d.setTransform(m);
				if (cObject instanceof PathObject) {
					PathObject	path	= (PathObject)cObject;
					G2DPath g2dPath = new G2DPath(path);
					// Fill is done before stroke, so the outline lies on top.
					if (path.isFill()) {
						g2d.setColor(toAWTColor(path.getGState().getFillColor()));
						g2d.fill(g2dPath.getPath());
					}
					if (path.isStroke()) {
						g2d.setColor(toAWTColor(path.getGState().getStrokeColor()));
						FlatGState	gstate	= path.getGState();
						// PDF cap codes 0/1/2 (butt, round, projecting square) and join codes
						// 0/1/2 (miter, round, bevel) match BasicStroke's constants, and other
						// values make BasicStroke throw; with a miter join the limit must be at
						// least 1.
						BasicStroke	stroke	= new BasicStroke(
							(float)gstate.getLineWidth(),
							(int)gstate.getLineCapStyle().getInt(),
							(int)gstate.getLineJoin().getInt(),
							(float)gstate.getMiterLimit()
						);
						g2d.setStroke(stroke);
						g2d.draw(g2dPath.getPath());
					}
				} else
				if (cObject instanceof TextObject) {
					TextObject text	= ((TextObject)cObject);
					char[]	textVal	= (text.getTextAsString()).toCharArray();
					/*
					 * calculate the currect font size in physical representation
					 */
					PDFFont	pdfFont	= text.getGState().getFont();
					Point2D textWidth	= new Point2D.Double(text.getWidth(), 0);
					Point2D	textWidthTransformed	= textWidth;
					// The family is picked only by the serif flag, and the size is truncated to an
					// int, so 10.8 becomes 10.
					String	family	= (pdfFont.isSerif() ? "Serif" : "Plain");
					int style	= Font.PLAIN;
					if (pdfFont.isItalic()) {
						style	|= Font.ITALIC;
					}
					Font	font	= new Font(family, style, (int) text.getGState().getFontSize());
					/*
					 * transformation ralated to the textmatrix
					 */
					CTM	textMatrix	= text.getGState().getTextMatrix();
					/*
					 * calculate the transformation for rendering this object
					 */
					AffineTransform	cm	= new AffineTransform(g2d.getTransform());
					AffineTransform	tm	= toAWTTransform(textMatrix);
					cm.concatenate(tm);
					/*
					 * we have to flip back one time, because text is laid out into
					 * flipped y range
					 */
					cm.scale(1, -1);
					g2d.setTransform(cm);
					g2d.getTransform().deltaTransform(textWidth, null);
					g2d.setFont(font);
					/*
					 * calc the size of the drawn text
					 */
					java.awt.geom.Rectangle2D	actSize	= font.getStringBounds(textVal, 0, textVal.length, g2d.getFontRenderContext());
					if (this.textDebug) {
						g2d.setColor(Color.blue);
						g2d.draw(actSize);
						g2d.setColor(Color.green);
						g2d.draw(new Rectangle2D.Double(0, 0, textWidth.getX(), textWidth.getY()));
						System.err.println(textWidthTransformed.getX() / actSize.getWidth());
					}
					/*
					 * scale the drawn text
					 */
					AffineTransform fixM	= new AffineTransform(g2d.getTransform());
					// Horizontal stretch that makes the AWT glyphs match the PDF width: a PDF
					// width of 50 against a measured 40 gives 1.25; an empty string measures 0,
					// giving an infinite or NaN factor, but drawing is then skipped.
					fixM.scale(
						textWidthTransformed.getX() / actSize.getWidth(),
						1
					);
					g2d.setTransform(fixM);
					/*
					 * draw text
					 */
					g2d.setColor(toAWTColor(text.getGState().getFillColor()));
					if (textVal.length != 0) {
						g2d.drawChars(
							textVal,
							0,
							textVal.length,
							0,
							0
						);
					}
					// The yellow box is measured after stretching, for comparison with the blue
					// one drawn before it.
					if (this.textDebug) {
						actSize	= font.getStringBounds(textVal, 0, textVal.length, g2d.getFontRenderContext());
						g2d.setColor(Color.yellow);
						g2d.draw(actSize);
					}
				} else
				if (cObject instanceof XObject) {
					XObject	xObject	= (XObject)cObject;
					if (xObject.isImage()) {
						this.drawImage(g2d, xObject.toString());
					} else {
						XObject.FormXObjectDescriptor	descriptor
							= (XObject.FormXObjectDescriptor)xObject.getDescriptorBean();
						ContentObjectSequence	contentSequence	= descriptor.getContentSequence(pageResources);
						AffineTransform	xFormCTM	= toAWTTransform(new CTM(descriptor.getMatrix()));
						AffineTransform	currentMatrix	= new AffineTransform(g2d.getTransform());
						// Gives current × form matrix, so form coordinates go through the form
						// matrix first; it becomes the base matrix for the nested objects' own
						// CTMs.
						xFormCTM.preConcatenate(currentMatrix);
						this.paintObjects(g2d, contentSequence, bounds, canvas, orig, xFormCTM, pageResources);
					}
				} else
				if (cObject instanceof InlineImageObject) {
					InlineImageObject	image	= (InlineImageObject)cObject;
					this.drawImage(g2d, image.toString());
				}
			}
		}
	}

	public AffineTransform getDeviceMatrix() {
		return deviceMatrix;
	}

	public void setDeviceMatrix(AffineTransform deviceMatrix) {
		this.deviceMatrix	= deviceMatrix;
	}

	/**
	 * @todo draws only the identifier of the image into the unsual drawing area of an image
	 * @param g2d the current context
	 */
	public void drawImage(Graphics2D g2d, String labelString) {
		g2d.setColor(Color.blue);
		g2d.fill(new java.awt.geom.Rectangle2D.Double(0.0, 0.0, 1.0, 1.0));
		g2d.setColor(Color.black);
		Font	font	= new Font("Serif", Font.PLAIN, 12);
		char[]	label	= labelString.toCharArray();
		java.awt.geom.Rectangle2D	actSize	= font.getStringBounds(label, 0, label.length, g2d.getFontRenderContext());
		AffineTransform	fixM	= new AffineTransform(g2d.getTransform());
		fixM.translate(0, .5);
		fixM.scale(1 / actSize.getWidth(), -.5 / actSize.getHeight());
		g2d.setTransform(fixM);
		g2d.drawChars(label, 0, label.length, 0, 0);
	}

	/**
	 * Receives path operator callbacks from a PDF path or clip and builds them into one
	 * GeneralPath; its constructors are private, so only the enclosing painter creates it.
	 */
	public class G2DPath implements PDFGenericGraphics {

		private G2DPath(PathObject pdfPath) {
			try {
				pdfPath.getPath().paint(this);
				// The winding rule is set after the path is built; GeneralPath accepts only
				// WIND_EVEN_ODD or WIND_NON_ZERO and throws for other values.
				path.setWindingRule(pdfPath.getFillMode());
			} catch (PDFException e) {
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
			}
		}

		private G2DPath(ClipPath clip) {
			try {
				clip.paint(this);
				path.setWindingRule(clip.getFillMode());
			} catch (PDFException e) {
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
			}
		}

		public GeneralPath getPath() {
			return path;
		}

		/**
		 * Field initializers run before the constructor body, so the path exists when paint calls
		 * back.
		 */
		private GeneralPath path = new java.awt.geom.GeneralPath();

		public void callOperator(String operator, PDFObject[] operands) throws PDFException {
			// Every operand is cast to PDFNumber; any other operand type throws
			// ClassCastException.
			float[] params = new float[operands.length];
			for (int i=0; i<operands.length; i++) {
				params[i] = (float)((PDFNumber)operands[i]).getDouble();
			}

			if (operator.equals("lineto")) {
				path.lineTo(params[0], params[1]);
			} else
			if (operator.equals("curveto")) {
				path.curveTo(params[0], params[1], params[2], params[3], params[4], params[5]);
			} else
			if (operator.equals("closePath")) {
				path.closePath();
			} else
			if (operator.equals("moveto")) {
				path.moveTo(params[0], params[1]);
			} else
			if (operator.equals("appendRectangle")) {
				path.moveTo(params[0], params[1]);
				path.lineTo(params[0] + params[2], params[1]);
				path.lineTo(params[0] + params[2], params[1] + params[3]);
				path.lineTo(params[0], params[1] + params[3]);
				path.closePath();
			} else
			if (operator.equals("curveToWithoutControllpoint1")) {
				// The first control point is the current point; getCurrentPoint returns null when
				// no point has been added yet, which here throws a NullPointerException.
				float x = (float)path.getCurrentPoint().getX();
				float y = (float)path.getCurrentPoint().getY();
				path.curveTo(x, y, params[0], params[1], params[2], params[3]);
			} else
			if (operator.equals("curveToWithoutControllpoint2")) {
				// The second control point equals the end point; any operator name not matched in
				// this chain is ignored.
				path.curveTo(params[0], params[1], params[2], params[3], params[2], params[3]);
			}
		}
	}

	public PDFRectangle getViewRectangle() {
		return viewRectangle;
	}

	/**
	 * Takes effect at the next paint, both for the mapping onto the canvas and for culling.
	 */
	public void setViewRectangle(PDFRectangle viewRectangle) {
		this.viewRectangle = viewRectangle;
	}

	public Dimension getMaximumSize(JComponent c) {
		return super.getMaximumSize(c);
	}

	/**
	 * The preferred size also returns this fixed 30x30 minimum.
	 */
	public Dimension getMinimumSize(JComponent c) {
		return new Dimension(30, 30);
	}

	public Dimension getPreferredSize(JComponent c) {
		return this.getMinimumSize(c);
	}

	public PDFRectangle getBoundingBox() {
		return boundingBox;
	}

	public void setBoundingBox(PDFRectangle boundingBox) {
		this.boundingBox = boundingBox;
	}

	public boolean isTextDebug() {
		return textDebug;
	}

	public void setTextDebug(boolean textDebug) {
		this.textDebug = textDebug;
	}

}
