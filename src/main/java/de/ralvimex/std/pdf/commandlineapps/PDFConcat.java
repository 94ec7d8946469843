/*
 * Concatenates the pages of several PDF files into one output file. main collects file names from
 * the command line and, if the inputlist option is set, appends the non-empty lines of that list
 * file after them. doIt then appends every page of every input, in order, to a new PDF and raises
 * its version to the highest input version. It writes the result to output and, if deleteinput is
 * set, deletes the inputs and the list file.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PDFConcat {
	/**
	 * Filename of the output PDF file.
	 */
	private String		output		= null;
	/**
	 * Filename of the input list.
	 */
	private String		inputlist		= null;
	/**
	 * Should InputFiles be deleted after processing
	 */
	private boolean		deleteinput	= false;
	
	/**
	 * Generates the output PDF.
	 * 
	 * @throws Exception
	 */
	public void doIt(Vector files)
		throws Exception {
		// An empty list is rejected before any PDF is created.
		Enumeration enumeration = files.elements();
		if (!enumeration.hasMoreElements())
			throw new Exception("No input files where specified.");
		PDF outputPDF = new PDF();
		while (enumeration.hasMoreElements()) {
			String pdfFile = (String)enumeration.nextElement();
			PDF pdf = new PDF(pdfFile);
			// The output version only rises: with the output at "1.4" and an input at "1.7", the
			// string compare is positive and 1.7 is adopted, while a lower input leaves it
			// unchanged.
			if (pdf.getVersion().getString().compareToIgnoreCase(outputPDF.getVersion().getString()) > 0)
				outputPDF.setVersion(pdf.getVersion());
			Enumeration pages = pdf.getPages();
			int i = 0;
			while (pages.hasMoreElements()) {
				++i;
				PDFPage page = (PDFPage)pages.nextElement();
				// Make sure these are set at this level, to get the right values
				// even if they are inherited.
				page.setCropBox(page.getCropBox());
				page.setMediaBox(page.getMediaBox());
				page.setTrimBox(page.getTrimBox());
				page.setArtBox(page.getArtBox());
				page.setBleedBox(page.getBleedBox());
				outputPDF.appendPage(page);
			}
		}
		BeanDictionaryUtility.addApplicationInfo(outputPDF, this, files);
		// Runs after all pages are appended and the application info is added, removing page 1 of
		// the assembled document before it is written.
		outputPDF.deletePage(1);
		outputPDF.setProducer("PDFConcat");
		outputPDF.writeCopyToFile(output);

		// Deletion comes after writeCopyToFile, so it is reached only when writing did not throw;
		// the inputlist file is removed too when one was given.
		if (deleteinput) {
			enumeration = files.elements();
			while (enumeration.hasMoreElements()) {
				String pdfFile = (String)enumeration.nextElement();
				File file = new File(pdfFile);
				file.delete();
			}
			if (inputlist != null && inputlist.length() > 0) {
				File file = new File(inputlist);
				file.delete();
			}
		}
		return;
	}
	
	/**
	 * Appends each non-empty line, untrimmed, as a file name after any names already in files; the
	 * finally block closes the reader even when a read fails.
	 */
	private static void addFilesFromFile(Vector files, String filename) throws IOException {
		BufferedReader br = new BufferedReader(new FileReader(filename));
		try {
			String line;
			do {
				line = br.readLine();
				if (line != null && line.length() > 0)
					files.add(line);
			} while (line != null);
		} finally {
			br.close();
		}
		return ;
	}
	
	/**
	 * Program start.
	 * 
	 * @param args Array of command line arguments.
	 */
	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFConcat");
		PDFConcat instance = new PDFConcat();
		
		CommandLineParser clp = new CommandLineParser();
		clp.setUsageText("This program concatenates the pages of several PDF files.\n");
		clp.put("inputlist", "Name of a text file containing the names of the input files, one file name per line. This "
				+ "is meant as an alternative to passing all filenames on the command line. If you specify this file, "
				+ "and also pass filenames on the command line, the files from the command line will get concatenated "
				+ "first.", String.class, "");
		clp.put(
			"deleteinput",
			"Remove all input files, including the inputlist, after successfully processing them.",
			Boolean.class);
		
		// Command-line file names come first in the vector, and the list file's names are added
		// after them.
		Vector files = BeanCLParser.parseOptionsAndFileNames(instance, args, clp);

		try {
			if (instance.inputlist != null && instance.inputlist.length() > 0)
				addFilesFromFile(files, instance.inputlist);
			instance.doIt(files);
		} catch (Throwable t) {
			ErrorManager.showError(
				"PDFConcat:" + t.toString(),
				ErrorManager.FATAL_EXIT,
				t);
		}
	}
	
	/**
	 * @return the output
	 */
	public String getOutput() {
		return output;
	}

	/**
	 * @param output the output to set
	 */
	public void setOutput(String output) {
		this.output = output;
	}

	/**
	 * @return the inputlist
	 */
	public String getInputlist() {
		return inputlist;
	}

	/**
	 * @param inputlist the inputlist to set
	 */
	public void setInputlist(String inputlist) {
		this.inputlist = inputlist;
	}

	/**
	 * @return the deleteinput
	 */
	public boolean isDeleteinput() {
		return deleteinput;
	}

	/**
	 * @param deleteinput the deleteinput to set
	 */
	public void setDeleteinput(boolean deleteinput) {
		this.deleteinput = deleteinput;
	}
}
