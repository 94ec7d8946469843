package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Inserts a footline with page information (filename, date, pagesize) on the
 * first page of each given document.
 */
public class PDFSubtitle {
	/**
	 * Format for the footline. The string will be used as parameter for
	 * MessageFormat. Accepted parameters are:
	 * <ul>
	 * <li>{0}: the filename of the input PDF</li>
	 * <li>{1}: the current date</li>
	 * <li>{2}: the width of the page</li>
	 * <li>{3}: the height of the page</li>
	 * </ul>
	 */
	private String title = "{0} / {1} {2} x {3}";

	/**
	 * Name of the standard font to be used for the footline.
	 */
	private String fontName = "Helvetica";

	/**
	 * Size of the font for the footline.
	 */
	private Distance fontSize = new Distance(12, DistanceUnit.POINT);

	/**
	 * Width of the invisible border around the footline which helps to make sure
	 * that the footline stays readable.
	 */
	private Distance border = new Distance(2, DistanceUnit.POINT);

	/**
	 * Set the page box to be used for creating the title string with the
	 * information about the page size. One of
	 * <ul>
	 * <li>TrimBox</li>
	 * <li>BleedBox</li>
	 * <li>ArtBox</li>
	 * <li>MediaBox</li>
	 * <li>CropBox</li>
	 * </ul>
	 */
	private PDFPageBoxEnum pageBox = PDFPageBoxEnum.MediaBox;
	/**
	 * Unit of the size information in the generated title.
	 */
	private DistanceUnit unit = DistanceUnit.CM;

	/**
	 * If this flag is set, then the page box containing all the information on
	 * the page size will not be changed. Otherwise it will be set to include
	 * the size of the title which will change the page size.
	 */
	private boolean keepPageSize = false;

	/**
	 * Position of the footline. The first character is 'i' (inside) or 'o'
	 * (outside) of the position box, the optional second character is 'l'
	 * (left), 'c' (center) or 'r' (right).
	 */
	private String position = "il";
	/**
	 * Only main fills posH and posInside, from position; doIt reads these two fields and never
	 * position itself. A posH of 0 falls into the left case.
	 */
	private char posH = 0;
	private boolean posInside = false;

	/**
	 * Page box relative to which the footline is positioned.
	 */
	private PDFPageBoxEnum positionBox = PDFPageBoxEnum.MediaBox;

	/**
	 * Creates the subtitle for a certain page.
	 * 
	 * @throws PDFException
	 */
	private String createSubtitle(PDFPage page, String filename)
			throws PDFException {
		// The date is taken for each file, so every footline shows the time that file was
		// processed.
		Date cDate = new Date();
		String mesDate = DateFormat.getDateTimeInstance(DateFormat.FULL,
				DateFormat.FULL, ArtCom.getLocale()).format(cDate);
		// calculate page dimensions
		PDFRectangle rect = page.fetchBoxByName(pageBox);
		Distance hD = new Distance(rect.getHeight(), DistanceUnit.POINT);
		Distance wD = new Distance(rect.getWidth(), DistanceUnit.POINT);
		String h = hD.toString(2, unit);
		String w = wD.toString(2, unit);
		// create text to show
		return MessageFormat.format(title, filename, mesDate, w, h);
	}

	/**
	 * Adds the footline to the first page of every given PDF file and saves
	 * the file.
	 * 
	 * @throws Exception
	 */
	public void doIt(Vector v) throws Exception {
		// Every element must be a String file name. An empty vector changes nothing.
		Enumeration e = v.elements();
		// font face and size
		PDFStandardFont font = new PDFStandardFont(PDFStandardFontName
				.getInstance(new PDFName(fontName)));
		font.setEncoding(PDFPredefinedEncoding
				.createEncoding(PDFPredefinedEncoding.ISOLATIN1ENCODING));
		while (e.hasMoreElements()) {
			String filename = (String) e.nextElement();
			// create PDF object
			PDF pdf = new PDF(filename);
			// Only the first page gets a footline.
			PDFPage page = pdf.getPage(1);
			// create text to show
			String subtitle = createSubtitle(page, filename);
			// ensure even values for q/Q
			ContentGenerator bg = page.getBackgroundGraphics(pdf);
			bg.gSave();
			bg.close();
			// add subtitle at the end of the foreground stream
			ContentGenerator fg = page.getForegroundGraphics(pdf);
			fg.gRestore();
			// size in point (pt)
			double fSize = fontSize.getValue(DistanceUnit.POINT);
			double borderPt = border.getValue(DistanceUnit.POINT);
			// position the highlight
			PDFRectangle myBox;
			// width of page in pt
			double pageWidth = 0;
			myBox = page.fetchBoxByName(positionBox);
			// Only 0, 90, 180 and 270 are handled. Any other value, including a negative one (the
			// % keeps the sign), skips the transform and leaves pageWidth at 0.
			int rotate = ((int) page.getRotate().getInt()) % 360;
			if (keepPageSize) {
				// The origin moves to the box corner that appears lower left once the page is
				// rotated, and the text is turned with it. pageWidth is the box extent along that
				// displayed bottom edge.
				if (rotate == 0) {
					fg.translate(myBox.getLowerLeftX().getDouble(), myBox
							.getLowerLeftY().getDouble());
					pageWidth = myBox.getWidth();
				} else if (rotate == 90) {
					fg.translate(myBox.getUpperRightX().getDouble(), myBox
							.getLowerLeftY().getDouble());
					fg.rotate(90);
					pageWidth = myBox.getHeight();
				} else if (rotate == 180) {
					fg.translate(myBox.getUpperRightX().getDouble(), myBox
							.getUpperRightY().getDouble());
					fg.rotate(180);
					pageWidth = myBox.getWidth();
				} else if (rotate == 270) {
					fg.translate(myBox.getLowerLeftX().getDouble(), myBox
							.getUpperRightY().getDouble());
					fg.rotate(270);
					pageWidth = myBox.getHeight();
				}
			} else {
				// add space and translate for under/over text
				if (rotate == 0) {
					myBox.setLowerLeftY(PDFReal
							.getInstance(myBox.getLowerLeftY().getDouble()
									- fSize - 2 * borderPt));
					fg.translate(myBox.getLowerLeftX().getDouble(), myBox
							.getLowerLeftY().getDouble());
					pageWidth = myBox.getWidth();
				} else if (rotate == 90) {
					myBox.setUpperRightX(PDFReal
							.getInstance(myBox.getUpperRightX().getDouble()
									+ fSize + 2 * borderPt));
					fg.translate(myBox.getUpperRightX().getDouble(), myBox
							.getLowerLeftY().getDouble());
					fg.rotate(90);
					pageWidth = myBox.getHeight();
				} else if (rotate == 180) {
					myBox.setUpperRightY(PDFReal
							.getInstance(myBox.getUpperRightY().getDouble()
									+ fSize + 2 * borderPt));
					fg.translate(myBox.getUpperRightX().getDouble(), myBox
							.getUpperRightY().getDouble());
					fg.rotate(180);
					pageWidth = myBox.getWidth();
				} else if (rotate == 270) {
					myBox.setLowerLeftX(PDFReal
							.getInstance(myBox.getLowerLeftX().getDouble()
									- fSize - 2 * borderPt));
					fg.translate(myBox.getLowerLeftX().getDouble(), myBox
							.getUpperRightY().getDouble());
					fg.rotate(270);
					pageWidth = myBox.getHeight();
				}
				page.applyPageBoxDefaults();
				// The chosen box takes the enlarged rectangle, and each box that must contain it
				// is widened by union, so the nesting MediaBox ⊇ CropBox/BleedBox ⊇ TrimBox/ArtBox
				// still holds.
				if (positionBox.equals(PDFPageBoxEnum.MediaBox)) {
					page.setMediaBox(myBox);
					page.setCropBox(myBox);
				} else if (positionBox.equals(PDFPageBoxEnum.ArtBox)) {
					page.setArtBox(myBox);
					page.setBleedBox(PDFRectangle.union(myBox, page
							.getBleedBox()));
					page.setTrimBox(PDFRectangle
							.union(myBox, page.getTrimBox()));
					page.setMediaBox(PDFRectangle.union(myBox, page
							.getMediaBox()));
					page.setCropBox(PDFRectangle.union(myBox, page.getCropBox()));
				} else if (positionBox.equals(PDFPageBoxEnum.TrimBox)) {
					page.setTrimBox(myBox);
					page.setBleedBox(PDFRectangle.union(myBox, page
							.getBleedBox()));
					page.setMediaBox(PDFRectangle.union(myBox, page
							.getMediaBox()));
					page.setCropBox(PDFRectangle.union(myBox, page.getCropBox()));
				} else if (positionBox.equals(PDFPageBoxEnum.BleedBox)) {
					page.setBleedBox(myBox);
					page.setMediaBox(PDFRectangle.union(myBox, page
							.getMediaBox()));
					page.setCropBox(PDFRectangle.union(myBox, page.getCropBox()));
				} else if (positionBox.equals(PDFPageBoxEnum.CropBox)) {
					page.setCropBox(myBox);
					page.setMediaBox(PDFRectangle.union(myBox, page
							.getMediaBox()));
				}
			}
			// The text width is scaled by the font size, with one border added on each side.
			// Example: a width of 10 at 12 pt with 2 pt border gives 124 pt. The height is 16 pt.
			double width = font.getWidth(subtitle) * fSize + 2 * borderPt;
			double height;
			height = fSize + 2 * borderPt;
			double x;
			// If the text is wider than pageWidth, 'r' and 'c' give a negative x.
			switch (posH) {
				case 'r':
					// right
					x = pageWidth - width;
					break;
				case 'c':
					// center
					x = (pageWidth - width) / 2;
					break;
				default:
					// left
					x = 0;
					break;
			}
			double y;
			// Inside puts the footline's lower edge on the origin. Outside puts it one footline
			// height below the origin.
			if (posInside) {
				// inside
				y = 0;
			} else {
				// outside
				y = -height;
			}
			fg.translate(x, y);
			// 1 is white instead of default color.
			fg.setFillingGray(page.getResources(), PDFInteger.ONE);
			// white background behind the text
			fg.rectangle((0 + borderPt / 2), (0 - borderPt / 2), (width
					- borderPt), (height - borderPt));
			fg.fill();
			// start cursor one border inside
			fg.translate(borderPt, borderPt);
			// 0 is black instead of default color.
			fg.setFillingGray(page.getResources(), PDFInteger.ZERO);
			// fill in text
			fg.beginText();
			fg.setFont(fSize, font);
			fg.setTextPosition(0, 0);
			fg.showText(subtitle);
			fg.endText();
			fg.close();
			pdf.setProducer("PDFSubtitle");
			BeanDictionaryUtility.addApplicationInfo(pdf, this, filename);
			// Each input file is saved in place; there is no separate output name.
			pdf.update();
		}
	}

	/**
	 * Command line entry: reads the options and file names and adds the
	 * footline to every given PDF file.
	 */
	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFSubtitle");
		PDFSubtitle subtitle = new PDFSubtitle();
		CommandLineParser clp = new CommandLineParser();
		Vector v = BeanCLParser.parseOptionsAndFileNames(subtitle, args, clp);
		// Matching is case-insensitive. An empty position keeps the defaults: outside, left. A bad
		// character prints the usage and processes no file.
		if (subtitle.position.length() >= 1) {
			switch (subtitle.position.charAt(0)) {
				case 'O':
				case 'o':
					subtitle.posInside = false;
					break;
				case 'I':
				case 'i':
					subtitle.posInside = true;
					break;
				default:
					System.err.println("Error in parameter 'position'.");
					clp.printUsage("Usage:");
					return;
			}
		}
		if (subtitle.position.length() >= 2) {
			switch (subtitle.position.charAt(1)) {
				case 'L':
				case 'l':
					subtitle.posH = 'l';
					break;
				case 'R':
				case 'r':
					subtitle.posH = 'r';
					break;
				case 'C':
				case 'c':
					subtitle.posH = 'c';
					break;
				default:
					System.err.println("Error in parameter 'position'.");
					clp.printUsage("Usage:");
					return;
			}
		}
		try {
			subtitle.doIt(v);
		} catch (Throwable e) {
			ErrorManager.showError("PDFSubtitle:" + e.getMessage(),
					ErrorManager.FATAL_EXIT, e);
		}
	}

	/**
	 * @return the border
	 */
	public Distance getBorder() {
		return border;
	}

	/**
	 * @param border
	 *            the border to set
	 */
	public void setBorder(Distance border) {
		this.border = border;
	}

	/**
	 * @return the fontName
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * @param fontName
	 *            the fontName to set
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * @return the fontSize
	 */
	public Distance getFontSize() {
		return fontSize;
	}

	/**
	 * @param fontSize
	 *            the fontSize to set
	 */
	public void setFontSize(Distance fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the pageBox
	 */
	public PDFPageBoxEnum getPageBox() {
		return pageBox;
	}

	/**
	 * @param pageBox
	 *            the pageBox to set
	 */
	public void setPageBox(PDFPageBoxEnum pageBox) {
		this.pageBox = pageBox;
	}

	/**
	 * @return the unit
	 */
	public DistanceUnit getUnit() {
		return unit;
	}

	/**
	 * @param unit
	 *            the unit to set
	 */
	public void setUnit(DistanceUnit unit) {
		this.unit = unit;
	}

	/**
	 * @return the keepPageSize
	 */
	public boolean getKeepPageSize() {
		return keepPageSize;
	}

	/**
	 * @param keepPageSize
	 *            the keepPageSize to set
	 */
	public void setKeepPageSize(boolean keepPageSize) {
		this.keepPageSize = keepPageSize;
	}

	/**
	 * @return the positionBox
	 */
	public PDFPageBoxEnum getPositionBox() {
		return positionBox;
	}

	/**
	 * @param positionBox
	 *            the positionBox to set
	 */
	public void setPositionBox(PDFPageBoxEnum positionBox) {
		this.positionBox = positionBox;
	}

	/**
	 * @return the position
	 */
	public String getPosition() {
		return position;
	}

	/**
	 * @param position
	 *            the position to set
	 */
	public void setPosition(String position) {
		this.position = position;
	}
}
