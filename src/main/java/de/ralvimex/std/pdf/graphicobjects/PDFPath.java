/*
 * Holds a PDF path as an ordered list of construction operations with their coordinates, plus
 * flags choosing how the path is painted: stroke, fill, clip and the nonzero or even-odd rule for
 * each. The builder methods append an operation code to one vector and its points to another. Each
 * change notifies observers with one shared change event. paint first replays the operations as
 * moveto, lineto, curveto, closePath and appendRectangle calls on a PDFGraphics, then issues one
 * clipping and painting step. fromStream builds a path by running content through an interpreter,
 * and toStream writes the path back out as a content stream with its own resources.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.util.Enumeration;
import java.util.Vector;

public class PDFPath extends PDFAbstractGObject {

	/**
	 * Starting capacity of both vectors; they grow past it on their own.
	 */
	private static final int INITLENGTH = 500;

	//	ops und points sind parallele Arrays
	//	zuerst kommt die Beschreibung der Operation, dann die Operatoren
	private Vector operations;
	private Vector points;

	/**
	 * One event instance is reused for every notification this path sends.
	 */
	private GObjectEvent changeEvent = new GObjectEvent( this, GObjectEvent.CHANGE);

	/**
	 * paintPathConstruction compares op codes with ==, so the operations vector may hold only
	 * these exact instances.
	 */
	private static final Integer NEWPATH = new Integer( 0);
	private static final Integer MOVETO = new Integer( 1);
	private static final Integer LINETO = new Integer( 2);
	private static final Integer CURVETO = new Integer( 3);
	private static final Integer CLOSEPATH = new Integer( 4);
	private static final Integer RECT = new Integer( 5);

	/**
	 * When painting, any fill or clip mode other than NZFILL selects the even-odd operator.
	 */
	public static final int NZFILL = 0;
	public static final int EOFILL = 1;

	public PDFPath() {
		super( null);
		newPath();
	}

	/**
	 * Copies both vectors with Vector.clone, which is shallow, so the copy shares the stored
	 * PDFPoint instances but can append on its own; flags, modes and parent are copied too.
	 */
	protected PDFPath( PDFPath path) throws CloneNotSupportedException {
		super( null);
		operations = (Vector) path.operations.clone();
		points = (Vector) path.points.clone();

		fill = path.fill;
		stroke = path.stroke;
		clip = path.clip;
		fillmode = path.fillmode;
		clipmode = path.clipmode;
		parent = path.parent;
	}

	private void newPath() {
		operations = new Vector( INITLENGTH);
		points = new Vector( INITLENGTH);

		setChanged();
		notifyObservers( changeEvent);
	}

	public void moveTo( double x, double y) {
		operations.addElement( MOVETO);
		points.addElement( new PDFPoint( x, y));

		setChanged();
		notifyObservers( changeEvent);
	}

	public void moveTo( PDFNumber x, PDFNumber y) {
		operations.addElement( MOVETO);
		points.addElement( new PDFPoint( x, y));

		setChanged();
		notifyObservers( changeEvent);
	}

	/**
	 * Needs at least one stored point from an earlier moveTo, curveTo or rectangle; closePath adds
	 * none, so a closed path still passes the check.
	 */
	public void lineTo( double x, double y) throws PDFException {
		if( points.size() == 0)
			throw new PDFException( "no current point");

		operations.addElement( LINETO);
		points.addElement( new PDFPoint( x, y));

		setChanged();
		notifyObservers( changeEvent);
	}

	public void lineTo( PDFNumber x, PDFNumber y) throws PDFException {
		if( points.size() == 0)
			throw new PDFException( "no current point");

		operations.addElement( LINETO);
		points.addElement( new PDFPoint( x, y));

		setChanged();
		notifyObservers( changeEvent);
	}

	/**
	 * Stores two control points and then the end point; the end point is last, so it becomes the
	 * current point.
	 */
	public void curveTo(
		double x1,
		double y1,
		double x2,
		double y2,
		double x3,
		double y3)
		throws PDFException {

		if( points.size() == 0)
			throw new PDFException( "no current point");

		operations.addElement( CURVETO);
		points.addElement( new PDFPoint( x1, y1));
		points.addElement( new PDFPoint( x2, y2));
		points.addElement( new PDFPoint( x3, y3));

		setChanged();
		notifyObservers( changeEvent);
	}

	public void curveTo(
		PDFNumber x1,
		PDFNumber y1,
		PDFNumber x2,
		PDFNumber y2,
		PDFNumber x3,
		PDFNumber y3)
		throws PDFException {

		if( points.size() == 0)
			throw new PDFException( "no current point");

		operations.addElement( CURVETO);
		points.addElement( new PDFPoint( x1, y1));
		points.addElement( new PDFPoint( x2, y2));
		points.addElement( new PDFPoint( x3, y3));

		setChanged();
		notifyObservers( changeEvent);
	}

	/**
	 * Stores the corners counterclockwise from (x, y); for 400, 400, 100, 100 that gives
	 * (400,400), (500,400), (500,500), (400,500). No current point is needed beforehand.
	 */
	public void rectangle( double x, double y, double width, double height)
		throws PDFException {

		operations.addElement( RECT);
		points.addElement( new PDFPoint( x, y));
		points.addElement( new PDFPoint( x + width, y));
		points.addElement( new PDFPoint( x + width, y + height));
		points.addElement( new PDFPoint( x, y + height));

		setChanged();
		notifyObservers( changeEvent);
	}

	public void rectangle(
		PDFNumber x,
		PDFNumber y,
		PDFNumber width,
		PDFNumber height)
		throws PDFException {

		operations.addElement( RECT);
		points.addElement( new PDFPoint( x, y));
		// The first corner keeps the caller's PDFNumber objects, and the other three are built
		// from summed doubles.
		points.addElement( new PDFPoint( x.getDouble() + width.getDouble(), y.getDouble()));
		points.addElement(
			new PDFPoint(x.getDouble() + width.getDouble(), y.getDouble() + height.getDouble()));
		points.addElement( new PDFPoint( x.getDouble(), y.getDouble() + height.getDouble()));

		setChanged();
		notifyObservers( changeEvent);
	}

	/**
	 * Converts the rectangle's double width and height into PDFNumbers and uses its lower-left
	 * corner as the origin.
	 */
	public void rectangle( PDFRectangle rect) throws PDFException {
		rectangle(
			rect.getLowerLeftX(),
			rect.getLowerLeftY(),
			PDFNumber.get(rect.getWidth()),
			PDFNumber.get(rect.getHeight()));
	}

	/**
	 * Adds no point, so getCurrentPoint still returns the last stored point after a close.
	 */
	public void closePath() {
		operations.addElement( CLOSEPATH);

		setChanged();
		notifyObservers( changeEvent);
	}

	/**
	 * With all three flags false, painting only ends the path, and nothing is drawn or clipped.
	 */
	private boolean stroke = false;
	private boolean fill = false;
	private boolean clip = false;

	private int fillmode = NZFILL;
	private int clipmode = NZFILL;

	public void setStroke(boolean v) {
		stroke = v;

		setChanged();
		notifyObservers( changeEvent);
	}

	public void setFill(boolean v, int fillmode) {
		fill = v;
		this.fillmode = fillmode;

		setChanged();
		notifyObservers( changeEvent);
	}

	public void setFill(boolean v) {
		fill = v;

		setChanged();
		notifyObservers( changeEvent);
	}

	public void setClip(boolean v) {
		clip = v;

		setChanged();
		notifyObservers( changeEvent);
	}

	public void setClipMode(int clipmode) {
		this.clipmode = clipmode;

		setChanged();
		notifyObservers( changeEvent);
	}

	public void setFillMode(int fillmode) {
		this.fillmode = fillmode;

		setChanged();
		notifyObservers( changeEvent);
	}

	public void setClip(boolean v, int clipmode) {
		clip = v;
		this.clipmode = clipmode;

		setChanged();
		notifyObservers( changeEvent);
	}

	public boolean isStroke() {
		return stroke;
	}

	public boolean isFill() {
		return fill;
	}

	public boolean isClip() {
		return clip;
	}

	public int getFillMode() {
		return fillmode;
	}

	public int getClipMode() {
		return clipmode;
	}

	/**
	 * Construction must come before the painting step, because that step ends the current path.
	 */
	public void paint( PDFGraphics g) throws PDFException {
		super.paint( g);
		paintPathConstruction( g);
		paintPathPaintingOps( g);
	}

	public void paintPathPaintingOps( PDFGraphics g) throws PDFException {
		// The clip operator is issued before the painting operator, which then ends the path for
		// both.
		if (clip) {
			if (clipmode == NZFILL) {
				g.setClip();
			} else {
				g.setEOClip();
			}
		}
		// Fill and stroke together use a single combined operator, not two separate paints.
		if (fill && stroke) {
			if (fillmode == NZFILL)
				g.fillAndStroke();
			else
				g.eofillAndStroke();
		} else if (fill) {
			if (fillmode == NZFILL)
				g.fill();
			else
				g.eofill();
		} else if (stroke) {
			g.stroke();
		} else {
			// Ends the path without painting, whether only clipping is set or nothing at all.
			g.newPath();
		}
	}

	/**
	 * Runs through the operations once and pulls that op's number of points from the shared points
	 * enumeration for each one. A points vector out of step with the ops would raise
	 * NoSuchElementException or a ClassCastException.
	 */
	public void paintPathConstruction( PDFGraphics g) throws PDFException {
		Enumeration pts = points.elements();
		Enumeration ops = operations.elements();

		while (ops.hasMoreElements()) {
			Integer op = (Integer) ops.nextElement();

			if (op == MOVETO) {
				PDFPoint p = (PDFPoint) pts.nextElement();
				g.moveto( p.getX(), p.getY());
			} else if (op == LINETO) {
				PDFPoint p = (PDFPoint) pts.nextElement();
				g.lineto( p.getX(), p.getY());
			} else if (op == CURVETO) {
				PDFPoint p1 = (PDFPoint) pts.nextElement();
				PDFPoint p2 = (PDFPoint) pts.nextElement();
				PDFPoint p3 = (PDFPoint) pts.nextElement();

				g.curveto(
					p1.getX(),
					p1.getY(),
					p2.getX(),
					p2.getY(),
					p3.getX(),
					p3.getY());
			} else if (op == CLOSEPATH) {
				g.closePath();
			} else if (op == RECT) {
				PDFPoint pll = (PDFPoint) pts.nextElement();
				PDFPoint plr = (PDFPoint) pts.nextElement();
				PDFPoint pur = (PDFPoint) pts.nextElement();
				PDFPoint pul = (PDFPoint) pts.nextElement();

				// RECT width and height come back from the upper-right minus the lower-left
				// corner; for corners (400,400) and (500,500) both are 100.
				double width =
					pur.getX().getDouble() - pll.getX().getDouble();
				double height =
					pur.getY().getDouble() - pll.getY().getDouble();

				g.appendRectangle(
					pll.getX(),
					pll.getY(),
					PDFNumber.get(width),
					PDFNumber.get(height));
			} else {
				// Reached only if the operations vector holds an Integer that is not one of the op
				// constants.
				throw new PDFException( "Unknown operation in path: " + op);
			}
		}
	}

	/**
	 * True once any point has been stored; a lone closePath does not count.
	 */
	public boolean hasCurrentPoint() {
		return points.size() != 0;
	}

	/**
	 * Takes the min and max of every stored point after mapping it through the CTM, curve control
	 * points included, so the box encloses the control polygon. An empty path throws.
	 */
	public PDFRectangle getBoundingBox() throws PDFException {
		PDFNumber llx = null;
		PDFNumber lly = null;
		PDFNumber urx = null;
		PDFNumber ury = null;

		if( points.size() == 0)
			throw new PDFException( "no current point");

		PDFMatrix ctm = getCTM();

		Enumeration pts = points.elements();
		while (pts.hasMoreElements()) {
			PDFPoint p = (PDFPoint) pts.nextElement();
			PDFPoint pimg = ctm.transform(p);

			// A null bound means no point has been seen yet; the first point sets all four bounds.
			if( llx == null)
				llx = pimg.getX();
			else
			if( llx.getDouble() > pimg.getX().getDouble())
				llx = pimg.getX();

			if( urx == null)
				urx = pimg.getX();
			else
			if( urx.getDouble() < pimg.getX().getDouble())
				urx = pimg.getX();

			if( lly == null)
				lly = pimg.getY();
			else
			if( lly.getDouble() > pimg.getY().getDouble())
				lly = pimg.getY();

			if( ury == null)
				ury = pimg.getY();
			else
			if( ury.getDouble() < pimg.getY().getDouble())
				ury = pimg.getY();
		}

		// For the path in main, with an identity CTM, this is [100 100 500 500].
		return new PDFRectangle( new PDFNumber[] {llx, lly, urx, ury});
	}

	/**
	 * Returns the last stored point: the end point of a curve, or the upper-left corner, the
	 * fourth stored point, after rectangle.
	 */
	public PDFPoint getCurrentPoint() throws PDFException {
		if( points.size() == 0)
			throw new PDFException( "No current Point");

		return (PDFPoint) points.lastElement();
	}

	public Object clone() throws CloneNotSupportedException {
		return new PDFPath( this);
	}

	/**
	 * Prefixes are added in the order clip, fill, stroke, so all three flags give
	 * "StrokeFillClipPath".
	 */
	public String toString() {
		String result = "Path";

		if( isClip())
			result = "Clip" + result;
		if( isFill())
			result = "Fill" + result;
		if( isStroke())
			result = "Stroke" + result;

		return result;
	}

	// ----------- Graphical State Attributes / Parameters ---------------

	public PDFNumber getLineWidth() {
		return getGState().getLineWidth();
	}

	public void setLineWidth( PDFNumber width) {
		setGStateAttribute( "lineWidth", width);

		setChanged();
		notifyObservers( changeEvent);
	}

	public PDFColor getFillColor() {
		return (PDFColor) getGState().fetchAttribute( "FillColor");
	}

	public PDFColorSpace getFillColorSpace() {
		return getFillColor().getColorSpace();
	}

	public PDFArray getFillColorValue() {
		return getFillColor().getColorValue();
	}

	/**
	 * Stores the color in the graphics-state attribute that getFillColor reads back.
	 */
	public void setFillColor( PDFColor color) {
		setGStateAttribute( "FillColor", color);

		setChanged();
		notifyObservers( changeEvent);
	}

	/**
	 * Keeps the current fill color space and replaces only its values; a fill color must already
	 * be set.
	 */
	public void setFillColorValue( PDFArray colorValue) throws PDFException {
		PDFColor color = new PDFColor( getFillColorSpace(), colorValue);
		setFillColor( color);
	}

	/**
	 * Builds the color from the space alone, dropping the earlier color values.
	 */
	public void setFillColorSpace( PDFColorSpace cs) throws PDFException {
		PDFColor color = new PDFColor( cs);
		setFillColor( color);
	}

	public PDFColor getStrokeColor() {
		return (PDFColor) getGState().fetchAttribute(
			"StrokeColor");
	}

	public PDFColorSpace getStrokeColorSpace() {
		return getStrokeColor().getColorSpace();
	}

	public PDFArray getStrokeColorValue() {
		return getStrokeColor().getColorValue();
	}

	public void setStrokeColor( PDFColor color) {
		setGStateAttribute( "StrokeColor", color);

		setChanged();
		notifyObservers( changeEvent);
	}

	public void setStrokeColorValue( PDFArray colorValue) throws PDFException {
		PDFColor color = new PDFColor( getStrokeColorSpace(), colorValue);
		setStrokeColor( color);
	}

	public void setStrokeColorSpace( PDFColorSpace cs) throws PDFException {
		PDFColor color = new PDFColor( cs);
		setStrokeColor( color);
	}

	public PDFInteger getOverPrintMode() throws PDFInvalidObjectException {
		return getGState().getOverPrintMode();
	}

	public void setOverPrintMode( PDFInteger mode) {
		// The OPM, OP and op keys follow PDF graphics-state naming, where uppercase OP is stroking
		// overprint and lowercase op is nonstroking overprint.
		setGStateAttribute( "OPM", mode);
		setChanged();
		notifyObservers( changeEvent);
	}

	public PDFBoolean getOverPrintStroking() throws PDFInvalidObjectException {
		return getGState().getOverPrintStroking();
	}

	public void setOverPrintStroking( PDFBoolean OP) {
		setGStateAttribute( "OP", OP);
		setChanged();
		notifyObservers( changeEvent);
	}

	public PDFBoolean getOverPrintFilling() throws PDFInvalidObjectException {
		return getGState().getOverPrintFilling();
	}

	public void setOverPrintFilling( PDFBoolean op) {
		setGStateAttribute( "op", op);
		setChanged();
		notifyObservers( changeEvent);
	}

	// ---------------- Utilities ---------------------

	public void transform( PDFMatrix matrix) {
		// An identity matrix leaves the points as they are and sends no change event.
		if (!matrix.isIdentity()) {
			matrix.transform(points);

			setChanged();
			notifyObservers( changeEvent);
		}
	}

	/**
	 * Interprets the stream's content with the stream's own Resources entry and returns the path
	 * the tree graphics state has collected.
	 */
	public static PDFPath fromStream( PDFStream stream)
		throws Exception {

		GObjectTreeGraphics g = new GObjectTreeGraphics( null);

		PDFDictionary rAsDict = (PDFDictionary) stream.get( PDFName.RESOURCES);
		PDFResources r = new PDFResources( rAsDict);

		PDFCopyInterpreter inter = new PDFCopyInterpreter( r, null, g);

		// decode(true) may return the same stream or a new decoded one; only a new one is freed,
		// so the caller's stream stays usable.
		PDFStream decoded = stream.decode( true);
		inter.exec( decoded);
		if( decoded != stream)
			decoded.free();

		GObjectTreeGState gs = (GObjectTreeGState) g.getGState();

		return gs.getPath();
	}

	/**
	 * Makes a fresh stream whose Resources dictionary collects what the generator needs while this
	 * path paints itself.
	 */
	public PDFStream toStream() throws PDFException {
		PDFStream result = new PDFStream();
		PDFResources r = new PDFResources();
		ContentGenerator g = new ContentGenerator( result, r, null);

		result.put( PDFName.RESOURCES, r);

		paint( g);

		// The generator is closed after painting and before the stream is returned.
		g.close();

		return result;
	}

	/**
	 * Builds a path from lines, a curve and a rectangle, then prints its bounding box; failures
	 * print a stack trace.
	 */
	public static void main( String[] args) {
		try {
			PDFPath p = new PDFPath();
			p.moveTo( 100, 100);
			p.lineTo( 200, 100);
			p.curveTo( 300.123, 100, 300.123, 200, 200, 200);
			p.lineTo( 100, 200);
			p.closePath();

			p.rectangle( 400, 400, 100, 100);

			System.err.println( p.getBoundingBox());

		} catch (Throwable e) {
			System.err.println( "Test failed");
			e.printStackTrace();
		}
	}
}
