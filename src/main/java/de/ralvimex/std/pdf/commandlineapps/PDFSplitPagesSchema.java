package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.SRename;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.File;
import java.util.Enumeration;

/**
 * Split a double size PDF into two independent single pdf files in dependence of
 * a given namenSchema. Scaling is not supported; the split is done
 * via mediaBox and corresponding boxes.<br><br>
 *
 * It is not assumed that every PDF page is a double page. If not, the original
 * PDF page will be used with the calculated page name of the namenSchema.<br><br>
 *
 * The numberFormat of the namenSchema must be of type DECIMAL.
 *
 */
public class PDFSplitPagesSchema extends PDFApp {

	/**
	 * Option names as given on the command line; "namensSchema" is spelled as it stands here.
	 */
	private static final String
		PARAM_input = "input",
		PARAM_namensSchema = "namensSchema",
		PARAM_outputDir = "outputDir",
		PARAM_sizeH = "sizeH";

	/**
	 * Minimum margin added at the split edge of the single pages.
	 *
	 */
	private static final Distance MIN_MARGIN = new Distance(2.f, DistanceUnit.MM);

	private static final String SLASH = "/";

	/**
	 * Only set from the schema's first page number, so it stays 0 without a schema.
	 */
	private int digitsNumber = 0;
	private String inputBasename = "";
	private PDF pdf;
	private String outputDir = "";
	private int pageIndex = 0;
	private int sourcePageIndex = 0;
	private int pagina = 0;
	private double sizeH = 0.f;
	private SRename sRename;

	/**
	 * Entry point.
	 */
	public static void main(String[] args) {
		new PDFSplitPagesSchema(args);
	}

	/**
	 * Constructor for main().
	 */
	public PDFSplitPagesSchema(String[] args) {
		super(args);
	}

	/**
	 * Fill the CommandLineParser.
	 */
	@Override
	protected CommandLineParser createCommandLineParser() {

	    CommandLineParser clp = super.createCommandLineParser();

	    clp.put(PARAM_input, "Name of the input file", String.class);
	    clp.put(PARAM_namensSchema, "Namenschema of the input file", String.class);
	    clp.put(PARAM_outputDir, "Directory for the output pages", String.class, System.getProperty("user.dir"));
	    clp.put(PARAM_sizeH, "Horizontal page size in mm", Double.class, new Double(0));

	    return clp;
	}

	/**
	 * Extract the CommandLineParser for all additional params.
	 * Need input document and output directory for resulting single sided files.
	 *
	 * @throws PDFException
	 */
	@Override
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
		super.parseOptions(clp, args);

        // input PDF
        String input = (String)clp.get(PARAM_input);
        if(input == null || input.equals("")) throw new CommandLineParserWrongArgumentTypeException(PARAM_input);
        File fInput = new File(input);
        if (!fInput.canRead()) {
	        System.err.println("file '" + input + "' cannot be read");
	        System.exit(1);
        }
        inputBasename = fInput.getName();
        if (
        		inputBasename.endsWith(".pdf") ||
        		inputBasename.endsWith(".PDF")
        ) {
        	// Strips exactly four characters, the ".pdf" or ".PDF" suffix, so "book.pdf" gives
        	// "book".
        	inputBasename = inputBasename.substring(0, inputBasename.length() - 4);
        }
        input = fInput.getAbsolutePath();
        pdf = new PDF(input);

		// input namenSchema
        String namenSchema = (String)clp.get(PARAM_namensSchema);
        if(namenSchema != null && !namenSchema.equals("")) {
            File fNamenSchema = new File(namenSchema);
            if (!fNamenSchema.canRead()) {
    	        System.err.println("file '" + namenSchema + "' cannot be read");
    	        System.exit(1);
            }
            sRename = SRename.Load(namenSchema);
            if (sRename == null) {
    	        System.err.println("namenSchema cannot be loaded");
    	        System.exit(1);
            }
            // The input file name must match the schema; otherwise the program exits with status 1
            // before any page is written.
            if (!sRename.Match(fInput.getName())) {
    	        System.err.println("input file name does not match with the name schema");
    	        System.exit(1);
            }
        }

        // outputDir
        outputDir = (String)clp.get(PARAM_outputDir);
        // Only a leading "/" counts as absolute; anything else is resolved against the working
        // directory.
        if (!outputDir.startsWith(SLASH)) {
        	outputDir = System.getProperty("user.dir") + SLASH + outputDir;
        }

        // sizeH
    	Double s = (Double)clp.get(PARAM_sizeH);
    	Distance d = new Distance(s.doubleValue(), DistanceUnit.MM);
        // Stored in points. With the default of 0 mm no page width falls in the double page range,
        // so every page is saved unsplit.
        sizeH = d.getValue(DistanceUnit.POINT);
	}

	/**
	 * Execute the command.
	 *
	 */
	@Override
	protected void doIt() throws Exception {

		Enumeration pages = pdf.getPages();
		while (pages.hasMoreElements()) {
			// pageIndex is 1-based and is raised before savePage, because getPageName seeds pagina
			// when it sees 1.
			pageIndex++;
			sourcePageIndex++;
			PDFPage page = (PDFPage)pages.nextElement();
			savePage(page);
		}

		if (sRename != null) {
			// Released only after all pages are written, because getPageName uses the schema for
			// every page.
			sRename.Destroy();
		}

		System.out.println("ok");
	}

	/**
	 * Increase the pagina number accordingly the parsed SRename.
	 *
	 * @return String with current page name of the SRename.
	 * @throws PDFInvalidObjectException
	 */
	private String getPageName (boolean checkPageLabel) throws PDFInvalidObjectException {
		String pageNumber = "0000000000";

		// The first call takes the start number from schema key 5; every later call adds 1, so the
		// right half of a split gets the left half's number plus one.
		if (pageIndex == 1) {
			if(sRename != null) {
				// first page of SRename
				String firstPage = sRename.GetContentForKey(5);
				pagina = Integer.parseInt(firstPage);
				digitsNumber = firstPage.length();
			}
			else {
				pagina = 1;
			}
		}
		else {
			pagina += 1;
		}

		// Page labels replace the counter only when they are not the plain sequence 1..N, checked
		// by the first label being 1 and the last being the page count.
		if (
				checkPageLabel
				&& (pdf.hasPageLabels() && (pdf.getPageCount() > 1))
				&&
				!( // only ignore if PageLabels are plain page numbers
					( pdf.getPageLabelForPageIndex(0) == 1 )
					&&
					( pdf.getPageLabelForPageIndex(pdf.getPageCount()-1) == pdf.getPageCount() )
				)
		) {
			/* PageLabels are not default, therefore get current page number from PageLabel
			 */
			pagina = pdf.getPageLabelForPageIndex(sourcePageIndex-1);
		}

		String dsn = "";

		if(sRename != null) {
			pageNumber += String.valueOf(pagina);
			// Left-pads to digitsNumber digits: for a first page "0012", pagina 13 gives
			// "000000000013", cut to "0013".
			pageNumber = pageNumber.substring(pageNumber.length()-digitsNumber);
			dsn = sRename.GetContentKeyReplaced(5, pageNumber);

			if (sRename.IsRenaming()) {
				dsn = sRename.Rename(dsn);
				if (dsn == null) {
					System.err.println("renaming with the name schema failed");
					System.exit(1);
				}
			}
		}
		else {
			// Without a schema the name is basename.pagina.pdf, for example "book.3.pdf".
			dsn = inputBasename + "." + pagina + ".pdf";
		}

		return dsn;
	}

	/**
	 * Adopt minimal changes to the new created PDFPage.
	 *
	 * @param npage
	 * @return PDF
	 * @throws PDFException
	 */
	private PDF createPDF(PDFPage npage) throws PDFException {

		/* element 'Annots' usually contain all Annotations of the page
		 */
		npage.remove(PDFName.ANNOTS);

		PDF npdf = new PDF(npage);

		npdf.setVersion(pdf.getVersion());
		npdf.setProducer("PDFSplitPagesSchema");

		// fill DocInfo
		PDFInfoDictionary aInfo = pdf.getInfoDictionary();
		PDFInfoDictionary nInfo = npdf.getInfoDictionary();

		if(
			(aInfo != null) && (nInfo != null)
		) {

			PDFString title = aInfo.getTitle();
			if(title != null) {
				// The number is pageIndex, which counts output pages, so split halves get
				// consecutive numbers.
				nInfo.setTitle(new PDFString(
						"Page " + String.valueOf(pageIndex) + " of " + title.getString()
				));
			}

			PDFName trapped = aInfo.getTrappedNormalized();
			if(trapped != null) {
				nInfo.setTrapped(trapped);
			}
		}

		BeanDictionaryUtility.copyOutputIntent(pdf, npdf);
		BeanDictionaryUtility.copyApplicationInfo(pdf, npdf);
		BeanDictionaryUtility.addApplicationInfo(npdf, this);

		return npdf;
	}

	/**
	 * Either save a single page or split a double page and save two pages
	 * in corresponding order.
	 *
	 * The TrimBox is used as reference for the half of the media box.
	 *
	 * @param page
	 * @throws PDFException
	 */
	private void savePage(PDFPage page) throws PDFException {

		if (isDoublePage(page)) {

			PDFRectangle trimBox = page.getTrimBox();
			double half = 0;

			// When the TrimBox covers one half, its edge nearer the middle of the MediaBox becomes
			// the split line.
			if (isTrimBoxSinglePage(page)) {

				// TrimBox covers only about one half of the MediaBox

				// use other indicator, calculate half from mediaBox
				double middleMediaBox =
						(
								page.getMediaBox().getLLX()
								+
								page.getMediaBox().getURX()
						) / 2.f;

				// Is the remaining trimBox on the right?
				if (trimBox.getLLX() > middleMediaBox) {
					// Assume the right content (TrimBox) is responsible of half value
					half = trimBox.getLLX();
				}
				else {
					// Assume the left is responsible of half value
					half = trimBox.getURX();
				}

			}
			else {
				// TrimBox spans the double page, use its middle
				half =
						(
								trimBox.getLLX()
								+
								trimBox.getURX()
						) / 2.f;
			}



			PDFRectangle mediaBox = page.getMediaBox();

			/*
			 * Two copies as basis for left and right pdf page.
			 * No change to original mediaBox is allowed!
			 */
			double[] left = mediaBox.getDoubleArray();
			double[] right = mediaBox.getDoubleArray();

			/*
			 * MediaBox extended by the margin beyond the split edge.
			 */
			double margin = calculateMargin(page);
			// left side page
	        left [2] = half + margin;
	        // rigth side page
	        right [0] = half - margin;

	        String pageName = getPageName(true);
	        // A double page must begin on an even number when numbers come from a schema or page
	        // labels; otherwise the program exits with status 1.
	        if((sRename != null) || pdf.hasPageLabels()) {
	        	// pagina numbers are defined, so a double page must start
	        	// with an even page number
	        	if(( pagina % 2 ) != 0) {
	    	        System.err.println("error: page index " + pageIndex + " is double page and should have an even pagina number instead of " + pagina);
	    	        System.exit(1);
	        	}
	        }


	        // Example: MediaBox 0..1200, TrimBox 10..1190, so half = 600 and margin = 10; the left
	        // page gets 0..610 and the right page 590..1200.
	        PDFPage npage = clonePage(page);
	        // update boxes on cloned page
	        updateBoxesLeftPage(npage, new PDFRectangle(left), margin);
	        // etch cloned page on PDF
	        PDF npdfL = createPDF(npage);
			// save
			npdfL.writeToFile(outputDir + SLASH + pageName);

			// Advances past the left half so the right half is named with the next number.
			// getPageName(false) keeps that number and ignores page labels.
			pageIndex++;
			pageName = getPageName(false);

	        npage = clonePage(page);
	        // update boxes on cloned page
	        updateBoxesRightPage(npage, new PDFRectangle(right), margin);
	        // etch cloned page on PDF
	        PDF npdfR = createPDF(npage);
			// save
	        npdfR.writeToFile(outputDir + SLASH + pageName);
	    }
		else {

			String pageName = getPageName(true);

	        PDFPage npage = clonePage(page);
	        PDF npdf = createPDF(npage);
			// save
			npdf.writeToFile(outputDir + SLASH + pageName);
		}
	}

	/**
	 * Returns the distance between the left sides of MediaBox and TrimBox,
	 * but at least MIN_MARGIN.
	 *
	 * @param page
	 * @return margin in internal unit
	 * @throws PDFException
	 */
	private double calculateMargin(PDFPage page) throws PDFException {

		PDFRectangle mediaBox = page.getMediaBox();
		PDFRectangle trimBox = page.getTrimBox();

		// The margin is the left bleed of the TrimBox, but at least 2 mm, which is about 5.67 pt.
		double x1 = trimBox.getLLX() - mediaBox.getLLX();
		double x2 = MIN_MARGIN.getValue(DistanceUnit.POINT);

		return (x1 > x2) ? x1 : x2;
	}

	/**
	 * Clones the given PDF page.
	 *
	 * @param page
	 * @return PDFPage
	 * @throws PDFException
	 */
	private PDFPage clonePage(PDFPage page) throws PDFException {
        try {
        	return (PDFPage)page.clone();
        } catch (CloneNotSupportedException cnse) {
            // Turns a clone failure into a PDFException for this page.
            throw page.err("Can not be cloned?");
        }
	}

	/**
	 * Sets the right edge of all boxes according to the new mediaBox.
	 *
	 * @param page
	 * @param mediaBox coordinates for new mediaBox
	 * @throws PDFException
	 */
	private void updateBoxesLeftPage(PDFPage page, PDFRectangle mediaBox, double margin) throws PDFException {

		/* Temporary rectangle with the margin removed on the right.
		 * This is the new TrimBox edge.
		 */
		double[] left = mediaBox.getDoubleArray();
		// With MediaBox 0..610 and margin 10, the TrimBox ends at 600, the split line, while Art,
		// Bleed and Crop boxes reach 610.
		left [2] -= margin;
		PDFRectangle tmpBox = new PDFRectangle(left);

		// ArtBox
		PDFRectangle artBox = page.getArtBox();
		artBox.setUpperRightX(mediaBox.getUpperRightX());
		page.setArtBox(artBox);

		// TrimBox
		PDFRectangle trimBox = page.getTrimBox();
		trimBox.setUpperRightX(tmpBox.getUpperRightX());
		page.setTrimBox(trimBox);

		// BleedBox
		PDFRectangle bleedBox = page.getBleedBox();
		bleedBox.setUpperRightX(mediaBox.getUpperRightX());
		page.setBleedBox(bleedBox);

		// CropBox
		PDFRectangle cropBox = page.getCropBox();
		cropBox.setUpperRightX(mediaBox.getUpperRightX());
		page.setCropBox(cropBox);

		// MediaBox
		page.setMediaBox(mediaBox);
	}

	/**
	 * Sets the left edge of all boxes according to the new mediaBox.
	 *
	 * @param page
	 * @param mediaBox coordinates for new mediaBox
	 * @throws PDFException
	 */
	private void updateBoxesRightPage(PDFPage page, PDFRectangle mediaBox, double margin) throws PDFException {

		/* Temporary rectangle with the margin removed on the left.
		 * This is the new TrimBox edge.
		 */
		double[] right = mediaBox.getDoubleArray();
		// Mirror of the left page: the TrimBox starts at the split line, while the other boxes
		// start at the MediaBox edge.
		right [0] += margin;
		PDFRectangle tmpBox = new PDFRectangle(right);

		// ArtBox
		PDFRectangle artBox = page.getArtBox();
		artBox.setLowerLeftX(mediaBox.getLowerLeftX());
		page.setArtBox(artBox);

		// TrimBox
		PDFRectangle trimBox = page.getTrimBox();
		trimBox.setLowerLeftX(tmpBox.getLowerLeftX());
		page.setTrimBox(trimBox);

		// BleedBox
		PDFRectangle bleedBox = page.getBleedBox();
		bleedBox.setLowerLeftX(mediaBox.getLowerLeftX());
		page.setBleedBox(bleedBox);

		// CropBox
		PDFRectangle cropBox = page.getCropBox();
		cropBox.setLowerLeftX(mediaBox.getLowerLeftX());
		page.setCropBox(cropBox);

		// MediaBox
		page.setMediaBox(mediaBox);
	}

	/**
	 * Returns true if the page is a double page, otherwise false.
	 * @throws PDFInvalidObjectException
	 */
	private boolean isDoublePage(PDFPage page) throws PDFInvalidObjectException {

		double pageSize = page.getMediaBox().getWidth();
		// Both bounds are exclusive. For sizeH 210 mm (about 595.3 pt), widths strictly between
		// about 1071.5 pt and 1309.6 pt count as double pages.
		double pageSizeMin = sizeH * 2 * 0.9;
		double pageSizeMax = sizeH * 2 * 1.1;

		if (pageSize > pageSizeMin && pageSize < pageSizeMax) {
			return true;
		}

		return false;
	}

	/**
	 * Returns true if the trimBox is ca. 50% of the mediaBox.
	 * @throws PDFInvalidObjectException
	 */
	private boolean isTrimBoxSinglePage(PDFPage page) throws PDFInvalidObjectException {

		double pageSize = page.getMediaBox().getWidth();
		double size = page.getTrimBox().getWidth();
		// Both bounds are exclusive. For a 1200 pt MediaBox, TrimBox widths strictly between 480
		// pt and 720 pt count as one half.
		double sizeMin = pageSize * 0.4;
		double sizeMax = pageSize * 0.6;

		if (size > sizeMin && size < sizeMax) {
			return true;
		}

		return false;
	}

}
