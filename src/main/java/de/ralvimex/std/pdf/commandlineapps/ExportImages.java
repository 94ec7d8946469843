/*
 * Exports image XObjects found through page resources, including those nested inside form
 * XObjects, as image files in an output directory. processPDF checks the directory and hands each
 * page's resources to processResources. That method recurses into forms and passes each image to
 * processImage under a dotted name such as "page2.Fm0.Im3". processImage rejects images it cannot
 * convert, printing the reason to standard error. For the rest, it streams the decoded pixel rows
 * into an image writer one scanline at a time.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.ArtComImageWriter;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFCIEBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFICCBasedColorSpace;
import de.ralvimex.std.pdf.color.PDFIndexedColorSpace;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;

/**
*  This program exports most ImageXObjects from a PDF file to ATF files.
*  This may be useful for analyzing problems with certain PDFs.<br>
*  (Up to now we only can export images whose color depth
*  is 8 bits, and we can't process some CIE based color spaces.)<br>
*/
public class ExportImages extends PDFInfoApp
{
	String outputDir;
	
	public ExportImages(String[] args)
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
		clp.setUsageText("This program exports most ImageXObjects from a PDF file to ATF files.\n"+
			"This may be useful for analyzing problems with certain PDFs.\n"+
			"(Up to now we only can export images whose color depth is 8 bits,\n"+
			  "and we can't process some CIE based color spaces.)"
			);
		return clp;
	}
	
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException
	{
		super.parseOptions(clp,args);
		outputDir = (String)clp.get("outputDir");
	}
	
	protected void processImage(String name,PDFImageXObject image)
	  throws IOException, PDFException
	{
		final Path base = Paths.get("").toAbsolutePath().normalize();
		final Path target = base.resolve(name + ".atf").normalize();
		if(!target.startsWith(base) || target.equals(base))
		{
			System.err.println(
			  "Can't handle image " + name + ": file name leaves the output directory.");
			return;
		}
		// Only 8 bits per component are accepted, because each row is read as exactly width times
		// components bytes, one byte per sample.
		final int bits = (int)image.getBitsPerComponent().getInt();
		if(bits != 8)
		{
			System.err.println(
			  "Can't handle image " + name + " using " + bits + " bits/component.");
			return;
		}
		// An image mask is only noted; it is still exported if the remaining checks pass.
		if(image.isImageMask())
			System.out.println("Hint: Image " + name + " is an image mask.");
		// An ICC-based space is replaced by its alternate before the checks. So an ICC image with
		// an RGB alternate passes, and its component count comes from that alternate.
		PDFColorSpace cs = image.getColorSpace();
		if(cs instanceof PDFICCBasedColorSpace)
			cs = ((PDFICCBasedColorSpace)cs).getAlternate();
		if(cs instanceof PDFIndexedColorSpace)
		{
			System.err.println(
			  "Can't handle image " + name + " using an indexed color space.");
			return;
		}
		if(cs instanceof PDFCIEBasedColorSpace)
		{
			System.err.println(
			  "Can't handle image " + name + " using an CIE based color space.");
			return;
		}
		final int width = (int)image.getWidth().getInt();
		final int height = (int)image.getHeight().getInt();
		final int components = cs.getComponents();
		// The file goes to outputDir plus the name: "/tmp/" and "page1.Im0" give
		// "/tmp/page1.Im0.atf". This relies on processPDF having appended the trailing slash.
		final ArtComImageWriter imageWriter = new ArtComImageWriter(outputDir + name + ".atf", width, height, components,
		  0.0, 0.0, "ArtCom ExportImages.java");
		final InputStream is = image.getContent(true);
		// One row holds width * components bytes. For example, a 100x50 image with 3 components
		// uses a 300-byte buffer that is filled 50 times, once per scanline written.
		byte[] buffer = new byte[width * components];
		for(int i=0; i < height; i++)
		{
			StreamUtils.readExactly(is, buffer);
			imageWriter.writeScan(buffer, 0);
		}
		imageWriter.close();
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
			// Forms produce no file of their own; only their resources are searched, with the form
			// key appended to the name prefix. XObjects that are neither forms nor images are
			// ignored.
			if(PDFFormXObject.isInstance(xObject))
			{
				final PDFFormXObject form = PDFFormXObject.getInstance(xObject);
				final String filename = basename + "." + key.getString();
				processResources(filename,form.getResources());
			}
			else if(PDFImageXObject.isInstance(xObject))
			{
				processImage(basename + "." + key.getString(),PDFImageXObject.getInstance(xObject));
			}
		}
	}
	
	protected void processPDF(PDF pdf) throws Exception
	{
		if(!outputDir.endsWith("/"))
			outputDir = outputDir + "/";
		final File dir = new File(outputDir);
		if(!dir.isDirectory())
			throw new PDFException(outputDir+" is not a Directory");
		// Pages are numbered from 1 through getPageCount inclusive.
		for(int i= 1; i <= pdf.getPageCount(); i++)
		{
			final String basename = "page" + i;
			final PDFPage page = pdf.getPage(i);
			final PDFResources res = page.getResources();
			processResources(basename,res);
		}
	}

	public static void main(String[] args)
	{
		new ExportImages(args);
	}
}
