/*
 * Stamps a text label onto an image file in place: the label (input path, current date and time,
 * and the text) is rendered as a PDF, rasterized by JawsRip into an ATF file, overlaid on the
 * input by an external filter command, and the filter's output then replaces the input. In main,
 * BeanCLParser fills the fields from the command line, then doIt runs the steps in order, each
 * returning the file name the next step needs. The temporary PDF, ATF and filter files are deleted
 * after the filter has run.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.psfrontend.JawsRip;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.io.ACFile;
import de.ralvimex.std.io.Filename;
import de.ralvimex.std.pdf.TextMark;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSReal;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.tools.ExecCmd;

import java.io.File;
import java.io.FileWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

public class StampIt
{
	private String text = "";
	private String input = "";
	private Integer xOffset = Integer.valueOf(0);
	private Integer yOffset = Integer.valueOf(0);
	/**
	 * Set by doIt from the input's suffix before callFilter uses it, so the output keeps the
	 * input's file type.
	 */
	private String outputFormat;
	/**
	 * Appended directly after "-s" in the filter command, with no space between.
	 */
	private String outputSpecialOptions = ":F=4";

	public void setText(String text)
	{
		this.text = text;
	}

	public void setInput(String input)
	{
		this.input = input;
	}

	public void setXOffset(Integer xOffset)
	{
		this.xOffset = xOffset;
	}

	public void setYOffset(Integer yOffset)
	{
		this.yOffset = yOffset;
	}

	public void setOutputSpecialOptions(String outputSpecialOptions)
	{
		this.outputSpecialOptions = outputSpecialOptions;
	}

	public String getText()
	{
		return text;
	}

	public String getInput()
	{
		return input;
	}

	public Integer getXOffset()
	{
		return xOffset;
	}

	public Integer getYOffset()
	{
		return yOffset;
	}

	public String getOutputSpecialOptions()
	{
		return outputSpecialOptions;
	}

	/**
	 * do actual work.
	 */
	public void doIt() throws Exception
	{
		// Fails before any temporary file is created.
		if (!(new File(input).exists()))
		{
			throw new RuntimeException(input + " does not exist");
		}

		outputFormat = Filename.getSuffix(input);
		String pdfFileName = createPDFTextMark();
		String stampFileName = ripPDFTextMark(pdfFileName);
		String filterFileName = generateFilterFile(stampFileName);
		// If any step before this throws, the temporary files created so far are left on disk.
		String outputFileName = callFilter(filterFileName);
		(new File(pdfFileName)).delete();
		(new File(stampFileName)).delete();
		(new File(filterFileName)).delete();
		// The input is overwritten only as the last step, after the temporary files are gone.
		renameOutput(outputFileName);
	}

	private String createPDFTextMark() throws Exception
	{

		TextMark.setTestSuite(true);
		String pdfFileName = ArtCom.getTempFile(".pdf", text, false).getCanonicalPath();
		DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.ENGLISH);
		// Locale.ENGLISH keeps the date text independent of the machine's locale; input "a.tif"
		// and text "proof" give "a.tif/<date time> proof".
		String label = input + "/" + df.format(new Date()) + " " + text;
		new TextMark(new String[]{"-text", label, "-output", pdfFileName});
		System.err.println("done");
		return pdfFileName;
	}

	/**
	 * rips the PDF text mark with JawsRip into an 8 bit ATF file at 2400 dpi.
	 */
	private String ripPDFTextMark(String pdfFileName) throws Exception
	{
		// A stale ATF file from an earlier run is deleted first, so the returned name cannot point
		// to an old raster.
		String atfFileName = Filename.requireSuffix(pdfFileName, "1.atf");
		File atfFile = new File(atfFileName);
		if (atfFile.exists())
		{
			atfFile.delete();
		}
		// The rip writes into the directory that holds the ATF file.
		JawsRip rip = new JawsRip("standard", atfFile.getParent());

		rip.overrideParameter("PDFExactPageSize", PSBool.TRUE);
		rip.overrideParameter("OutputFormatCT", new PSString("atf"));
		rip.overrideParameter("OutputSeparated", PSBool.FALSE);
		rip.overrideParameter("OutputBits", new PSInt(8));
		rip.overrideParameter("SeparationFallBack", new PSName("Separated"));
		PSArray resolution = new PSArray();
		// 600 × 4 = 2400 dpi, used for both axes of HWResolution.
		double dpiResolution = 600.0 * 4.0;
		resolution.put(new PSReal(dpiResolution));
		resolution.put(new PSReal(dpiResolution));
		rip.overrideParameter("HWResolution", resolution);
		rip.overrideParameter("Antialiasing", PSBool.FALSE);

		rip.ripFile(pdfFileName);

		return atfFileName;
	}

	private String generateFilterFile(String atfFileName)
	{
		try
		{
			String fltFileName = Filename.requireSuffix(atfFileName, "flt");
			FileWriter fltFile = new FileWriter(fltFileName);
			// Two input lines, the original image first and then the stamp raster, followed by the
			// overlay offsets, e.g. "Overlay offsetX=10 offsetY=-5".
			fltFile.write("Input file=" + input + "\n");
			fltFile.write("Input file=" + atfFileName + "\n");
			fltFile.write("Overlay offsetX=" + xOffset + " offsetY=" + yOffset + "\n");
			fltFile.close();
			return fltFileName;
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			// The stack trace is printed here because only the message is kept in the unchecked
			// exception.
			throw new RuntimeException(exception.getMessage());
		}
	}

	private String callFilter(String filterFileName) throws Exception
	{
		String outputFileName = ArtCom.getTempFile("." + outputFormat, text, false).getCanonicalPath();
		// With defaults this gives e.g. "GenFilt -o /tmp/out.tif -s:F=4 /tmp/stamp.flt".
		String filterCommand = "GenFilt -o " + outputFileName + " -s" + outputSpecialOptions + " " + filterFileName;

		ExecCmd.exec(filterCommand, System.out, System.out);
		return outputFileName;
	}

	private void renameOutput(String outputFileName) throws Exception
	{
		File outputFile = new File(outputFileName);
		File inputFile = new File(input);
		// File.renameTo can fail, for example across file systems, so ACFile.renameTo is tried as
		// a fallback.
		boolean rename = outputFile.renameTo(inputFile);
		if (!rename)
		{
			ACFile.renameTo(outputFile, inputFile);
		}
	}

	public static void main(String[] args)
	{
		StampIt instance = new StampIt();
		BeanCLParser.parseOptions(instance, args);
		try
		{
			instance.doIt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Exit status 1 on any failure.
			System.exit(1);
		}
	}
}
