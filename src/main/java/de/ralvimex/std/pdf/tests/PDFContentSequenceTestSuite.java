package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.commandlineapps.PDFPreflight;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.trapping.ArtTrap;
import de.ralvimex.std.tests.ACTestSuite;
import de.ralvimex.std.tests.Test;
import de.ralvimex.std.tests.TestSuiteProtocol;
import de.ralvimex.std.util.ApplicationThreadManager;
import de.ralvimex.std.util.FileEnumeration;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;

/**
 * This class is used to root out changes from a PDF file object even if no changes
 * are applied. It parses the content sequences of the testsuite files, sets them again
 * and writes the file again. These PDF files will be verified by using PDFPreflight to
 * catch incorrect PDF data. Each file is also run through ArtTrap and PDFPreflight.
 */
public class PDFContentSequenceTestSuite implements ACTestSuite
{

	/**
	 * "none" means there is no earlier protocol to compare the new one with.
	 */
	private String lastProtocolName = "none";

	public String getLastProtocolName()
	{
		return lastProtocolName;
	}
  	private String startDir = "/projects/PSTestsuite/tester";//$NON-NLS-1$

	public void setLastProtocolName(String lastProtocolName)
	{
	   this.lastProtocolName = lastProtocolName;
	}

	public PDFContentSequenceTestSuite()
	{


	}

	/**
	 * Runs four tests per file: a content sequence round trip checked by PDFPreflight, ArtTrap
	 * checked by PDFPreflight, and PDFPreflight on the file itself.
	 */
	public void doIt()
	{
		// start tasker for side threads
		ApplicationThreadManager.start();

		Document testSuite = XMLUtils.createDocument("testSuite");//$NON-NLS-1$

		TestSuiteProtocol lastProtocol = null;
		if (!lastProtocolName.equals("none")) { //$NON-NLS-1$
			lastProtocol = new TestSuiteProtocol(lastProtocolName);
		}

		Enumeration enumeration = new FileEnumeration(new File(startDir),new ACFileFilter(new String[] {"pdf"},"Alle PDF-Dateien"));//$NON-NLS-1$
		ACFile element = null;
		// One temporary output file is shared by all steps and deleted after each preflight, so
		// the steps must keep this order.
		final String outputFilename = ArtCom.getTempDirPath() + "/dummy.pdf";//$NON-NLS-1$
		while (enumeration.hasMoreElements())
		{
			element = new ACFile((File)enumeration.nextElement());
			// DEBUG
			if(element.toString().endsWith("16x16Up.pdf"))
				{
				continue;
			}
			Test test = new Test(testSuite , element.toString());
			System.out.println(element.toString() + " started at " + ArtCom.getISODate());//$NON-NLS-1$
			test.start();
			try
			{
				PDF pdf = new PDF(element.toString());
				Enumeration pages = pdf.getPages();
				int pageCount = 0;
				while(pages.hasMoreElements())
				{
					PDFPage page = (PDFPage) pages.nextElement();
					ContentObjectSequence objects = page.getContentSequence();
					// The parsed sequence is set back unchanged, so any difference in the written
					// file comes from parsing and writing alone.
					page.setContentSequence(objects);
					// The post-increment makes the check fail first on the seventh page, so at
					// most seven pages are round-tripped.
					if(pageCount++ > 5 ) break;
				}
				pdf.setProducer("PDFContentSequenceTestSuite");//$NON-NLS-1$
				pdf.writeToFile(outputFilename);
				pdf.close();
			}
			catch (Throwable t)
			{

				t.printStackTrace();
				test.setSuccess(false);
			}
			test.end();



			// test this files with PDFPreflight
			test = new Test(testSuite, element.toString() + " PDFPreflightTest");//$NON-NLS-1$
			test.start();
			if (!PDFPreflight.testSuiteFile(outputFilename)) {
				test.setSuccess(false);
			};
			test.end();
			// remove output file
			new File(outputFilename).delete();

			// now do an ArtTrap on this file
			test = new Test(testSuite, "ArtTrap " + element.toString());//$NON-NLS-1$
			test.start();
			ArtTrap trapper = new ArtTrap();
			trapper.setInput(element.toString());
			trapper.setOutput(outputFilename);
			try {
				trapper.doIt();
			} catch (Exception e) {
				e.printStackTrace();
				test.setSuccess(false);
			};
			test.end();
			// test this files with PDFPreflight
			test = new Test(testSuite, "ArtTrap " + element.toString() + " PDFPreflightTest");//$NON-NLS-1$//$NON-NLS-2$
			test.start();
			if (!PDFPreflight.testSuiteFile(outputFilename)) {
				test.setSuccess(false);
			};
			test.end();
			// remove output file
			new File(outputFilename).delete();

			// PDFPreflight on this file
			final PDFPreflight preflight = new PDFPreflight();
			preflight.setLogLevel(2);
			final Vector file = new Vector();
			final String fileName = element.getAbsolutePath();
			file.addElement(element.getAbsolutePath());
			// PDFPreflight runs in its own thread with its own ApplicationThreadManager start and
			// exit; the join below keeps the files running one after another.
			Runnable r = new Runnable()
			{
				public void run()
				{
					Test lTest = new Test(testSuite , "PDFPreflight " + fileName.toString());//$NON-NLS-1$
					lTest.start();
					// start tasker for side threads
					ApplicationThreadManager.start();
					try {
						preflight.doIt(file);
					} catch (Exception e) {
						e.printStackTrace();
						lTest.setSuccess(false);
					}
					ApplicationThreadManager.exit(0);
					lTest.end();
				}
			};
			Thread t = new Thread(r);
			t.start();
			try
			{
				t.join();
			}
			catch(InterruptedException e1)
			{
				// An interrupt is only reported; the loop goes on with the next file.
				ErrorManager.showError("unhandled exception" ,ErrorManager.FATAL_EXIT, e1);//$NON-NLS-1$
			}
			// The protocol is saved under a fixed name after every file, so the results so far are
			// kept if the run stops; the dated copy is written after the loop.
			String newProtocolName = ArtCom.getTempDirPath() + ArtCom.getClassName(getClass()) + ".xml";//$NON-NLS-1$
			try
			{
				FileOutputStream os = new FileOutputStream(newProtocolName);
				XMLUtils.saveDocument(testSuite,os,"ISO-8859-1"); 	//$NON-NLS-1$
			}
			catch(IOException ioe)
			{
				ioe.printStackTrace();
			}
		}
		try
		{
			String newProtocolName = ArtCom.getTempDirPath() + ArtCom.getClassName(getClass()) + ArtCom.getISODate() + ".xml";//$NON-NLS-1$
			FileOutputStream os = new FileOutputStream(newProtocolName);
			XMLUtils.saveDocument(testSuite,os,"ISO-8859-1"); 	//$NON-NLS-1$
			if(lastProtocol != null)
			{
				TestSuiteProtocol newProtocol = new TestSuiteProtocol(newProtocolName);
				// A result differing from the last protocol ends the VM with exit code 1 for the
				// calling script.
				if(!newProtocol.compare(lastProtocol))
				{
				  // let the script know, that analyse is needed
				  System.exit(1);
				}
			}

		}
		catch(IOException ioe)
		{
			ioe.printStackTrace();
		}

	}
	/**
	 * Exit code 1 when doIt throws, 0 otherwise, unless doIt has already exited with 1.
	 */
	public static void main(String args[])
	{
		PDFContentSequenceTestSuite instance = new PDFContentSequenceTestSuite();
		BeanCLParser.parseOptions(instance,args);
		try
		{
		  instance.doIt();
		}
		catch(Throwable t)
		{
		  ErrorManager.showError("PDFOpenCopyTestSuite failed:" + t.getMessage(),ErrorManager.FATAL_EXIT, t);  //$NON-NLS-1$
		  // shutdown VM with wrong exit code
		  System.exit(1);
		}
		// shutdown VM with good exit code
		System.exit(0);
	}
	/**
	 * Returns the startDir.
	 * @return String
	 */
	public String getStartDir()
	{
		return startDir;
	}

	/**
	 * Sets the startDir.
	 * @param startDir The startDir to set
	 */
	public void setStartDir(String startDir)
	{
		this.startDir = startDir;
	}

}
