package de.ralvimex.std.pdf.content.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.gstate.SimpleGStateAttribute;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.LineJoin;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.SetOfBoundingBoxes;

/**
 * PathObject is a class for path objects within PDF file.
 * 
 */
public class PathObject extends ContentObject
{
    /**
     * Compares ContentObjects' fields.
     * 
     * @param obj
     *            the object to compare current ContentObject with.
     * @return true if obj is equal with current ContentObject
     */
    @Override
    public boolean equals(Object obj)
    {
	if (!(obj instanceof PathObject)) {
	    return false;
	}
	PathObject other = (PathObject)obj;
	// Content marks are not compared, only geometry, paint flags, fill mode and gstate.
	if (!other.path.equals(path)) {
	    return false;
	}
	if (other.fill != fill) {
	    return false;
	}
	if (other.stroke != stroke) {
	    return false;
	}
	if (other.fillMode != fillMode) {
	    return false;
	}
	if (!other.getGState().equals(getGState())) {
	    return false;
	}
	return true;
    }

    /**
     * Returns a hash code for this <code>PathObject</code>.
     * 
     * @return int a hash code for this <code>PathObject</code>.
     */
    @Override
    public int hashCode()
    {
	// Uses only the path, which keeps it consistent with equals, since equal objects have equal
	// paths.
	return path.hashCode();
    }
    private boolean fill = false;
    private boolean stroke = false;
    private int fillMode = WIND_NON_ZERO;
    private Path path;

    /**
     * @return bounding box of paths.
     */
    @Override
    public PDFRectangle getBBox()
    {
	PDFRectangle result = path.getBoundingBox();
	// A path without a bounding box yields null, and the stroke width is not applied.
	if (result == null) {
	    return null;
	}
	if (stroke) {
	    FlatGState gs = getGState();
	    try {
		double width = gs.getLineWidth();
		// A stroke reaches half the line width beyond the path on each side. Widening happens
		// before the transform, so the width is in user space and gets scaled with the path.
		result.extend(width / 2);
	    } catch (PDFException e) {
		/*
		 * if we can't read line width param from gstate that means that
		 * no operator for setting it was applied on the contents
		 * stream. Then line width should be equal to zero and we do
		 * nothing
		 */ }
	}
	return transformRectangle(result);
    }

    public SetOfBoundingBoxes getBoundingBoxes()
    {
	SetOfBoundingBoxes boxes = path.getBoundingBoxes();
	if (stroke) {
	    FlatGState gs = getGState();
	    try {
		double width = gs.getLineWidth();
		// Widened before transforming by the CTM, so line width is scaled like the geometry.
		boxes.extend(width / 2);
	    } catch (PDFException e) {
		/*
		 * if we can't read line width param from gstate that means that
		 * no operator for setting it was applied on the contents
		 * stream. Then line width should be equal to zero and we do
		 * nothing
		 */ }
	}
	boxes.transform(getGState().getCTM());
	return boxes;
    }

    /**
     * Implementation of ContentObject.
     */
    @Override
    public void paintContent(OutputContext oc) throws PDFException
    {
	PDFGraphics g = oc.getG();
	// The geometry must be built on the painting target before the fill or stroke operator below
	// consumes it.
	path.paint(oc.getGg());
	if (fill && stroke) {
	    // 0 uses the plain fill; any other value uses the even-odd variant.
	    if (fillMode == WIND_NON_ZERO) {
		g.fillAndStroke();
	    } else {
		g.eofillAndStroke();
	    }
	} else if (fill) {
	    if (fillMode == WIND_NON_ZERO) {
		g.fill();
	    } else {
		g.eofill();
	    }
	} else if (stroke) {
	    g.stroke();
	} else {
	    // neither filled nor stroked: the path is only ended
	    g.newPath();
	}
    }

    /**
     * @return a copy of this path object
     */
    @Override
    public ContentObject copy()
    {
	PathObject result = new PathObject();
	// The gstate and path are copied rather than shared, so the result can be changed without
	// touching this object.
	result.setGState(getGState().copy());
	copyContentMarks(result);
	result.setFill(isFill());
	result.setStroke(isStroke());
	result.setPath(path.copy());
	result.setFillMode(getFillMode());
	return result;
    }

    /**
     * @return true if it is necessary to fill the path
     */
    public boolean isFill()
    {
	return fill;
    }

    /**
     * sets the fill boolean flag
     * 
     * @param fill
     *            true for filling the path and false in other case
     */
    public void setFill(boolean fill)
    {
	this.fill = fill;
    }

    /**
     * 
     * @return fill mode - 0 (c-to-d) or 1 (evenodd).
     */
    public int getFillMode()
    {
	return fillMode;
    }

    /**
     * sets the fill mode of path object
     * 
     * @param fillMode
     *            mode of filling - 0(c-to-d) or 1(evenodd)
     */
    public void setFillMode(int fillMode)
    {
	this.fillMode = fillMode;
    }

    /**
     * @return true if the path object have to be stroked.
     */
    public boolean isStroke()
    {
	return stroke;
    }

    /**
     * sets the stroke flag of path object
     * 
     * @param stroke
     *            true for stroking the path object
     */
    public void setStroke(boolean stroke)
    {
	this.stroke = stroke;
    }

    /**
     * Sets the geometry of the path object.
     * 
     * @param path
     *            set of geometry primitives (lines, curves, etc).
     */
    public void setPath(Path path)
    {
	this.path = path;
    }

    /**
     * @return geometry of path object
     */
    public Path getPath()
    {
	return path;
    }

    /**
     * @return fill color
     */
    public PDFColor getFillColor()
    {
	return getGState().getFillColor();
    }

    /**
     * sets the color for filling regions
     * 
     * @param color
     *            PDFColor object
     */
    public void setFillColor(PDFColor color)
    {
	getGState().setFillColor(color);
    }

    /**
     * @return color for stroking
     */
    public PDFColor getStrokeColor()
    {
	return getGState().getStrokeColor();
    }

    /**
     * sets the stroke color
     * 
     * @param color
     *            PDFColor
     */
    public void setStrokeColor(PDFColor color)
    {
	getGState().setStrokeColor(color);
    }

    public PathDescriptor getDescriptor()
    {
	return new PathDescriptor(this);
    }

    @Override
    public Object getDescriptorBean()
    {
	return new PathDescriptor(this);
    }

    /**
     * Convert RGB colors to CMYK colors
     */
    @Override
    public void rgbToCMYK() throws PDFException
    {
	FlatGState gs = getGState();
	// Only colors the path actually paints are converted; an unused color is left as it is.
	if (fill) {
	    PDFColor color = gs.getFillColor();
	    if (color.isRGB()) {
		gs.setFillColor(color.toCMYK());
	    }
	}
	if (stroke) {
	    PDFColor color = gs.getStrokeColor();
	    if (color.isRGB()) {
		gs.setStrokeColor(color.toCMYK());
	    }
	}
    }

    /**
     * Convert separation colors to CMYK colors
     */
    @Override
    public void spotToCMYK() throws PDFException
    {
	FlatGState gs = getGState();
	if (fill) {
	    PDFColor color = gs.getFillColor();
	    if (color.isSpot()) {
		gs.setFillColor(color.toCMYK());
	    }
	} else {
	    gs.setFillColor(PDFColor.DEFAULT_COLOR);
	}
	if (stroke) {
	    PDFColor color = gs.getStrokeColor();
	    if (color.isSpot()) {
		gs.setStrokeColor(color.toCMYK());
	    }
	} else {
	    gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
	}
    }

    @Override
    public void normalize(PDFResources parentResources,
	    PDFResources pageResources) throws PDFException
    {
	FlatGState gs = getGState();
	// Unused colors are reset to the default, so they cannot make otherwise identical gstates
	// compare unequal in equals.
	if (!fill) {
	    gs.setFillColor(PDFColor.DEFAULT_COLOR);
	}
	if (!stroke) {
	    gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
	}
	normalizeDash();
    }

    /**
     * Normalizes the phase parameter of dash pattern. If the phase is negative
     * it recalculate phase as positive.
     * 
     * @return true if we normalized phase.
     */
    public boolean normalizeDash()
    {
	// The dash only matters when stroking, so unstroked paths are never changed.
	if (stroke) {
	    FlatGState gs = getGState();
	    // The setdash value is read as a two-element array: the pattern array at index 0 and the
	    // phase number at index 1.
	    SimpleGStateAttribute attribute = (SimpleGStateAttribute)gs
		    .fetchAttribute("setdash");
	    PDFArray dash = (PDFArray)attribute.getValue();
	    PDFNumber phase = (PDFNumber)dash.get(1);
	    double p = phase.getDouble();
	    if (p < 0) {
		PDFArray pattern = (PDFArray)dash.get(0);
		double length = 0;
		for (int i = 0; i < pattern.size(); i++) {
		    length += ((PDFNumber)pattern.get(i)).getDouble();
		}
		// A non-empty pattern that sums to zero keeps its negative phase, but true is still
		// returned.
		if (length > 0) {
		    if (pattern.size() % 2 == 1) {
			// With pattern [3] and phase -2, length becomes 6 and the phase becomes 4.
			length *= 2; // such pattern is "crossed" so this is the
					// whole pattern length
		    }
		    // Shifts a negative phase forward by whole pattern lengths into [0, length). With
		    // pattern [3 2] and phase -7, length is 5 and ceil(7/5) is 2, so the phase becomes 3.
		    // With phase -10 it becomes 0.
		    p += length * Math.ceil(Math.abs(p) / length);
		    dash.replace(1, PDFNumber.get(p));
		} else if (pattern.size() == 0) {
		    // got strange dash
		    dash.replace(1, PDFInteger.ZERO);
		}
		return true;
	    }
	}
	return false;
    }

    @Override
    public String toString()
    {
	PathDescriptor descriptor = getDescriptor();
	// A path that is neither stroked nor filled gives just "Linework: ".
	String result = "Linework: ";
	if (descriptor.isStroke()) {
	    result += "lines ";
	}
	if (descriptor.isFill()) {
	    result += "area ";
	}
	return result;
    }

    /**
     * Editable view over one path object. The gstate is fetched once here, so setters change the
     * object's live gstate; a gstate set on the object after construction is not seen.
     */
    public class PathDescriptor
    {
	private PathObject pathObject;
	private FlatGState gstate;

	public PathDescriptor(PathObject pathObject)
	{
	    this.pathObject = pathObject;
	    gstate = pathObject.getGState();
	}

	/**
	 * Returns color used for filling
	 */
	public PDFColor getFillColor()
	{
	    return gstate.getFillColor();
	}

	/**
	 * Returns line width of base transformed with normal transformation
	 * 
	 * @throws PDFException
	 *             because line width may not be set
	 */
	public double getLineWidth() throws PDFException
	{
	    return gstate.getLineWidth();
	}

	/**
	 * Returns line width of base transformed with CTM and trasposed to 1
	 * transformed unit square
	 * 
	 * @throws PDFException
	 *             because line width may not be set
	 */
	public double getTransformedLineWidth() throws PDFException
	{
	    return gstate.getTransformedLineWidth();
	}

	/**
	 * Sets line width of base transformed with CTM and trasposed to 1
	 * transformed unit square
	 * 
	 * @throws PDFException
	 *             because line width may not be set
	 */
	public void setTransformedLineWidth(double lineWidth) throws PDFException
	{
	    gstate.setTransformedLineWidth(lineWidth);
	}

	/**
	 * Returns the color for strokes
	 */
	public PDFColor getStrokeColor()
	{
	    return gstate.getStrokeColor();
	}

	/**
	 * Sets fill color with color specified
	 */
	public void setFillColor(PDFColor color)
	{
	    gstate.setFillColor(color);
	}

	/**
	 * Sets line width
	 */
	public void setLineWidth(double lineWidth)
	{
	    gstate.setLineWidth(lineWidth);
	}

	/**
	 * Sets stroke color
	 */
	public void setStrokeColor(PDFColor color)
	{
	    gstate.setStrokeColor(color);
	}

	/**
	 * Returns fill mode
	 */
	public int getFillMode()
	{
	    return pathObject.getFillMode();
	}

	/**
	 * Returns fill flag
	 */
	public boolean isFill()
	{
	    return pathObject.isFill();
	}

	/**
	 * Returns stroke flag
	 */
	public boolean isStroke()
	{
	    return pathObject.isStroke();
	}

	/**
	 * Sets a fill flag. If true path object fill is required
	 */
	public void setFill(boolean fill)
	{
	    pathObject.setFill(fill);
	}

	/**
	 * Sets fill mode - 0 (c-to-d) or 1 (evenodd)
	 */
	public void setFillMode(int fillMode)
	{
	    pathObject.setFillMode(fillMode);
	}

	/**
	 * Sets stroke flag. If true stroke is required for the path object
	 */
	public void setStroke(boolean stroke)
	{
	    pathObject.setStroke(stroke);
	}

	/**
	 * Returns line cap style
	 * 
	 * @throws PDFException
	 *             because line cap may not be set
	 */
	public LineCap getLineCapStyle() throws PDFException
	{
	    return gstate.getLineCapStyle();
	}

	/**
	 * Returns line join
	 * 
	 * @throws PDFException
	 *             because line join may not be set
	 */
	public LineJoin getLineJoin() throws PDFException
	{
	    return gstate.getLineJoin();
	}

	/**
	 * Returns miter limit
	 * 
	 * @throws PDFException
	 *             if miter limit may not be set
	 */
	public double getMiterLimit() throws PDFException
	{
	    return gstate.getMiterLimit();
	}

	/**
	 * Returns overprint fill flag
	 * 
	 * @throws PDFException
	 *             if overprint fill flag may not be set
	 */
	public boolean getOverprintFill() throws PDFException
	{
	    return gstate.getOverprintFill();
	}

	/**
	 * Returns overprint stroke flag
	 * 
	 * @throws PDFException
	 *             because overprint mode flag may not be set
	 */
	public boolean getOverprintStroke() throws PDFException
	{
	    return gstate.getOverprintStroke();
	}

	/**
	 * Get overprint mode
	 * 
	 * @return overprint mode - 0 or 1
	 * @throws PDFException
	 *             because overprint mode flag may not be set
	 */
	public int getOverprintMode() throws PDFException
	{
	    return gstate.getOverprintMode();
	}

	/**
	 * @return graphics state of the path object
	 */
	public FlatGState getGState()
	{
	    return gstate;
	}

	/**
	 * Sets the line cap style
	 */
	public void setLineCapStyle(LineCap attr)
	{
	    gstate.setLineCapStyle(attr);
	}

	/**
	 * Sets the line join
	 */
	public void setLineJoin(LineJoin attr)
	{
	    gstate.setLineJoin(attr);
	}

	/**
	 * Sets the miter limit
	 */
	public void setMiterLimit(double MiterLimit)
	{
	    gstate.setMiterLimit(MiterLimit);
	}

	/**
	 * Sets overprint fill flag
	 */
	public void setOverprintFill(boolean OP)
	{
	    gstate.setOverprintFill(OP);
	}

	/**
	 * Sets overprint stroke flag
	 */
	public void setOverprintStroke(boolean OP)
	{
	    gstate.setOverprintStroke(OP);
	}

	/**
	 * Sets overprint mode
	 */
	public void setOverprintMode(int OPM)
	{
	    gstate.setOverprintMode(OPM);
	}
    }
}
