package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.CTMFilterGraphics;
import de.ralvimex.std.pdf.interpreter.FlattenFormXObjFilter;
import de.ralvimex.std.pdf.interpreter.ImageRemoveFilter;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.pageaction.PDFPageInfoAction;

/**
 * Copies input pages two-up onto landscape pages of a new PDF, with images removed and form
 * XObjects flattened. The result is written on finish.
 */
public class CopyInterpreterPageAction extends PDFPageInfoAction {

	PDFCopyInterpreter interpreter;
	PDF output;
	PDFPage opage;
	int pagecount;

	public CopyInterpreterPageAction() {
		output = new PDF();
		try {
			opage = output.getPage(1);
		
			PDFRectangle landscape =
				opage.getMediaBox().getRotatedInstance(90);
			opage.setMediaBox(landscape);
		}
		catch (PDFException pdfe) {
			throw new RuntimeException(pdfe.getMessage());
		}
		
		
		pagecount = 0;	
	}

	/**
	 * Process a page: do all that you need to do with the page here. Usually
	 * you'll iterate through its contents.
	 * 
	 * @param pdf
	 *            the pdf in which the page resides
	 * @param page
	 *            the page
	 * @exception PDFException
	 *                subclasses may throw an exception
	 */
	public void processPage(PDF pdf, PDFPage page) throws PDFException {
			this.pdf = pdf;

			ContentGenerator g = opage.getForegroundGraphics(output);
			g.gSave();
			
			PDFRectangle outputMediaBox = opage.getMediaBox();
			PDFRectangle inputMediaBox = page.getCropBox();
			
			// Odd-counted pages go on the right half of the sheet; even-counted pages go on the
			// left.
			if ((pagecount % 2) == 1) {
				g.translate(
					outputMediaBox.getLowerLeftX().getDouble() + outputMediaBox.getWidth()/2.0, 
					outputMediaBox.getLowerLeftY().getDouble());	
			} else {
				g.translate(
					outputMediaBox.getLowerLeftX().getDouble(), 
					outputMediaBox.getLowerLeftY().getDouble());	
			}
			
			
			// The smaller factor keeps the aspect ratio. For example, 595x842 onto a 842x595 sheet
			// gives xfac 421/595 = 0.708 and yfac 595/842 = 0.707, so 0.707 is used.
			double xfac = ((outputMediaBox.getWidth()/2.0) / inputMediaBox.getWidth());
			double yfac = (outputMediaBox.getHeight()     / inputMediaBox.getHeight());
			
			g.scale( 
				Math.min(xfac, yfac), 
				Math.min(xfac, yfac));
				
			// This shift is in input units, applied after scaling, so the crop box lower left
			// lands on the half's corner.
			g.translate(
				-inputMediaBox.getLowerLeftX().getDouble(), 
				-inputMediaBox.getLowerLeftY().getDouble());
			PDFResources pageResources = page.getResources();
			// Graphics calls pass from FlattenFormXObjFilter through CTMFilterGraphics and
			// ImageRemoveFilter to the colour state graphics writing into g.
			ImageRemoveFilter ig   = new ImageRemoveFilter(
				new PDFColorStateGraphics(g, pageResources), 
				pageResources);
			
			CTMFilterGraphics ctmg = new CTMFilterGraphics(ig, pageResources);
			PDFGraphics fg   = new FlattenFormXObjFilter(ctmg, pageResources);
		
			// The interpreter must be set before processContent, because processContentStream uses
			// it.
			interpreter = new PDFCopyInterpreter(page.getResources(), pageResources, fg);	
					
			processContent(page);
			g.gRestore();
			g.close();
			
			pagecount++;
			// A fresh page follows every second input page, so an even page count ends with an
			// empty landscape page.
			if ((pagecount % 2) == 0) {
						
					opage = new PDFPage();
					output.appendPage(opage);
								
					PDFRectangle landscape =
						opage.getMediaBox().getRotatedInstance(90);
					opage.setMediaBox(landscape);
			}
			
			
			
	}

	
	protected PDFObject getInfo() {
		return PDFNull.PDFNULL;
	}

	public String getName() {
		return "TestTheCopyInterpreter";
	}

	/**
	 * Process a content stream: do what you need to do with it here. Usually
	 * this is calls to processContents() with a filter for the different
	 * operators.
	 * 
	 * @param content
	 *            the content stream
	 * @return a PDFStream with the output of the operations or null to ignore
	 *         the stream or to handle it yourself
	 * @exception PDFException
	 *                can be thrown by subclasses
	 */
	public PDFStream processContentStream(PDFStream content)
		throws PDFException {
		try {
			PDFStream decoded = content.decode(true);
			interpreter.exec(decoded);
			// Only a separately decoded copy is freed; the original stream belongs to the input
			// page.
			if (decoded != content) {
				decoded.free();
			}
			// Returning null leaves the input's content stream unchanged.
			return null;
		} catch (Exception e) {
			// PDFExceptions pass through unchanged; any other exception is wrapped in one.
			if (e instanceof PDFException) {
				throw ((PDFException) e);
			} else {
				e.printStackTrace();
				throw new PDFException("Mapping of content stream failed: "
					+ e);
			}
		}
	}

	
	public void finish() throws PDFException {
		// The file name is relative, so it lands in the working directory.
		output.writeToFile(getName() + ".pdf");
	}
	
	
}
