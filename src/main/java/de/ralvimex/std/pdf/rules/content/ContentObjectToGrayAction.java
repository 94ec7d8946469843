/*
 * Rule action that converts path and text colors to their gray equivalents through getGrayColor,
 * handling fill and stroke separately. Colors in a pattern color space are left as they are. Other
 * content object types are accepted by subjectType but not altered.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.color.PDFPatternColorSpace;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public class ContentObjectToGrayAction extends Action {

	@Override
	public void exec(final Subject subject, final CTM ctm, final PDFResources pageResources) throws Exception {
		if (subject instanceof PathObject) {
			PathObject path = (PathObject) subject;
			PathObject.PathDescriptor descriptor = path.getDescriptor();
			// Fill and stroke are tested independently, so a pattern fill with a plain stroke
			// still gets a gray stroke.
			if (!(descriptor.getFillColor().getColorSpace() instanceof PDFPatternColorSpace)) {
				descriptor.setFillColor((descriptor.getFillColor().getGrayColor()));
			}
			if (!(descriptor.getStrokeColor().getColorSpace() instanceof PDFPatternColorSpace)) {
				descriptor.setStrokeColor((descriptor.getStrokeColor().getGrayColor()));
			}
		} else if (subject instanceof TextObject) {
			TextObject text = (TextObject) subject;
			TextObject.TextDescriptor descriptor = text.getDescriptor();
			// Text follows the same rule as paths: each non-pattern color is replaced by its gray
			// version.
			if (!(descriptor.getFillColor().getColorSpace() instanceof PDFPatternColorSpace)) {
				descriptor.setFillColor((descriptor.getFillColor().getGrayColor()));
			}
			if (!(descriptor.getStrokeColor().getColorSpace() instanceof PDFPatternColorSpace)) {
				descriptor.setStrokeColor((descriptor.getStrokeColor().getGrayColor()));
			}
		}
	}

	@Override
	public Class subjectType() {
		// Declaring the general ContentObject type lets the action attach to any content object,
		// while exec only changes paths and text.
		return ContentObject.class;
	}

	@Override
	public String toString() {

		return getMessage("displayName");
	}
}
