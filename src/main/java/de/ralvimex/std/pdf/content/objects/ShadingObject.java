/*
 * Wraps a shading dictionary and a flat graphics state as one content object, painted by passing
 * the dictionary to the shadingFill operator and bounded by the clip region of its graphics state.
 * The nested descriptor reads and edits the wrapped dictionary's fields. A private factory and
 * function pair turn shading colors into DeviceCMYK, and the static helper uses them. Normalizing
 * and spot conversion both reset the graphics state's fill and stroke colors to
 * PDFColor.DEFAULT_COLOR.
 */
package de.ralvimex.std.pdf.content.objects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.objects.FunctionType;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFRange;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFShadingFactory;
import de.ralvimex.std.pdf.objects.ShadingFactory;
import de.ralvimex.std.pdf.objects.ShadingType;

/**
 * Shading object is a content object which paints a shading dictionary,
 * bounded by the current clipping area.
 * 
 */
public class ShadingObject extends ContentObject
{
    /**
     * Package-private so that ShadingDescriptor's constructor can read it directly.
     */
    PDFShadingDictionary shade;

    public ShadingObject(PDFShadingDictionary shade, FlatGState gState)
    {
	this.shade = shade;
	setGState(gState);
    }

    @Override
    public PDFRectangle getBBox()
    {
	// The bounds come from the clip box, not from the dictionary's own BBox, which only the
	// descriptor exposes.
	return getGState().getClipBoundingBox();
    }

    @Override
    public void paintContent(OutputContext oc) throws PDFException
    {
	// The dictionary is cast to PDFObject and passed as the operator's only operand.
	oc.getGg().callOperator("shadingFill",
		new PDFObject[] { (PDFObject)shade });
    }

    @Override
    public Object getDescriptorBean()
    {
	return new ShadingDescriptor(this);
    }

    public ShadingDescriptor getDescriptor()
    {
	return new ShadingDescriptor(this);
    }

    @Override
    public ContentObject copy()
    {
	// Both the dictionary and the graphics state go through copy calls rather than being shared
	// with the new object; content marks are then added to the result.
	ContentObject result = new ShadingObject(
		PDFShadingFactory.copy(shade), getGState().copy());
	copyContentMarks(result);
	return result;
    }

    /**
     * Returns wrapped PDFShadingDictionary.
     * 
     * @return PDFShadingDictionary
     */
    public PDFShadingDictionary getShadingDict()
    {
	return shade;
    }

    public class ShadingDescriptor
    {
	private ShadingObject shadingObject;
	private PDFShadingDictionary shadingDict;

	public ShadingDescriptor(ShadingObject shadingObject)
	{
	    this.shadingObject = shadingObject;
	    // The dictionary reference is taken once, at construction, so a descriptor keeps reading
	    // the dictionary it was built with.
	    shadingDict = shadingObject.shade;
	}

	public PDFBoolean getAntiAlias() throws PDFInvalidObjectException
	{
	    return shadingDict.getAntiAlias();
	}

	public PDFArray getBackground() throws PDFInvalidObjectException
	{
	    return shadingDict.getBackground();
	}

	public PDFRectangle getBBox() throws PDFInvalidObjectException
	{
	    return shadingDict.getBBox();
	}

	public PDFColorSpace getColorSpace() throws PDFInvalidObjectException
	{
	    return shadingDict.getColorSpace();
	}

	public ShadingType getShadingType() throws PDFInvalidObjectException
	{
	    return shadingDict.getShadingType();
	}

	public void setColorSpace(PDFColorSpace cs)
		throws PDFInvalidObjectException
	{
	    shadingDict.setColorSpace(cs);
	}
    }

    /**
     * Class which transforms colors to CMYK
     */
    private static class ToCMYKFunction extends PDFArray implements PDFFunction
    {
	private PDFColorSpace inputCS;
	private PDFRange domain = null;
	private PDFRange range = null;

	/**
	 * The domain holds one [0 1] pair per input component; for a three-component space it is [0 1
	 * 0 1 0 1]. The range always holds four pairs, [0 1 0 1 0 1 0 1], one for each CMYK output.
	 */
	public ToCMYKFunction(PDFColorSpace inputCS) throws PDFException
	{
	    this.inputCS = inputCS;
	    int inputComponents = inputCS.getComponents();
	    PDFArray array = new PDFArray(2 * inputComponents);
	    for (int i = 0; i < inputComponents; i++) {
		array.put(PDFInteger.ZERO);
		array.put(PDFInteger.ONE);
	    }
	    domain = new PDFRange(array);
	    array = new PDFArray(8);
	    for (int i = 0; i < 4; i++) {
		array.put(PDFInteger.ZERO);
		array.put(PDFInteger.ONE);
	    }
	    range = new PDFRange(array);
	}

	@Override
	public PDFRange getDomain() throws PDFInvalidObjectException
	{
	    return domain;
	}

	@Override
	public PDFRange getRange() throws PDFInvalidObjectException
	{
	    return range;
	}

	@Override
	public int getDomainOrder() throws PDFInvalidObjectException
	{
	    // Equals the number of input components, matching the count of domain pairs built in the
	    // constructor.
	    return inputCS.getComponents();
	}

	@Override
	public int getRangeOrder() throws PDFInvalidObjectException
	{
	    return 4;
	}
	
	@Override
	public FunctionType getFunctionType() throws PDFInvalidObjectException
	{
	    return FunctionType.InternalCMMFunction;
	}

	@Override
	public PDFArray getValue(PDFArray arg) throws PDFInvalidObjectException
	{
	    // Each evaluation is delegated to the input color space's own CMYK conversion.
	    return inputCS.getCMYKColor(arg);
	}
    }

    /**
     * Shading factory which transforms shading colors to CMYK
     */
    private static class MyShadingFactory extends ShadingFactory
    {
	@Override
	public PDFColorSpace getOutputCS(PDFColorSpace inputCS,
		boolean processColor[]) throws PDFException
	{
	    // processColor is ignored, so every input space maps to DeviceCMYK.
	    return PDFBaseColorSpace.DEVICECMYK;
	}

	@Override
	public PDFArray transformColorValue(PDFColorSpace cs,
		PDFArray colorValue, boolean processColor[]) throws PDFException
	{
	    return cs.getCMYKColor(colorValue);
	}

	@Override
	public PDFFunction getInternalTransformFunction(PDFColorSpace inputCS,
		boolean processColor[]) throws PDFException
	{
	    // A new function is built per call, sized to that input space's component count.
	    return new ToCMYKFunction(inputCS);
	}
    }

    public static PDFShadingDictionary shadingDictToCMYK(
	    PDFShadingDictionary shade) throws PDFException
    {
	MyShadingFactory sf = new MyShadingFactory();
	// The result is a dictionary returned by the factory; the caller must keep it, because this
	// static method does not touch any ShadingObject's shade field.
	shade = sf.transformShading(shade, null,
		PDFBaseColorSpace.DEVICECMYK, null, null, null);
	return shade;
    }

    public void toCMYK()
    {
    }

    @Override
    public void rgbToCMYK() throws PDFException
    {
	ShadingDescriptor descriptor = getDescriptor();
	// getColorSpace can throw PDFInvalidObjectException, which propagates out of this method.
	if (descriptor.getColorSpace().isRGB()) {
	    toCMYK();
	}
    }

    @Override
    public void spotToCMYK() throws PDFException
    {
	ShadingDescriptor descriptor = getDescriptor();
	if (descriptor.getColorSpace().isSpot()) {
	    toCMYK();
	}
	// The color reset runs whether or not the shading's color space is a spot one.
	FlatGState gs = getGState();
	gs.setFillColor(PDFColor.DEFAULT_COLOR);
	gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
    }

    @Override
    public void normalize(PDFResources parentResources,
	    PDFResources pageResources) throws PDFException
    {
	// Same color reset as spotToCMYK; neither resources argument is read.
	FlatGState gs = getGState();
	gs.setFillColor(PDFColor.DEFAULT_COLOR);
	gs.setStrokeColor(PDFColor.DEFAULT_COLOR);
    }
}
