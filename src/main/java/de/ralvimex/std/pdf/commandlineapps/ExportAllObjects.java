/*
 * Dumps every object of a parsed PDF into its own file in an output directory, so the sizes of
 * single objects can be compared. The inherited parser gains an outputDir option, which
 * parseOptions stores. processPDF then appends a trailing slash and checks that the path is a
 * directory before getOutputStream builds each path by plain concatenation.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class ExportAllObjects extends PDFInfoApp
{
	String outputDir;
	
	public ExportAllObjects(String[] args)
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
		clp.setUsageText("ExportAllObjects exports all PDF objects found in a file.\n" +
		  "The idea is to use this for analysing the content of huge PDF files,"+
		  "\nto see what makes them so big.");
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
		// This relies on processPDF having appended the slash: "/tmp/" and "obj12" give
		// "/tmp/obj12".
		final String pathname = outputDir + filename;
		return new FileOutputStream(pathname);
	}
	
	protected void processPDF(PDF pdf) throws Exception
	{
		if(!outputDir.endsWith("/"))
			outputDir = outputDir + "/";
		final File dir = new File(outputDir);
		if(!dir.isDirectory())
			throw new PDFException(outputDir+" is not a Directory");

		// Object numbers run from 0 through getMaxObjectNumber inclusive; a number with no object
		// yields null and produces no file.
		for(int i= 0; i <= pdf.getMaxObjectNumber(); i++)
		{
			final PDFObject obj = pdf.getObject(i);
			if(obj != null)
			{
				OutputStream os = getOutputStream("obj"+i);
				// ISO8859-1 maps each char up to 0xFF to one byte, so the text form is written
				// byte for byte. A stream object also gets its raw buffer in a sibling file named
				// obj<i>.stream.
				os.write(obj.toString().getBytes("ISO8859-1"));
				os.close();
				if(obj instanceof PDFStream)
				{
					os = getOutputStream("obj"+i+".stream");
					final PDFStream stream = (PDFStream)obj;
					os.write(stream.getBuffer());
					os.close();
				}
			}
		}
	}

	public static void main(String[] args)
	{
		new ExportAllObjects(args);
	}
}
