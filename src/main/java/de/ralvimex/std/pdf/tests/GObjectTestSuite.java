/*
 * Runs a regression test over the PDF files found under a start directory, skipping one file by
 * name. For each file, checkFile interprets every page into a graphic-object tree and paints that
 * tree back as the page's new content. It writes the result to a temporary file, checks it with
 * AcroTest, and records two test entries in a shared XML document. doIt then saves that document
 * as a protocol and, if a previous protocol was named, exits with code 1 when the two differ.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGraphics;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;
import de.ralvimex.std.pdf.xreftable.StreamCache;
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

/**
 * Eine Implementierung des {@link ACTestSuite Test-Interfaces}.
 * Sie liest alle PDF-Dateien aus einem Start-Verzeichnis ein,
 * wandelt sie seitenweise in GObjects um und schreibt diese
 * als neuen Seiteninhalt wieder heraus.
 * Die Ergebnisse werden in eine Protokolldatei geschrieben.
 * Die Protokolldatei enthält verschiedene Ergebnisse der Tests.
 * Weicht das neue Protokoll von einem angegebenen letzten Protokoll ab,
 * endet das Programm mit dem Exit-Code 1.
 */
public class GObjectTestSuite implements ACTestSuite {

    /** das Startverzeichnis mit den Testdateien */
    private String startDir = "/projects/PSTestsuite/";

    /** "none" == kein Last-Protocol */
    private String lastProtocolName = "none";

    /**
     * This is a bean property; main passes the instance to BeanCLParser together with the
     * arguments.
     */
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
     * checkt eine Datei
     */
    private static void checkFile(Document testSuite, String filename){
	String testName = "GObjects " + filename;
	File curFile = new File(filename);
	System.err.println(filename);

	// Each Test writes into the shared testSuite document between start and end.
	Test test = new Test(testSuite, testName);
  test.start();

	File outputFile = ArtCom.getTempFile(".pdf", curFile, false);
	PDF pdf	= null;
	try {
	    pdf = new PDF(curFile.getPath());
	    // The exception lands in the catch below, so an encrypted file counts as a failed test
	    // instead of stopping the suite.
	    if (pdf.isEncrypted()) {
		throw new Exception("Test failed because file is encrypted");
	    }
	    Enumeration enumeration = pdf.getPages();
	    while (enumeration.hasMoreElements()) {
		PDFPage page = (PDFPage) enumeration.nextElement();
		PDFResources pageResources = page.getResources();
		// The page is interpreted into a GObject tree using its own resources, and the tree is
		// closed before its composite is read.
		GObjectTreeGraphics tg = new GObjectTreeGraphics(pageResources);
		InterpreterAction pa = new InterpreterAction(tg);
		pa.processPage(pdf, page);
		tg.close();
		PDFCompositeGObject objectList = tg.getComposite();
		System.err.println(objectList.getBoundingBox());

		// The new content goes into a fresh array and a fresh resource dictionary, with the old
		// page resources as the source. Both then replace the page's content and resources.
		PDFArray newContent = new PDFArray();
		PDFResources r = new PDFResources();
		ContentGenerator g = new ContentGenerator(new PDFCopyGraphics(
					newContent,r, pageResources),
					pageResources);
		objectList.paint(g);
		g.close();
		page.setContents(newContent);
		page.setResources(r);
	    }
	    pdf.setProducer("GObjectTestSuite");
	    pdf.writeToFile(outputFile.getPath());
	} catch (Throwable e) {
	    e.printStackTrace();
	    test.setSuccess(false);
	} finally {
	    try {
		if (pdf != null) {
		    pdf.close();
		}
		// Clearing the global stream cache keeps the cached streams of this file out of the next
		// run.
		StreamCache streamCache = StreamCache.getCache();
		streamCache.clearAll();
	    }
	    catch (PDFIOException ioe) {
		ioe.printStackTrace();
		test.setSuccess(false);
	    }
	}
  test.end();

	// The AcroTest check runs even when the conversion above failed.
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




    /** das Dateisystem-Trennzeichen als String */
    private static final String FSEP = System.getProperty("file.separator");

    /**
     * Übernimmt die Arbeit der Klasse.
     */
    public void doIt() {
	Document testSuite = XMLUtils.createDocument("testSuite");
	TestSuiteProtocol lastProtocol = null;
	// The value none means there is no earlier protocol, so no comparison takes place.
	if (!lastProtocolName.equals("none")) {
	    lastProtocol = new TestSuiteProtocol(lastProtocolName);
	}

	Enumeration enumeration = new FileEnumeration(new File(startDir),
					   new ACFileFilter(new String[]{"pdf"},
					   "Alle PDF-Dateien"));
	ACFile element = null;
	while (enumeration.hasMoreElements()) {
	    element = new ACFile((File) enumeration.nextElement());
	    // das enthält Separations
	    if (element.toString().endsWith("SepsToComp.pdf")) {
		continue;
	    }
	    checkFile(testSuite, element.toString()); //aus PS-Testsuite
	    }

	    try {
		String newProtocolName = ArtCom.getTempDirPath() + "/"
		    + "GObjectTestSuite" + ArtCom.getISODate() + ".xml";
		FileOutputStream os
		    = new FileOutputStream(newProtocolName);
		XMLUtils.saveDocument(testSuite,os,"ISO-8859-1");
		if (lastProtocol != null) {
		    TestSuiteProtocol newProtocol = new TestSuiteProtocol(newProtocolName);
		    // A difference from the last protocol ends the JVM with code 1 before main can exit
		    // with 0.
		    if (!newProtocol.compare(lastProtocol)) {
			System.exit(1);
		    }
		}
	    } catch (IOException ioe) {
		ioe.printStackTrace();
	    }
    }

    /**
     * Erzeugt eine neue Test-Instanz und startet sie.
     */
    public static void main(String[] args) {
	GObjectTestSuite instance = new GObjectTestSuite();
	BeanCLParser.parseOptions(instance, args);
	try {
	    // The exit code is 1 on any throwable from doIt, and otherwise 0 unless doIt already
	    // exited.
	    instance.doIt();
	} catch (Throwable t) {
	    ErrorManager.showError("GObjectTestSuite failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
	    System.exit(1);
	}
	System.exit(0);
    }
}
