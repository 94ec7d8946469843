package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * Gets Information of the page(s)
 */
public abstract class PDFPageInfoAction extends PDFPageAction {
	/**
	 * @return PDFObject containing the information
	 * @throws PDFException
	 */
	protected abstract  PDFObject getInfo() throws PDFException;

	/**
	 *
	 * @param pdf PDF File to be processed.
	 * @param page Page of the actual file to be processed.
	 * @return PDFObject containing the information of the page.
	 * @throws PDFException
	 */
	public PDFObject getPageInfo(PDF pdf, PDFPage page) throws PDFException {
		// The action runs on the page first; getInfo then reports what that run produced.
		this.processPage(pdf, page);
		return this.getInfo();
	}
}
