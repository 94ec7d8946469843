/*
 * Rule action that recolors path and text objects by setting both their fill and stroke to one
 * configured color; other content objects pass through unchanged.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

public class ContentObjectToColorAction extends Action {
	/**
	 * Default is the four-component color 0, 1, 1, 0, replaced through setColor.
	 */
	private PDFColor color = new PDFColor(0.0, 1.0, 1.0, 0.0);

	@Override
	public Object createCopy() {
		ContentObjectToColorAction result = new ContentObjectToColorAction();
		// The copy receives a new PDFColor constructed from this action's color rather than the
		// same reference.
		result.setColor(new PDFColor(getColor()));
		return result;
	}

	/**
	 * @see de.ralvimex.std.rules.Action#exec(Subject, CTM, PDFResources)
	 */
	@Override
	public void exec(final Subject subject, final CTM ctm, final PDFResources pageResources) throws Exception {
		if (subject instanceof PathObject) {
			PathObject path = (PathObject) subject;
			// The same color object is passed for both fill and stroke of every matched subject.
			path.getDescriptor().setFillColor(color);
			path.getDescriptor().setStrokeColor(color);
		} else if (subject instanceof TextObject) {
			TextObject text = (TextObject) subject;
			text.getDescriptor().setFillColor(color);
			text.getDescriptor().setStrokeColor(color);
		}
	}

	@Override
	public Class subjectType() {
		return ContentObject.class;
	}

	@Override
	public String toString() {

		return getMessage("displayName");
	}

	public void setColor(final PDFColor color) {
		this.color = color;
	}

	public PDFColor getColor() {
		return color;
	}
}
