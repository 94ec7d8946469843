/*
 * Writes the content of every page, and of every form XObject reachable through page or form
 * resources, to one file each in an output directory. processPDF checks the directory and walks
 * pages 1 through getPageCount. For each page, processContents writes its contents object, and
 * processResources walks the XObject dictionary, recursing into nested forms. File names grow with
 * each level by joining the page name and resource keys with dots. Every file is opened through
 * getOutputStream, which refuses paths that normalize to a place outside outputDir.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

public class ExportContentStreams extends PDFInfoApp
{
	String outputDir;
	
	public ExportContentStreams(String[] args)
	{
		super(args);
	}
	
	protected CommandLineParser createCommandLineParser()
	{
		CommandLineParser clp = super.createCommandLineParser();
		clp.put("outputDir",
		  "the dir for the output",
		  String.class,
		  "/tmp");
		clp.setUsageText("ExportContentStreams exports all content streams (one content stream from\n"+
		  "each page, and one content stream for each FormXObject) to uncompressed\n"+
		  "text files in a directory. The idea is to use this for analysing the content\n"+
		  "of PDF files which cause problems when trying to open them in pdfInquisitor.");
		return clp;
	}
	
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException
	{
		super.parseOptions(clp,args);
		outputDir = (String)clp.get("outputDir");
	}
	
	protected FileOutputStream getOutputStream(final String filename)
	  throws FileNotFoundException
	{
		final String pathname = outputDir + filename;
		// Both paths are made absolute and normalized so that ".." segments are resolved before
		// comparing. For example, outputDir "/tmp/" with filename "../x" normalizes to "/x", which
		// is not under "/tmp". An empty filename equals the base itself. Both are rejected.
		final Path base = Paths.get(outputDir).toAbsolutePath().normalize();
		final Path target = Paths.get(pathname).toAbsolutePath().normalize();
		if(!target.startsWith(base) || target.equals(base))
			throw new FileNotFoundException(pathname + " is not inside " + outputDir);
		return new FileOutputStream(pathname);
	}
	
	protected void processContents(final String filename,PDFObject contents)
	  throws PDFException, IOException
	{
		// The file is opened before the null check, so a page without contents still leaves an
		// empty file behind.
		final FileOutputStream fos = getOutputStream(filename);
		if(contents == null)
		{
			fos.close();
			return;
		}
		if(contents instanceof PDFStream)
		{
			System.err.print("Processing content, single stream to " + filename + "...");
			final PDFStream stream = (PDFStream)contents;
			final InputStream is = stream.getContent(true);
			long count = StreamUtils.copy(is,fos);
			System.err.println(" " + count + " bytes copied.");
		}
		else if(contents instanceof PDFArray)
		{
			final PDFArray contentsArray = (PDFArray)contents;
			long sum = 0;
			final int n = contentsArray.size();
			// Every element of a content array is appended in order to the same file, so a page
			// split over several streams ends up as one concatenated file. A non-stream element
			// aborts with an exception.
			for(int i=0;i<n;i++)
			{
				contents = contentsArray.get(i);
				if(!(contents instanceof PDFStream))
					throw new PDFInvalidObjectException("Element in content array is not a stream.");
				System.err.print("Processing content, stream " + i + " to " + filename + "...");
				final PDFStream stream = (PDFStream)contents;
				final InputStream is = stream.getContent(true);
				final long count = StreamUtils.copy(is,fos);
				sum += count;
				System.err.println(" " + count + " bytes copied.");
			}
			// The total is printed only when there is more than one part, since for a single part
			// it would repeat the line above.
			if(n > 1)
			{
				System.err.println("The above stream consists of " +
				  n + " components, total length is " + sum + " bytes.");
			}
		}
		else
			throw new PDFInvalidObjectException("Content is not array or stream.");
		fos.close();
	}
	
	protected void processResources(String basename,PDFResources res)
	  throws PDFException, IOException
	{
		PDFObject xObject;
		
		final PDFDictionary dict = res.getXObjectDict();
		if(dict == null)
			return;
		final Enumeration e = dict.keys();
		while(e.hasMoreElements())
		{
			final PDFName key = (PDFName)e.nextElement();
			xObject = dict.get(key);
			// Only form XObjects are written; other XObjects such as images are skipped. A form
			// under key Fm0 on page 3 goes to "page3.Fm0", and forms inside it become
			// "page3.Fm0.<key>".
			if(PDFFormXObject.isInstance(xObject))
			{
				final PDFFormXObject form = PDFFormXObject.getInstance(xObject);
				String filename = basename + "." + key.getString();
				processContents(filename,form);
				processResources(filename,form.getResources());
			}
		}
	}
	
	protected void processPDF(PDF pdf) throws Exception
	{
		// The trailing slash is needed because getOutputStream joins outputDir and the file name
		// without a separator.
		if(!outputDir.endsWith("/"))
			outputDir = outputDir + "/";
		final File dir = new File(outputDir);
		if(!dir.isDirectory())
			throw new PDFException(outputDir+" is not a Directory");
		for(int i= 1; i <= pdf.getPageCount(); i++)
		{
			String basename = "page" + i;
			final PDFPage page = pdf.getPage(i);
			PDFObject contents = page.getContents();
			processContents(basename,contents);
			PDFResources res = page.getResources();
			processResources(basename,res);
		}
	}

	public static void main(String[] args)
	{
		new ExportContentStreams(args);
	}
}
