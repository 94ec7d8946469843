package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.objects.PDFRectangle;

/**
 * class ClipObject
 * interface for ClipObjects, such as ClipPath and ClipText
 */
public interface ClipObject {

	/**
	 * method paint ... paints the ClipObject into a PDF-Page
	 */
	public void paint(OutputContext oc) throws PDFException;
	
	/**
	 * determines and provides the maximum bounding box of the clip object
	 * in PDF-coordinates, if possible
	 * @return the BoundingBox
	 */
	public PDFRectangle getBoundingBox();
	
	
}
