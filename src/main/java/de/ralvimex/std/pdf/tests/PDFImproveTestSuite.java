/*
 * Runs the PDFImprove command on every PDF file found below startDir, writing each result into
 * /projects/tmp/ and deleting it afterwards. Before the loop, doIt saves an empty testSuite XML
 * document under a temp-directory name built from the class name and the ISO date. Each file's
 * Test is given that file name. Each file is processed on its own thread, which is joined at once,
 * so the files are handled one after another. main applies the command-line options before doIt
 * and ends the VM with 0 or 1.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.pdf.commandlineapps.PDFImprove;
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
 * Runs PDFImprove on every PDF file of the testsuite directory and records
 * the results in a test protocol.
 */
public class PDFImproveTestSuite implements ACTestSuite
{

	/**
	 * The value "none" means no earlier protocol is named.
	 */
	private String lastProtocolName = "none";

	public String getLastProtocolName()
	{
		return lastProtocolName;
	}

	public void setLastProtocolName(String lastProtocolName)
	{
	   this.lastProtocolName = lastProtocolName;
	}


  	/**
  	 * Root directory searched for .pdf files; it can be replaced through setStartDir.
  	 */
  	private String startDir = "/projects/PSTestsuite/";

	public void doIt()
	{
		// start tasker for side threads
		ApplicationThreadManager.start();
		// Built once per run, so every Test created in the loop refers to the same protocol file.
		String newProtocolName = ArtCom.getTempDirPath() + ArtCom.getClassName(getClass()) + ArtCom.getISODate() + ".xml";//$NON-NLS-1$
		try
		{
			Document newTestSuite = XMLUtils.createDocument("testSuite");//$NON-NLS-1$
			XMLUtils.saveDocument(newTestSuite,new FileOutputStream(newProtocolName),"ISO-8859-1");//$NON-NLS-1$
		}
		catch(IOException e)
		{
			// Failing to create the protocol file is reported as a fatal error.
			ErrorManager.showError("unhandled exception" ,ErrorManager.FATAL_EXIT, e);//$NON-NLS-1$
		}
		TestSuiteProtocol lastProtocol = null;
		if (!lastProtocolName.equals("none")) { //$NON-NLS-1$
			lastProtocol = new TestSuiteProtocol(lastProtocolName);
		}
		Enumeration enumeration = new FileEnumeration(new File(startDir),new ACFileFilter(new String[] {"pdf"},"Alle PDF-Dateien"));//$NON-NLS-1$
		ACFile element = null;
		while (enumeration.hasMoreElements())
		{
			element = new ACFile((File)enumeration.nextElement());
			// DEBUG
			if(element.toString().endsWith("16x16Up.pdf"))//$NON-NLS-1$
				{
				continue;
			}
			// These two files are skipped by name.
			if(element.toString().endsWith("000351.pdf")) {//$NON-NLS-1$
				continue;
			}
			// A fresh PDFImprove is made for each file. These locals are final because the
			// anonymous Runnable reads them.
			final PDFImprove improve = new PDFImprove();
			improve.setTargetDir("/projects/tmp/");//$NON-NLS-1$
			final Vector file = new Vector();
			final String fileName = element.getAbsolutePath();
			file.addElement(element.getAbsolutePath());
			Runnable r = new Runnable()
			{
				public void run()
				{
					Test lTest = new Test(newProtocolName, "PDFImprove " + fileName.toString());//$NON-NLS-1$
					lTest.start();
					// start tasker for side threads
					ApplicationThreadManager.start();
					try {
						improve.doIt(file);
					} catch (Exception e) {
						e.printStackTrace();
						// An exception marks only this file's Test as failed; the loop then goes
						// on with the next file.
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
				// join makes doIt wait here, so the next file starts only after this one has
				// ended.
				t.join();
			}
			catch(InterruptedException e1)
			{
				ErrorManager.showError("unhandled exception" ,ErrorManager.FATAL_EXIT, e1);//$NON-NLS-1$
			}
			// Deletes the file in /projects/tmp that carries the input's name, so outputs do not
			// pile up between files.
			File result = new File(new File("/projects/tmp"), element.getName());//$NON-NLS-1$
			result.delete();
		}
	}
	public static void main(String args[])
	{
		PDFImproveTestSuite instance = new PDFImproveTestSuite();
		// Command-line options are applied to this instance before doIt runs.
		BeanCLParser.parseOptions(instance,args);
		try
		{
		  instance.doIt();
		}
		catch(Throwable t)
		{
		  // A Throwable escaping doIt is reported as fatal and the VM exits with 1; a normal
		  // return exits with 0.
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
