/*
 * Rule condition that matches content whose relevant color is darker than a threshold. Each color
 * is converted to gray, its darkness taken as one minus the gray value, and compared with the
 * Threshold parameter fetched at match time, whose default comes from the threshold field at
 * registration. The stroking flag selects stroke over fill for text and paths; image XObject masks
 * and inline image masks are checked only against the fill color, and shadings never match.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.utilities.TypeCheck;
import de.ralvimex.std.util.Percentage;

public class DarknessCondition extends AbstractContentCondition {
	/**
	 * When true, text and path strokes are checked, and image masks then never match.
	 */
	private boolean stroking = false;
	/**
	 * Range 0 to 1, default 0.99; only its string form is used, as the registered default for the
	 * Threshold parameter.
	 */
	private Percentage threshold = new Percentage(0.99, 0.0, 1.0);
	private static final String THRESHOLD = "Threshold";

	/**
	 * Does the Color match depending on the Threshold Parameter
	 * 
	 * @param color
	 *            The Color to check
	 * @return boolean
	 * @throws PDFInvalidObjectException
	 */
	private boolean grayMatches(final PDFColor color) throws ArrayIndexOutOfBoundsException,
			PDFInvalidObjectException {
		try {
			// First component of the gray color read as a double; e.g. gray 0.005 gives darkness
			// 0.995, which exceeds the 0.99 default, while gray 0 gives 1.0.
			double gray = TypeCheck.asDouble(color.getGrayColor().getColorValue().get(0));
			// The parameter is read on every call, so the value in force for the current traversal
			// applies rather than the field.
			Percentage thresholdParam = Percentage.valueOf(fetchParameter(THRESHOLD));
			// Strict comparison: a darkness equal to the threshold does not match, and with a
			// threshold of 1 nothing can match.
			return (thresholdParam.getValue() < 1 - gray);
		} catch (final PDFInvalidObjectException pioe) {
			// Colors that cannot be converted count as not dark instead of stopping the rule.
			return false;
		}
	}

	/**
	 * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesTextObject(de.ralvimex.std.pdf.content.objects.TextObject)
	 */
	@Override
	protected boolean matchesTextObject(final TextObject text) throws Exception {
		if (!stroking) {
			return grayMatches(text.getDescriptor().getFillColor());
		} else {
			return grayMatches(text.getDescriptor().getStrokeColor());
		}
	}

	/**
	 * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesPathObject(de.ralvimex.std.pdf.content.objects.PathObject)
	 */
	@Override
	protected boolean matchesPathObject(final PathObject path) throws Exception {
		if (!stroking) {
			return grayMatches(path.getDescriptor().getFillColor());
		} else {
			return grayMatches(path.getDescriptor().getStrokeColor());
		}
	}

	/**
	 * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesXObject(de.ralvimex.std.pdf.content.objects.XObject)
	 */
	@Override
	protected boolean matchesXObject(final XObject xObject) throws Exception {
		if (xObject.getXObject() instanceof PDFImageXObject) {
			PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
			// An image mask is tested with the fill color of its graphics state; ordinary images
			// and forms never match.
			if ((image.isImageMask()) && (!stroking)) {
				return grayMatches(xObject.getGState().getFillColor());
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesShadingObject(de.ralvimex.std.pdf.content.objects.ShadingObject)
	 */
	@Override
	protected boolean matchesShadingObject(final ShadingObject shading) throws Exception {
		return false;
	}

	/**
	 * @see de.ralvimex.std.pdf.rules.content.AbstractContentCondition#matchesInlineImageObject(de.ralvimex.std.pdf.content.objects.InlineImageObject)
	 */
	@Override
	protected boolean matchesInlineImageObject(final InlineImageObject inlineImage) throws Exception {
		if ((inlineImage.getDescriptor().isImageMask()) && (!stroking)) {
			return grayMatches(inlineImage.getGState().getFillColor());
		} else {
			return false;
		}
	}

	@Override
	public void registerParameters(final String traverseKey) {
		// Threshold is registered with the field's value as default before the base class
		// registers its own parameters.
		registerParameter(THRESHOLD, traverseKey, Percentage.class, threshold.toString());
		super.registerParameters(traverseKey);
	}

	public boolean isStroking() {
		return stroking;
	}

	public void setStroking(final boolean stroking) {
		this.stroking = stroking;
	}

	@Override
	public String toString() {
		if (stroking) {
			return getMessage("displayNameStroke");
		} else {
			return getMessage("displayNameFill");
		}
	}
}
