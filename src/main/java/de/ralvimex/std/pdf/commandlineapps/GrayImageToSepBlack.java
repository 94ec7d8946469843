/*
 * Copies every page of an input PDF into a new PDF through a graphics filter that recolors gray
 * images as a Black separation, then writes the result. main sets up error reporting and fills the
 * input and output file names through the bean setters from the command line. It then runs doIt
 * and exits with 1 if anything is thrown, 0 otherwise.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.util.Enumeration;

/**
 * Converts Gray ImageXObjects to Separation objects.
 */
public class GrayImageToSepBlack {
	String inputFileName;
	String outputFileName = "GrayImageToSepBlack.pdf";

	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public void doIt() throws Exception {
		PDF inputPDF = new PDF(inputFileName);
		PDF outputPDF = new PDF();
		outputPDF.setVersion(inputPDF.getVersion());
		// The first input page reuses whatever page getPage(1) returns for the new document. If
		// that is null, and for every later input page, a fresh page is appended.
		PDFPage outputPage = outputPDF.getPage(1);
		final Enumeration pages = inputPDF.getPages();
		while (pages.hasMoreElements()) {
			final PDFPage inputPage = (PDFPage) pages.nextElement();
			if (outputPage == null) {
				outputPage = new PDFPage();
				outputPDF.appendPage(outputPage);
			}
			outputPage.setMediaBox(inputPage.getMediaBox());
			PDFGraphics g = outputPage.getForegroundGraphics(outputPDF);
			// The input page is replayed inside a gSave/gRestore pair, so any state the filtered
			// content leaves behind is dropped before the graphics is closed.
			g.gSave();

			GrayImageToSepBlackFilter sepFilter = new GrayImageToSepBlackFilter(
					g, inputPage.getResources());
			PDFPageAction pa = new InterpreterAction(sepFilter);

			pa.processPage(inputPDF, inputPage);

			g.gRestore();
			g.close();
			outputPage = null;
		}
		outputPDF.setProducer("GrayImageToSepBlack");
		BeanDictionaryUtility.addApplicationInfo(outputPDF, this);
		outputPDF.normalize(true);
		outputPDF.writeToFile(outputFileName);
	}

	public static void main(String[] args) {
		int exitCode = 0;
		PDFAppErrorDisplayDevice.initErrorManager(args, "GrayImageToSepBlack");
		GrayImageToSepBlack instance = new GrayImageToSepBlack();
		BeanCLParser.parseOptions(instance, args);
		try {
			instance.doIt();
		} catch (Throwable t) {
			ErrorManager.showError("GrayImageToSepBlack failed:"
					+ t.getMessage(), ErrorManager.FATAL_EXIT, t);
			exitCode = 1;
		}
		System.exit(exitCode);
	}
}
