package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

/**
 * compares the images resolution with a given (safe) resolution
 * -> matches if the images resolution is lower than the given one
 * -> uses a default resolution if none is given
 *
 * for inline images and image xobjects
 */

public class MinimalImageResolution extends AbstractContentCondition {
	
	/**
	 * The parameter name; its registered default is "80dpi".
	 */
	public static final String MINRESOLUTION = "minResolution";
	
	static Class resolutionClass;
	
	/**
	 * Without the parameter, this falls back to 80 per inch, the same as the registered default.
	 */
	private Resolution getMinimalResolution() {
		String minResolutionString = fetchParameter(MINRESOLUTION);
		if (minResolutionString != null ) {
			return Resolution.valueOf(minResolutionString);
		} else {
			return new Resolution(80.0, DistanceUnit.INCH);
		}
	}
	
	//
	// processing stuff
	//
	/** Returns true if this condition matches the specified subject */
	protected boolean matchesInlineImageObject(InlineImageObject obj) throws Exception {
		InlineImageObject.InlineImageDescriptor descriptor;
		Resolution minRes, horResolution, vertResolution;
		descriptor = obj.getDescriptor();
		
		minRes = getMinimalResolution();
				
		horResolution = descriptor.getHorizontalResolution();
		// Both sides are converted to inch before comparing, so the parameter may use any unit. A
		// value equal to the minimum does not match, and one low axis is enough to match.
		if (horResolution.getValue(DistanceUnit.INCH) < minRes.getValue(DistanceUnit.INCH) ) {
			return true;
		}
			
		vertResolution = descriptor.getVerticalResolution();
		if (vertResolution.getValue(DistanceUnit.INCH) < minRes.getValue(DistanceUnit.INCH) ) {
			return true;
		}
	
		return false;
	}
	/** Returns true if this condition matches the specified subject */
	protected boolean matchesPathObject(PathObject obj) throws Exception {
		// Paths, shadings and text never match; only images are checked.
		return false;
	}
	/** Returns true if this condition matches the specified subject */
	protected boolean matchesShadingObject(ShadingObject obj) throws Exception {
		return false;
	}
	/** Returns true if this condition matches the specified subject */
	protected boolean matchesTextObject(TextObject obj) throws Exception {
		return false;
	}
	/** Returns true if this condition matches the specified subject */
	protected boolean matchesXObject(XObject obj) throws Exception {
		Resolution minRes, horResolution, vertResolution;

		// Non-image XObjects, such as forms, never match.
		if (obj.isImage()) {
			XObject.ImageXObjectDescriptor descriptor = (XObject.ImageXObjectDescriptor)obj.getDescriptorBean();
			
			minRes = getMinimalResolution();
					
			horResolution = descriptor.getHorizontalResolution();
			if (horResolution.getValue(DistanceUnit.INCH) < minRes.getValue(DistanceUnit.INCH) ) {
				return true;
			}
				
			vertResolution = descriptor.getVerticalResolution();
			if (vertResolution.getValue(DistanceUnit.INCH) < minRes.getValue(DistanceUnit.INCH) ) {
				return true;
			}
		}
		return false;
	}
	/** Register parameter list for condition and content */
	public void registerParameters(String prefixName) {
		// Registered with the Resolution type so the string default parses through
		// Resolution.valueOf.
		registerParameter(MINRESOLUTION, prefixName,
								(resolutionClass != null)
									? resolutionClass
									: (resolutionClass = loadClass("de.ralvimex.std.util.Resolution")),
									"80dpi");
		// Parameters of the superclass are registered after this class's own.
		super.registerParameters(prefixName);
	}
	public String toString() {
		return getMessage("displayName");
	}
	
	static Class loadClass(String className) {
		try { return Class.forName(className); }
		catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
	}
}
