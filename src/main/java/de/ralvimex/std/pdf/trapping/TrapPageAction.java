/*
 * Traps one page by turning its content into a graphic-object tree through TrapGraphics, inserting
 * trap groups into that tree, then painting the tree into a new content array and resource set
 * that replace the page's own. The steps run in a fixed order: interpret, close, trap, then paint.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;
import de.ralvimex.std.pdf.pageaction.PDFPageInfoAction;
import de.ralvimex.std.util.Distance;

/**
 * Used to trap pages
 */

public class TrapPageAction
		extends PDFPageInfoAction {

	Distance trapWidth;
	Boolean overprintBlack;

	// Constructor

	public TrapPageAction(Distance trapWidth,
			Boolean overprintBlack) {
		this.trapWidth = trapWidth;
		this.overprintBlack = overprintBlack;
	}

	// Insert trapping objects into the page

	public void processPage(PDF pdf,
			PDFPage page) throws PDFException {
		// The trap width sets the stroke width of every trap that TrapGraphics creates.
		TrapGraphics tg = new TrapGraphics(trapWidth, overprintBlack);
		InterpreterAction pa = new InterpreterAction(tg);
		pa.processPage(pdf, page);
		tg.close();
		// Trapping works on the tree that the interpreter built from the page content.
		tg.trapIt();

		// Convert the created PDFCompositeGObject tree into
		// a PDFContentStream

		PDFCompositeGObject objectList = tg.getComposite();
		PDFArray newContent = new PDFArray();
		PDFResources r = new PDFResources();
		// Painting fills the new, empty content array and resources, and these then replace the
		// page's contents and resources outright.
		ContentGenerator cg = new ContentGenerator(new PDFCopyGraphics(newContent, r));
		objectList.paint(cg);
		cg.close();
		page.setContents(newContent);
		page.setResources(r);
	}

	protected PDFObject getInfo() {
		return new PDFNull();
	}

	public String getName() {
		return "TrapPageAction";
	}

}
