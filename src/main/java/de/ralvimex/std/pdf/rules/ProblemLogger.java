package de.ralvimex.std.pdf.rules;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.logger.PDFLogger;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;

/**
 * A simple logger used to log problems in PDF documents. 
 * 
 */
public class ProblemLogger extends PDFLogger {

	/**
	 * Heading sizes form a hierarchy: 18 pt for files, 15 pt for pages and 12 pt for object
	 * messages.
	 */
	private static Distance SFile = new Distance(18.0, DistanceUnit.POINT);
	private static Distance SPage = new Distance(15.0, DistanceUnit.POINT);
	private static Distance SObject = new Distance(12.0, DistanceUnit.POINT);

	private String currentFile;
	private String currentPage;

	public ProblemLogger(File logFile) throws PDFException {
		super(logFile);
		// The font is set once; later lines change only its size.
		super.setFont(new PDFStandardFont(PDFStandardFontName.Helvetica));
	}

	/**
	 * Writes a line with the filename and title into the logfile,
	 * unless it was the last file logged.
	 * 
	 * @param file file to be logged
	 */
	public void logFile(PDFFileSubject file) throws PDFException {
		String fileAsString = file.getFileName() + " / " + file.getTitle();
		// The heading is written only when file name and title differ from the last ones logged,
		// so consecutive messages from one file share a single heading.
		if (!fileAsString.equals(this.currentFile)) {
			// A blank line separates the block of each new file.
			newLine();
			setFontSize(SFile);
			addTextLineWORepeats(fileAsString);
			this.currentFile = fileAsString;
			this.currentPage = null;
		}
	}
	
	public void logPage(PageSubject page) throws PDFException {
		// Check file
		PDFFileSubject fSub = page.getPDF();
		// The file heading comes first, so a page line always appears under its file.
		logFile(fSub);
		
		// Write line with pagenumber
		String pageAsString = "Page: " + page.getPageNumber();
		// Written only when the page text differs from the last page logged.
		if (!pageAsString.equals(this.currentPage)) {
			setFontSize(SPage);
			addTextLineWORepeats(pageAsString);
			this.currentPage = pageAsString;
		}
	}

	/**
	 * Logs a message on a graphicObject
	 * 
	 * @param gobject graphicObject causing problem
	 * @param message Message containing the problem 
	 */
	public void logGObject(GObjectSubject gobject, String message) throws PDFException {
		PageSubject page = gobject.getPage();
		// File and page headings are written before the message, which is set in the smallest
		// size.
		logPage(page);

		setFontSize(SObject);
		addTextLineWORepeats(message);
	}
}
