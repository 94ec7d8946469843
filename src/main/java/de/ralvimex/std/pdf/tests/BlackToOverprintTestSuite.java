/*
 * Runs the BlackToOverprint converter over every PDF found below startDir and records each run as
 * a Test entry in one XML test-suite document. A file whose conversion succeeds gets a second
 * entry that checks the converted file with AcroTest. After each file the document is saved to a
 * temp file and read back. At the end it is saved under a dated name and, if a previous protocol
 * was named, compared with it. Command-line options fill startDir and lastProtocolName through the
 * setters before doIt runs.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.commandlineapps.BlackToOverprint;
import de.ralvimex.std.tests.ACTestSuite;
import de.ralvimex.std.tests.Test;
import de.ralvimex.std.tests.TestSuiteProtocol;
import de.ralvimex.std.util.FileEnumeration;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;

import org.w3c.dom.Document;

public class BlackToOverprintTestSuite implements ACTestSuite {

	/**
	 * Used only to stamp the start time of each file in the console log.
	 */
	protected static DateFormat df = DateFormat.getDateTimeInstance(
		DateFormat.MEDIUM,
		DateFormat.FULL,
		Locale.ENGLISH);

	private String startDir = "/projects/PSTestsuite/";
	/**
	 * The value "none" means no earlier protocol is loaded and no comparison is made.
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

	public void doIt() {

		Document testSuite = XMLUtils.createDocument("testSuite");

		TestSuiteProtocol lastProtocol = null;
		if (!lastProtocolName.equals("none")) {
			lastProtocol = new TestSuiteProtocol(lastProtocolName);
		}
		Test test;

		//Mit ACFileFilter werden alle Dateien mit der Endung .Extension gefiltert...
		Enumeration enumeration =
			new FileEnumeration(
				new File(startDir),
				new ACFileFilter(new String[] { "pdf" }, "Alle PDF-Dateien"));

		ACFile element = null;

		while (enumeration.hasMoreElements()) {
			element = new ACFile((File) enumeration.nextElement());
			//Diese Datei auslassen
			if (element.toString().indexOf("16x16Up.pdf") != -1) {
				continue;
			}

			test = new Test(testSuite, element.toString());
			System.out.println(element.toString() + " started at " + df.format(new java.util.Date()));
			// Every input is converted into this same temp file, so each iteration overwrites the
			// previous result, and AcroTest below reads it.
			String outputFileName = ArtCom.getTempDirPath() + "/dummy.pdf";
			test.start();

			try {
				PDF pdf = new PDF(element.toString());

				// Encrypted files end their Test right away and are skipped without being
				// converted.
				if (pdf.isEncrypted()) {
					test.end();
					continue;
				}
				pdf.close();

				BlackToOverprint btop = new BlackToOverprint();
				btop.setInput(element.toString());
				btop.setOutput(outputFileName);
				btop.doIt();

			} catch (java.lang.Throwable t) {
				// Any Throwable, not just exceptions, marks the conversion as failed, and the loop
				// goes on with the next file.
				t.printStackTrace();
				test.setSuccess(false);
			}

			test.end();

			// AcroTest runs only after a successful conversion. Its verdict is stored as a
			// separate Test named with the suffix " AcroTest", so conversion and rendering
			// failures stay apart in the protocol.
			if (test.getSuccess()) {
				test = new Test(testSuite, element.toString() + " AcroTest");
				test.start();
				AcroTest a = new AcroTest(new File(outputFileName));
				System.err.println(a.getMessage());
				if (!a.isSuccess()) {
					test.setSuccess(false);
				}
				test.end();
			}

			//Nach jedem Test den XML Baum auf die Platte sichern und neu einlesen
			//damit das GC wieder genügend Speicher bereitstellen kann.
			String newProtocolName = ArtCom.getTempDirPath() + "/BlackToOverprintTestSuite.xml";

			try {
				// This overwrites the same temp protocol on every iteration, and that file is then
				// the one read back below.
				FileOutputStream os = new FileOutputStream(newProtocolName);
				XMLUtils.saveDocument(testSuite, os, "ISO-8859-1");

			} catch (IOException e) {
				ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
			}

			testSuite = XMLUtils.readDocument(new File(newProtocolName));
			java.lang.System.gc();
		}

		//Alle Tests gefahren. Test liefern.
		try {
			// The final protocol gets a dated name from ArtCom.getISODate, so earlier runs' files
			// are kept for later comparison.
			String newProtocolName = ArtCom.getTempDirPath() + "/BlackToOverprintTestSuite" + ArtCom.getISODate() + ".xml";
			FileOutputStream os = new FileOutputStream(newProtocolName);
			XMLUtils.saveDocument(testSuite, os, "ISO-8859-1");

			if (lastProtocol != null) {
				TestSuiteProtocol newProtocol = new TestSuiteProtocol(newProtocolName);
				// A difference from the earlier protocol ends the process with status 1. On a
				// match doIt returns and main exits with 0.
				if (!newProtocol.compare(lastProtocol)) {
					System.exit(1);
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}

	public static void main(String args[]) {
		BlackToOverprintTestSuite instance = new BlackToOverprintTestSuite();
		// Options must be applied before doIt, which reads startDir and lastProtocolName.
		BeanCLParser.parseOptions(instance, args);

		try {
			instance.doIt();
		}
		catch (Throwable t) {
			ErrorManager.showError("BlackToOverprintTestSuite failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
			System.exit(1);
		}

		System.exit(0);
	}
}
