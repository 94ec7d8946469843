/*
 * Rule condition that matches text objects whose font is not embedded; paths, XObjects, shadings
 * and inline images never match. The AcceptStandardFonts parameter, registered with default false,
 * is read on every text check and, when true, exempts non-embedded PDFStandardFont instances.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.content.objects.InlineImageObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFStandardFont;

public class FontEmbeddedCondition extends AbstractContentCondition {
	private static final String STANDARDFONT = "AcceptStandardFonts";

	@Override
	protected boolean matchesTextObject(final TextObject text) throws Exception {
		String string = fetchParameter(STANDARDFONT);
		// Boolean.valueOf yields true only for the text true in any letter case; any other text,
		// including null, yields false.
		boolean standardFont = Boolean.valueOf(string).booleanValue();
		PDFFont font = text.getDescriptor().getFont();
		// Example: a non-embedded standard font matches when the parameter is false and does not
		// match when it is true; an embedded font never matches.
		return ((font.isEmbedded() == false) && !(standardFont && (font instanceof PDFStandardFont)));
	}

	@Override
	protected boolean matchesPathObject(final PathObject path) throws Exception {
		return false;
	}

	@Override
	protected boolean matchesXObject(final XObject xObject) throws Exception {
		return false;
	}

	@Override
	protected boolean matchesShadingObject(final ShadingObject shading) throws Exception {
		return false;
	}

	@Override
	protected boolean matchesInlineImageObject(final InlineImageObject inlineImage) throws Exception {
		return false;
	}

	@Override
	public String toString() {
		return getMessage("displayName");
	}

	@Override
	public void registerParameters(final String traverseKey) {
		// The parameter is registered before the base class's parameters, with a default of false.
		registerParameter(STANDARDFONT, traverseKey, Boolean.class, "false");
		super.registerParameters(traverseKey);
	}

	@Override
	public String documentation() {
		return "This condition is true for a ContentObject that is a text without a embedded font. "
				+ "If the parameter \"AcceptStandardFonts\" is set to true, the condition is false for not embedded standard fonts";
	}
}
