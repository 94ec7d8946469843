package de.ralvimex.std.pdf;

/**
 *  Interface implemented by the formatters which show the information delivered by a PDFInfoProvider.
 */

public interface PDFInfoFormat  {
	
	/**
	 * bbox holds lower-left x, lower-left y, upper-right x, upper-right y, in that order.
	 */
	void showBBox (String file, double[] bbox);
	
	void showNumberOfLogicalPages (String fname, int logPages);
	
	void showNumberOfPhysicalPages (String fname, int physPages);
	
	void showComposite (String fname, boolean isComposite);
	
	void showNumberOfSpotColors (String fname, int plate);

	void showCutMark(String fname, Double cutMarkPos);
}
