/*
 * Builds a PDF for a CD case: the back insert with two spine strips, the disc title and a numbered
 * listing of a directory, and above it the front cover with a fold strip, the title and today's
 * date. Both are placed by offsets from the command line. createPDF scales user space so one unit
 * is a millimetre and uses the font, size and output fields inherited from TextPDFMakerApp. With
 * the withLabel option, addCDLabel adds a page that writes the title and the listing as inward
 * spirals by way of textSpiral.
 */
package de.ralvimex.std.pdf.tests;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.TextPDFMakerApp;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;

import java.io.File;
import java.util.Calendar;

/**
 *	Given a disc title and a directory, create a CDCover listing the directory contents.
 */
public class CDCoverCreator extends TextPDFMakerApp {

	protected String discTitle;
	protected String directory;
	/**
	 * Read as a plain flag, so it is FALSE unless the option is given.
	 */
	protected Boolean withLabel;
		
	// cover
	protected Double coverXOffset, coverYOffset;
	// label
	protected Double labelXOffset, labelYOffset;


	public CDCoverCreator(String[] args) {
		super(args);
	}

	// Constants ///////////////////////////////////////////////////
	private final double BORDERWIDTH = 6.5; // mm
	/**
	 * All sizes are millimetres. The back is 151 by 118 with 6.5-wide spine strips at both sides,
	 * and the front is 121 square plus a fold strip of 151 - 121 = 30.
	 */
	private final double BACKWIDTH = 151; // mm
	private final double BACKHEIGHT = 118; // mm
	private final double COVERWIDTH = 121; // mm
	private final double COVERHEIGHT = 121; // mm
	private final double DISTANCE = 10; // mm

	/**
	 * Create the command line parser for this application.
	 * @return the clp
	 */
	protected CommandLineParser createCommandLineParser() {
		// Adds this tool's options to those the parent parser already defines.
		CommandLineParser clp = super.createCommandLineParser();
		clp.put("title", "The disc title", String.class, "");
		clp.put(
			"directory",
			"The directory to index",
			String.class,
			"/cdrom");
		clp.put("withLabel", "Create a label to stick on the CD");
			
		// cover
		clp.put(
			"coverXOffset",
			"The offset of the cover in X",
			Double.class,
			new Double(29.4));
		clp.put(
			"coverYOffset",
			"The offset of the cover in Y",
			Double.class,
			new Double(24.0));
		// label
		clp.put(
			"labelXOffset",
			"The offset of the label in X",
			Double.class,
			new Double(105.0));
		clp.put(
			"labelYOffset",
			"The offset of the label in Y",
			Double.class,
			new Double(79.93));

		return clp;
	}

	/**
	 * Parse the options for this application.
	 * @param clp	The command line parser
	 * @param args	The command line arguments as given by Java
	 */
	protected void parseOptions(CommandLineParser clp, String[] args)
		throws CommandLineParserException, PDFException {
		super.parseOptions(clp, args);

		discTitle = (String) clp.get("title");
		directory = (String) clp.get("directory");
		// withLabel is declared without a type, so a default of FALSE is supplied for when it is
		// absent.
		withLabel = (Boolean) clp.get("withLabel", Boolean.FALSE);
			
		// cover
		coverXOffset = (Double) clp.get("coverXOffset");
		coverYOffset = (Double) clp.get("coverYOffset");
		// label
		labelXOffset = (Double) clp.get("labelXOffset");
		labelYOffset = (Double) clp.get("labelYOffset");
	}

	/**
	 * Today's date as YYYY-MM-DD.
	 */
	private static String createDate() {
		// Calendar.MONTH counts from zero, hence the +1. Single digits get a leading zero, so
		// March 5 gives "-03-05" after the year.
		Calendar today = Calendar.getInstance();
		String date = "";
		date += today.get(Calendar.YEAR);
		date += "-";
		if ((today.get(Calendar.MONTH) + 1) < 10)
			date += "0";
		date += (today.get(Calendar.MONTH) + 1);
		date += "-";
		if ((today.get(Calendar.DAY_OF_MONTH)) < 10)
			date += "0";
		date += (today.get(Calendar.DAY_OF_MONTH));
		return date;
	}

	////////////////////////////////////////////////////////////
	// Main PDF Creator
	////////////////////////////////////////////////////////////
	protected void createPDF() throws Exception {
		PDF pdf = new PDF();
		PDFPage page = pdf.getPage(1);
		ContentGenerator g = page.getForegroundGraphics(pdf);
			
		PDFExtGState gstate = new PDFExtGState();
		// The line width is set after the millimetre scale is in effect, so strokes come out about
		// 0.05 mm wide.
		gstate.setLW(new de.ralvimex.std.pdf.objects.PDFReal(0.05));
			
		String date = createDate();
			
		// draw outline
		g.gSave();
		// 25.4 mm equal 72 points, so after this scale one user unit is one millimetre.
		g.scale(72.0 / 25.4, 72.0 / 25.4);
		g.translate(coverXOffset.doubleValue(), coverYOffset.doubleValue());
		g.setGState(gstate);
		PDFRectangle rect =
			new PDFRectangle(0, 0, BACKWIDTH, BACKHEIGHT);
		g.rectangle(rect);
		g.stroke();
			
		// draw sides
		PDFRectangle rectleft = new PDFRectangle(0, 0, BORDERWIDTH, BACKHEIGHT);
		g.rectangle(rectleft);
		g.stroke();
		// Each spine text is wrapped in its own gSave/gRestore so the translate and rotate do not
		// affect later drawing.
		g.gSave();
		g.translate(BORDERWIDTH, 0);
		g.rotate(90);
		g.beginText();
		g.setFont(5.5, font);
		g.setTextPosition(0.5, 1);
		g.showText(date + " / " + discTitle);
		g.endText();
		g.gRestore();
		PDFRectangle rectright =
			new PDFRectangle(BACKWIDTH - BORDERWIDTH, 0, BACKWIDTH, BACKHEIGHT);
		g.rectangle(rectright);
		g.stroke();
		g.gSave();
		// Moving to the top of the right strip and rotating by 270 makes this text run downward,
		// the opposite of the left spine.
		g.translate(BACKWIDTH - BORDERWIDTH, BACKHEIGHT);
		g.rotate(270);
		g.beginText();
		g.setTextPosition(0.5, 1);
		g.setFont(5.5, font);
		g.showText(date + " / " + discTitle);
		g.endText();
		g.gRestore();

		// write content
		// The background
		double fsize = size * 25.4 / 72.0;
		// disc title
		g.beginText();
		// The first position in the text object is absolute, at x 13 and two line heights below
		// the top. Each later setTextPosition moves relative to the start of the previous line.
		g.setTextPosition(13.0, BACKHEIGHT - 2 * fsize);
		g.setFont(fsize * 1.5, font);
		g.showText(discTitle);
		g.setFont(fsize, font);
		// contents
		File dir = new File(directory);
		if (dir.isDirectory()) {
			String list[] = dir.list();
			for (int i = 0; i < list.length; ++i) {
				g.setTextPosition(0, -fsize);
				// Stops before the listing runs off the back. With fsize 3.53, 118 / 3.53 is about
				// 33.4, so entries 0 to 29 are printed and a 31st line shows "..." instead.
				// dir.list gives no guaranteed order.
				if ((i + 4) * fsize < BACKHEIGHT) {
					g.showText(i + ". " + list[i]);
				} else {
					g.showText("...");
					break;
				}
			}
		}
		g.endText();

		// The front
		g.translate(0, BACKHEIGHT + DISTANCE);
		rect = new PDFRectangle(0, 0, BACKWIDTH, COVERHEIGHT);
		g.rectangle(rect);
		g.stroke();

		PDFRectangle rectfold =
			new PDFRectangle(0, 0, BACKWIDTH - COVERWIDTH, COVERHEIGHT);
		g.rectangle(rectfold);
		g.stroke();

		g.gSave();
		g.beginText();
		g.setTextPosition(BACKWIDTH - COVERWIDTH + 10, COVERHEIGHT - 21);
		g.setFont(2 * fsize, font);
		// Shrinks the title by a factor of 0.8 until it fits between x = 40 and the right edge at
		// 151.
		while (g.textWidth(discTitle)+(BACKWIDTH - COVERWIDTH + 10)>BACKWIDTH) {
			fsize *= 0.8;
			g.setFont(2 * fsize, font);
		} 
		g.showText(discTitle);
		g.setTextPosition(0, -2 * size);
		g.setFont(size, font);
		g.showText(date);

		g.endText();
		g.gRestore();

		// Closes the outer gSave begun before the millimetre scale.
		g.gRestore();

		g.close();
		// The label is added only after the cover's graphics are closed.
		if (withLabel)
			addCDLabel(pdf);
		PDFInfoDictionary info = pdf.getInfoDictionary();

		info.setCreator(
			new de.ralvimex.std.pdf.objects.PDFString(
				getName() + " $Revision: 1.10 $"));
		pdf.writeToFile(output);
	}

	private void addCDLabel(PDF pdf) throws PDFException {
		// The label goes on a new page that is inserted at position 1.
		PDFPage page = new PDFPage();
		ContentGenerator g = page.getForegroundGraphics(pdf);

		g.scale(72.0 / 25.4, 72.0 / 25.4);
		// The spirals are centred on the label offset, in millimetres.
		g.translate(labelXOffset.doubleValue(), labelYOffset.doubleValue());
		double fsize = size * 25.4 / 72.0;
		// The title spiral starts at radius 58 minus its 1.5-times font size. The returned count
		// of started turns is used to push the next spiral inward.
		int rotations = textSpiral(g, discTitle + " / " + createDate(), fsize * 1.5, 58 - fsize * 1.5 );
		System.err.println("rotations = " + rotations);
		String content = "";
		File dir = new File(directory);
		if (dir.isDirectory()) {
			String list[] = dir.list();
			for (int i = 0; i < list.length; ++i) {
				content += (i + ". " + list[i] + " / ");
			}
		}
		// The listing starts inside the title spiral. With fsize 3.53 and one title turn, it
		// starts at 58 - 5.29 - 3.53 ≈ 49.2.
		rotations = textSpiral(g, content, fsize, 58 - fsize * 1.5 * rotations - fsize );
		System.err.println("rotations = " + rotations);

		g.close();
		pdf.insertPage(1, page, false);
	}
	
	// degrees / 360 * 2 * PI * radius = fontsize
	// degrees / 360 = fontsize / (2 * PI * radius)
	// degrees = 360 * fontsize / (2 * PI * radius)
	// degrees = 180 * fontsize / (PI * radius)
	// decrease radius by degrees / 360 * fontsize
	// gap to other character = radius * degrees / 360 * 2 * PI
	// returns the number of started turns of the spiral
	private int textSpiral ( ContentGenerator g, String text, double fontsize, double startradius ) throws PDFException {
		// Draws one character at a time at (0, radius) after a clockwise rotation by the angle
		// used so far. The angle grows by width * 180 / (PI * radius) degrees. For example, a
		// 2-unit glyph at radius 50 adds about 2.29 degrees.
		double rotation = 0;
		double radius = startradius;
		for (int i=0; i<text.length(); ++i) {
			g.gSave();
			g.rotate(-rotation);
			g.beginText();
			g.setTextPosition(0,radius);
			g.setFont(fontsize, font);
			
			String c = text.substring(i,i+1);
			double width = g.textWidth(c);
			g.showText(c);
			System.err.print(c);
			
			g.endText();
			g.gRestore();
			
			// degrees = 360 * gap / (2 * PI * radius)
			rotation += width * (180.0 / (radius * Math.PI));

			// The radius shrinks by one font size for each full turn, which keeps the turns from
			// overlapping. Drawing stops once the radius falls below 21, even if text is left
			// over.
			radius = startradius - ( rotation / 360 * fontsize );
			if (radius<21) break;
		}
		System.err.println();
		// Truncates to a count of started turns. For example, 400 degrees gives 2 and 100 degrees
		// gives 1.
		return (int) (rotation / 360 + 1);
	}

	public static void main(String[] args) {
		new CDCoverCreator(args);
	}

}
