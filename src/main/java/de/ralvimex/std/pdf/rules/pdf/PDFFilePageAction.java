/*
 * Runs the parent rule's rule set on each page of a PDF in document order. Before each page, it
 * stores a one-based page number as the temporary variable "pageNum", so rules applied to that
 * page can use it.
 */
package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.rules.Variables;

import java.util.Enumeration;

public class PDFFilePageAction extends Action {
	public Object createCopy() {
		// The action holds no state, so a new instance is a full copy.
		return new PDFFilePageAction();
	}

	public void exec(Subject subject, CTM ctm, PDFResources pageResources)
			throws Exception {
		Variables vars = fetchVariables();
		PDF pdf = (PDF) subject;
		Enumeration pages = pdf.getPages();

		int pageCount = 1;

		while (pages.hasMoreElements()) {
			// The number is set before the page's rules run; the first page gets 1.
			vars.putTemp("pageNum", pageCount++);

			PDFPage page = (PDFPage) pages.nextElement();
			// No transform is passed, and each page supplies its own resources.
			getParent().getRuleSet().apply(page, null, page.getResources());
		}
	}

	public Class subjectType() {
		return PDF.class;
	}

	public String toString() {
		return getMessage("displayName");
	}
}
