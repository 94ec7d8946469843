package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.objects.PDFPage;

/**
 * This abstract class provides a common interface for all classes which are trying to
 * select pages of a PDF file, like commandline input and other input methods which are similar to it.
 */
public abstract class PageSelector {

	/**
	 * Page numbers start at 1. The page may be null, as the test main passes null.
	 */
	public abstract boolean isSelected(int pageNumber, PDFPage page);
}
