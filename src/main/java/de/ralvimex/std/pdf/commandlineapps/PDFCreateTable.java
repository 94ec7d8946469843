/*
 * Reads a text file and lays its lines out as one column of text over as many PDF pages as it
 * needs, then writes the PDF. main sets up error reporting and builds the option parser with its
 * defaults, and parseOptions fills the bean properties. doIt then reads the lines and calls
 * fillNextPage once per page, moving the line offset forward by the count each call returns.
 * fillNextPage reads the layout fields (page size, edges, font and font size), so these must be
 * set before doIt runs.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.interpreter.PDFBaseContentGenerator;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class PDFCreateTable {

	private String input;
	private String output;
	private String font = "";
	/**
	 * Distances may be given in any unit; fillNextPage converts them to points with
	 * getValue(DistanceUnit.POINT) before writing coordinates.
	 */
	private Distance pageWidth;
	private Distance pageHeight;
	private Double fontSize;
	
	private Distance leftEdge;
	private Distance upperEdge;
	private Distance lowerEdge;

	/**
	 * Decodes the file named by input as ISO-8859-15 and returns one entry per line, without line
	 * terminators. An empty file gives an empty array.
	 */
	private String[] readInputFile() throws IOException {
		FileInputStream fis = new FileInputStream(input);
		InputStreamReader isr = new InputStreamReader(fis, "ISO_8859-15");
		BufferedReader br = new BufferedReader(isr);
		ArrayList lines = new ArrayList();
		String line;
		do {
			line = br.readLine();
			if (line != null)
				lines.add(line);
		} while (line != null);
		br.close();
		int l = lines.size();
		String[] result = new String[l];
		for (int i = 0; i < l; i++)
			result[i] = (String) lines.get(i);
			
		return result;
	}

	/**
	 * Writes raw text operators into the page's foreground content and returns how many lines from
	 * offset it placed. Whenever offset is below text.length, this is at least one line.
	 */
	private int fillNextPage(PDF pdf, PDFPage page, String[] text, int offset) throws PDFException {
		ContentGenerator bg = page.getBackgroundGraphics(pdf);
		// A save at the end of the background stream is matched by the restore at the start of the
		// foreground stream, so whatever lies between them cannot change the graphics state the
		// text starts with.
		bg.gSave();
		bg.close();
		ContentGenerator fg = page.getForegroundGraphics(pdf);
		fg.gRestore();
		PDFCopyGraphics g = (PDFCopyGraphics) fg.getPDFGraphics();
		PDFBaseContentGenerator bcg = g.getPDFBaseContentGenerator();
		PDFResources res = page.getResources();
		// When font is empty, no font is added to the resources, yet the text below still selects
		// /MyFont.
		if (font.length() > 0) {
			PDFName fontName = new PDFName(font);
			if (!PDFStandardFontName.isInstance(fontName)) {
				throw fontName.err("Not a Standard Fontname");
			}
			PDFStandardFont theFont = new PDFStandardFont(PDFStandardFontName.getInstance(fontName));
			res.addFont(theFont);
			PDFDictionary fontDict = res.getFontDict();
			// Renaming only works when the font just added is the sole entry. Its key is replaced
			// by MyFont so that the fixed name used by Tf below resolves.
			if (fontDict.size() > 1) {
				throw new PDFException("Failed to rename font. There is more than one font in the resources.");
			}
			PDFName oldName = (PDFName) fontDict.keys().nextElement();
			PDFObject value = fontDict.get(oldName);
			fontDict.remove(oldName);
			fontDict.put(new PDFName("MyFont"), value);
		}

		// A Separation space named All with tint 1, set for both stroke and fill, paints the text
		// at full strength on every colorant.
		PDFSeparationColorSpace csAll = new PDFSeparationColorSpace(PDFName.ALL);
		PDFName csAllName = res.addColorSpace(csAll);
		bcg.writeln(csAllName + " cs " + csAllName + " CS");

		bcg.writeln("1 SCN 1 scn");
		bcg.writeln("BT");
		// The font is set at size 1 and scaled by fontSize through Tm, so a leading of 1.24 text
		// units equals 1.24 × fontSize points. With 12 pt this is 14.88 pt per line.
		bcg.writeln("/MyFont 1 Tf");
		double leading = 1.24;
		bcg.writeln(leading + " TL");
		// Baseline of the first line. With the defaults, A4 height 841.89 pt minus 51.02 pt edge
		// minus 14.88 gives about 775.99 pt.
		double y = pageHeight.getValue(DistanceUnit.POINT) - upperEdge.getValue(DistanceUnit.POINT) - leading * fontSize.doubleValue();
		bcg.writeln(fontSize + " 0 0 " + fontSize + " " + leftEdge.getValue(DistanceUnit.POINT) + " " + y + " Tm");
		int count = 0;
		// Each line is shown with Tj and then moved down one leading with T*. The loop stops once
		// the baseline after the next one would fall below lowerEdge. With the defaults, after k
		// lines y − 14.88 < 51.02 first holds at k = 48, so an A4 page takes 48 lines.
		for (int i = offset; i < text.length; i++) {
			PDFString ps = new PDFString(text[i]);
			bcg.writeln(ps.toString() + " Tj T*");
			count++;
			y -= leading * fontSize.doubleValue();
			if (y - leading * fontSize.doubleValue() < lowerEdge.getValue(DistanceUnit.POINT))
				break;
		}
		bcg.writeln("ET");
		fg.close();
		// All five page boxes get the same full page rectangle, in points, with its origin at 0,0.
		PDFRectangle box = new PDFRectangle(0, 0, pageWidth.getValue(DistanceUnit.POINT), pageHeight.getValue(DistanceUnit.POINT));
		page.setMediaBox(box);
		page.setArtBox(box);
		page.setBleedBox(box);
		page.setTrimBox(box);
		page.setCropBox(box);
		return count;
	}

	/**
	 * The first page is the one a new PDF already holds. Later pages are created fresh and
	 * appended only after they are filled. Empty input still produces one page with an empty text
	 * block.
	 */
	public void doIt() throws Exception {
		String[] text = readInputFile();
		PDF pdf = new PDF();
		PDFPage page = pdf.getPage(1);
		int count = fillNextPage(pdf, page, text, 0);
		// The loop ends because each call places at least one remaining line.
		while (count < text.length) {
			page = new PDFPage();
			count += fillNextPage(pdf, page, text, count);
			pdf.appendPage(page);
		}

		BeanDictionaryUtility.addApplicationInfo(pdf, this);

		pdf.setCreatorAndProducer("PDFCreateTable");
		pdf.writeToFile(output);
		System.err.println("PDFCreateTable ready");
	}
	

    public String getInput() {
        return input;
    }

    public void setInput(String input) {
        this.input = input;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public Distance getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(Distance w) {
        this.pageWidth = w;
    }

    public Distance getPageHeight() {
        return pageHeight;
    }

    public void setPageHeight(Distance h) {
        this.pageHeight = h;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public Double getFontSize() {
        return fontSize;
    }

    public void setFontSize(Double fs) {
        this.fontSize = fs;
    }

    /**
     * @return Returns the leftEdge.
     */
    public Distance getLeftEdge() {
        return leftEdge;
    }

    /**
     * @param leftEdge The leftEdge to set.
     */
    public void setLeftEdge(Distance leftEdge) {
        this.leftEdge = leftEdge;
    }

    /**
     * @return Returns the lowerEdge.
     */
    public Distance getLowerEdge() {
        return lowerEdge;
    }

    /**
     * @param lowerEdge The lowerEdge to set.
     */
    public void setLowerEdge(Distance lowerEdge) {
        this.lowerEdge = lowerEdge;
    }

    /**
     * @return Returns the upperEdge.
     */
    public Distance getUpperEdge() {
        return upperEdge;
    }

    /**
     * @param upperEdge The upperEdge to set.
     */
    public void setUpperEdge(Distance upperEdge) {
        this.upperEdge = upperEdge;
    }


    /**
     * Defaults are A4 size, Courier at 12 pt and 18 mm edges. Input and output default to empty
     * strings, so parseOptions rejects the run unless both are given.
     */
    protected static CommandLineParser createCommandLineParser() {
        CommandLineParser clp = new CommandLineParser();

        clp.setUsageText(
            "PDFCreateTable is a simple tool to create a new PDF containing a table\n" +
            "consisting of columns and rows of text. The text is read from a text/csv file.\n" +
            "\n" +
            "For a first try, we don't support tables with more than one column!");

        clp.put("input", "The input file, which can be either a simple text file, or an CSV file.\n",
            String.class, "");
        clp.put("output", "The name of the PDF file to create.", String.class, "");
        clp.put("pageWidth", "The width of the page. Default is A4.", Distance.class, new Distance(210, DistanceUnit.MM));
        clp.put("pageHeight", "The height of the page. Default is A4.", Distance.class, new Distance(297, DistanceUnit.MM));
        clp.put("font", "The name of the font to use for the text. This must be one of the standard font names.", String.class, "Courier");
        clp.put("fontSize", "The font size (in point) to use for the text.", Double.class, new Double(12));
        clp.put("leftEdge", "The identation of the text on the left edge.", Distance.class, new Distance(18, DistanceUnit.MM));
        clp.put("upperEdge", "The edge at the top of the page.", Distance.class, new Distance(18, DistanceUnit.MM));
        clp.put("lowerEdge", "The edge at the bottom of the page.", Distance.class, new Distance(18, DistanceUnit.MM));

        return clp;
    }    


    /**
     * Option values reach the fields through the bean setters. Input and output are checked
     * afterwards because the parser accepts their empty defaults.
     */
    protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException {
        BeanCLParser.parseOptions(this, args, clp);

        if (input == null || input.length() == 0)
            throw new CommandLineParserException("No input file specified.");

        if (output == null || output.length() == 0)
            throw new CommandLineParserException("No output file specified.");
    }



	/**
	 * Any failure, from parsing options or from creating the PDF, is reported through ErrorManager
	 * with FATAL_EXIT.
	 */
	public static void main(String[] args) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFCreateTable");

        PDFCreateTable instance = new PDFCreateTable();
        CommandLineParser clp = PDFCreateTable.createCommandLineParser();

        try {
            instance.parseOptions(clp, args);
			instance.doIt();

        } catch (Throwable t) {
            ErrorManager.showError("PDFCreateTable:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
	}
}
