/*
 * Runs a regression pass over every .pdf file under startDir, except files ending in
 * SepsToComp.pdf. Each file is checked twice, once with each of two colour tables that are copied
 * from resources into the temp directory. Each check applies the table to a copy of the file,
 * verifies its spot colours and runs AcroTest, recording three Test results in one XML document.
 * The document is saved as a dated protocol file. When lastProtocolName is not "none", the new
 * protocol is compared with the named earlier one, and a mismatch exits with status 1.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.ACFileFilter;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.SpotColorInfoVisitor;
import de.ralvimex.std.pdf.colormap.ApplyColorTable;
import de.ralvimex.std.pdf.colormap.ColorTable;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.xreftable.StreamCache;
import de.ralvimex.std.tests.ACTestSuite;
import de.ralvimex.std.tests.Test;
import de.ralvimex.std.tests.TestSuiteProtocol;
import de.ralvimex.std.util.FileEnumeration;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import org.w3c.dom.Document;

public class TestSuite implements ACTestSuite
{

  private String startDir = "/projects/PSTestsuite";

  /**
   * The value "none" turns off the comparison with an earlier protocol.
   */
  private String lastProtocolName = "none";

  public void setStartDir (String startDir)
  {
    this.startDir = startDir;
  }

  public String getStartDir ()
  {
    return startDir;
  }

  public void setLastProtocolName (String lastProtocolName)
  {
    this.lastProtocolName = lastProtocolName;
  }

  public String getLastProtocolName ()
  {
    return lastProtocolName;
  }


/**
 * Copies by running the external cp command and waiting for it to finish; any exception becomes a
 * RuntimeException.
 */
private static void copy(String from,String to)
{
	try
	{	String[] cp={"cp",from,to};
		Process cpp=Runtime.getRuntime().exec(cp);
		cpp.waitFor();
		cpp.destroy();
	}
	catch(Exception e)
	{	throw new RuntimeException("Copy failed: "+e);
	}
}

/**
 * Works on a copy in tmpDir, so the source PDF is left unchanged and the copy is deleted at the
 * end.
 */
private static void checkFile(Document testSuite,File tmpDir,String colorTableDict,String filename)
{
	String testName=filename+" "+colorTableDict;
	File curFile = new File (tmpDir, Filename.getName (filename));
	System.err.println(filename);
	copy(filename,curFile.getPath());
	ACFile.chmod(curFile.getPath(),"666");

	ApplyColorTable.setTestSuite (true);
	// The timestamp is taken before a one-second pause, so a rewrite by ApplyColorTable shows a
	// different lastModified even where timestamps are coarse.
	long modDate = curFile.lastModified ();
	try
	{	Thread.sleep(1000);
	}
	catch(InterruptedException e)
	{
	}
	String tmp = ArtCom.getTempDirPath();

	Test test = new Test (testSuite, testName+" ApplyColorTable");
	test.start ();
	// Any Throwable only marks this test as failed, so the later checks and files still run.
	try
	{	ApplyColorTable.main(new String[]{curFile.getPath(),tmp+FSEP+colorTableDict});
	}
	catch (Throwable e)
	{	e.printStackTrace ();
		test.setSuccess (false);
	}
	test.end ();

	test = new Test (testSuite, testName+" SpotColorInfo");
	test.start ();
	PDF pdf = null;
	try
	{	pdf = new PDF(curFile.getPath ());
		SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(pdf);
		PDFTraverse.traverseRootPages(pdf,visitor);
		PDFDictionary colors=visitor.getColors();
		// Reads the table that prepareColorTableDict wrote to the temp directory.
		PDFDictionary colorTableColors=new ColorTable(tmp+FSEP+colorTableDict).getColors();
		Enumeration e=colors.keys();
		while (e.hasMoreElements())
		{	PDFName color=(PDFName)e.nextElement();
			// Every spot colour found on the pages must be a key in the table; each missing one is
			// reported, and the loop goes on.
			if (colorTableColors.get(color)==null)
			{	System.err.println("This color should be mapped: "+color);
				test.setSuccess (false);
			}
		}
		pdf.close ();
	}
	catch (Exception e)
	{	e.printStackTrace ();
		test.setSuccess (false);
	}
	finally
	{	try
		{	if (pdf != null)    pdf.close ();
			// Runs in finally, so the shared stream cache is emptied after every file, even when
			// the check failed.
			StreamCache streamCache = StreamCache.getCache ();
			streamCache.clearAll ();
		}
		catch (PDFIOException ioe)
		{	ioe.printStackTrace ();
			test.setSuccess (false);
		}
	}
	test.end ();

	test = new Test (testSuite, testName+" AcroTest");
	test.start ();
	// AcroTest runs only when ApplyColorTable actually rewrote the copy.
	if (modDate != curFile.lastModified ())
	{	AcroTest a = new AcroTest (curFile);
		if (!a.isSuccess())
		{	test.setSuccess (false);
		}
	}
	else
	{	System.err.println("Not modified acrotest skipped");
	}
	test.end ();

	if (curFile.exists ())
	{	curFile.delete ();
	}
}

private static final String FSEP=System.getProperty("file.separator");
/**
 * Copies the classpath resource "resources/<name>", resolved relative to this class's package,
 * into the temp directory under the same name.
 */
private static void prepareColorTableDict(String name)
{
	try
	{
		String colorTableDict="resources"+FSEP+name;
		String tmp = ArtCom.getTempDirPath();
		InputStream is = TestSuite.class.getResourceAsStream(colorTableDict);
		OutputStream os = new FileOutputStream (tmp+FSEP+name);
		byte[] buf=new byte[1024];
		int bytesread;
		// Copies in 1024-byte chunks until read returns -1.
		while ((bytesread=is.read(buf))!=-1)
		{	os.write(buf,0,bytesread);
		}
		is.close();
		os.close();
		return;
	}
	catch(IOException ioe)
	{	throw new RuntimeException("Init of colorTableDict failed"+ioe);
	}
}

public void doIt()
{
	String tmp = ArtCom.getTempDirPath();
	File tmpDir = new File(tmp+File.separator+"pdf-testsuite");
	tmpDir.mkdirs();
	// Both tables must be in the temp directory before the first checkFile call reads them.
	prepareColorTableDict("colorTableDict");
	prepareColorTableDict("colorTableDictToSep");

	Document testSuite = XMLUtils.createDocument ("testSuite");
	TestSuiteProtocol lastProtocol = null;
	if (!lastProtocolName.equals ("none"))
	{
		lastProtocol = new TestSuiteProtocol (lastProtocolName);
	}

	Enumeration enumeration = new FileEnumeration (new File(startDir), new ACFileFilter(new String[]{"pdf"}, "Alle PDF-Dateien"));
	ACFile element = null;
	while (enumeration.hasMoreElements())
	{
		element = new ACFile ((File)enumeration.nextElement());
		if (element.toString().endsWith("SepsToComp.pdf"))
		{	continue;
		}
		checkFile(testSuite,tmpDir,"colorTableDict",element.toString());
		checkFile(testSuite,tmpDir,"colorTableDictToSep",element.toString());
	}

	try
	{	String newProtocolName = ArtCom.getTempDirPath()  + "/PDFTestSuite" + ArtCom.getISODate () + ".xml";
		FileOutputStream os = new FileOutputStream (newProtocolName);
		XMLUtils.saveDocument (testSuite, os, "ISO-8859-1");
		if (lastProtocol != null)
		{
			TestSuiteProtocol newProtocol = new TestSuiteProtocol (newProtocolName);
			// Exits with 1 on a difference; otherwise doIt returns, and main exits with 0.
			if (!newProtocol.compare (lastProtocol))
			{
				System.exit (1);
			}
		}
	}
	catch(IOException ioe)
	{	ioe.printStackTrace();
	}
}

public static void main (String[] args)
{
	TestSuite instance = new TestSuite ();

	BeanCLParser.parseOptions (instance, args);

	try
	{
		instance.doIt ();
	}
	catch (Throwable t)
	{
		ErrorManager.showError ("TestSuite failed:"+t.getMessage (), ErrorManager.FATAL_EXIT, t);
		System.exit (1);
	}
	System.exit (0);
}

}
