/*
 * Clears the overprint flag of each paint operation it is run on, whatever its color or color
 * space; the CTM and page resources are not used.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

/**
 * remove any overprint markers in a content object paint operation
 */

public class RemoveOverprintAction extends Action {
	public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
		ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;
		contentPaintOperation.setOverPrinting(false);
	}

	public Class subjectType() {
		return ContentPaintOperation.class;
	}
}
