/*
 * Decides for each content object whether its fill or stroke color is white, with the answer
 * optionally inverted; the rule engine reaches it through the per-type match hooks of the base
 * content condition. The stroking flag picks which color is read, and the not flag flips every
 * result, including the fixed answers for shadings and inline images. Image XObjects are only
 * tested when they are image masks checked against fill, using the fill color of the XObject's
 * graphics state.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;

public class ContentIsWhite extends AbstractContentCondition {

	/**
	 * When true, text and path checks read the stroke color, and image masks never count as white
	 * because they are only tested for fill.
	 */
	private boolean stroking = false;
	private boolean not = false;

	@Override
	protected boolean matchesTextObject(final TextObject text) throws Exception {
		boolean result;
		if (!stroking) {
			result = text.getDescriptor().getFillColor().isWhite();
		} else {
			result = text.getDescriptor().getStrokeColor().isWhite();
		}
		// Inversion is applied after the color test, so with not set a non-white fill yields true.
		if (not) {
			result = !result;
		}
		return result;
	}

	@Override
	protected boolean matchesPathObject(final PathObject path) throws Exception {
		boolean result;
		if (!stroking) {
			result = path.getDescriptor().getFillColor().isWhite();
		} else {
			result = path.getDescriptor().getStrokeColor().isWhite();
		}
		if (not) {
			result = !result;
		}
		return result;
	}

	@Override
	protected boolean matchesXObject(final XObject xObject) throws Exception {
		boolean result;
		// Form XObjects and non-mask images fall through to false, which the not flag then turns
		// into true.
		if (xObject.getXObject() instanceof PDFImageXObject) {
			PDFImageXObject image = (PDFImageXObject) xObject.getXObject();
			if ((image.isImageMask()) && (!stroking)) {
				result = xObject.getGState().getFillColor().isWhite();
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		if (not) {
			result = !result;
		}
		return result;
	}

	@Override
	protected boolean matchesShadingObject(final ShadingObject shading) throws Exception {
		// Shadings and inline images are never tested for white, so they match only when the
		// result is inverted.
		return not;
	}

	@Override
	protected boolean matchesInlineImageObject(final InlineImageObject inlineImage) throws Exception {
		return not;
	}

	public boolean isStroking() {
		return stroking;
	}

	public void setStroking(final boolean stroking) {
		this.stroking = stroking;
	}

	@Override
	public String toString() {
		String type;
		if (stroking) {
			type = getMessage("Strokes");
		} else {
			type = getMessage("Fills");
		}
		String notAsWord;
		if (not) {
			notAsWord = getMessage("not");
		} else {
			notAsWord = "";
		}
		// The message template receives the localized color kind and either the localized negation
		// or an empty string, e.g. Fills with an empty negation when not is false.
		return getMessage("displayText", new String[] { type, notAsWord });
	}

	public boolean isNot() {
		return not;
	}

	/**
	 * Set wether the result should be inverted
	 * 
	 * @param not
	 *            The not flag
	 */
	public void setNot(final boolean not) {
		this.not = not;
	}
}
