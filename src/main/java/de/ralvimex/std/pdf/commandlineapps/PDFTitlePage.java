/*
 * Builds a new first page for an existing PDF and writes the result to a given file or back into
 * the input. The command line options are declared in createCommandLineParser and read into fields
 * by parseOptions; createPDF then copies the page boxes of the old first page, draws an optional
 * logo at the top right of the trim box, and sets a tab-aligned title and body text in
 * overprinting CMYK black. The inner Table class lays out the body text, using the inherited font
 * and size fields together with cellspace.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.image.AbstractRasterImageFileReader;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.cttopdf.CTImage;
import de.ralvimex.std.pdf.cttopdf.CTToPDF;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFExtGState;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;

public class PDFTitlePage extends TextPDFMakerApp {

	private String input;
	private String output;

	private String title;
	private double titleSize = 18;
	private String logo;
	private String text;

	/**
	 * Distances in points: border insets the content from the trim box, indent shifts only the
	 * body text, and cellspace separates table columns.
	 */
	private double border;
	private double indent;
	private double cellspace;

	public PDFTitlePage(String[] args) {
		super(args);
	}

	@Override
	protected CommandLineParser createCommandLineParser() {
		CommandLineParser clp = super.createCommandLineParser();

		// Unlike the options below, input and output get no default value here, and parseOptions
		// rejects them when they are empty.
		clp.put("input",
				"Name of the input PDF file.",
				String.class);
		clp.put("output",
				"Name of the output PDF file. This may be the same as the input PDF.",
				String.class);

		clp.put("title",
				"Title to be displayed in the upper left corner. May contain linebreaks \\n and tabulators \\t for formatting.",
				String.class,
				"");
		clp.put("logo",
				"Filename of an image to be displayed in the upper right corner.",
				String.class,
				"");
		clp.put("text",
				"Text to be displayed. May contain linebreaks \\n and tabulators \\t for formatting.",
				String.class,
				"");
		clp.put("titleSize",
				"Fontsize for the tile in point.",
				Double.class,
				new Double(18));
		clp.put("border",
				"White border between trimbox and content in point.",
				Double.class,
				new Double(12));
		clp.put("indent",
				"Additional indentation for the normal text in point.",
				Double.class,
				new Double(0));
		clp.put("cellspace",
				"Horizontal space between cells in a table in point.",
				Double.class,
				new Double(12));
		return clp;
	}

	@Override
	protected void parseOptions(CommandLineParser clp,
			String[] args) throws CommandLineParserException, PDFException {
		super.parseOptions(clp,
				args);

		input = (String)clp.get("input");
		if (input == null || input.equals(""))
			throw new CommandLineParserWrongArgumentTypeException(input);

		// An unreadable input ends the process with exit status 1 before any output name is read.
		File inputFile = new File(input);
		if (!inputFile.canRead()) {
			System.err.println("Input file '" + input + "' cannot be read.");
			System.exit(1);
		}

		output = (String)clp.get("output");
		if (output == null || output.equals(""))
			throw new CommandLineParserWrongArgumentTypeException(output);

		title = (String)clp.get("title");
		logo = (String)clp.get("logo");
		text = (String)clp.get("text");
		titleSize = ((Double)clp.get("titleSize")).doubleValue();
		border = ((Double)clp.get("border")).doubleValue();
		indent = ((Double)clp.get("indent")).doubleValue();
		cellspace = ((Double)clp.get("cellspace")).doubleValue();
	}

	/**
	 * Splits the body text into a grid and works out the x offset of each column relative to the
	 * left edge of the text.
	 */
	private class Table {
		String[][] table;
		int nRows;
		int nCols;
		double[] columnWidth;
		double rowHeight;
		double[] columnX;

		Table() throws PDFException {
			// find number of rows and columns
			String[] lines = text.split("\\\\n");
			nRows = lines.length;
			nCols = 0;
			for (int i = 0; i < nRows; i++) {
				String line = lines[i];
				// A line with k literal \t sequences has k+1 cells; nCols is the largest count
				// over all lines, so shorter rows keep null cells that are skipped later.
				int count = 1;
				for (int j = 0; j < line.length() - 1; j++) {
					if (line.charAt(j) == '\\' && line.charAt(j+1) == 't')
						count ++;
				}
				if (count > nCols)
					nCols = count;
			}
			// fill the table
			table = new String[nRows][nCols];
			for (int i = 0; i < nRows; i++) {
				String line = lines[i];
				String[] cells = line.split("\\\\t");
				for (int j = 0; j < cells.length; j++) {
					table[i][j] = cells[j];
				}
			}
			// find the width of every column
			columnWidth = new double[nCols];
			for (int i = 0; i < nRows; i++) {
				for (int j = 0; j < nCols; j++) {
					String cell = table[i][j]; 
					if (cell != null) {
						// A column is as wide as its widest cell at the inherited font size.
						double width = font.getBBox(cell, size).getWidth();
						if (width > columnWidth[j])
							columnWidth[j] = width;
					}
				}
			}
			columnX = new double[nCols];
			// Offsets add up: with column widths 40 and 60 and cellspace 12, columnX is 0, 52,
			// 124.
			for (int i = 1; i < nCols; i++) {
				columnX[i] = columnX[i-1] + columnWidth[i-1] + cellspace;
			}
		}
	}

	@Override
	public void createPDF() throws Exception {
		PDF pdf = new PDF(input);
		PDFPage newPage = new PDFPage();
		// mediabox & co
		PDFPage oldPage1 = pdf.getPage(1);
		// The new page takes all five boxes from the old first page, so it has the same size and
		// the trim box can be used for placement.
		newPage.setCropBox(oldPage1.getCropBox());
		newPage.setMediaBox(oldPage1.getMediaBox());
		PDFRectangle trimBox = oldPage1.getTrimBox();
		newPage.setTrimBox(trimBox);
		newPage.setArtBox(oldPage1.getArtBox());
		newPage.setBleedBox(oldPage1.getBleedBox());
		// logo
		ContentGenerator g = newPage.getForegroundGraphics(pdf);
		if (logo.length() > 0) {
			g.gSave();
			AbstractRasterImageFileReader image = CTToPDF.openImageReader(logo);
			ProgressIndicator progress = PDF.getProgressIndicator("Logo");
			CTImage ctImage = new CTImage(image,
					"JPG",
					100,
					CTToPDF.getACS("auto",
							logo),
					false,
					progress);
			double widthPoints = ctImage.getImageWidth().getValue(DistanceUnit.POINT);
			double heightPoints = ctImage.getImageHeight().getValue(DistanceUnit.POINT);
			// Places the image's upper right corner one border inside the trim box's upper right
			// corner.
			g.translate(trimBox.getURX() - border - widthPoints,
					trimBox.getURY() - border - heightPoints);
			// An image XObject fills the unit square, so scaling by the size in points gives its
			// natural size; gSave and gRestore keep this transform away from the text.
			g.scale(widthPoints,
					heightPoints);
			g.setXObject(ctImage);
			g.gRestore();
		}
		// create the black overprinting text
		PDFExtGState gs = new PDFExtGState();
		// Overprint on with mode 1, together with pure CMYK black, lets the text print over the
		// logo instead of knocking it out.
		gs.setop(PDFBoolean.TRUE);
		gs.setOPM(PDFInteger.ONE);
		PDFColorSpace cs = PDFBaseColorSpace.DEVICECMYK;
		PDFArray color = new PDFArray(0.0, 0.0, 0.0, 1.0);
		g.gSave();
		g.setGState(gs);
		g.setFillingColorSpace(cs);
		g.setFillingColor(color);
		// Baselines move down from here; for example with URY 800, border 12 and titleSize 18, the
		// first title line sits at 770 and the second at 743.
		double vPos = trimBox.getURY() - border;
		if (title.length() > 0) {
			String[] titleLines = title.split("\\\\n");
			String[][] titleCells = new String[titleLines.length][];
			int titleCols = 0;
			for (int i = 0; i < titleLines.length; i++) {
				titleCells[i] = titleLines[i].split("\\\\t");
				titleCols = Math.max(titleCols, titleCells[i].length);
			}
			double[] titleWidth = new double[titleCols];
			for (int i = 0; i < titleCells.length; i++) {
				for (int j = 0; j < titleCells[i].length; j++) {
					titleWidth[j] = Math.max(titleWidth[j],
							font.getBBox(titleCells[i][j], titleSize).getWidth());
				}
			}
			for (int i = 0; i < titleCells.length; i++) {
				vPos -= (i == 0) ? titleSize : titleSize * 1.5;
				double x = trimBox.getLLX() + border;
				for (int j = 0; j < titleCells[i].length; j++) {
					g.beginText();
					g.setFont(titleSize,
							font);
					g.setTextPosition(x,
							vPos);
					g.showText(titleCells[i][j]);
					g.endText();
					// Each title column starts after the widest cell of the previous column plus
					// cellspace, so tabs line up across lines.
					x += titleWidth[j] + cellspace;
				}
			}
			// Leaves one title size of space before the body text.
			vPos -= titleSize;
		}
		if (text.length() > 0) {
			Table t = new Table();
			for (int i = 0; i < t.nRows; i++) {
				for (int j = 0; j < t.nCols; j++) {
					String cell = t.table[i][j];
					if (cell != null) {
						double x = trimBox.getLLX() + border + indent + t.columnX[j];
						// Row i of the body text sits (i+1) leading steps of 1.5 times the font
						// size below the end of the title.
						double y = vPos - (i+1)*size*1.5;
						g.beginText();
						g.setFont(size, font);
						g.setTextPosition(x, y);
						g.showText(cell);
						g.endText();
					}
				}
			}
		}
		g.gRestore();
		g.close();
		// Puts the new page in front of the existing first page.
		pdf.insertPage(1,
				newPage,
				true);
		BeanDictionaryUtility.addApplicationInfo(pdf,
				this,
				input);
		pdf.setProducer("PDFTitlePage");

		File inputFile = new File(input);
		File outputFile = new File(output);
		// When both names point to the same file, the document is updated in place instead of
		// written anew.
		if (outputFile.equals(inputFile)) {
			pdf.update();
			pdf.close();
		} else {
			pdf.writeToFile(output);
			pdf.close();
		}
		System.err.println("PDFTitlePage ready");
	}

	/**
	 * Inserts a title page into the given PDF.
	 * 
	 * @param args Command line arguments.
	 */
	static public void main(String args[]) {
		// All the work starts from the inherited constructor that is called with the arguments.
		@SuppressWarnings("unused")
		PDFTitlePage application = new PDFTitlePage(args);
		
	}
}
