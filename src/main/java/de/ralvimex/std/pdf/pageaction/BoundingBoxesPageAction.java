/*
 * Records the five page boxes of each processed page for the info output under the name "Sizes".
 * processPage builds a new dictionary for every page, so getInfo returns only the boxes of the
 * most recently processed page.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;

public class BoundingBoxesPageAction extends PDFPageInfoAction {

	@Override
	public void processPage(PDF pdf, PDFPage page) throws PDFException {
		currentPageInfo = new PDFDictionary();
		// The page rotation is subtracted from 360 and each box is rotated by the result; for
		// example Rotate 90 gives 270 and Rotate 0 gives 360.
		int rotate = 360 - (int) page.getRotate().getInt();

		currentPageInfo.put(PDFName.MEDIABOX,
				page.getMediaBox().getRotatedInstance(rotate));
		currentPageInfo.put(PDFName.CROPBOX,
				page.getCropBox().getRotatedInstance(rotate));
		currentPageInfo.put(PDFName.BLEEDBOX,
				page.getBleedBox().getRotatedInstance(rotate));
		currentPageInfo.put(PDFName.TRIMBOX,
				page.getTrimBox().getRotatedInstance(rotate));
		currentPageInfo.put(PDFName.ARTBOX,
				page.getArtBox().getRotatedInstance(rotate));
	}

	/**
	 * Stays null until the first processPage call, so getInfo returns null before that.
	 */
	private PDFDictionary currentPageInfo = null;

	@Override
	protected PDFObject getInfo() throws PDFException {

		return this.currentPageInfo;
	}

	@Override
	public String getName() {
		return "Sizes";
	}

}
