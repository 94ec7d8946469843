/*
 * Runs FlattenPDF on every PDF below startDir, except names ending in SepsToComp.pdf, and checks
 * each flattened result with AcroTest. Both outcomes are recorded as Test entries in one XML
 * document. That document is written once at the end under a dated name. If lastProtocolName is
 * not "none", it is compared with the earlier protocol and the process exits with status 1 on a
 * difference. startDir and lastProtocolName are bean properties set from the command line in main.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.commandlineapps.FlattenPDF;
import de.ralvimex.std.tests.ACTestSuite;
import de.ralvimex.std.tests.Test;
import de.ralvimex.std.tests.TestSuiteProtocol;
import de.ralvimex.std.util.FileEnumeration;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;

import org.w3c.dom.Document;

public class CLPTestSuite implements ACTestSuite, IACConstants {

	private String startDir = "/projects/PSTestsuite/";
	/**
	 * The value "none" disables loading and comparing an earlier protocol.
	 */
	private String lastProtocolName = "none";
	
	public void setStartDir(String startDir) {
		this.startDir = startDir;
	}
	public String getStartDir() {
		return startDir;
	}
	
	public void setLastProtocolName(String lastProtocolName) {
		this.lastProtocolName = lastProtocolName;
	}
	public String getLastProtocolName() {
		return lastProtocolName;
	}
	
	/**
	 * Run a test for each single PDF file.
	 * 
	 * @param testSuite the XML document to hold the results.
	 * @param fileName The name of the PDF file.
	 */
	private static void checkFile(Document testSuite, String fileName) {
		// Both Test entries for a file share this name. The AcroTest one adds a suffix.
		String testName = "FlattenPDF " + fileName;
		File curFile = new File(fileName);

		System.err.println(fileName + " PDFFlatten");
		Test test = new Test(testSuite, testName);
		test.start();
		// Each input gets its own temp output file, which is deleted once both checks are done.
		File outputFile = ArtCom.getTempFile(".pdf", curFile, false);
		try {
			// The static test-suite flag is set before the FlattenPDF constructor is given the
			// input and output options. The test result comes from its isSuccess.
			FlattenPDF.setTestSuite(true);
			FlattenPDF flattenPDF = new FlattenPDF(new String[] { "-input", fileName, "-output", outputFile.getPath()});
			test.setSuccess(flattenPDF.isSuccess());
		}
		catch (Throwable e) {
			// Any Throwable marks the flatten step as failed without stopping the suite.
			e.printStackTrace();
			test.setSuccess(false);
		}
		test.end();
		
		System.err.println(fileName + " PDFFlatten Acrotest");
		// The AcroTest check runs whatever the flatten result was and is recorded as its own Test.
		test = new Test(testSuite, testName + " AcroTest");
		test.start();
		AcroTest a = new AcroTest(outputFile);
		System.err.println(a.getMessage());
		if (!a.isSuccess()) {
			test.setSuccess(false);
		}
		test.end();

		if (outputFile.exists()) {
			outputFile.delete();
		}
	}

	public void doIt() {

		Document testSuite = XMLUtils.createDocument("testSuite");

		TestSuiteProtocol lastProtocol = null;
		if (!lastProtocolName.equals("none")) {
			lastProtocol = new TestSuiteProtocol(lastProtocolName);
		}

		//Mit ACFileFilter werden alle Dateien mit der Endung .Extension gefiltert...
		Enumeration enumeration = new FileEnumeration(
			new File(startDir),
			new ACFileFilter(new String[] { "pdf" }, "Alle PDF-Dateien"));

		ACFile element = null;

		while (enumeration.hasMoreElements()) {
			element = new ACFile((File) enumeration.nextElement());
			
			// Files whose names end this way are left out of the run.
			if (element.toString().endsWith("SepsToComp.pdf")) {
				continue;
			}
			
			checkFile(testSuite, element.toString());
		}

		// The document is saved only once, after all files are processed, under a name with the
		// ISO date.
		try{
			String newProtocolName =
				ArtCom.getTempDirPath() + "/CLPTestSuite" + ArtCom.getISODate() + ".xml";
			FileOutputStream os = new FileOutputStream(newProtocolName);
			XMLUtils.saveDocument(testSuite, os, "ISO-8859-1");

			if (lastProtocol != null) {
				TestSuiteProtocol newProtocol = new TestSuiteProtocol(newProtocolName);				
				// A mismatch with the earlier protocol exits with status 1. Otherwise main exits
				// with 0.
				if (!newProtocol.compare(lastProtocol)) {
					System.exit(1);
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public static void main(String[] args) {
		CLPTestSuite instance = new CLPTestSuite();
		// Options must be applied before doIt, which reads startDir and lastProtocolName.
		BeanCLParser.parseOptions(instance, args);
		try {
			instance.doIt();
		}
		catch (Throwable t) {
			ErrorManager.showError("CLPTestSuite failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
			System.exit(1);
		}
		System.exit(0);
	}

}
