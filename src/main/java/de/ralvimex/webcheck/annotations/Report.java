/*
 * Lays out annotated images as a list of PDF pages: each record gets its image in a left column,
 * with numbered or dotted markers and outline shapes clipped to the image, while a right column
 * carries the record title, a colored status line per current annotation and the word-wrapped
 * annotation text. createReport drives the flow record by record. Every drawing helper appends to
 * the shared content sequence currentCS and moves the shared downward cursor y_currentLine, so
 * whenever a helper may start a new page the caller continues with the page it returns. closePage
 * must store currentCS before getNewPage replaces it. addFooters runs only after all pages are
 * closed, because it reopens each stored page and reuses the same cursor and sequence fields.
 */
package de.ralvimex.webcheck.annotations;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.image.PDFImage;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.ClipPath;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.Path;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFPoint;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.LineCap;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.PaperFormat;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Implements IACConstants, which supplies the FSEP used in the template paths below.
 */
public class Report implements IACConstants {

	/**
	 * Both default directories resolve to the same folder under the library path; only the file
	 * names differ between first and later pages.
	 */
	private static final String DEFAULT_TEMPLATE_FIRST_PAGE_DIR = ArtCom.getBitslibPath() + FSEP + "examples" + FSEP + "pdf" + FSEP;
	private static final String DEFAULT_TEMPLATE_REST_PAGES_DIR = ArtCom.getBitslibPath() + FSEP + "examples" + FSEP + "pdf" + FSEP;
	/**
	 * Instance fields rather than constants, so the constructor can swap in the A3 templates.
	 */
	private String DEFAULT_TEMPLATE_FIRST_PAGE_FILE = "annotation-report.pdf";
	private String DEFAULT_TEMPLATE_REST_PAGES_FILE = "annotation-report2.pdf";

	/**
	 * Each font size also serves as a line height: writeTextLine lowers y_currentLine by the size
	 * it wrote with.
	 */
	private static final double FONT_SIZE_HEADER = 12;
	private static final double FONT_SIZE_IMAGES = 20;
	private static final double FONT_SIZE_POINT = 30;
	private static final double FONT_SIZE_TEXT = 9;
	private static final double FONT_SIZE_TITLE = 11;

	private static final PDFColor FONT_COLOR_GREEN = new PDFColor(1.0, 0.0, 1.0, 0.0);
	private static final PDFColor FONT_COLOR_RED = new PDFColor(0.0, 1.0, 1.0, 0.0);
	/**
	 * Passing this null color makes createTextObject skip setFillColor, so the text keeps the
	 * library's default fill.
	 */
	private static final PDFColor FONT_COLOR_NULL = null;
	private static final PDFColor COLOR_CYAN = new PDFColor(1.0, 0.0, 0.0, 0.0);

	/**
	 * Image column width in points; each image's height follows from it and the image's aspect
	 * ratio.
	 */
	private int IMAGES_WITDH = 250;

	/**
	 * A hairline, used for the footer rule and for the rule under the header of continuation
	 * pages.
	 */
	private static final double LINE_WITDH_HEADER = 0.01;
	private static final double LINE_WITDH_PATH = 1;
	private static final double LINE_WITDH_SEPARATION = 1;

	/**
	 * Content must stay above MARGIN_BOTTOM plus one text line (75 + 9 = 84) or a page break is
	 * forced; the footer rule itself is drawn at 75.
	 */
	private static final int MARGIN_BOTTOM = 75;
	private static final int MARGIN_TOP = 75;
	/**
	 * The cursor starts 200 below the top (plus 12) on first-page templates and 150 below on
	 * default continuation pages.
	 */
	private static final int MARGIN_TOP_FIRST_PAGE = 200;
	private static final int MARGIN_TOP_REST_PAGES = 150;

	/**
	 * A4 layout: image column from 75 to 325, text column from 400 to 525, so wrapped text lines
	 * are at most 125 points wide.
	 */
	private int X_TEXT_START = 400;
	private int X_TEXT_END = 525;
	private int X_IMAGE_START = 75;
	private int X_IMAGE_END = X_IMAGE_START + IMAGES_WITDH;

	/**
	 * Finished pages in order; rebuilt by each createReport call.
	 */
	private List pages;
	/**
	 * Content sequence of the page being built; every drawing helper appends to it.
	 */
	private ContentObjectSequence currentCS = null;
	private String title = "";

	/**
	 * Height-to-width ratio of the last loaded image, reused when connectors are drawn for its
	 * annotations.
	 */
	double imageRatio;
	/**
	 * Top-left corner of the current record's image; null when the image failed or the record has
	 * no annotations.
	 */
	private PDFPoint point0x0;

	/**
	 * Baseline of the next right-column text line, in PDF coordinates that grow upward, so writing
	 * moves it down.
	 */
	private double y_currentLine = 0;
	/**
	 * Bottom edge of the most recent image; addLineEndRecord uses it to place the separator below
	 * whichever column ends lower.
	 */
	private double y_currentImage = 0;

	private boolean isImgInCurrentPage = false;
	private boolean isA3format = false;
	private boolean drawLines = false;

	private PDFStandardFont fontForHeader = null;
	private PDFStandardFont fontForImages = null;
	private PDFStandardFont fontForText = null;

	/*==========================================================================================*/
	/* Konstruktor: Standardinitialisierung */
	/*==========================================================================================*/

	public Report(boolean useA3format, boolean drawLines) {
		// The layout fields belong to the instance, so an A3 report leaves later A4 reports as
		// they are.
		if (useA3format) {
			DEFAULT_TEMPLATE_FIRST_PAGE_FILE = "annotation-report-A3.pdf";
			DEFAULT_TEMPLATE_REST_PAGES_FILE = "annotation-report2-A3.pdf";

			// A3 layout: image column 75 to 525 and text column 575 to 775, giving 200-point text
			// lines.
			IMAGES_WITDH = 450;

			X_TEXT_START = 575;
			X_TEXT_END = 775;

			X_IMAGE_START = 75;
			X_IMAGE_END = X_IMAGE_START + IMAGES_WITDH;

			isA3format = true;
		}
		this.drawLines = drawLines;
	}

	/*==========================================================================================*/
	/* PDF-Reportdokument beschreiben */
	/*==========================================================================================*/

	public List createReport(List records, String titleIn, boolean printHistory) {
		// A null title or the literal "No Title" leaves the field as it was, which is empty on a
		// fresh instance, so no title is printed in the headers.
		if (titleIn != null && !titleIn.equals("No Title")) {
			title = titleIn;
		}

		// The list is reset before any early exit, so null or empty records, or a font failure,
		// return an empty list and load no template.
		pages = new ArrayList();
		if (records != null && !records.isEmpty() && setFonts()) {
            // Must come after setFonts and after pages is emptied, since getNewPage picks the
            // first-page template when pages is empty.
            PDFPage page = getNewPage(false);
			Iterator e = records.iterator();
			while (e.hasNext()) {
				ReportInputFile.ReportInputRecord rir = (ReportInputFile.ReportInputRecord) e.next();
				// Each record may break onto new pages, so the returned page replaces the local
				// one.
				page = addNewRecord(page, rir, printHistory);
			}

			// The last page is stored here; earlier pages were stored by the helpers when they
			// broke.
			closePage(page);

			// Footers need the final page count, so they are added only once every page is in the
			// list.
			addFooters();
		}

		return pages;
	}

	/**
	 * Lays out one record in four steps: the image with its markers, the title, the annotation
	 * texts and a closing separator, passing the possibly replaced page through each.
	 */
	private PDFPage addNewRecord(PDFPage page, ReportInputFile.ReportInputRecord record, boolean printHistory) {
		// Annotations JSON-Array erzeugen
		JSONArray annot = ReportUtils.getAnnotationsArray(record.getDsnAnnotation());

		// Annotation-Bild ausgeben
		point0x0 = null;
		// addAnnotationImage sets point0x0 only when the image is drawn and annotations exist; it
		// was reset just above.
		page = addAnnotationImage(page, record.getDsnImage(), annot);
		// This is set only when the image was placed. It is cleared by page breaks, so
		// connecting lines are never drawn to an image on an earlier page.
		isImgInCurrentPage = point0x0 != null;

		// Annotation-Titel ausgeben
		page = addAnnotationTitle(page, record.getTitle());

		// Annotation-Text ausgeben
		if (annot != null) {
			// Without an annotations array only the image, title and separator appear.
			page = addAnnotationText(page, record.getDsnImage(), annot, printHistory);
		}

		// End-Marker ausgeben
		addLineEndRecord();

		return page;
	}

	/**
	 * Scales the image to IMAGES_WITDH with its top edge at the cursor; for example an 800 by 600
	 * point image gives ratio 0.75 and height 187.5 on A4, so from a cursor of 500 its bottom edge
	 * lies at 312.5. Read failures print a message and write a red notice instead.
	 */
	private PDFPage addAnnotationImage(PDFPage page, String dsnImage, JSONArray annot) {
		try {

			PDFImage img = new PDFImage(dsnImage, DecodeFilters.DCTDECODE);
			imageRatio = img.getHeightPoints() / img.getWidthPoints();
			double imgHeight = IMAGES_WITDH * imageRatio;

			// Bild: Y-Koordinate bestimmen
			y_currentImage = y_currentLine - imgHeight;
			// A bottom edge below 84 starts a new page, and the image is placed again from that
			// page's cursor, without a second check.
			if (y_currentImage < (MARGIN_BOTTOM + FONT_SIZE_TEXT)) {
				closePage(page);
				page = getNewPage(false);
				y_currentImage = y_currentLine - (IMAGES_WITDH * imageRatio);
			}

			// The image is registered in the resources of the page it is drawn on, so this must
			// follow the page break.
			img.setName(page.getResources().addXObject(img));

			// Transformations-Matrix
			CTM ctm = new CTM(IMAGES_WITDH, 0, 0, imgHeight, X_IMAGE_START, y_currentImage);

			// The matrix above maps the image's unit square to IMAGES_WITDH by imgHeight with its
			// lower-left corner at (X_IMAGE_START, y_currentImage).
			FlatGState gstate = new FlatGState();
			gstate.concat(ctm);

			// XObject erzeugen
			XObject xobj = new XObject(img, gstate);
			currentCS.add(xobj);

			if (annot != null) {
				// Annotation coordinates are fractions measured from the image's top-left corner,
				// hence this corner and not the bottom one.
				point0x0 = new PDFPoint(X_IMAGE_START, y_currentImage + imgHeight);
				addImageReferences(point0x0, IMAGES_WITDH, IMAGES_WITDH * imageRatio, annot);
			}
		} catch (PDFException e1) {
			System.err.println("Image file '" + dsnImage + "' cannot be read (1)");
			// The failed image leaves the cursor unchanged, so the record continues on the current
			// line.
			addImageNotAvailable();
		} catch (IOException e2) {
			System.err.println("Image file '" + dsnImage + "' cannot be read (2)");
			addImageNotAvailable();
		}

		return page;
	}

	/**
	 * Writes the notice in the image column and undoes the cursor advance, so the text column
	 * starts on the same baseline.
	 */
	private void addImageNotAvailable() {
		writeTextLine("Image not available", X_IMAGE_START, fontForText, FONT_SIZE_TEXT, FONT_COLOR_RED);
		y_currentLine += FONT_SIZE_TEXT;
	}

	// Titel der Annoation in RBO ausschreiben
	private PDFPage addAnnotationTitle(PDFPage page, String title) {
		// The title may wrap over several 11-point lines; afterwards one more title-height gap is
		// left.
		if (title != null && !title.equals("")) {
			page = writeTextWithoutLineFeed(page, title, X_TEXT_START, fontForText, FONT_SIZE_TITLE, FONT_COLOR_NULL);
			y_currentLine -= FONT_SIZE_TITLE;
		}
		return page;
	}

	private PDFPage addAnnotationText(PDFPage page, String dsnImage, JSONArray annots, boolean printHistory) {
		// Annotations with actualVersion "yes" get a status line and, when their image is on this
		// page and lines are enabled, a connector; other versions are printed only when
		// printHistory is set, as plain text.
		for (int i = 0; i < annots.length(); i++) {
			JSONObject annot = ReportUtils.getAnnotationObject(annots, i);
			if (annot == null) {
				continue;
			}

			String s = ReportUtils.getAnnotationValueString(annot, "actualVersion");
			if (printHistory || s.equals("yes")) {
				if (s.equals("yes")) {
					// Status der Annotation schreiben
					page = writeAnnotationStatus(page, annot);

					// Linie zum Text in Annotation zeichnen
					if (isImgInCurrentPage && drawLines) {
						addAnnotationLine(point0x0, IMAGES_WITDH, IMAGES_WITDH * imageRatio, annot);
					}
				}

				// Annotationstext
				s = ReportUtils.createAnnotationString(annots, annot, i);
				// The text may break pages; afterwards a blank gap of one text line separates
				// annotations.
				page = writeTextWithLineFeed(page, s);
				y_currentLine -= FONT_SIZE_TEXT;
			}
		}

		return page;
	}

	private void addAnnotationLine(PDFPoint point0x0, double imgWidth, double imgHeight, JSONObject annot) {
		// Relative Position der Annotation im Bild (0-1)
		double xOriginal = ReportUtils.getAnnotationValueDouble(annot, "x");
		double yOriginal = ReportUtils.getAnnotationValueDouble(annot, "y");

		// Absolute Position der Annotation im Bild (bei Seitenverhältnis 1:1)
		double x = point0x0.getX().getDouble() + (imgWidth * xOriginal);
		// y is measured down from the image's top edge: with y 0.2 and height 187.5 the point lies
		// 37.5 below point0x0.
		double y = point0x0.getY().getDouble() - (imgHeight * yOriginal);

		// Absolute Position des Referenzpunktes in RBO
		Path path = ReportUtils.drawLine(X_TEXT_START, y_currentLine + 11.25, x, y);

		// PathObject erzeugen
		FlatGState gs = new FlatGState();
		gs.setStrokeColor(COLOR_CYAN);
		gs.setLineWidth(LINE_WITDH_PATH);
		gs.setLineCapStyle(LineCap.RoundCap);

		PathObject po = new PathObject();
		po.setGState(gs);
		po.setPath(path);
		po.setStroke(true);
		po.setFill(false);
		currentCS.add(po);
	}

	/**
	 * Marks each current annotation on the image: a cyan dot when connectors are drawn, otherwise
	 * its 1-based number in the state color, then its outline shape if its type yields one.
	 */
	private void addImageReferences(PDFPoint point0x0, double imgWidth, double imgHeight, JSONArray annots) {
		for (int i = 0; i < annots.length(); i++) {
			JSONObject annot = ReportUtils.getAnnotationObject(annots, i);
			if (annot == null) {
				continue;
			}

			String s = ReportUtils.getAnnotationValueString(annot, "actualVersion");
			if (s.equals("yes")) {
				String state = ReportUtils.getAnnotationValueString(annot, "state");
				PDFColor fontColor = getColorForState(state);

				// TextObject - Referenz auf Annotation im Bild erzeugen
				TextObject to = null;
				if (drawLines) {
					// The dot is cyan to match the connector lines, whatever the state.
					to = createPointForImage(point0x0, imgWidth, imgHeight, annot, COLOR_CYAN);
				} else {
					to = createTextForImage(point0x0, imgWidth, imgHeight, annot, fontColor);
				}
				if (to != null) {
					currentCS.add(to);
				}

				// PathObject - Grafische Zeichnungen im Bild erzeugen
				PathObject po = createPathForImage(point0x0, imgWidth, imgHeight, annot, fontColor);
				if (po != null) {
					currentCS.add(po);
				}
			}
		}
	}

	/**
	 * Builds the stroked outline for the annotation's graphType in the state color, clipped to the
	 * image rectangle so parts outside the image are cut off; returns null when the type yields no
	 * path.
	 */
	private PathObject createPathForImage(PDFPoint point0x0, double imgWidth, double imgHeight, JSONObject annot, PDFColor fontColor) {
		String type = ReportUtils.getAnnotationValueString(annot, "graphType");

		PathObject po = null;
		Path path = createPathForGraphType(point0x0, imgWidth, imgHeight, annot, type);
		if (path != null) {
			PDFRectangle imgRect = new PDFRectangle(point0x0.getX().getDouble(), point0x0.getY().getDouble() - imgHeight, point0x0.getX().getDouble() + imgWidth, point0x0.getY().getDouble());
			Path imgPath = new Path(imgRect);
			// The clip rectangle spans from the image's bottom-left corner (top minus imgHeight)
			// to its top-right corner.
			ClipPath cp = new ClipPath(imgPath, ContentObject.WIND_NON_ZERO);

			FlatGState gs = new FlatGState();
			gs.setStrokeColor(fontColor);
			gs.setLineWidth(LINE_WITDH_PATH);
			gs.setLineCapStyle(LineCap.RoundCap);
			gs.addClipObject(cp);

			po = new PathObject();
			po.setGState(gs);
			po.setPath(path);
			po.setStroke(true);
			po.setFill(false);
		}

		return po;
	}

	/**
	 * Converts the annotation's fractional coordinates to page points and picks the shape by type;
	 * unknown types fall through to null.
	 */
	private Path createPathForGraphType(PDFPoint point0x0, double imgWidth, double imgHeight, JSONObject annot, String type) {
		if (type == null) {
			return null;
		}

		String desc = null;
		// Positions are drawn only for the four marker texts checked below; any other desc returns
		// before coordinates are read.
		if (type.equals("position")) {
			desc = ReportUtils.getAnnotationValueString(annot, "desc");
			if (desc == null) {
				return null;
			} else if (desc.equals("-----") == false && desc.equals("+++++") == false && desc.equals("OKAY") == false && desc.equals("READABILITY") == false) {
				return null;
			}
		}

		// Relative Werte des Bildausschnitts (0-1)
		double rXOriginal = ReportUtils.getAnnotationValueDouble(annot, "rX");
		double rYOriginal = ReportUtils.getAnnotationValueDouble(annot, "rY");
		double rWOriginal = ReportUtils.getAnnotationValueDouble(annot, "rW");
		double rHOriginal = ReportUtils.getAnnotationValueDouble(annot, "rH");

		// Absolute Werte des Bildausschnitts (bei Seitenverhältnis 1:1)
		double rXNew = point0x0.getX().getDouble() + (imgWidth * rXOriginal);
		double rYNew = point0x0.getY().getDouble() - (imgHeight * rYOriginal);
		// rRightNew and rBottomNew are edge coordinates, not sizes. For example, with
		// rX 0.1, rW 0.2, width 250 and start 75, the edges are 100 and 150.
		double rRightNew = rXNew + (imgWidth * rWOriginal);
		double rBottomNew = rYNew - (imgHeight * rHOriginal);

		if (type.equals("rectangle")) {
			return ReportUtils.drawRectangle(rXNew, rYNew, rRightNew, rBottomNew);
		}

		// Relative Position der Annotation im Bild (0-1)
		double xOriginal = ReportUtils.getAnnotationValueDouble(annot, "x");
		double yOriginal = ReportUtils.getAnnotationValueDouble(annot, "y");

		// Absolute Position der Annotation im Bild (bei Seitenverhältnis 1:1)
		double x = point0x0.getX().getDouble() + (imgWidth * xOriginal);
		double y = point0x0.getY().getDouble() - (imgHeight * yOriginal);

		if (type.equals("circle")) {
			// The radius is the horizontal distance from the centre to the box's left edge: x 0.3
			// and rX 0.2 on a 250-point image give 25.
			return ReportUtils.drawCircle(x, y, x - rXNew);
		}

		if (type.equals("ellipse")) {
			// The radii are the horizontal distance to the box's left edge and the difference
			// between the box's bottom edge and the centre.
			return ReportUtils.drawEllipse(x, y, x - rXNew, rBottomNew - y);
		}

		if (type.equals("polyline")) {
			// Polylines read their own points from the annotation, so only the image frame is
			// passed.
			return ReportUtils.drawPolyline(point0x0, imgWidth, imgHeight, annot);
		}

		if (type.equals("position")) {
			if (desc != null) {
				if (desc.equals("-----")) {
					// Position markers use a fixed size of 10 at the annotation point, independent
					// of the box.
					return ReportUtils.drawMinus(x, y, 10);
				}
				if (desc.equals("+++++")) {
					return ReportUtils.drawPlus(x, y, 10);
				}
				if (desc.equals("OKAY")) {
					return ReportUtils.drawTick(x, y, 10);
				}
				if (desc.equals("READABILITY")) {
					return ReportUtils.drawCircle(x, y, 10);
				}
			}
		}

		return null;
	}

	/**
	 * Builds the annotation's 1-based number at 20 points in the state color, shifted left by half
	 * its measured width so it centres on the point, with the baseline 10 below the point; id 4
	 * shows "5".
	 */
	private TextObject createTextForImage(PDFPoint point0x0, double imgWidth, double imgHeight, JSONObject annot, PDFColor fontColor) {
		// ID der Annotation im Bild: Absolute Position der Annotation im Bild
		// (bei Seitenverhältnis 1:1) in Koordinaten umrechnen

		// Annotationsnummer +1 im Text
		long id = ReportUtils.getAnnotationValueLong(annot, "id") + 1;

		// Relative Position der Annotation im Bild (0-1)
		double xOriginal = ReportUtils.getAnnotationValueDouble(annot, "x");
		double yOriginal = ReportUtils.getAnnotationValueDouble(annot, "y");

		// Absolute Position der Annotation im Bild (bei Seitenverhältnis 1:1)
		double x = point0x0.getX().getDouble() + (imgWidth * xOriginal);
		double y = point0x0.getY().getDouble() - (imgHeight * yOriginal);

		FlatGState gstate = new FlatGState();
		gstate.beginText();

		CTM ctm = new CTM(1, 0, 0, 1, x, y);
		gstate.concat(ctm);

		TextObject to = new TextObject(new PDFString(String.valueOf(id)), gstate);
		to.getDescriptor().selectFont(fontForImages, FONT_SIZE_IMAGES);

		// Breite der Textnummer ermitteln
		double w = 0;
		try {
			// A failed or zero measurement leaves the number starting at the point instead of
			// centred on it.
			w = to.getWidth();
		} catch (PDFException e) {
		}

		// Nummer um halbe Breite nach links rücken
		if (w != 0) {
			x -= w / 2;
		}

		// neuen FlatGState coden (sonst beziehen sich die Angaben auf den vorhergehenden Tetxteintrag)
		gstate = new FlatGState();
		gstate.beginText();

		ctm = new CTM(1, 0, 0, 1, x, y - 10);
		gstate.concat(ctm);
		to.setGState(gstate);

		to.getDescriptor().selectFont(fontForImages, FONT_SIZE_IMAGES);
		to.getDescriptor().setFillColor(fontColor);

		return to;
	}

	/**
	 * Same placement steps as createTextForImage, but with a 30-point dot whose baseline is 2
	 * below the point, so it sits near where the connector ends.
	 */
	private TextObject createPointForImage(PDFPoint point0x0, double imgWidth, double imgHeight, JSONObject annot, PDFColor fontColor) {
		// Relative Position der Annotation im Bild (0-1)
		double xOriginal = ReportUtils.getAnnotationValueDouble(annot, "x");
		double yOriginal = ReportUtils.getAnnotationValueDouble(annot, "y");

		// Absolute Position der Annotation im Bild (bei Seitenverhältnis 1:1)
		double x = point0x0.getX().getDouble() + (imgWidth * xOriginal);
		double y = point0x0.getY().getDouble() - (imgHeight * yOriginal);

		FlatGState gstate = new FlatGState();
		gstate.beginText();

		CTM ctm = new CTM(1, 0, 0, 1, x, y);
		gstate.concat(ctm);

		TextObject to = new TextObject(new PDFString("."), gstate);
		to.getDescriptor().selectFont(fontForImages, FONT_SIZE_POINT);

		// Breite des Punktes ermitteln
		double w = 0;
		try {
			w = to.getWidth();
		} catch (PDFException e) {
		}

		// Punkt um halbe Breite nach links rücken
		if (w != 0) {
			x -= w / 2;
		}

		// neuen FlatGState coden (sonst beziehen sich die Angaben auf den vorhergehenden Tetxteintrag)
		gstate = new FlatGState();
		gstate.beginText();

		ctm = new CTM(1, 0, 0, 1, x, y - 2);
		gstate.concat(ctm);
		to.setGState(gstate);

		to.getDescriptor().selectFont(fontForImages, FONT_SIZE_POINT);
		to.getDescriptor().setFillColor(fontColor);

		return to;
	}

	/**
	 * Splits on newlines and writes each line with wrapping, starting a continuation page before
	 * any line that would begin below 84; empty lines vanish because StringTokenizer merges
	 * consecutive delimiters.
	 */
	private PDFPage writeTextWithLineFeed(PDFPage page, String s) {
		String line;
		StringTokenizer st = new StringTokenizer(s, "\n");
		while (st.hasMoreTokens()) {
			line = st.nextToken();

			if (y_currentLine < (MARGIN_BOTTOM + FONT_SIZE_TEXT)) {
				closePage(page);
                page = getNewPage(true);
                isImgInCurrentPage = false;
            }

			page = writeTextWithoutLineFeed(page, line, X_TEXT_START, fontForText, FONT_SIZE_TEXT, FONT_COLOR_NULL);
		}

		return page;
	}

	/**
	 * Writes "#n: " and then the state text on the same baseline; id 2 with state stateReady gives
	 * "#3: " followed by the looked-up state text in green.
	 */
	private PDFPage writeAnnotationStatus(PDFPage page, JSONObject annot) {
		// Annotationsnummer +1 im Text
		long l = ReportUtils.getAnnotationValueLong(annot, "id") + 1;

		// Annotationstext zusammenstellen
		StringBuffer sb = new StringBuffer();
		sb.append("#").append(l).append(":").append(" ");
		String id = sb.toString();

		// Status der Annotation ermitteln
		String stateKey = ReportUtils.getAnnotationValueString(annot, "state");
		String stateValue = ReportUtils.getStateValueForKey(stateKey);
		PDFColor fontColor = getColorForState(stateKey);

		// Breite der ID Nummer ermitteln
		double w = 0;
		// Measured only to find where the state text starts; this object is never added to the
		// page.
		TextObject to = createTextObject(id, new FlatGState(), fontForText, FONT_SIZE_TEXT, FONT_COLOR_NULL);
		try {
			w = to.getWidth();
		} catch (PDFException e) {
		}

		// prüfen, ob die Ausgabe auf der aktuellen Seite erfolgen kann
		if (y_currentLine < (MARGIN_BOTTOM + FONT_SIZE_TEXT)) {
			closePage(page);
            page = getNewPage(true);
            isImgInCurrentPage = false;
        }

		// ID Nummer schreiben
		writeTextLine(id, X_TEXT_START, fontForText, FONT_SIZE_TEXT, FONT_COLOR_NULL);
		// Undoes the advance so the state text shares the ID's baseline; the state write then
		// moves the cursor down one line.
		y_currentLine += FONT_SIZE_TEXT;

		// Status-Text schreiben
		writeTextLine(stateValue, X_TEXT_START + w, fontForText, FONT_SIZE_TEXT, fontColor);

		return page;
	}

	/**
	 * Three state keys map to green; any other key, including null, gives red.
	 */
	private PDFColor getColorForState(String key) {
		PDFColor fontColor = FONT_COLOR_RED;
		if (key != null) {
			if (key.equals("stateReady") || key.equals("stateInvisible") || key.equals("stateNote")) {
				fontColor = FONT_COLOR_GREEN;
			}
		}
		return fontColor;
	}

	/**
	 * Writes s at x, word-wrapping at the text column width (125 points on A4, 200 on A3), and
	 * returns the page, which changes if a wrapped line needs a page break. Only the wrapping
	 * branch checks the bottom margin.
	 */
	private PDFPage writeTextWithoutLineFeed(PDFPage page, String s, double x, PDFFont font, double fontSizePoint, PDFColor fontColor) {
		int lineWidth = X_TEXT_END - X_TEXT_START;

		TextObject to = createTextObject(s, new FlatGState(), font, fontSizePoint, fontColor);
		try {
			double d = to.getWidth();
			if (d < lineWidth) {
				writeTextLine(s, x, font, fontSizePoint, fontColor);
			} else {
				StringBuffer sb = new StringBuffer();
				StringTokenizer st = new StringTokenizer(s);
				String word;
				while (st.hasMoreTokens()) {
					word = st.nextToken();
					// Measures the candidate line with the next word; when it is too wide, the
					// words collected so far are written and this word starts the next line.
					to.setText(new PDFString(sb.toString() + " " + word));
					if (to.getWidth() > lineWidth) {
						// Zeile voll, auf nächste Seite springen?
						if (y_currentLine < (MARGIN_BOTTOM + fontSizePoint)) {
							closePage(page);
                            page = getNewPage(true);
                            isImgInCurrentPage = false;
                        }

						writeTextLine(sb.toString(), x, font, fontSizePoint, fontColor);

						sb = new StringBuffer();
						to = createTextObject("", new FlatGState(), font, fontSizePoint, fontColor);
					}
					sb.append(word).append(" ");
				}

				// ggfs. Textrest ausgeben
				if (sb.length() > 0) {
					writeTextLine(sb.toString(), x, font, fontSizePoint, fontColor);
				}
			}
		} catch (PDFException e) {
		}

		return page;
	}

	/**
	 * Draws s with its baseline at the cursor and moves the cursor down by the font size: a
	 * 9-point line at 500 leaves the cursor at 491.
	 */
	private void writeTextLine(String s, double x, PDFFont font, double fontSizePoint, PDFColor fontColor) {
		FlatGState gstate = new FlatGState();
		gstate.beginText();

		CTM ctm = new CTM(1, 0, 0, 1, x, y_currentLine);
		gstate.concat(ctm);

		currentCS.add(createTextObject(s, gstate, font, fontSizePoint, fontColor));

		y_currentLine -= fontSizePoint;
	}

	/**
	 * Draws at a fixed position and leaves the cursor alone; used for the template headers.
	 */
	private void writeTextLine2(String s, double x, double y, PDFFont font, double fontSizePoint, PDFColor fontColor) {
		FlatGState gstate = new FlatGState();
		gstate.beginText();

		CTM ctm = new CTM(1, 0, 0, 1, x, y);
		gstate.concat(ctm);

		currentCS.add(createTextObject(s, gstate, font, fontSizePoint, fontColor));
	}

	private TextObject createTextObject(String s, FlatGState gstate, PDFFont font, double fontSizePoint, PDFColor fontColor) {
		TextObject to = new TextObject(new PDFString(s), gstate);
		to.getDescriptor().selectFont(font, fontSizePoint);
		// Identity comparison: only the null marker skips the fill color.
		if (fontColor != FONT_COLOR_NULL) {
			to.getDescriptor().setFillColor(fontColor);
		}

		return to;
	}

	// Neue Seite über Seitenvorlage erzeugen
	private PDFPage getNewPage(boolean isAnnotationContinuation) {
		// The first page, or any page when a custom first-page template exists under the custom
		// path, uses a first-page template with margin 200 and the first-page header; other pages
		// use the default continuation template with margin 150.
		boolean isCustomerTemplate = false;
		PDFPage page = new PDFPage();

		int margin_top = MARGIN_TOP;
		if (pages.isEmpty()) {
			// Pfad bestimmen: kundenspezifisches Template vorhanden?
			String dsn = ArtCom.getCustomPath() + FSEP + DEFAULT_TEMPLATE_FIRST_PAGE_FILE;
			File f = new File(dsn);
			if (f.exists() && f.canRead()) {
				isCustomerTemplate = true;
			} else {
				dsn = DEFAULT_TEMPLATE_FIRST_PAGE_DIR + DEFAULT_TEMPLATE_FIRST_PAGE_FILE;
			}
			page = getPageFromTemplate(dsn);
			margin_top = MARGIN_TOP_FIRST_PAGE;
		} else {

			// Pfad bestimmen: kundenspezifisches Template vorhanden?
			String dsn = ArtCom.getCustomPath() + FSEP + DEFAULT_TEMPLATE_FIRST_PAGE_FILE;
			File f = new File(dsn);
			if (f.exists() && f.canRead()) {
				margin_top = MARGIN_TOP_FIRST_PAGE;
				isCustomerTemplate = true;
			} else {
				dsn = DEFAULT_TEMPLATE_REST_PAGES_DIR + DEFAULT_TEMPLATE_REST_PAGES_FILE;
				margin_top = MARGIN_TOP_REST_PAGES;
			}
			page = getPageFromTemplate(dsn);

		}

		// The boxes are forced to A4 or A3 whatever size the template page had.
		PDFRectangle rect = PaperFormat.DINA4;
		if (isA3format) {
			rect = PaperFormat.DINA3;
		}
		page.setCropBox(rect);
		page.setMediaBox(rect);

		// These empty resources serve only as the fallback for a new content sequence when the
		// page's own cannot be read.
		PDFResources resources = new PDFResources();
		try {
			resources = page.getResources();
		} catch (PDFInvalidObjectException e) {
		}

		// Y-Koordianten der Überschrift berechnen
		if (isA3format) {
			// The cursor starts margin_top below the top edge plus 12, so 188 below the top on a
			// first-page template.
			y_currentLine = PaperFormat.DINA3.getHeight() - margin_top + 12;
		} else {
			y_currentLine = PaperFormat.DINA4.getHeight() - margin_top + 12;
		}

		try {
			currentCS = page.getContentSequence();
		} catch (PDFException e) {
			e.printStackTrace();

			currentCS = new ContentObjectSequence(resources);
		}

		// Header ausgeben
		if (pages.isEmpty() == false && !isCustomerTemplate) {
			addHeaderRestPages();
		} else {
			addHeaderFirstPage();
		}

		// Linie über/unter Text ausgeben
		double lw = (isAnnotationContinuation) ? LINE_WITDH_HEADER : LINE_WITDH_SEPARATION;
		rect = new PDFRectangle(X_IMAGE_START, y_currentLine, X_TEXT_END, y_currentLine);
		addLine(rect, lw, true);

		// Linie über Fußzeile ausgeben
		rect = new PDFRectangle(X_IMAGE_START, MARGIN_BOTTOM, X_TEXT_END, MARGIN_BOTTOM);
		// The footer rule at 75 does not move the cursor.
		addLine(rect, LINE_WITDH_HEADER, false);

		// Y-Koordinate des Bildes = Y-Koordinate letzte Linie
		y_currentImage = y_currentLine;

		// The image bottom was aligned with the cursor just above, so a bottom left over from the
		// previous page cannot move the next separator.
		return page;
	}

	/**
	 * Returns a clone of the template's page 1, or a blank page if the file is missing, unreadable
	 * or fails to load.
	 */
	private PDFPage getPageFromTemplate(String dsn) {
		PDFPage page = new PDFPage();

		File f = new File(dsn);
		if (f.exists() && f.canRead()) {
			try {
				PDF pdf = new PDF(dsn);
				page = (PDFPage) pdf.getPage(1).clone();
			} catch (PDFException e1) {
				System.out.println(e1);
			} catch (CloneNotSupportedException e2) {
				System.out.println(e2);
			}
		}

		return page;
	}

	// Seite schließen, in Array kopieren
	private void closePage(PDFPage page) {

		// Stores a clone of the page with currentCS attached; if attaching fails or cloning is
		// unsupported, the page is left out of the list and of the footer count.
		try {
			page.setContentSequence(currentCS);
			pages.add(page.clone());
		} catch (PDFException e1) {
			System.err.println("error when adding the content sequence to the page");
		} catch (CloneNotSupportedException e) {

		}
	}

	/**
	 * Only the text font gets the ISO Latin 1 encoding; bold and oblique keep their defaults. A
	 * false result makes createReport produce no pages.
	 */
	private boolean setFonts() {
		try {

			PDFName encodingName = new PDFName("ISOLatin1Encoding");
			PDFEncoding encoding = PDFPredefinedEncoding.createEncoding(encodingName);

			// Standard-PDFFont 'Helvetica' einstellen
			fontForText = new PDFStandardFont(PDFStandardFontName.getInstance(PDFStandardFontName.Helvetica));
			fontForText.setEncoding(encoding);

			// Standard-PDFFont 'Helvetica_Bold' einstellen
			fontForImages = new PDFStandardFont(PDFStandardFontName.getInstance(PDFStandardFontName.Helvetica_Bold));

			// Standard-PDFFont 'Helvetica_Oblique' einstellen
			fontForHeader = new PDFStandardFont(PDFStandardFontName.getInstance(PDFStandardFontName.Helvetica_Oblique));

			return true;
		} catch (PDFInvalidObjectException e) {

			System.err.println(e.getStackTrace());
			return false;
		}
	}

	/**
	 * Puts the separator below whichever column ends lower: with the image bottom at 400 and the
	 * cursor at 500, the rule is drawn at 391 and the next record starts at 373.
	 */
	private void addLineEndRecord() {

		// Y-Position des Bildendes nutzen, wenn tiefer
		if (y_currentImage < y_currentLine) {
			y_currentLine = y_currentImage - FONT_SIZE_TEXT;
		}

		PDFRectangle rect = new PDFRectangle(X_IMAGE_START, y_currentLine, X_TEXT_END, y_currentLine);
		addLine(rect, LINE_WITDH_SEPARATION, true);
	}

	private void addLine(PDFRectangle rect, double lineWidth, boolean advanceCurrentLine) {
		FlatGState gs = new FlatGState();
		gs.setLineWidth(lineWidth);
		gs.setLineCapStyle(LineCap.RoundCap);

		// The rectangle has equal top and bottom, so stroking it gives a horizontal rule across
		// both columns.
		Path path = new Path(rect);

		PathObject po = new PathObject();
		po.setGState(gs);
		po.setPath(path);
		po.setStroke(true);
		po.setFill(false);
		currentCS.add(po);

		if (advanceCurrentLine) {
			// Leaves two text lines (18 points) below the rule.
			y_currentLine -= FONT_SIZE_TEXT * 2;
		}
	}

	// Kopfzeile der ersten Seite ausgeben
	private void addHeaderFirstPage() {
		// Writes the creation date and time, and the title if set, at fixed positions (742 and 712
		// on A4, 1089 and 1059 on A3); an exception drops the header.
		try {
			PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.Helvetica);
			font.setEncoding(PDFPredefinedEncoding.createEncoding(PDFName.ISOLATIN1ENCODING));

			// Erzeugungsdatum ermitteln
			String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
			// The time is formatted for Europe/Berlin with its zone abbreviation, while the date
			// above uses the default time zone.
			DateFormat dfm = new SimpleDateFormat("HH:mm:ss z");
			dfm.setTimeZone(TimeZone.getTimeZone("Europe/Berlin"));
			String time = dfm.format(new java.util.Date());

			// Zusammenstellung vom "Erzeugungsdatum" mit "Erzeugungszeit"
			String datetime = date + " " + time;

			// Erzeugungsdatum auf PDF-Seite ausgeben
			if (isA3format) {
				writeTextLine2(datetime, 80, 1089, font, 10, FONT_COLOR_NULL);
			} else {
				writeTextLine2(datetime, 80, 742, font, 10, FONT_COLOR_NULL);
			}

			// Titel im Header ausgeben
			if (!title.equals("")) {
				if (isA3format) {
					writeTextLine2(title, 80, 1059, font, 10, FONT_COLOR_NULL);
				} else {
					writeTextLine2(title, 80, 712, font, 10, FONT_COLOR_NULL);
				}
			}
		} catch (PDFInvalidObjectException e) {
		}
	}

	// Kopfzeile der weiteren Seiten ausgeben
	private void addHeaderRestPages() {
		// Continuation headers show only the title, at 748 on A4 or 1089 on A3.
		try {
			PDFStandardFont font = new PDFStandardFont(PDFStandardFontName.Helvetica);
			font.setEncoding(PDFPredefinedEncoding.createEncoding(PDFName.ISOLATIN1ENCODING));

			// Titel im Header ausgeben
			if (!title.equals("")) {
				if (isA3format) {
					writeTextLine2(title, 80, 1089, font, 10, FONT_COLOR_NULL);
				} else {
					writeTextLine2(title, 80, 748, font, 10, FONT_COLOR_NULL);
				}
			}
		} catch (PDFInvalidObjectException e) {
		}
	}

	// Kopfzeile ausgeben
	private void addHeader() {
		// Überschrift ausgeben
		writeTextLine("ArtCom Annotation Report", X_TEXT_START, fontForHeader, FONT_SIZE_HEADER, FONT_COLOR_NULL);

		// x-Position des Textes ermitteln
		if (!title.equals("")) {
			TextObject to = createTextObject(title, new FlatGState(), fontForText, FONT_SIZE_HEADER, FONT_COLOR_NULL);
			double x = X_IMAGE_END;
			try {
				x -= to.getWidth();
			} catch (PDFException e1) {
				if (isA3format) {
					x = PaperFormat.DINA3.getWidth() / 2;
				} else {
					x = PaperFormat.DINA4.getWidth() / 2;
				}
			}

			// Überschrift ausgeben
			y_currentLine += FONT_SIZE_HEADER;
			writeTextLine(title, x, fontForText, FONT_SIZE_HEADER, FONT_COLOR_NULL);
		}
	}

	// Fußzeile mit Datum und Seitennummer versehen
	private void addFooters() {
		// Reopens each stored page's content sequence and reuses currentCS and y_currentLine, so
		// nothing may draw after this.
		if (pages.isEmpty()) {
			return;
		}

		String datum = new SimpleDateFormat("dd/MM/yyyy").format(new Date());

		int pagesCount = pages.size();
		for (int i = 0; i < pagesCount; i++) {
			StringBuffer sb = new StringBuffer();
			// Page 2 of 5 reads "<date> - Page 2/5".
			sb.append(datum).append(" - Page ").append(i + 1).append("/").append(pagesCount);
			String s = sb.toString();

			// x-Position des Textes ermitteln
			TextObject to = createTextObject(s, new FlatGState(), fontForText, FONT_SIZE_TEXT, FONT_COLOR_NULL);
			// Right-aligns the footer text to the image column's right edge (325 on A4); if
			// measuring fails, the text starts 100 points left of that edge.
			double x = X_IMAGE_END;
			try {
				x -= to.getWidth();
			} catch (PDFException e1) {
				x -= 100;
			}

			PDFPage page = (PDFPage) pages.get(i);
			// Baseline 18 below the footer rule at 75, that is at 57.
			y_currentLine = MARGIN_BOTTOM - (FONT_SIZE_TEXT * 2);
			try {
				currentCS = page.getContentSequence();
				writeTextLine(s, x, fontForText, FONT_SIZE_TEXT, FONT_COLOR_NULL);
				// The written text reaches the page only when the sequence is set back; a failure
				// leaves that page without a footer.
				page.setContentSequence(currentCS);
			} catch (PDFException e) {

			}
		}
	}

}
