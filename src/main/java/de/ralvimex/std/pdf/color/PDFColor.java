/*
 * Pairs a color space with a PDF array of component values, and turns that pair into conversions,
 * classification tests and paint operators. Constructors build the pair from AWT colors, CMYK
 * quadruples, raw doubles or a parsed string, and most of them check the value count against the
 * space's component count. Pattern colors keep the pattern dictionary as the last array element,
 * and the pattern accessors read and replace that element in place. When writing to a PDFGraphics,
 * set compares this color against the graphics state's current color to skip redundant operators.
 * Device gray, RGB and CMYK take a short operator path with empty resources.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.interpreter.AbstractGState;
import de.ralvimex.std.pdf.interpreter.ColorSpaceState;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.pdf.objects.PatternFactory;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.ACStringBuilder;

import java.awt.Color;
import java.text.NumberFormat;
import java.util.Hashtable;

public class PDFColor {

    /**
     * Color space the components are read in; equals and hashCode depend on it together with
     * value.
     */
    private PDFColorSpace cs;
    
    /**
     * Component values; for pattern spaces the last element is the pattern dictionary, preceded by
     * base components for uncolored patterns. The constructors that take a PDFArray store the
     * caller's array by reference.
     */
    private PDFArray value;
    
    /**
     * default Color <--> default Colorspace and default Value for colorspace
     */
    public static final PDFColor DEFAULT_COLOR = new PDFColor();
    
    public PDFColor() {
        // Device gray with that space's default value; any PDFException is rethrown unchecked
        // because this constructor declares none.
        cs = PDFBaseColorSpace.DEVICEGRAY;
        try {
            value = cs.getDefaultColor();
        } catch (PDFException pdfe) {
            // this should never happen
            throw new RuntimeException(pdfe.toString());
        }

    }

    /**
     * Klont die Farbe.
     */
    public PDFColor(PDFColor color) {
        
        // The same map is handed to both copy calls below, so whatever copy records in it while
        // copying the color space is also visible when copying the value.
        Hashtable copyMap = new Hashtable();
        
        try {
            // The copied space is rebuilt through the factory; any failure, including an invalid
            // space, becomes a RuntimeException carrying only the message.
            cs = PDFColorSpaceFactory
                .getInstance(((PDFObject)color.cs)
                    .copy(copyMap));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
         
        value = (PDFArray) color.value.copy(copyMap);
    }
    
    /**
     * Konvertiert eine Javarepraesentation in eine PDF Color.
     * @param color
     */
    public PDFColor(Color color) {
        // AWT channels 0..255 are scaled to 0..1, e.g. red 255, green 128, blue 0 gives 1.0, about
        // 0.502 and 0.0; alpha is not carried over.
        cs = PDFBaseColorSpace.DEVICERGB;
        value = new PDFArray();
        value.put(PDFNumber.get(color.getRed() / 255.0));
        value.put(PDFNumber.get(color.getGreen() / 255.0));
        value.put(PDFNumber.get(color.getBlue() / 255.0));
    }

    public PDFColor(PDFColorSpace cs) throws PDFInvalidObjectException {
        this.cs = cs;
        // The space's default value is used, so the component count matches without a check.
        this.value = cs.getDefaultColor();
    }

    public PDFColor(PDFColorSpace cs, PDFArray value) throws PDFInvalidObjectException {
        this.cs = cs;
        this.value = value;
        // Rejects a value whose length differs from the space's component count, e.g. a
        // three-element array with device CMYK.
        if (value.size() != cs.getComponents())	{
        	throw value.err("Mismatch between colorspace and colorvalue: " + cs);
        }
    }

    public PDFColor(PDFColorSpace cs, double[] doubles) throws PDFInvalidObjectException {
        this.cs = cs;
    	// The count is checked before value is assigned; the temporary array only serves to build
    	// the error.
    	if (doubles.length != cs.getComponents())	{
        	throw new PDFArray(doubles).err("Mismatch between colorspace and colorvalue: " + cs);
        }
        value = new PDFArray(doubles);
    }
    
    public PDFColor(double c, double m, double y, double k) {
        cs = PDFBaseColorSpace.DEVICECMYK;
        // No range or count check here; the four components are stored as given.
        value = new PDFArray(c, m, y, k);
    }
    
    public PDFColorSpace getColorSpace() {
        return cs;
    }

    public PDFArray getColorValue() {
        return value;
    }

    public PDFColorSpace getBaseColorSpace() throws PDFInvalidObjectException {
        // Resolves the space the actual components live in: the indexed base, the uncolored
        // pattern's base, or for a shading pattern the shading's own space, otherwise cs itself.
        if (cs instanceof PDFIndexedColorSpace) {
            return ((PDFIndexedColorSpace) cs).getBase();
        } else if (cs instanceof PDFUncoloredPatternColorSpace) {
            return ((PDFUncoloredPatternColorSpace) cs).getBaseSpace();
        } else if (isShadingPattern()) {
            return ShadingPatternDict.getInstance(value.get(value.size() - 1)).getShading().getColorSpace();
        } else {
            return cs;
        }
    }

    public boolean isTillingPattern() {
    	// Requires a non-empty value, since the last element at size - 1 is tested for a tiling
    	// pattern dictionary.
    	return TilingPatternDict.isInstance(value.get(value.size() - 1));
    }
    
    public TilingPatternDict getTilingPatternDict() {
    	return TilingPatternDict.getInstance(value.get(value.size() - 1));
    }

    public PDFColor getBaseColorForTiling() throws PDFInvalidObjectException {
        // Only uncolored pattern spaces qualify; any other space throws an error reported against
        // the space object.
        if (cs instanceof PDFUncoloredPatternColorSpace) {
            PDFUncoloredPatternColorSpace upcs = (PDFUncoloredPatternColorSpace) cs;
            // The value is copied before the trailing pattern is dropped, so this color keeps it;
            // e.g. [0.2 0.5 0.1 P] over a three-component base yields [0.2 0.5 0.1] in that base.
            PDFArray array = new PDFArray(value);
            array.removeElementAt(array.size() - 1);
            return new PDFColor(upcs.getBaseSpace(), array);
        }
        throw ((PDFObject)cs).err("not a uncolored pattern colorspace");
    }

    public boolean isShadingPattern() {
        return ShadingPatternDict.isInstance(value.get(value.size() - 1));
    }

    public PDFColor getCMYKColor() throws PDFInvalidObjectException {
        // Conversions delegate to the space and wrap the result in the matching device space; the
        // constructor then checks the count the space returned.
        return new PDFColor(PDFBaseColorSpace.DEVICECMYK, cs.getCMYKColor(value));
    }

    public PDFColor getRGBColor() throws PDFInvalidObjectException {
        return new PDFColor(PDFBaseColorSpace.DEVICERGB, cs.getRGBColor(value));
    }
    
    public PDFColor getGrayColor() throws PDFInvalidObjectException {
        return new PDFColor(PDFBaseColorSpace.DEVICEGRAY, cs
            .getGrayScale(value));
    }

    /**
     * 
     * @return [0.0...1.0]
     * @throws PDFInvalidObjectException 
     */
    public double luminosity() throws PDFInvalidObjectException {
        // Converts to device gray and reads its single component, so the result follows the
        // space's own gray conversion.
        PDFArray gray = getGrayColor().getColorValue();
        return ((PDFNumber)gray.get(0)).getDouble();
    }

	public ShadingPatternDict getShadingPattern() {
		return ShadingPatternDict.getInstance(value.get(value.size() - 1));		
	}

	public void setShadingPattern(ShadingPatternDict pattern) {
		// Overwrites the last value element in place; the color must already hold a pattern in
		// that slot.
		value.replace(value.size() - 1, pattern);		
	}
	
	public PDFShadingDictionary getShading() throws PDFInvalidObjectException {
		return ShadingPatternDict.getInstance(value.get(value.size() - 1)).getShading();
	}

	public void setShading(PDFShadingDictionary shading) throws PDFInvalidObjectException {
		// The shading pattern dictionary is read from the last slot, given the new shading, and
		// written back to that slot.
		ShadingPatternDict shadingDict = ShadingPatternDict.getInstance(value.get(value.size() - 1));
		shadingDict.setShading(shading);
		value.replace(value.size() - 1, shadingDict);		
	}
		
    public boolean isBlack() {
        try {
            // Black when the CMYK key exceeds 0.99 or all of cyan, magenta and yellow do; e.g. 0 0
            // 0 1 and 1 1 1 0 both count. Conversion errors yield false.
            PDFArray colorVal = cs.getCMYKColor(value);
            if (((PDFNumber) colorVal.get(3)).getDouble() > 0.99) return true;
            if (((PDFNumber) colorVal.get(0)).getDouble() > 0.99 &&
                    ((PDFNumber) colorVal.get(1)).getDouble() > 0.99 &&
                    ((PDFNumber) colorVal.get(2)).getDouble() > 0.99) 
            	return true;
            return false;

        } catch (PDFException e) {
        	return false; 
        }
    }
    
    /**
     * 
     * @param blackMinFLoat Mindestwert fuer Schwarz zwischen 0.0 und 1.0
     */
    public boolean isGray(float blackMinFLoat)	{
        try {
            // Gray means cyan, magenta and yellow each below 0.005 with black at least
            // blackMinFLoat; e.g. 0.001 0 0 0.4 passes for 0.3 but not for 0.5.
            PDFArray colorVal = cs.getCMYKColor(value);
            if (((PDFNumber) colorVal.get(0)).getDouble() < 0.005 &&
                ((PDFNumber) colorVal.get(1)).getDouble() < 0.005 &&
                ((PDFNumber) colorVal.get(2)).getDouble() < 0.005 &&
                ((PDFNumber) colorVal.get(3)).getDouble() >= blackMinFLoat) 
            	return true;
            return false;

        } catch (PDFException e) {
        	return false; 
        }
    }

    /**
     * true if the gray value of the color is above 0.995
     */
    public boolean isWhite()	{
        try {
            // Uses the space's gray conversion, so RGB 1 1 1 counts only if the space maps it
            // above 0.995.
            PDFArray colorVal = cs.getGrayScale(value);
            return ((PDFNumber) colorVal.get(0)).getDouble() > 0.995;

        } catch (PDFException e) {
        	return false; 
        }
    }

    public boolean isColored() {
        try {
            // Dispatches on the space type; any PDFException during evaluation yields false.
            if (cs instanceof PDFBaseColorSpace
                || cs instanceof PDFCalRGBColorSpace
                || cs instanceof PDFCIEBasedColorSpace
            	|| cs instanceof PDFLabColorSpace) {

                // For device, calibrated RGB, CIE and Lab spaces, any positive cyan, magenta or
                // yellow in the CMYK conversion counts as colored; black alone does not.
                PDFArray colorVal = cs.getCMYKColor(value);
                return (((PDFNumber) colorVal.get(0)).getDouble() > 0.0
                    || ((PDFNumber) colorVal.get(1)).getDouble() > 0.0 
                    || ((PDFNumber) colorVal.get(2)).getDouble() > 0.0);

            } else if (cs instanceof PDFCalGrayColorSpace) {
                return false;
            } else if (cs instanceof PDFDeviceNColorSpace) {
                PDFDeviceNColorSpace dncs = (PDFDeviceNColorSpace) cs;
                // DeviceN over process colors is judged through its CMYK conversion; otherwise any
                // positive tint of a separation other than Black counts, with value indices
                // aligned to separation names.
                if (dncs.consistsOfProcessColors()) {
                    PDFColor cmyk = this.getCMYKColor();
                    return cmyk.isColored();
                } else {
                    PDFArray sep = dncs.getSeparationNames();
                    for (int i = 0; i < sep.size(); i++) {
                    	PDFName name = (PDFName) sep.get(i);
                        if (name.equals(PDFName.BLACK)) continue;
                        if (((PDFNumber) value.get(i)).getDouble() > 0.0) {
                            return true;
                        }
                    }
                    return false;
                }

            } else if (cs instanceof PDFIndexedColorSpace) {
                PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
                PDFColorSpace base =  ics.getBase();
                // The index in value[0] is looked up in the table, and the resulting base color is
                // tested recursively.
                PDFArray val = ics.getColor(value.get(0));
                PDFColor color = new PDFColor(base, val);
                return color.isColored();

            } else if (cs instanceof PDFSeparationColorSpace) {
                PDFSeparationColorSpace scs = (PDFSeparationColorSpace) cs;
                // A Black separation never counts; any other separation counts when its tint is
                // positive.
                if (scs.getSeparationName().equals(PDFName.BLACK)) return false;
                return ((PDFNumber) value.get(0)).getDouble() > 0.0;

            } else if (cs instanceof PDFICCBasedColorSpace) {
                return false;

            } else if (cs instanceof PDFColoredPatternColorSpace) {
                return false;

            } else if (cs instanceof PDFUncoloredPatternColorSpace) {
                PDFUncoloredPatternColorSpace upcs = (PDFUncoloredPatternColorSpace) cs;
                PDFColorSpace bcs = upcs.getBaseSpace();
                if (bcs.isColored()) {
                    return false;
                } else {
                	return false;
                }

            } else {
                return false;
            }

        } catch (PDFException e) {
        	return false; 
        }
    }

    
    public boolean isRGB() throws PDFException {
        // Shading patterns are judged by the shading's color space rather than by the Pattern
        // space.
        if (isShadingPattern()) {
            return getBaseColorSpace().isRGB();
        } else {
            return cs.isRGB();
        }
    }

    public boolean isSpot() throws PDFException {
        if (isShadingPattern()) {
            return getBaseColorSpace().isSpot();
        } else {
            return cs.isSpot();
        }
    }

    public PDFColor toCMYK() throws PDFException {
        // Colors already in process colors are returned as they are, the rest are converted; among
        // device spaces only RGB is converted, gray and CMYK come back unchanged.
        if (cs instanceof PDFBaseColorSpace) {
            if (cs.equals(PDFBaseColorSpace.DEVICERGB)) {
                return getCMYKColor();
            } else {
                return this;
            }

        } else if (cs instanceof PDFSeparationColorSpace
            || cs instanceof PDFDeviceNColorSpace) {
            // Separation and DeviceN spaces stay as they are when built from process colors.
            if (cs.consistsOfProcessColors()) {
                return this;
            } else {
                return getCMYKColor();
            }

        } else if (cs instanceof PDFIndexedColorSpace) {
            PDFIndexedColorSpace ics = (PDFIndexedColorSpace) cs;
            if (ics.getBase().consistsOfProcessColors()) {
                return this;
            } else {
                return getCMYKColor();
            }

        } else if (isShadingPattern()) {
            // The converted shading is set on a new PDFColor made by the copy constructor, and
            // that new color is returned.
            PDFShadingDictionary shading = getShading();
            shading = ShadingObject.shadingDictToCMYK(shading);
            PDFColor tc = new PDFColor(this);
            tc.setShading(shading);
            return tc;

        } else {
            return getCMYKColor();
        }
    }


    public void set(PDFGraphics g, PaintOperation op) throws PDFException {
        // Without a ColorSpaceState the current color is unknown, so the unoptimized path is
        // taken. Otherwise a different space sets space and value, a different value sets only the
        // value, and ICC based spaces always reset the value.
        AbstractGState cgs = g.getGState();
        if (cgs instanceof ColorSpaceState) {
            PDFColor currentColor = ((ColorSpaceState) cgs).getColor(op);
            if (!cs.equals(currentColor.cs)) {
                setCS(g, op);
                setValue(g, op);
            } else if (!value.equals(currentColor.value)) {
                setValue(g, op);
            } else if (cs instanceof PDFICCBasedColorSpace) {
                // ICC based colors are always set again
                setValue(g, op);
            }
        } else {
            setValueWithoutOptimization(g, op);
        }
    }

    public void setValueWithoutOptimization(PDFGraphics g, PaintOperation op)
    	throws PDFException {
        // Device gray, RGB and CMYK use the direct color operators with empty resources; every
        // other space registers the space first and then sets the value.
        if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            setGray(g, op);
        } else if (cs.equals(PDFBaseColorSpace.DEVICERGB)) {
            setRGB(g, op);
        } else if (cs.equals(PDFBaseColorSpace.DEVICECMYK)) {
            setCMYK(g, op);
        } else {
            setCS(g, op);
            setValue(g, op);
        }
    }

    /**
     * Writes the colorspace into new resources and sets it as filling or
     * stroking colorspace.
     * 
     * @param g
     * @param op
     * @throws PDFException
     */
    private void setCS(PDFGraphics g, PaintOperation op)
            throws PDFException {
        //add new Colorspace
        PDFResources r = new PDFResources();
        // The space goes into a fresh resource dictionary, and the name returned for it is what
        // the graphics call refers to.
        PDFName csname = r.putResource(PDFName.COLORSPACE, (PDFObject)cs, true);
        if (op == PaintOperation.Fill)  {
            g.setFillingColorSpace(r, csname);
        } else {
            g.setStrokingColorSpace(r, csname);
        }
    }

    private void setValue(PDFGraphics g, PaintOperation op) throws
		PDFException {
		// Special and pattern spaces take the resource-aware operators; other spaces pass the
		// value array directly.
		if(cs instanceof PDFSpecialColorSpace ||
			cs instanceof PDFPatternColorSpace) {
			PDFArray colorValue = value;
			PDFResources resources = new PDFResources();
			// A trailing pattern object is registered as a Pattern resource and replaced by its
			// name in a copy of the value, so the stored value keeps the pattern object. An empty
			// value sets nothing.
			if (colorValue.size() >= 1 &&
				PatternFactory.isInstance(colorValue.get(colorValue.size() - 1))) {
				PDFName patternName = resources.putResource(PDFResources.KEY_Pattern,
					colorValue.get(colorValue.size() - 1), true);
				colorValue = new PDFArray(colorValue);
				colorValue.replace(colorValue.size() - 1, patternName);
			} else if (colorValue.size() == 0 && value.size() == 0) {
				return;
			}
			if (op == PaintOperation.Fill) {
				g.setSpecialFillingColor(resources, colorValue);
			} else {
				g.setSpecialStrokingColor(resources, colorValue);
			}
		} else if (op == PaintOperation.Fill) {
			g.setFillingColor(value);
		} else {
			g.setStrokingColor(value);
		}
	}

    /**
     * this should be 0 depth, so empty ressources will be good enough
     */
    private static PDFResources emptyRes = new PDFResources();

    /**
     * color a single stroking/nonstroking with a gray
     * 
     * @param g
     * @param op
     *            on which the gray goes
     * @throws PDFException
     */
    private void setGray(PDFGraphics g, PaintOperation op)
            throws PDFException {
        // Device gray holds a single component.
        PDFNumber gray = (PDFNumber) value.get(0);
        if (op == PaintOperation.Fill) {
            g.setFillingGray(emptyRes, gray);
        } else {
            g.setStrokingGray(emptyRes, gray);
        }
    }

    /**
     * color a single stroking/nonstroking with a rgb
     * 
     * @param g
     * @param op
     *            on which the rgb goes
     * @throws PDFException
     */
    private void setRGB(PDFGraphics g, PaintOperation op) throws PDFException {
        PDFNumber red = (PDFNumber) value.get(0);
        PDFNumber green = (PDFNumber) value.get(1);
        PDFNumber blue = (PDFNumber) value.get(2);
        if (op == PaintOperation.Fill) {
            g.setFillingRGBColor(emptyRes, red, green, blue);
        } else {
            g.setStrokingRGBColor(emptyRes, red, green, blue);
        }
    }

    /**
     * color a single stroking/nonstroking with a cmyk
     * 
     * @param g
     * @param op
     *            on which the cmyk goes
     * @throws PDFException
     */
    private void setCMYK(PDFGraphics g, PaintOperation op) throws PDFException {
        // Components are read in device CMYK order: cyan, magenta, yellow, black.
        PDFNumber cyan = (PDFNumber) value.get(0);
        PDFNumber magenta = (PDFNumber) value.get(1);
        PDFNumber yellow = (PDFNumber) value.get(2);
        PDFNumber black = (PDFNumber) value.get(3);
        if (op == PaintOperation.Fill) {
            g.setFillingCMYKColor(emptyRes, cyan, magenta, yellow, black);
        } else {
            g.setStrokingCMYKColor(emptyRes, cyan, magenta, yellow, black);
        }
    }

    public String toString() {
    	PDFArray a = new PDFArray();
    	a.put((PDFObject)cs);
    	a.put(value);
        // Serializes as a two-element array [space value] on a single line; valueOf parses this
        // form back.
        return a.toString().replace('\n', ' ');
    }

    public static PDFColor valueOf(String asString) throws PDFException {
    	PDFArray a = TypeCheck.asPDFArray(PDF.parseObject(asString));
    	// Expects exactly [space value] with value an array; the constructor then checks the
    	// component count.
    	if (a.size() != 2) {
    		throw a.err("invalid length");
    	}
        PDFArray value = TypeCheck.asPDFArray(a.get(1));
    	if (PDFColorSpaceFactory.isInstance(a.get(0))) {
    		return new PDFColor(
    			PDFColorSpaceFactory.getInstance(a.get(0)),
    				value);
    	} else {
    		throw a.get(0).err("is not a colorspace");
    	}
	}

    public boolean equals(Object obj) {
        if (!(obj instanceof PDFColor)) {
            return false;
        }
        PDFColor other = (PDFColor)obj;
        // Equal when both space and value are equal; hashCode combines the same two parts.
        return cs.equals(other.cs) && value.equals(other.value);
    }
    
    /**
     * Shared percent format with two fraction digits, so a tint of 0.5 shows as 50.00% in the
     * default locale's style.
     */
    private static final NumberFormat PERCENTFORMAT = NumberFormat.getPercentInstance();
    static {
        PERCENTFORMAT.setMinimumFractionDigits(2);
    }
    
    public String toDisplayText() {
    	try {
	        ACStringBuilder result = new ACStringBuilder();

	        // Pairs each display name with the matching component as a percentage, e.g. "Cyan:
	        // 100.00% Magenta: 0.00%"; an invalid object error falls back to toString.
	        String[] tintDisplayNames = getColorSpace().getTintDisplayNames();
	        PDFArray colorValue = getColorValue();
	        for (int i = 0; i < tintDisplayNames.length; i++) {
	            String string = tintDisplayNames[i];
	            result.append(string);
	            result.append(": ");
	            double tint = TypeCheck.asDouble(colorValue.get(i));
	            result.append(PERCENTFORMAT.format(tint));
	            if (i < tintDisplayNames.length - 1) result.append(' ');
	        }
	        
	        return result.toString();
    	} catch (PDFInvalidObjectException e) {
    		return toString();
    	}
    }

    public int hashCode() {
    	return this.cs.hashCode() ^ this.value.hashCode();
    }
}
