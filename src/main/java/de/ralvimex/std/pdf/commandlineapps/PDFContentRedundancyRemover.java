/*
 * Reports content objects of page 1 that also occur in page 3's content sequence, for each PDF
 * named on the command line. Every match is printed to stderr and recorded, with page 1's
 * resources, in a PDFLogger written to a temp file, one logger per input PDF. Nothing in the input
 * document is changed.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFPage;

import java.util.Vector;

public class PDFContentRedundancyRemover {

	public void handlePDF(PDF pdf) throws Exception {
		PDFLogger logger = new PDFLogger(ArtCom.getTempFile("pdf", this, true));

		PDFPage page1 = pdf.getPage(1);
		PDFPage page3 = pdf.getPage(3);

		ContentObjectSequence co1 = page1.getContentSequence();
		ContentObjectSequence co3 = page3.getContentSequence();

		for (int i = 0; i < co1.size(); i++) {
			if (co3.containsObject(co1.get(i))) {
				System.err.println("Redundant Object: " + co1.get(i));
				logger.addContentObject(co1.get(i), null, page1.getResources());
			}
		}

		logger.save();
	}

	public void doIt(Vector files)
		throws Exception {
		// Files are handled in order; an exception from one stops the loop and reaches main's
		// handler.
		for (int i = 0; i < files.size(); i++) {
			String file = (String)files.elementAt(i);
			PDF pdfFile = new PDF(file);
			handlePDF(pdfFile);
		}
	}

	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFContentRedundanceRemover");
		PDFContentRedundancyRemover instance = new PDFContentRedundancyRemover();

		Vector files = BeanCLParser.parseOptionsAndFileNames(instance, args);

		try {
			instance.doIt(files);
		} catch (Throwable t) {
			t.printStackTrace();
			ErrorManager.showError(
				"PDFContentRedundancyRemover: " + t.getMessage(),
				ErrorManager.FATAL_EXIT,
				t);
		}
	}
}
