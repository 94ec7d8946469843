package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.webcheck.annotations.Report;
import de.ralvimex.webcheck.annotations.ReportInputFile;

import java.util.Iterator;
import java.util.List;

/**
 * Reads the records of a webcheck annotations file and writes them as a PDF report to output.
 */
public class PDFWebcheckAnnotationsReport {
	
	/**
	 * print the version history of the pages ?
	 */
	private boolean printHistory = false;

	/**
	 * would you like to create the report in DIN A3 format?
	 */
	private boolean useA3format = false;

	/**
	 * would you like to draw also the ordinal position numbers ?
	 */
	private boolean drawNumbers = false;

	/**
	 * name of the input file
	 */
	private String input = "inputFileName";
	
	/**
	 * name of the output PDF file
	 */
	private String output = "output.pdf";
	
	
	/**
	 * Text which should be shown in the Header of the report.
	 */
	private String title = "No Title";
	
	/**
	 * Reads the records of the input file and writes the report as PDF.
	 * 
	 * @throws Exception on any error
	 */
	public void doIt() throws Exception {
		ReportInputFile rif = new ReportInputFile(getInput());
		List records = rif.getRecords();
		// A null record list returns silently, and an empty one prints a message. Neither case
		// writes an output file.
		if (records == null) {
			return;
		}
		if (records.isEmpty()) {
			System.err.println("file '" + getInput() + "' does not contain any valid record");
			return;
		}
		// The second argument is the negation of drawNumbers.
		Report r = new Report(isUseA3format(), !isDrawNumbers());
		List pages = r.createReport(records, title, isPrintHistory());
		if (pages.isEmpty()) {
			System.out.println("no pages generated");
		} else {
			// everything was ok
			// create an pdf from the list of pages
			PDF pdf = new PDF();
			Iterator e = pages.iterator();
			while (e.hasNext()) {
				pdf.appendPage((PDFPage)e.next());
			}			
			// remove the dummy page
			pdf.deletePage(1);
			// add information for application
			BeanDictionaryUtility.addApplicationInfo(pdf,
					this);
			// write to file
			pdf.setProducer("PDFWebcheckAnnotationsReport");
			pdf.writeToFile(output);
			System.out.println("ok");
		}
	}
	
	/**
	 * Commandline 'main' to have access to functional interface.
	 * Reads the options and creates the report.
	 * 
	 * @param args Command line arguments.
	 */
	public static void main(String args[]) {
		PDFAppErrorDisplayDevice.initErrorManager(args,
				"PDFWebcheckAnnotationsReport");
		PDFWebcheckAnnotationsReport s = new PDFWebcheckAnnotationsReport();
		// Option errors are raised here, outside the try, so ErrorManager does not report them.
		BeanCLParser.parseOptions(s, args);
		try {
			s.doIt();
		} catch (Throwable e) {
			ErrorManager.showError("PDFWebcheckAnnotationsReport:" + e.getMessage(),
					ErrorManager.FATAL_EXIT,
					e);
		}
	}

	/**
	 * @return the printHistory
	 */
	public boolean isPrintHistory() {
		return printHistory;
	}

	/**
	 * @param input the printHistory to set
	 */
	public void setPrintHistory(boolean input) {
		this.printHistory = input;
	}

	/**
	 * @return the input file name
	 */
	public String getInput() {
		return input;
	}

	/**
	 * @param input the input file name to set
	 */
	public void setInput(String input) {
		this.input = input;
	}

	/**
	 * @return the output file name
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * @param output the output file name to set
	 */
	public void setOutput(String output) {
		this.output = output;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the useA3format
	 */
	public boolean isUseA3format() {
		return useA3format;
	}

	/**
	 * @param useA3format the useA3format to set
	 */
	public void setUseA3format(boolean useA3format) {
		this.useA3format = useA3format;
	}

	/**
	 * @return the whether the position numbers should be drawn
	 */
	public boolean isDrawNumbers() {
		return drawNumbers;
	}

	/**
	 * Set on/off for drawing the position numbers
	 * 
	 * @param drawNumbers true/false
	 */
	public void setDrawNumbers(boolean drawNumbers) {
		this.drawNumbers = drawNumbers;
	}
}
