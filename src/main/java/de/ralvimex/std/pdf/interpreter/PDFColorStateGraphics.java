/*
 * Wraps another PDFGraphics, recording the current fill and stroke colour space and colour in
 * ColorSpaceState entries on a GStack before or after forwarding each call to the wrapped g.
 * Colour-space operators resolve the name through the given resources, and colour operators check
 * the component count against the tracked space. Pattern colours have their trailing name replaced
 * by the resolved pattern dictionary before storing. gSave and gRestore push and pop the stack
 * together with g, so the tracked colour state nests the same way as g's.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColoredPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.color.PDFUncoloredPatternColorSpace;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PatternDict;
import de.ralvimex.std.pdf.objects.PatternPaintType;
import de.ralvimex.std.pdf.objects.PatternType;
import de.ralvimex.std.pdf.objects.TilingPatternDict;

/**
 * Filter graphics that keeps track of the current filling and stroking
 * colorspaces and colors in its own gstate stack before passing each
 * call on to the wrapped graphics.
 */
public class PDFColorStateGraphics extends PDFFilterGraphics {

	/**
	 * Every accessor below casts the current entry to ColorSpaceState, so whatever is placed on
	 * this stack must be of that type.
	 */
	protected GStack gstack;

	/**
	 * Starts tracking from a fresh ColorSpaceState.
	 */
	public PDFColorStateGraphics(PDFGraphics g, PDFResources pageResources) throws PDFException {
		this(g,new ColorSpaceState(),pageResources);
	}
	
	public PDFColorStateGraphics(PDFGraphics g, ColorSpaceState init, PDFResources pageResources) throws PDFException {
		super(g,pageResources);
		gstack=new GStack(init);
	}
	
	public AbstractGState getGState() {
		return gstack.getGStateCopy();
	}
	
	/**
	 * Replaces the tracked state only; unlike the colour setters, nothing is forwarded to g.
	 */
	public void setGState(AbstractGState gs) {
		gstack.replaceGState(gs);
	}
	
	/**
	 * Read by the colour setters to validate component counts and to detect pattern spaces.
	 */
	protected PDFColorSpace getFillCS() {
		return ((ColorSpaceState)(gstack.currentGState())).getFillingColorSpace();
	}
	
	protected PDFColorSpace getStrokeCS() {
		return ((ColorSpaceState)(gstack.currentGState())).getStrokingColorSpace();
	}
	
	private void setFillCS(PDFColorSpace cs) throws PDFInvalidObjectException {
		((ColorSpaceState)(gstack.currentGState())).setFillingColorSpace(cs);
	}
	
	private void setStrokeCS(PDFColorSpace cs) throws PDFInvalidObjectException {
		((ColorSpaceState)(gstack.currentGState())).setStrokingColorSpace(cs);	
	}
	
	private void setFillColor(PDFArray color) {
		((ColorSpaceState)(gstack.currentGState())).setFillingColor(color);
	}

	private void setStrokeColor(PDFArray color) {
		((ColorSpaceState)(gstack.currentGState())).setStrokingColor(color);
	}
	
	/**
	 * Colorspace & color setting
	 */
	
	/**
	 * Operator cs - Set colorspace for filling operations
	 */
	public void setFillingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {
		// Resolves the name first so a lookup failure throws before either the tracked state or g
		// is changed.
		PDFColorSpace cs=resources.getColorSpace(colorspace);
		setFillCS(cs);
		g.setFillingColorSpace(resources,colorspace);
	}
	
	/**
	 * Operator CS - Set colorspace for stroking operations
	 */
	public void setStrokingColorSpace(PDFResources resources, PDFName colorspace) throws PDFException {
		PDFColorSpace cs=resources.getColorSpace(colorspace);
		setStrokeCS(cs);
		g.setStrokingColorSpace(resources,colorspace);
	}
	
	/**
	 * Operators sc, scn (filling) and SC, SCN (stroking)
	 * [c1 ... cn] pattern 
	 */
	
	public void setFillingColor(PDFArray color) throws PDFException {
		// The array length must equal the tracked space's component count; for example, a
		// one-element array under a three-component space throws, leaving both the tracked state
		// and g unchanged.
		if (color.size()!=getFillCS().getComponents()) {
			throw color.err("color value "+color+" does not match current filling colorspace "+getFillCS());
		}
		setFillColor(color);
		g.setFillingColor(color);
	}
	
	/**
	 * For a pattern colour the last element is the PatternDict stored by setSpecialFillingColor,
	 * not the pattern name from the content stream.
	 */
	protected PDFArray getFillingColor() throws PDFException {
		return 	((ColorSpaceState)(gstack.currentGState())).getFillingColor();
	}
	
	protected PDFArray getStrokingColor() throws PDFException {
		return 	((ColorSpaceState)(gstack.currentGState())).getStrokingColor();
	}
	
	public void setStrokingColor(PDFArray color) throws PDFException {
		if (color.size()!=getStrokeCS().getComponents()) {
			throw color.err("color value "+color+" does not match current stroking colorspace "+getStrokeCS());
		}
		setStrokeColor(color);
		g.setStrokingColor(color);		
	}
	
	/**
	 * A trailing name marks a pattern colour, which skips the component-count check; any other
	 * array must match the filling space's component count like a plain colour.
	 */
	public void setSpecialFillingColor(PDFResources resources, PDFArray color) throws PDFException {
		if (color.size()==0) {
			throw color.err("Empty color specifikation");
		}
		if (color.get(color.size()-1) instanceof PDFName) {
			PDFName patternName=(PDFName)(color.get(color.size()-1));	// Extract pattern name
			// The pattern name is accepted only while the tracked filling space is a pattern
			// space; otherwise it throws before g is called.
			if (!(getFillCS() instanceof PDFPatternColorSpace)) {
				throw resources.err("Not a PattencolorSpace"+getFillCS());
			}
			PatternDict pattern=resources.getPattern(patternName);
			if (pattern.getPatternType().equals(PatternType.TilingPattern)) {
				TilingPatternDict tilingPattern=(TilingPatternDict) pattern;
				PatternPaintType paintType=tilingPattern.getPaintType();
				// A coloured tiling pattern used under an uncoloured pattern space switches the
				// tracked space to a coloured pattern space and prints a warning instead of
				// throwing.
				if (paintType.equals(PatternPaintType.ColoredTilingPattern)&&(getFillCS() instanceof PDFUncoloredPatternColorSpace)) {
					System.err.println("Warning: Changing from uncolored to colored Pattern ColorSpace");
					setFillCS(new PDFColoredPatternColorSpace());
				}
			}
			// g is called while the array still holds the pattern name; the replace below then
			// changes the array, which is what gets stored.
			g.setSpecialFillingColor(resources,color);
			color.replace(color.size()-1,(PDFObject) pattern);		// Replace pattern name in color array by pattern dict
			setFillColor(color);
		} else {
			// Non-pattern path: validates and stores before forwarding, the reverse of the pattern
			// path's order.
			if (color.size()!=getFillCS().getComponents()) {
				throw color.err("color value "+color+" does not match current filling colorspace "+getFillCS());
			}
			setFillColor(color);
			g.setSpecialFillingColor(resources,color);			
		}
	}
	
	/**
	 * Mirror of setSpecialFillingColor for the stroking space: same empty check, pattern-name
	 * handling, uncoloured-to-coloured switch, in-place name replacement and component-count
	 * check.
	 */
	public void setSpecialStrokingColor(PDFResources resources, PDFArray color) throws PDFException {
		if (color.size()==0) {
			throw color.err("Empty color specifikation");
		}
		if (color.get(color.size()-1) instanceof PDFName) {
			PDFName patternName=(PDFName)(color.get(color.size()-1));	// Extract pattern name
			if (!(getStrokeCS() instanceof PDFPatternColorSpace)) {
				throw resources.err("Not a PattencolorSpace"+getStrokeCS());
			}
			PatternDict pattern=resources.getPattern(patternName);
			if (pattern.getPatternType().equals(PatternType.TilingPattern)) {
				TilingPatternDict tilingPattern=(TilingPatternDict) pattern;
				PatternPaintType paintType=tilingPattern.getPaintType();
				if (paintType.equals(PatternPaintType.ColoredTilingPattern)&&(getStrokeCS() instanceof PDFUncoloredPatternColorSpace)) {
					System.err.println("Warning: Changing from uncolored to colored Pattern ColorSpace");
					setStrokeCS(new PDFColoredPatternColorSpace());
				}
			}
			// Forwards the array while its last element is still the pattern name; the replace
			// that follows stores the dictionary in its place.
			g.setSpecialStrokingColor(resources,color);
			color.replace(color.size()-1,(PDFObject) pattern);		// Replace pattern name in color array by pattern dict
			setStrokeColor(color);
		} else {
			if (color.size()!=getStrokeCS().getComponents()) {
				throw color.err("color value "+color+" does not match current stroking colorspace "+getStrokeCS());
			}
			setStrokeColor(color);
			g.setSpecialStrokingColor(resources,color);		
		}
	}
	
	/**
	 * gsave, grestore
	 */
	
	public void gSave() throws PDFException {
		// The local push and g's save must stay paired so that a later gRestore pops matching
		// entries on both sides.
		gstack.saveGState();
		g.gSave();
	}
	
	public void gRestore() throws PDFException {
		// Pops the local entry before g restores; if restoreGState throws, g is not restored.
		gstack.restoreGState();
		g.gRestore();
	}
	
	/**
	 * DeviceGRAY, DeviceRGB, DeviceCMYK color operators
	 */
	
	public void setFillingGray(PDFResources resources, PDFNumber gray) throws PDFException {
		// The device gray operator sets both the tracked space and a one-element colour, so a
		// later setFillingColor is checked against one component.
		setFillCS(PDFBaseColorSpace.DEVICEGRAY);
		PDFArray color=new PDFArray(1);
		color.put(gray);
		setFillColor(color);
		g.setFillingGray(resources,gray);
	}
	
	public void setStrokingGray(PDFResources resources, PDFNumber gray) throws PDFException {
		// Stroking counterpart: switches the tracked stroking space to DeviceGray with a
		// one-element colour.
		setStrokeCS(PDFBaseColorSpace.DEVICEGRAY);
		PDFArray color=new PDFArray(1);
		color.put(gray);
		setStrokeColor(color);
		g.setStrokingGray(resources,gray);
	}
	
	public void setStrokingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow, PDFNumber black) throws PDFException {
		setStrokeCS(PDFBaseColorSpace.DEVICECMYK);
		// Components are stored in cyan, magenta, yellow, black order, matching the four-component
		// DeviceCMYK space set just above.
		PDFArray color=new PDFArray(cyan,magenta,yellow,black);
		setStrokeColor(color);
		g.setStrokingCMYKColor(resources,cyan,magenta,yellow,black);
	}
	
	public void setFillingCMYKColor(PDFResources resources, PDFNumber cyan, PDFNumber magenta, PDFNumber yellow, PDFNumber black) throws PDFException {
		setFillCS(PDFBaseColorSpace.DEVICECMYK);
		PDFArray color=new PDFArray(cyan,magenta,yellow,black);
		setFillColor(color);
		g.setFillingCMYKColor(resources,cyan,magenta,yellow,black);
	}
	
	public void setStrokingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
		setStrokeCS(PDFBaseColorSpace.DEVICERGB);
		// Builds the three-element colour in red, green, blue order to match DeviceRGB.
		PDFArray color=new PDFArray(3);
		color.put(red);
		color.put(green);
		color.put(blue);
		setStrokeColor(color);
		g.setStrokingRGBColor(resources,red,green,blue);
	}
	
	public void setFillingRGBColor(PDFResources resources, PDFNumber red, PDFNumber green, PDFNumber blue) throws PDFException {
		// Filling counterpart: the tracked filling space becomes DeviceRGB and the stored colour
		// has three components.
		setFillCS(PDFBaseColorSpace.DEVICERGB);
		PDFArray color=new PDFArray(3);
		color.put(red);
		color.put(green);
		color.put(blue);
		setFillColor(color);
		g.setFillingRGBColor(resources,red,green,blue);
	}
}
