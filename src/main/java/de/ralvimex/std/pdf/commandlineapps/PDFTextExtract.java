package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
* PDFTextExtract is a simple tool to extract text from a PDF document.
* Since the PDF file format is not designed to extract text,
* this is an error-prone task, and if it is successfull strongly
* depends on the source of the PDF files. This program was
* developed to process PDFs with a concrete
* tabular format and export the text to a CSV file.
*/

public class PDFTextExtract {

	// Set this for debugging only:
	static int debug=0;


	/**
	* Name of the input file.
	*/
	String input = null;

	/**
	* Name of the output file. If an empty string is specified (default)
	* the input file name with the suffix .csv or .txt is used.
	* You can specify "\t" for tabulator character here.
	*/
	String output = "";

	/**
	* Create an CSV file instead of a text file.
	* (If you don't need a CSV, maybe you prefer to use the free
	* command line tool "pdftotext" instead?)
	*/
	Boolean csv = Boolean.FALSE;

	/**
	* Create an csv output file containing a mutation list.
	* This requires the input file to have the expected format.
	* Setting this flag implicitly also sets the flag 'csv',
	* and the encoding is set to ISO8859-15.
	*/
	Boolean mutation = Boolean.FALSE;

	/**
	* The column separator for CSV output.
	*/
	String separator = ";";

	/**
	* The page separator. The default of an empty string causes
	* a new page to be handled like a new line.
	* You can specify "\f" to insert a formfeed character here.
	*/
	String pagebreak = "";

	/**
	* The line separator. For example you can specify
	* "\r\n" to get a return linefeed combination, as used on windows.
	*/
	String linebreak = "\\n";

	/**
	* The encoding to use for the output, e.G. "UTF-8". This setting is ignored
	* if the flag 'mutation' is set. The default is to use the Java property "file.encoding".
	*/
	String encoding = ArtCom.getFileEncoding();

	// Immutable data:
	static final double EPSILON = 3.0;



	/**
	* Class to describe a distinguishing characteristic of a text.
	* Processing a PDF is rather complicated, so we concentrate
	* on very few characteristics of the text as follows:
	*/
	class TextInfo implements Comparable {

		// First characteristic: Its content:
		String string;                    // the text

		// Second characteristic: its position:
		int    pageNumber;                // the page number where the text occurs
		PDFRectangle bbox;

		// Third characteristic: its font:
		double fontSize;
		String fontName;

		// Other variables:
		double xl,xc,xr;                     // left,center and right x coordinate
		int lineNumber = -1;              // the line number of PDF file, -1 means unknown
		ColumnInfoLeftAligned   leftAlignedColumn;
		ColumnInfoRightAligned  rightAlignedColumn;
		ColumnInfoCentered      centeredColumn;
		ColumnInfo              finalColumn;      // This is one of the above after we decided which one is better.


		public TextInfo(String string, int pageNumber, PDFRectangle bbox,
		                double fontSize, String fontName) {
			this.string    =string;
			this.pageNumber=pageNumber;
			this.bbox      =bbox;
			this.fontSize  =fontSize;
			this.fontName  =fontName;
			xl = bbox.getLLX();
			xr = bbox.getURX();
			// Center is the midpoint. Example: xl=100 and xr=160 give xc=130.
			xc = 0.5 * (xl + xr);
		}


		/**
		* Two pieces of information belong to the same line
		* if they are in the same page, and if their
		* vertical extents (ignoring the rotation angle)
		* overlap by at least half of the smaller height.
		* If both line numbers are known, these are compared instead.
		*/
		public boolean sameLine(TextInfo text) {
			if ( this.pageNumber != text.pageNumber)
				return false;
			if ( this.lineNumber>=0 && text.lineNumber>=0)
				return this.lineNumber == text.lineNumber;

			double ly, uy, tly, tuy, minHeight, half;
			ly = bbox.getLLY();
			uy = bbox.getURY();
			tly = text.bbox.getLLY();
			tuy = text.bbox.getURY();
			minHeight = Math.min(uy-ly,tuy-tly);
			half = 0.5 * minHeight;
			// Two boxes share a line when one lies within the other's vertical extent, or when one
			// of them straddles the other's bottom or top edge by
			// at least half the smaller height. Example: heights 10 and 12, ly=100, tly=95,
			// tuy=106: tuy-ly=6 is at least 5, so both are on the same line.
			if ( tly>=ly && tuy<=uy)
				return true;
			if ( tuy>=ly && tly<=ly && tuy-ly>=half)
				return true;
			if ( tly<=uy && tuy>=uy && uy-tly>=half)
				return true;
			return false;
				
		}

		/**
		* Compare TextInfos in order of page, line and position.
		* Texts not on the same line (see sameLine) are ordered
		* from top to bottom.
		* If two pieces of information belong to the same line,
		* they are the same column if their x-coordinates
		* don't differ by more than EPSILON points
		* (one point is defined as 1/72th inch in PDF).
		*/
		public int compareTo(Object obj) {
			TextInfo text = (TextInfo)obj;

			// makes sense even with and without lineNumber:
			if ( pageNumber != text.pageNumber)
				return pageNumber - text.pageNumber;

			// for the cases lineNumber>=0, this is also OK:
			if ( ! sameLine(text)) {
					// PDF y grows upwards, so the larger lower y sorts first and pages read from
					// top to bottom.
					double y = bbox.getLLY();
					double ty = text.bbox.getLLY();
					if ( y < ty)
						return 1;
					else
						return -1;
			}

			// The cases with finalColumn are treated now, but this same
			// comparison would be correct for the other cases as well:
			double x, tx;
			if ( finalColumn != null && text.finalColumn != null) {
				// We use the mean value of all x-values here.
				x = finalColumn.center/finalColumn.occurences;
				tx = text.finalColumn.center/text.finalColumn.occurences;
			} else {
				x = xl;
				tx = text.xl;
			}
			// Positions within EPSILON of each other compare as equal, that is, as the same
			// column.
			if ( x+EPSILON < tx)
				return -1;
			if ( tx+EPSILON < x)
				return 1;
			return 0;
		}

		/**
		* Determine if another text object appears directly after our object
		* on the same line. If so, return the number of spaces
		* you need to concatenate them, return -1 otherwise.
		* Font size, font name and page must be equal, and both
		* texts must be on the same line (see sameLine).
		* Return -1 if the other text starts more than EPSILON points
		* left of our right edge, or if the gap is larger than 1 times
		* the supposed space width (as computed from the font size), return
		* the estimated number of spaces otherwise.
		*/
		public int isFollowing(TextInfo text) {
			// if these conditions are not fulfilled, the text definitely
			// does not follow:
			if ( fontSize != text.fontSize)
				return -1;
			if ( ! fontName.equals(text.fontName))
				return -1;
			if ( pageNumber != text.pageNumber)
				return -1;
			if ( ! sameLine(text))
				return -1;
			double x = bbox.getURX();
			double tx = text.bbox.getLLX();
			double gap = tx - x;
			// too far left on the page, e.G. drawn on top?
			if ( gap<-EPSILON)
				return -1;
			// An overlap of up to EPSILON points is treated as touching text.
			if ( gap<0.0)
				gap=0.0;
			// estimated space width for the font:
			double spaceWidth = 0.67 * Math.min(fontSize,text.fontSize);
			long spaces = Math.round(gap/spaceWidth);
			if ( spaces > 1)
				return -1;
			return (int)spaces;
		}

		/**
		* Append another text object to this object
		* and do everything else that's necessary.
		* Use the return value of a prior call to isFollowing(text)
		* as a parameter to this method.
		*/
		public void append(int spaces, TextInfo text) {
			// spaces must be 0 or 1, as returned by a non-negative isFollowing.
			while (spaces > 0) {
				this.string = this.string + ' ';
				spaces--;
			}
			this.string = this.string + text.string;
			// The box grows to cover both pieces, so the derived x values have to be recomputed
			// from it.
			this.bbox = PDFRectangle.union(this.bbox,text.bbox);
			xl = bbox.getLLX();
			xr = bbox.getURX();
			xc = 0.5 * (xl + xr);
		}

		/**
		* Removes trailing whitespace.
		* @return the length of the remaining string after trimming it
		*/
		public int trim() {
			int l = this.string.length();
			// Only trailing whitespace is removed. A return value of 0 makes the caller drop the
			// text.
			while (l>0 && Character.isWhitespace(this.string.charAt(l-1))) {
				l--;
				this.string = this.string.substring(0,l);
			}
			return this.string.length();
		}


		/**
		* A diagnostic output of all available information.
		*/
		public String toString() {
			String s = '\'' + this.string + "', " +
			           "font="    + fontName + ", " +
			           "size="    + fontSize + ", " +
			           "xleft="   + 0.01 * Math.round(100.0*xl) + ", " +
			           "xcenter=" + 0.01 * Math.round(100.0*xc) + ", " +
			           "xright="  + 0.01 * Math.round(100.0*xr);
			if ( this.lineNumber>=0)
				s = "line=" + this.lineNumber + ' ' + s;
			if ( this.finalColumn != null) {
				s = s + ", refering to " + this.finalColumn.toString();
			}
			return s;
		}

	}



	// Some auxiliary classes to distinguish in Hashtable and order columns:
	abstract class ColumnInfo implements Comparable {
		double x;
		int occurences;
		double center;              // sum of the respective x-coordinates
		int number;	// mutable, is assigned later	
		public ColumnInfo(double x) {
			this.x = x;
		}
		/**
		* Note: If two distinct columns have the same (x-position, class), Hashtable.get()
		* won't uniquely decide which column is the right one. Hashtable.put() will just
		* overwrite one column. We accept the risk and the danger that this might
		* occur.
		*/
		public int hashCode() {
			// Hash and equals both use the truncated x, so 99.9 and 100.0 are different keys.
			// searchHashTable makes up for this by probing nearby integers.
			return (int)x;
		}
		/**
		* Also using the class and the integer x-position only.
		*/
		public boolean equals(Object obj) {
			if ( obj==null || getClass() != obj.getClass())
				return false;
			ColumnInfo info = (ColumnInfo)obj;
			return (int)x == (int)info.x;
		}
		/**
		* Check if there is an entry in the table which is close to our
		* column, and allow several tries to find the right column up to
		* deviations of EPSILON.
		*/
		public ColumnInfo searchHashTable(Hashtable hashtable) {
			ColumnInfo probe, value;
			if ( this instanceof ColumnInfoLeftAligned)
				probe = new ColumnInfoLeftAligned(x);
			else if ( this instanceof ColumnInfoRightAligned)
				probe = new ColumnInfoRightAligned(x);
			else probe = new ColumnInfoCentered(x);
			// With EPSILON 3.0 the integer keys x, x+1, x-1, x+2, x-2, x+3 and x-3 are tried in
			// that order. Example: a column stored at 100.4 (key 100) is found from 102.9, whose
			// key is 102.
			for (int delta=0; delta <= EPSILON; delta++) {
				probe.x = x+delta;
				value = (ColumnInfo)hashtable.get(probe);
				if (value != null)
					return value;
				if (delta != 0) {
					probe.x = x-delta;
					value = (ColumnInfo)hashtable.get(probe);
					if (value != null)
						return value;
				}
			}
			return null;
		}
		public void add(TextInfo text) {
			occurences++;
			center += text.xc;
		}
		public void remove(TextInfo text) {
			occurences--;
			center -= text.xc;
		}
		/**
		* Compare text columns in order of their position.
		* The average center positions of all members are compared,
		* so columns of different alignment types can be ordered together.
		*/
		public int compareTo(Object obj) {
			ColumnInfo info = (ColumnInfo)obj;
			// An empty column averages to -1 and sorts first. Only columns with entries are sorted
			// in doIt.
			double av = -1.0, av_info = -1.0;
			if (occurences > 0)
				av = center/occurences;
			if (info.occurences > 0)
				av_info = info.center/info.occurences;
			if ( av < av_info)
				return -1;
			if ( av > av_info)
				return  1;
			return 0;
		}
		public String toString() {
			String name = "ColumnInfo";
			if ( this instanceof ColumnInfoLeftAligned)
				name = "LeftAligned";
			else if ( this instanceof ColumnInfoRightAligned)
				name = "RightAligned";
			else name = "Centered";
			return name+" column "+number+" with "+occurences+" entries";
		}
	}
	class ColumnInfoLeftAligned extends ColumnInfo {
		ColumnInfoLeftAligned(double x) {
			super(x);
		}
	}
	class ColumnInfoRightAligned extends ColumnInfo {
		ColumnInfoRightAligned(double x) {
			super(x);
		}
	}
	class ColumnInfoCentered extends ColumnInfo {
		ColumnInfoCentered(double x) {
			super(x);
		}
	}





	// Helper data for the processing of PDF:
	List list = new java.util.ArrayList();
	Hashtable columnsLeftAligned   = new Hashtable();
	Hashtable columnsRightAligned  = new Hashtable();
	Hashtable columnsCentered      = new Hashtable();


	/**
	* Process the given text object.
	*/
	protected void process(int pageNumber, TextObject text, CTM ctm) throws PDFInvalidObjectException {
		TextObject.TextDescriptor desc = text.getDescriptor();

		TextRenderingMode rm = desc.getTextRenderingMode();
		// We ignore invisible text and text used for clipping only:
		if ( rm.equals(TextRenderingMode.Invisible) || rm.equals(TextRenderingMode.Clip))
			return;

		FlatGState gs = text.getGState();
		PDFRectangle clipbb = gs.getClipBoundingBox();
		PDFRectangle bbox = text.getBBox();

		// Text outside the clipping area is not visible:
		if (clipbb != null && !bbox.intersected(clipbb) ) {
			return;
		}

		PDFFont font = desc.getFont();
		String string = text.getTextAsString();


		// Compute the complete text matrix:
		CTM  contentCTM = (ctm==null)? new CTM(): new CTM(ctm);
		CTM  textCTM = gs.getCTM();
		contentCTM.concat(textCTM);
		CTM  textMatrix = desc.getTextMatrix();
		if ( textMatrix != null)
			contentCTM.concat(textMatrix);

		if ( this.csv) {
			double degrees = contentCTM.getRotation();
			// rotated text cannot be assigned to a line of text:
			if ( degrees>5.0 && degrees<355.0) {
				System.err.println("Ignoring the text '"+string+"' because it's rotated by "+0.1 * Math.round(degrees * 10)+" degrees.");
				return;
			}
		}

		// The effective font size on the page:
		double fontSize = desc.getFontSize();
		// The nominal size is scaled by the combined matrix. isFollowing compares this effective
		// size, so text pieces in the same font at the same visible size can be merged.
		fontSize *= contentCTM.getScaling();

		String fontName = font.getFontName();

		TextInfo t = new TextInfo(string,pageNumber,bbox,fontSize,fontName);
		list.add(t);
	}



	/**
	* Helper method to process the given form XObject.
	*/
	protected void process(int pageNumber, XObject xObject, PDFResources pageResources, CTM ctm) throws PDFException {
		// Only form XObjects carry content. Other XObjects are skipped.
		if (xObject.isForm()) {
			XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor)xObject.getDescriptorBean();
			CTM formCTM = xObject.getCTM();
			PDFMatrix formMatrix = descriptor.getMatrix();
			CTM contentCTM = (ctm==null)? new CTM() : new CTM(ctm);
			contentCTM.concat(formCTM);
			// The form's own CTM and matrix are added to the inherited one. The nested content is
			// then read with the page resources.
			contentCTM.concat(formMatrix);

			ContentObjectSequence content = descriptor.getContentSequence(pageResources);

			process(pageNumber, content, pageResources, contentCTM);
		}
	}



	/**
	* Helper method to process the given content sequence.
	*/
	protected void process(int pageNumber, ContentObjectSequence content, PDFResources pageResources, CTM ctm) throws PDFException {

		for (int i = 0 ; i < content.size() ; i++) {
			ContentObject object = content.get(i);

			// now finally try to extract something interesting:
			if (object instanceof XObject)
				process(pageNumber, (XObject)object, pageResources, ctm);
			else if (object instanceof TextObject)
				process(pageNumber, (TextObject)object, ctm);
		}
	}



	/**
	* Compute the file name for the output file from the given
	* input filename PDFTextExtract.pdf, resulting in
	* PDFTextExtract.txt or PDFTextExtract.csv.
	*/
	protected String createOutputFilename() {
		String s;
		String suffix;
		if ( csv.booleanValue())
			suffix = ".csv";
		else suffix = ".txt";
		if ( ! input.endsWith(".pdf") && ! input.endsWith(".PDF")) {
			s = input+suffix;
		} else {
			s = input.substring(0,input.length()-4)+suffix;
			if ( input.equals(s))
				s = input+suffix;
		}
		return s;
	}


	/**
	* Escape all " chars as "" in the string.
	* @param str     The string to transform.
	* @return the escaped string, ready to be double quoted.
	*/
	protected static String escapeCSV(String str) {
		for (int i=0; i<str.length(); i++) {
			char c = str.charAt(i);
			if ( c=='"') {
				// The quote at i is doubled, and i++ skips the copy that was just inserted.
				// Example: a"b becomes a""b.
				str = str.substring(0,i+1) + str.substring(i);
				i++;
			}
		}
		return str;
	}


	int currentColumn;
	int currentPage = 1;
	int lastLine;
	TextInfo lastText;

	// Mutation list variables:
	int mlFirstLine = -1;           // where mutation list data starts
	int mlFirstLineOnPage;          // where page header begins
	int mlFirstDataOnPage = -1;     // first line with data on the current page
	int mlColumnFormName = -1;
	int mlFormTitle = -1;           // line number of the current form name
	
	int mlColumnTitle = -1;
	int mlColumnNutzen = -1;

	int mlCurrentPage;
	String mlCurrentForm, mlLastForm, mlCurrentFile;
	int mlNutzen, mlGroupname;




	protected void writeMutationList(Writer w, TextInfo text, int nColumns) throws IOException, PDFInvalidObjectException {

		// write header:
		if ( mlCurrentPage == 0) {
			w.write("Mutationsliste");
			w.write(linebreak);
			w.write(linebreak);
			w.write(linebreak);
			w.write(separator);
			w.write(separator);
			w.write("SD");
			w.write(separator);
			w.write("WD");
			w.write(linebreak);
			w.write(separator);
			w.write("<PAGINA/VARIANT>");
			w.write(separator);
			w.write("1");
			w.write(separator);
			w.write("2");
			w.write(separator);
			w.write("<GROUPNAME>");
			w.write(separator);
			w.write("<CHANGEMARKER>");
			w.write(separator);
			w.write("PW");
			w.write(linebreak);
		}

		// Each new page resets the search for the data rows and the form title.
		if ( mlCurrentPage != text.pageNumber) {
			mlFirstLineOnPage = text.lineNumber;
			// When a new page begins, we start to look for the
			// data columns again. We assume the data begins with the
			// first row having at least four columns, so the
			// static page header above is skipped.
			mlFirstDataOnPage = -1;
			mlFormTitle = -1;
			mlCurrentPage = text.pageNumber;
		}

		// Until the first row with at least four columns was found
		// on this page, nothing is interesting here:
		if ( mlFirstDataOnPage < 0) {
			// A row is counted as data only if it has at least four filled cells. The form-name
			// column number is taken from the first such row and kept for the rest of the
			// document.
			if ( nColumns < 4)
				return;
			mlFirstDataOnPage = text.lineNumber;
			if ( mlColumnFormName < 0)
				mlColumnFormName = text.finalColumn.number;
		}

		if ( text.finalColumn.number == mlColumnFormName) {
			// On the next Libri line, we have another column
			// and another file:
			mlColumnTitle = -1;
			mlColumnNutzen = -1;
			mlCurrentForm = text.string;
			mlFormTitle = text.lineNumber;
			return;
		}

		// Now we're in the header, ignore this:
		if ( mlFormTitle == text.lineNumber)
			return;

		// Within a form, the first column after the form column is the title column and the next
		// one is the Nutzen column. Both are reset when a new form name appears.
		if ( mlColumnTitle < 0) {
			// First column after the form column is
			// the Libri number column or so:
			mlColumnTitle = text.finalColumn.number;
		}

		if ( mlColumnTitle == text.finalColumn.number) {
			mlCurrentFile = text.string;
			return;
		}


		// The next column on this row is the Nutzen:
		if ( mlColumnNutzen < 0) {
			mlColumnNutzen = text.finalColumn.number;
		}

		if ( mlColumnNutzen == text.finalColumn.number) {
			try {
				// Text that is not an integer in the Nutzen column stops the whole run. Zero or
				// negative values write nothing.
				mlNutzen = Integer.parseInt(text.string);
			}
			catch (NumberFormatException e) {
				throw new PDFInvalidObjectException("Number expected instead of '"+text.string+"'. Something is different from what we expect for a mutation list. Did the format of the PDF file change?");
			}
			if ( mlNutzen<=0)
				return;
		} else return;              // unknown column or continuation line


		// Write one line per Nutzen, counting mlNutzen down.
		// Let a new group name numbering begin if there is a new form.
		if ( mlFirstLine == -1)
			mlFirstLine = text.lineNumber;
		boolean first = true;
		if ( mlCurrentForm != mlLastForm) {
			mlGroupname = 0;
		}
		while ( mlNutzen>0) {

			if ( mlCurrentForm==null || mlCurrentFile==null)
				throw new PDFInvalidObjectException("Something is different from what we expect for a mutation list. Did the format of the PDF file change?");

			// <BEGIN> marks the first output line of the first data row. <END> marks the last
			// output line of the document's last line.
			if ( mlFirstLine==text.lineNumber && first)
				w.write("<BEGIN>");
			else if ( lastLine==text.lineNumber && mlNutzen==1)
				w.write("<END>");
			w.write(separator);
			// the form name is written for a new form only:
			if ( mlCurrentForm != mlLastForm) {
				w.write('"');
				w.write(mlCurrentForm);
				w.write('"');
			}
			w.write(separator);

			// file:
			w.write('"');
			w.write(mlCurrentFile+".1");
			w.write('"');
			w.write(separator);

			w.write('"');
			w.write(mlCurrentFile+".2");
			w.write('"');
			w.write(separator);

			// group name:
			w.write(Integer.toString(mlGroupname));
			w.write(separator);

			// changemarker:
			if ( mlCurrentForm != mlLastForm)
				w.write("X");
			w.write(separator);

			// PW:
			if ( mlCurrentForm != mlLastForm)
				w.write("4/4");
			w.write(linebreak);
			first = false;
			// From the second line of a form on, the form name, X and 4/4 are left empty. The
			// group number counts on from 0 within each form.
			mlLastForm = mlCurrentForm;
			mlGroupname++;
			mlNutzen--;
		}

	}



	/**
	* Write one text line to the CSV file.
	*/
	protected void writeCSV(Writer w, TextInfo text) throws IOException {
		boolean newField;
		// Closes the field opened by the previous call. A field stays open so that a later text in
		// the same column on the same line can still be added to it.
		if ( lastText!=null)
			w.write('"');
		int newColumn = text.finalColumn.number;
		newField = false;
		if ( lastText==null) {
			newField = true;
		} else if ( lastText.lineNumber != text.lineNumber) {
			if ( pagebreak.length()>0 && lastText.pageNumber != text.pageNumber) {
				w.write(pagebreak);
				currentPage = text.pageNumber;
			} else w.write(linebreak);
			currentColumn = 0;
			newField = true;
		} else if ( newColumn != currentColumn) {
			newField = true;
		}

		// A text in the same column as its predecessor on the same line is joined to it with three
		// spaces inside the same quoted field.
		if ( ! newField) {
			w.write("   ");
		} else while (newColumn > currentColumn) {
			w.write(separator);
			currentColumn++;
		}

		if ( newField)
			w.write('"');

		w.write(escapeCSV(text.string));

		lastText = text;
	}



	/**
	* Write one text line to the output file in plain text format.
	*/
	protected void writeTXT(Writer w, TextInfo text) {
		System.err.println("Pure text output is not yet implemented.");
		System.err.println("Please specify the option -csv to get a csv file.");
		System.err.println("If you need a text file, you may want to use the free");
		System.err.println("command line tool \"pdftotext\" instead?");
		System.exit(-1);
	}


	/**
	* Write one row to the CSV file.
	*/
	protected void writeOneRow(Writer w, TextInfo oneRow[]) throws IOException, PDFInvalidObjectException {
		if (oneRow==null)
			return;
		// The number of filled cells is passed to writeMutationList as its column count for every
		// cell of the row.
		int count = 0;
		for (int i=0; i<oneRow.length; i++)
			if (oneRow[i]!=null)
				count++;
		for (int i=0; i<oneRow.length; i++) {
			if (oneRow[i]==null)
				continue;
			if ( mutation)
				writeMutationList(w, oneRow[i], count);
			else if ( csv)
				writeCSV(w, oneRow[i]);
			else writeTXT(w, oneRow[i]);
		}
	}


	/**
	* The main method to extract the text from the given pdf.
	*/
	public void doIt() throws PDFException, IOException {
		PDF pdf = new PDF(this.input);

		int numberOfPages;
		PDFPage page;
		PDFResources pageResources;
		ContentObjectSequence content;

		System.err.println("Reading input file...");
		numberOfPages = pdf.getPageCount();
		for (int pageNumber=1; pageNumber<=numberOfPages; pageNumber++) {

			page = pdf.getPage(pageNumber);
			content = page.getContentSequence();
			pageResources = page.getResources();

			process(pageNumber, content, pageResources, null);
		}

		System.err.println("Analyzing input file...");
		Collections.sort(list);
		if ( debug>1) {
			System.err.println("Found text, sorted by position:");
			TextInfo text;
			for (int i=0; i<list.size(); i++) {
				text = (TextInfo)list.get(i);
				System.err.println(text.toString());
			}
		}

		// Combine text pieces following each other on a line and
		// remove trailing whitespace; empty texts are dropped:
		ArrayList newList = new ArrayList();
		TextInfo combined = null;
		// This also relies on sorted order. Each text is merged into the run before it while
		// isFollowing allows. A run that is empty after trimming is dropped.
		for (int i=0; i<list.size(); i++) {
			TextInfo text = (TextInfo)list.get(i);
			if (combined == null)
				combined = text;
			else {
				int spaces = combined.isFollowing(text);
				if ( spaces >= 0)
					combined.append(spaces, text);
				else {
					if (combined.trim() > 0)
						newList.add(combined);
					combined = text;
				}
			}
		}
		if (combined != null && combined.trim() > 0)
			newList.add(combined);
		list = newList;


		// Attach a line number and a column number to each text object:
		TextInfo previous = null;
		for (int i=0; i<list.size(); i++) {
			TextInfo t = (TextInfo)list.get(i);


			// Count a new line if the text is not on the line of its predecessor:
			if (previous != null) {
				// This relies on the list being sorted. A new line number starts whenever a text
				// is not on its predecessor's line. lastLine keeps the last number after the loop
				// and writeMutationList uses it to detect the final line.
				if ( ! t.sameLine(previous))
					lastLine++;
				t.lineNumber = lastLine;
			} else t.lineNumber = 0;


			// Try to find columns near the left, right and center x coordinate of the text:
			ColumnInfoLeftAligned  colLeft = new ColumnInfoLeftAligned(t.xl);
			ColumnInfoRightAligned colRight = new ColumnInfoRightAligned(t.xr);
			ColumnInfoCentered     colCenter = new ColumnInfoCentered   (t.xc);

			ColumnInfoLeftAligned  existingColLeft  = (ColumnInfoLeftAligned)colLeft.searchHashTable(this.columnsLeftAligned);
			ColumnInfoRightAligned existingColRight = (ColumnInfoRightAligned)colRight.searchHashTable(this.columnsRightAligned);
			ColumnInfoCentered     existingColCenter= (ColumnInfoCentered)    colCenter.searchHashTable(this.columnsCentered);

			if ( existingColLeft == null) {
				this.columnsLeftAligned.put(colLeft, colLeft);
				colLeft.add(t);
				t.leftAlignedColumn = colLeft;
			} else {
				existingColLeft.add(t);
				t.leftAlignedColumn = existingColLeft;
			}

			if ( existingColRight == null) {
				this.columnsRightAligned.put(colRight, colRight);
				colRight.add(t);
				t.rightAlignedColumn = colRight;
			} else {
				existingColRight.add(t);
				t.rightAlignedColumn = existingColRight;
			}


			if ( existingColCenter == null) {
				this.columnsCentered.put(colCenter, colCenter);
				colCenter.add(t);
				t.centeredColumn = colCenter;
			} else {
				existingColCenter.add(t);
				t.centeredColumn = existingColCenter;
			}

			previous = t;
		}

		// Once we know how many times a column appears in a category,
		// we keep the entry only in the category with the most hits
		// and remove it from the others:
		for (int i=0; i<list.size(); i++) {
			TextInfo t = (TextInfo)list.get(i);
			int countLeft = 0;
			if (t.leftAlignedColumn != null)
				countLeft = t.leftAlignedColumn.occurences;
			int countRight = 0;
			if (t.rightAlignedColumn != null)
				countRight = t.rightAlignedColumn.occurences;
			int countCenter = 0;
			if (t.centeredColumn != null)
				countCenter = t.centeredColumn.occurences;
			// Each text keeps the alignment type whose column has the most hits and leaves the
			// other two. Ties go to left-aligned first, then right-aligned. The kept column still
			// counts the text, so finalColumn always has at least one occurrence.
			if ( countLeft >= countRight && countLeft >= countCenter) {
				if (t.rightAlignedColumn != null) {
					t.rightAlignedColumn.remove(t);
					t.rightAlignedColumn = null;
				}
				if (t.centeredColumn != null) {
					t.centeredColumn.remove(t);
					t.centeredColumn = null;
				} 
				t.finalColumn = t.leftAlignedColumn;
			} else if ( countRight >= countCenter) {
				if (t.leftAlignedColumn != null) {
					t.leftAlignedColumn.remove(t);
					t.leftAlignedColumn = null;
				}
				if (t.centeredColumn != null) {
					t.centeredColumn.remove(t);
					t.centeredColumn = null;
				}
				t.finalColumn = t.rightAlignedColumn;
			} else {
				if (t.leftAlignedColumn != null) {
					t.leftAlignedColumn.remove(t);
					t.leftAlignedColumn = null;
				}
				if (t.rightAlignedColumn!= null) {
					t.rightAlignedColumn.remove(t);
					t.rightAlignedColumn = null;
				}
				t.finalColumn = t.centeredColumn;
			}
		}


		// lineNumber is set by now, so sameLine compares line numbers and the order depends only
		// on page, line and column position.
		Collections.sort(list); // again, now using the column positions



		ArrayList allColumns = new ArrayList(columnsLeftAligned.size() +
		                                     columnsRightAligned.size() +
		                                     columnsCentered.size());

		Enumeration keys = columnsLeftAligned.keys();
		while (keys.hasMoreElements()) {
			ColumnInfo c = (ColumnInfo)keys.nextElement();
			if (c.occurences > 0)
				allColumns.add(c);
		}
		
		keys = columnsRightAligned.keys();
		while (keys.hasMoreElements()) {
			ColumnInfo c = (ColumnInfo)keys.nextElement();
			if (c.occurences > 0)
				allColumns.add(c);
		}

		keys = columnsCentered.keys();
		while (keys.hasMoreElements()) {
			ColumnInfo c = (ColumnInfo)keys.nextElement();
			if (c.occurences > 0)
				allColumns.add(c);
		}

		Collections.sort(allColumns);
		
		// Assign column numbers in order of position. Consecutive
		// columns that have only one occurence each share one number.
		int colnumber = 0;
		// Columns are numbered from left to right. A run of neighbouring columns with one entry
		// each shares a single number. Example: occurrences 3,1,1,2 give numbers 0,1,1,2.
		for (int i=0; i<allColumns.size(); i++) {
			ColumnInfo c = (ColumnInfo)allColumns.get(i);
			c.number = colnumber;
			if ( c.occurences == 1)
				while ( i+1 < allColumns.size()) {
					c = (ColumnInfo)allColumns.get(i+1);
					if ( c.occurences != 1)
						break;	
					c.number = colnumber;
					i++;
				}
			colnumber++;
		}
		
		
		if ( debug>0) {
			System.err.println("Assigned text to columns:");
			for (int i=0; i<list.size(); i++) {
				TextInfo text = (TextInfo)list.get(i);
				System.err.println(text.toString());
			}
		}
		
		
		
		
		
		System.err.println("Saving output file...");
		// A null or empty output name is derived from the input name, for example a.pdf gives
		// a.csv and report gives report.csv.
		if (this.output == null || this.output.length()==0)
			this.output = createOutputFilename();
		Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(output),encoding);
		BufferedWriter bw = new BufferedWriter(w);
		TextInfo oneRow[] = null;
		int currentLine = -1;

		
		// collect the texts of each line into one row and write it
		for (int i=0; i<list.size(); i++) {
			TextInfo text = (TextInfo)list.get(i);
			if (text.lineNumber != currentLine) {
				writeOneRow(bw,oneRow);
				// The row has one cell per column number. Numbers never exceed the column's index
				// in allColumns, so every index fits. A second text with the same number on one
				// line replaces the first.
				oneRow = new TextInfo[allColumns.size()];
				currentLine = text.lineNumber;
			}
			
			oneRow[text.finalColumn.number] = text;
		}
		writeOneRow(bw,oneRow);
		
		// writeCSV leaves the last field's quote open and closes it at the start of its next call,
		// so the final quote has to be written here, before closing.
		if ( csv && lastText!= null)
			bw.write('"');
		bw.close();


		pdf.close();
		System.err.println("PDFTextExtract ready");
	}




	/**
	* Action method to transform the parameter into a string where
	* possibly contained backslash sequences are turned into
	* tabs, formfeeds, linefeeds and return characters.
	*/
	public static String unescape (String parameter) {
		// The loop stops one character early, so a trailing lone backslash is kept. Unknown
		// sequences such as \x are also left unchanged.
		for (int i=0; i<parameter.length()-1; i++) {
			char c = parameter.charAt(i);
			if ( c == '\\') {
				char next = parameter.charAt(i+1);
				char replace = 0;
				switch(next) {
				case 't':
					replace = '\t';  // horizontal tab
					break;
				case 'f':
					replace = '\f';  // formfeed
					break;
				case 'r':
					replace = '\r';  // return (might appear as '\r\n')
					break;
				case 'n':
					replace = '\n';  // linefeed (might appear as '\r\n')
					break;
				}
				if ( replace != 0) {
					parameter = parameter.substring(0,i) + replace + parameter.substring(i+2);
					// Going back one index makes the loop look at the replaced character again.
					// That character is never a backslash, so it is not replaced twice.
					i--;
				}
			}
		}
		return parameter;
	}


	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFTextExtract");

		PDFTextExtract instance = new PDFTextExtract();
		CommandLineParser clp = new CommandLineParser();
		clp.setUsageText("PDFTextExtract is a simple tool to extract text from a PDF document.\n" +
		"Since the PDF file format is not designed to extract text,\n" +
		"this is an error-prone task, and if it is successfull strongly\n" +
		"depends on the source of the PDF files. This program was\n" +
		"developed for issue 5912 to process PDFs with a concrete\n" +
		"tabular format and export the text to a CSV file.\n");
		clp.put("input",
		        "Name of the input file.",
		        String.class);
		clp.put("output",
		        "Name of the output file. If an empty string is specified (default) the input file name with the suffix .csv or .txt is used. " +
		        "You can specify \"\\t\" for tabulator character here.",
		        String.class);
		clp.put("csv",
		        "Create an CSV file instead of a text file. (If you don't need a CSV, maybe you prefer to use the free command line tool \"pdftotext\" instead?)");
		clp.put("separator",
		        "The column separator for CSV output.",
		        String.class);
		clp.put("pagebreak",
		        "The page separator. The default of an empty string causes a new page to be handled like a new line. " +
		        "You can specify \"\\f\" to insert a formfeed character here.",
		        String.class);
		clp.put("linebreak",
		        "The line separator. For example you can specify \"\\r\\n\" to get a return linefeed combination, as used on windows.",
		        String.class);
		clp.put("encoding",
		        "The encoding to use for the output, e.G. \"UTF-8\". This setting is ignored if the flag 'mutation' is set. The default is to use the Java property \"file.encoding\".",
		        String.class);
		clp.put("mutation",
		        "Create an csv output file containing a mutation list (see issue 5912). This requires the input file to have the expected format. " +
		        "Setting this flag implicitly also sets the flag 'csv', and the encoding is set to ISO8859-15.");
		BeanCLParser.parseOptions(instance, args, clp);
		
		// Only these three options are unescaped, and only here. The default linebreak "\\n"
		// becomes a real linefeed only through this call.
		instance.separator = unescape(instance.separator);
		instance.pagebreak = unescape(instance.pagebreak);
		instance.linebreak = unescape(instance.linebreak);
		
		// This runs after option parsing, so mutation overrides any encoding given on the command
		// line.
		if ( instance.mutation) {
			instance.csv = Boolean.TRUE;
			instance.encoding = "ISO8859-15";
		}

		ArtCom.createAndUseTempSubDir("PDFTextExtract", instance, false);

		try{
			instance.doIt();
		} catch (Throwable t) {
			ErrorManager.showError("PDFTextExtract failed: "+t.getMessage(), ErrorManager.FATAL_EXIT, t);
		}

	}

	public PDFTextExtract() {
	}


	public String getInput() {
		return input;
	}

	public void setInput(String pdfInput) {
		input = pdfInput;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public Boolean getCsv() {
		return csv;
	}

	public void setCsv(Boolean flag) {
		this.csv = flag;
	}

	public Boolean getMutation() {
		return mutation;
	}

	public void setMutation(Boolean flag) {
		this.mutation = flag;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String s) {
		separator = s;
	}

	public String getPagebreak() {
		return pagebreak;
	}

	public void setPagebreak(String pb) {
		pagebreak = pb;
	}

	public String getLinebreak() {
		return linebreak;
	}

	public void setLinebreak(String lb) {
		linebreak = lb;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String enc) {
		encoding = enc;
	}

}
