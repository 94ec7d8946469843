/*
 * Builds a JDF job ticket for the APPE renderer by loading an XML template and overwriting or
 * extending its nodes from the RIP parameter dictionary, the PDF's page geometry and settings held
 * on the APPE object. transformPS2JDF is the single driver: it calls the PS2JDF_* steps in a fixed
 * order, each of which edits the shared DOM in place, and it ends by writing a screen database
 * from the collected halftone models. save then serialises the DOM. Selected pages and the largest
 * page size are computed once and cached in fields, so every later step sees the same values. Most
 * steps change the first element with a given tag name, so the template has to contain those
 * elements.
 */
package de.ralvimex.rip;

import de.ralvimex.artripx.ArtRipXUtils;
import de.ralvimex.libartcom.CppsProtect;
import de.ralvimex.libartcom.Misc;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;
import de.ralvimex.std.ps.HalftoneModelType1;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneModelType6;
import de.ralvimex.std.ps.HalftoneProfilesModel;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSBool;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSNull;
import de.ralvimex.std.ps.PSNumber;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSString;
import de.ralvimex.std.ps.SingleColorHalftoneModel;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Converts the PostScript parameter dictionary into a JDF document that APPE executes. */
public class PS2JDF
{
	private RipParameterDict parameterDict;
	/**
	 * Supplies input separations, halftones found in the PDF, file locations and flags;
	 * PS2JDF_globalRasterization also writes its decision and threshold back into it.
	 */
	private APPE appe;
	/**
	 * Only used for getPixelsPerBand when sizing the render bands.
	 */
	private ACRSetup acrSetup;
	/**
	 * The JDF DOM loaded from the template; every step edits it in place and save writes it out.
	 */
	private org.w3c.dom.Document doc;
	private PDF pdf;
	private boolean ct; // PDF for CT processing (with transparencies and spot colors) instead of a LW-only PDF
		// Irrelevant if ntMask is true.
	private boolean ntMask; // PDF for NT-mask production?
	private String outdir;
	/** If the input file is separated (according to appe.getInputSeparations()) then separations specifies
		the number of separations, e.g. 5 for cmykt. */
	private int separations;

	/**
	 * Copy of /OutputBits; 8 takes the contone branch in transformPS2JDF, any other value the
	 * halftone branch.
	 */
	private int outputBits;
	/**
	 * Line-art screen, built from /HalftoneDict only when OutputBits is 1 and that value is a
	 * dictionary; otherwise null.
	 */
	HalftoneModelType5 lwHalftone;
	/**
	 * CT screen from /HalftoneDictCT; when it is null, lwHalftone alone covers all object types.
	 */
	HalftoneModelType5 ctHalftone;
	/**
	 * Models for the screen database: slot 0 line art, slot 1 CT, and from slot 2 one per entry of
	 * appe.acHalftones in enumeration order. Slots 0 and 1 stay null when exactly one PDF halftone
	 * exists, and the whole array is null unless OutputBits is 1.
	 */
	HalftoneModelType5[] halftoneModels;

	/**
	 * When true, the rendering resolution is multiplied by the antialiasing factor and the
	 * antialiasing settings go into the ArtCom section.
	 */
	private boolean useArtComAntialiasing;

	/**
	 * Only read in PS2JDF_AC_SpecialParams, where it switches on text antialiasing if ArtCom
	 * antialiasing is off.
	 */
	private boolean useAdobeTextAntialiasing;

	/**
	 * Reads the template and derives the separation count and, for 1-bit output, the halftone
	 * models; no JDF node is changed until transformPS2JDF runs.
	 */
	public PS2JDF(PDF pdf, APPE appe, RipParameterDict parameterDict, ACRSetup acrSetup, boolean ct,
		boolean ntMask, String outdir, final File jdfTemplate)
	{
		this.pdf = pdf;
		this.appe = appe;
		this.parameterDict = parameterDict;
		this.acrSetup = acrSetup;
		this.ct = ct;
		this.ntMask = ntMask;
		this.outdir = outdir;
		this.doc = XMLUtils.readDocument(jdfTemplate);

		// Get separations.
		if (appe.inputSeparations != null)
		{
			// Separated input stores each logical page as that many consecutive PDF pages, e.g. 5
			// for a cmykt file; getSelectedPages relies on this layout.
			separations = appe.inputSeparations.length;
		}
		else
		{
			// Composite input: one PDF page per logical page.
			separations = 1;
		}

		outputBits = parameterDict.getValue_OutputBits().intValue();

		if (outputBits == 1)
		{
			// For halftoning
			// Get the specified halftone models.
			PSObject dict = parameterDict.getValue_HalftoneDict();
			if (dict instanceof PSDict)
			{
				lwHalftone = new HalftoneModelType5((PSDict)dict);
				// Angles are adjusted by the model itself before any ScreenSelector is built from
				// it.
				lwHalftone.updateMeWithAppeAngles();
			}
			dict = parameterDict.getValue_HalftoneDictCT();
			if (dict instanceof PSDict)
			{
				ctHalftone = new HalftoneModelType5((PSDict)dict);
				ctHalftone.updateMeWithAppeAngles();
			}

			// Two fixed slots plus one per PDF halftone; PS2JDF_HalftoneFromPDF fills the extra
			// slots starting at index 2.
			if (appe.acHalftones == null) halftoneModels = new HalftoneModelType5[2];
			else halftoneModels = new HalftoneModelType5[2 + appe.acHalftones.size()];

			// With exactly one PDF halftone the dictionary screens are not used, matching the same
			// test in transformPS2JDF, so their slots stay null.
			if (appe.acHalftones == null || appe.acHalftones.size() != 1)
			{
				halftoneModels[0] = lwHalftone;
				halftoneModels[1] = ctHalftone;
			}
		}

		useArtComAntialiasing = parameterDict.useArtComAntialiasing();
	}

	/**
	 * Runs every conversion step once against the loaded template. A second call would prepend
	 * Imposition again and append duplicate resources and screen selectors, so one instance serves
	 * one transformation.
	 */
	public void transformPS2JDF() throws PDFException, APPEException, IOException
	{
		boolean inputSeparated = appe.getInputSeparations() != null;
		// The input PDF name goes into the first FileSpec before any structure is rearranged.
		PS2JDF_filename();
		// Contone output needs colorant lists but no screens.
		if (outputBits == 8)
		{
			// Interleaved composite output keeps the template's colorant setup; NT-mask jobs
			// always rebuild it so the mask channel is added.
			if (!isInterleavedOutput() || appe.ntMask)
			{
				PS2JDF_spotColorsSeparation(inputSeparated);
			}
			PSName pcm = parameterDict.getValue_ProcessColorModel();
			if (pcm.equals(RipParameterDict.VALUE_DeviceGray))
			{
				PS2JDF_outputGray();
			}
		}
		else
		{
			// Dictionary screens apply unless exactly one PDF halftone replaces them. With a
			// separate CT screen, text, line art and smooth shades get one screen and photographic
			// objects the other; otherwise one screen covers All.
			if (appe.acHalftones == null || appe.acHalftones.size() != 1)
			{
				if (ctHalftone!=null) {
					PS2JDF_halftone(lwHalftone, "Text LineArt SmoothShades", null);
					PS2JDF_halftone(ctHalftone, "ImagePhotographic ImageScreenShot", null);
				} else {
					PS2JDF_halftone(lwHalftone, "All", null);
				}
			}
			// Adds screens from halftones found in the PDF after the dictionary screens, so both
			// can appear in ScreeningParams.
			PS2JDF_HalftoneFromPDF();

			PS2JDF_output(inputSeparated);
		}

		// These steps apply to both output depths; PS2JDF_selectedPages runs before
		// PS2JDF_mirrorRotate, which then splits the RunList into per-run parts where pages differ
		// in size.
		PS2JDF_resolution();
		PS2JDF_overPrintBlack();
		PS2JDF_selectedPages();
		PS2JDF_mirrorRotate();

		PS2JDF_AC_SpecialParams();
		PS2JDF_interpretingParams();
		PS2JDF_renderingParams();
		PS2JDF_colorSpaceConversion();
		PS2JDF_fontPolicy();
		PS2JDF_globalRasterization();
		PS2JDF_convertTextToOutlines();
		PS2JDF_outputIntent();

		// Last, because halftoneModels is only complete after PS2JDF_HalftoneFromPDF.
		createScreenDB();
	}

	/**
	 * Writes the zero-based page range into the Pages attribute of the first RunList.
	 */
	private void PS2JDF_selectedPages() throws PDFInvalidObjectException, APPEException
	{
		String pageRange = getPageRange();
		setNodeValue("Pages", "RunList", pageRange);
	}

	/**
	 * Chooses between one media shared by all pages and one media per page, then builds the
	 * imposition for the orientation and mirror settings.
	 */
	private void PS2JDF_mirrorRotate() throws PDFException, APPEException
	{
		boolean mirror = false;
		PSBool mirrorPrint = parameterDict.getValue_MirrorPrint();
		if (mirrorPrint.booleanValue())
		{
			mirror = true;
		}

		boolean roundPage = false;
		PSBool roundPageSz = parameterDict.getValue_RoundPageSz();
		if (roundPageSz.booleanValue())
		{
			roundPage = true;
		}

		// Orientation 0 to 3 counts quarter turns; getCTM throws for any other value.
		PSInt orientation = parameterDict.getValue_Orientation();
		int rotate = orientation.intValue();

		boolean hasPageSizeArray = false;
		PSObject pageSizeObj = parameterDict.getValue_PageSize();
		if (pageSizeObj != null && pageSizeObj instanceof PSArray) {
			hasPageSizeArray = true;
		}
		// Per-page media is only needed when /PageSize does not override the boxes and the PDF's
		// rotated media boxes differ; a PageSize array gives every page the same box.
		if (!hasPageSizeArray && !haveAllPagesSameMediaBox())
		{
			PS2JDF_mirrorRotateDifferentMediaBox(mirror, rotate);
		}
		else
		{
			PS2JDF_mirrorRotateSameMediaBox( mirror, rotate);
		}
	}

	/**
	 * Converts the one-based selected pages into the zero-based range syntax of the RunList: runs
	 * of consecutive pages collapse to 'a ~ b', single pages stay alone, and a full selection
	 * becomes '0 ~ -1'. Example: pages 1, 2, 3, 5 of a 6-page PDF give '0 ~ 2 4'.
	 */
	private String getPageRange() throws PDFInvalidObjectException, APPEException
	{
		int[] selectedPages = getSelectedPages();

		String pageRange;
		if (selectedPages.length == pdf.getPageCount())
		{
			pageRange = "0 ~ -1";
		}
		else if (selectedPages.length == 0)
		{
			pageRange = "";
		}
		else
		{
			pageRange = "";
			int rangeStart = selectedPages[0];
			int rangeEnd = rangeStart;
			// The loop runs one index past the end so the last open range is flushed in the else
			// branch; the bound checks keep that extra step from reading the array.
			for (int i = 1; i <= selectedPages.length; i++)
			{
				// Extends the current range while the next page follows directly.
				if (i < selectedPages.length && selectedPages[i] == rangeEnd+1)
				{
					rangeEnd++;
				}
				else
				{
					if (pageRange.length() > 0) pageRange += ' ';
					// Subtracting one turns one-based page numbers into zero-based ones.
					if (rangeStart == rangeEnd) pageRange += (rangeStart-1);
					else pageRange += ((rangeStart-1) + " ~ " + (rangeEnd-1));
					if (i < selectedPages.length)
					{
						rangeStart = rangeEnd = selectedPages[i];
					}
				}
			}
		}
		return pageRange;
	}

	/**
	 * Cache of the physical one-based PDF page numbers to render, filled by the first
	 * getSelectedPages call and reused by all later steps.
	 */
	private int[] selectedPages = null;
	/**
	 * Maps /SelectPage to physical pages. With separated input the logical page count is rounded
	 * up and each selected logical page expands to its block of separations. Example: 10 PDF pages
	 * with 5 separations give (10+4)/5 = 2 logical pages; selecting page 2 yields physical pages
	 * 6, 7, 8, 9, 10.
	 */
	private int[] getSelectedPages() throws PDFInvalidObjectException, APPEException {
		if (selectedPages != null) return selectedPages;

		SelectPage selectPage = new SelectPage(parameterDict.getValue_SelectPage());
		int pagesInDocument = pdf.getPageCount();
		// Adding separations-1 before dividing rounds up, so a trailing incomplete block still
		// counts as a logical page.
		int[] selectedLogicalPages = selectPage.getList((pagesInDocument+(separations-1)) / separations);
		if (selectedLogicalPages.length == 0) {
			// An empty selection stops the job instead of producing an empty ticket.
			throw new APPEException("The parameter /SelectPages specifies an empty set of output pages.");
		}
		if (separations == 1) {
			selectedPages = selectedLogicalPages;
			return selectedLogicalPages;
		}
		else
		{
			selectedPages = new int[selectedLogicalPages.length * separations];
			for (int i = 0; i < selectedLogicalPages.length; i++) {
				for (int j = 0; j < separations; j++) {
					// The block of logical page n starts at physical page (n-1)*separations+1.
					selectedPages[i * separations + j] = (selectedLogicalPages[i]-1)*separations + j + 1;
				}
			}
			return selectedPages;
		}
	}

	/**
	 * Builds an imposition with one Media, Sheet and Surface per selected page so each page keeps
	 * its own size. The RunList gets one part per run, each pointing at one zero-based page of the
	 * same PDF.
	 */
	private void PS2JDF_mirrorRotateDifferentMediaBox( boolean mirror, int rotate) throws APPEException, PDFException
	{
		setJDFTypesImposition();

		int[] selectedPages = getSelectedPages();

		// Update the RunList.
		Element runList = getElementRunListForMirrorRotate();
		for (int i = 0; i < selectedPages.length; i++)
		{
			// Runs are numbered from 1, pages from 0.
			runList.appendChild(getElementRunListForPage(i+1, selectedPages[i]-1));
		}

		// Add the Surface and Sheet elements to the ResourcePool.
		NodeList nl = doc.getElementsByTagName("ResourcePool");
		Node resourcePool = nl.item(0);

		// We add an "evil" dummy media node so that the JDF spec is satisfied.
		// It is never used.
		resourcePool.appendChild(getElementMediaDummy());

		// false: each Signature references its own page's media.
		resourcePool.appendChild(getElementLayout(selectedPages, false));

		for (int i = 0; i < selectedPages.length; i++)
		{
			int pageNumber = selectedPages[i]-1;

			// The dictionary-aware, possibly mm-rounded box of this page sizes both its media and
			// its CTM.
			PDFRectangle rect = getMediaBoxOfPage(pdf, parameterDict, pageNumber+1, true);
			resourcePool.appendChild(getElementMedia(pageNumber, rect, rotate));
			resourcePool.appendChild(getElementSheet(pageNumber));
			resourcePool.appendChild(getElementSurface(pageNumber, i, rect, rotate, mirror));
		}

		// Partitions DigitalPrintingParams by document index so each page is printed on its own
		// media.
		updateDigitalPrintingParams(selectedPages);

		// Links the dummy media, since no single real media fits all pages.
		addMirrorRotateResourceLinks(false);
	}

	/**
	 * Marks the first DigitalPrintingParams as partitioned by DocIndex and adds one child per
	 * selected page in selection order, whose MediaRef names the media-page<n> resource made for
	 * that zero-based page.
	 */
	private void updateDigitalPrintingParams(int[] selectedPages)
	{
		NodeList nl = doc.getElementsByTagName("DigitalPrintingParams");
		Node digitalPrintingParamsNode = nl.item(0);

		((Element)digitalPrintingParamsNode).setAttribute("PartIDKeys", "DocIndex");

		for (int i = 0; i < selectedPages.length; i++)
		{
			int pageNumber = selectedPages[i]-1;
			Element digitalPrintingParamsElement =
				doc.createElement("DigitalPrintingParams");
			digitalPrintingParamsElement.setAttribute("DocIndex", String.valueOf(i));
			Element mediaRef = doc.createElement("MediaRef");
			mediaRef.setAttribute("xmlns","http://www.CIP4.org/JDFSchema_1_1");
			mediaRef.setAttribute("rRef", "media-page"+pageNumber);
			digitalPrintingParamsElement.appendChild(mediaRef);
			digitalPrintingParamsNode.appendChild(digitalPrintingParamsElement);
		}
	}

	/**
	 * Media with ID media-pageDefault and no Dimension; the MediaLink points at it when pages
	 * differ in size.
	 */
	private Element getElementMediaDummy()
	{
		Element media = doc.createElement("Media");
		media.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		media.setAttribute("Class", "Consumable");
		media.setAttribute("ID", "media-pageDefault");
		media.setAttribute("MediaUnit", "Sheet");
		media.setAttribute("Status", "Available");
		return media;
	}

	/**
	 * Removes the template's first LayoutElement and prepares the first RunList to hold per-run
	 * children; each child built by getElementRunListForPage carries its own LayoutElement with
	 * the file reference.
	 */
	private Element getElementRunListForMirrorRotate()
	{
		NodeList nl = doc.getElementsByTagName("LayoutElement");
		Node layoutElement = nl.item(0);
		layoutElement.getParentNode().removeChild(layoutElement);

		nl = doc.getElementsByTagName("RunList");
		Node runListNode = nl.item(0);
		Element runListElement = (Element)runListNode;

		runListElement.setAttribute("PartIDKeys", "Run");
		return runListElement;
	}

	/**
	 * One RunList part per output run, each marked as ending a document.
	 */
	private Element getElementRunListForPage(int run, int page)
	{
		Element runList = doc.createElement("RunList");
		runList.setAttribute("Run", String.valueOf(run));
		runList.setAttribute("Pages", String.valueOf(page));
		runList.setAttribute("EndOfDocument", "true");
		runList.appendChild(getElementLayoutElement());
		return runList;
	}

	private Element getElementLayoutElement()
	{
		Element layoutElement = doc.createElement("LayoutElement");
		layoutElement.appendChild(getElementFileSpec());
		return layoutElement;
	}

	/**
	 * Points at the same PDF as PS2JDF_filename, chosen by getFilename.
	 */
	private Element getElementFileSpec()
	{
		Element fileSpec = doc.createElement("FileSpec");
		fileSpec.setAttribute("URL", getFilename());
		fileSpec.setAttribute("MimeType", "application/pdf");
		return fileSpec;
	}

	/**
	 * Builds the imposition with one Media shared by all pages; its size comes from page 1,
	 * because either all PDF boxes match or /PageSize overrides every page.
	 */
	private void PS2JDF_mirrorRotateSameMediaBox( boolean mirror, int rotate) throws APPEException, PDFException
	{
		setJDFTypesImposition();

		int[] selectedPages = getSelectedPages();

		// Add the Surface and Sheet elements to the ResourcePool.
		NodeList nl = doc.getElementsByTagName("ResourcePool");
		Node resourcePool = nl.item(0);

		resourcePool.appendChild(getElementLayout(selectedPages, true));

		PDFRectangle rect = getMediaBoxOfPage(pdf, parameterDict, 1, true);
		// The ID argument 1 gives media-page1, the name that getElementLayout and
		// addMirrorRotateResourceLinks use for shared media.
		resourcePool.appendChild(getElementMedia(1, rect, rotate));

		for (int i = 0; i < selectedPages.length; i++)
		{
			int pageNumber = selectedPages[i]-1;

			resourcePool.appendChild(getElementSheet(pageNumber));
			resourcePool.appendChild(getElementSurface(pageNumber, i, rect, rotate, mirror));
		}

		addMirrorRotateResourceLinks(true);
	}

	/**
	 * Prepends 'Imposition' to the Types attribute of the first JDF element, e.g. 'X Y' becomes
	 * 'Imposition X Y'; the attribute has to exist in the template.
	 */
	private void setJDFTypesImposition()
	{
		// Prepend "Imposition" to the Types of the JDF node.
		NodeList nl = doc.getElementsByTagName("JDF");
		Node jdf = nl.item(0);
		NamedNodeMap nnm = jdf.getAttributes();
		Node n = nnm.getNamedItem("Types");
		String types = n.getNodeValue();
		n.setNodeValue("Imposition " + types);
	}

	/**
	 * Compares the string forms of the rotated media boxes of every page in the PDF, not only the
	 * selected ones; /PageSize and mm rounding play no part because no dictionary is passed.
	 */
	private boolean haveAllPagesSameMediaBox() throws PDFException
	{
		if (pdf.getPageCount() == 1)
		{
			// Fast path.
			return true;
		}

		PDFRectangle page1 = getMediaBoxOfPage(pdf, null, 1, false);

		for (int i = 2; i < pdf.getPageCount()+1; i++)
		{
			PDFRectangle page = getMediaBoxOfPage(pdf, null, i, false);
			if (!page.toString().equals(page1.toString())) return false;
		}

		return true;
	}

	/**
	 * Builds the Surface that places one page; index becomes the Ord of its ContentObject, its
	 * position in the selection. PageOffset and PageOffset2 are read as two-number arrays.
	 */
	private Element getElementSurface( int pageNumber, int index, PDFRectangle rect, int rotate, boolean mirror)
	{
		PSArray pageOffset = parameterDict.getValue_PageOffset();
		PSArray pageOffset2 = parameterDict.getValue_PageOffset2();

		String ctmString = getCTM( rect, rotate, mirror, ((PSNumber)pageOffset.get(0)).doubleValue(),
			((PSNumber)pageOffset.get(1)).doubleValue(),
			((PSNumber)pageOffset2.get(0)).doubleValue(),
			((PSNumber)pageOffset2.get(1)).doubleValue());

		Element surface = doc.createElement("Surface");
		surface.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		surface.setAttribute("Class", "Parameter");
		surface.setAttribute("Side", "Front");
		surface.setAttribute("ID", "surface-page"+pageNumber);
		surface.setAttribute("Status", "Available");
		Element contentObject = doc.createElement("ContentObject");
		contentObject.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		contentObject.setAttribute("CTM", ctmString);
		contentObject.setAttribute("Ord", String.valueOf(index));
		surface.appendChild(contentObject);

		return surface;
	}

	/**
	 * Composes the placement matrix from a mirror about the y-axis, a quarter-turn rotation, a
	 * shift that brings the turned page back to non-negative coordinates, and the two page
	 * offsets. PageOffset passes through the rotation first, PageOffset2 is used as given. Returns
	 * the six coefficients a b c d e f separated by spaces.
	 */
	private static String getCTM(PDFRectangle rect, int rotate, boolean mirror,
		double x_offset, double y_offset, double x_offset2, double y_offset2) {
		// Mirror.
		PDFMatrix mirrorCTM;
		if (mirror) {
			// Mirror around y-axis.
			mirrorCTM = new PDFMatrix(-1, 0, 0, 1, 0, 0);
		} else mirrorCTM = new PDFMatrix();

		// Rotate.
		PDFMatrix rotationCTM;
		double[] pageOrigin = new double[2];
		// Each case picks the shift that moves the turned, possibly mirrored box back into place.
		// Example: rotate 1 without mirror maps (x, y) to (-y, x), so x spans -height..0 and the
		// origin shifts by the height.
		switch (rotate) {
			case 0:
				rotationCTM = new PDFMatrix();
				if (mirror) {
					pageOrigin[0] = rect.getWidth();
				}
				break;
			case 1:
				rotationCTM = new PDFMatrix(0, 1, -1, 0, 0, 0);
				if (!mirror) {
					pageOrigin[0] = rect.getHeight();
				}
				break;
			case 2:
				rotationCTM = new PDFMatrix(-1, 0, 0, -1, 0, 0);
				if (mirror) {
					pageOrigin[1] = rect.getHeight();
				}  else {
					pageOrigin[0] = rect.getWidth();
					pageOrigin[1] = rect.getHeight();
				}
				break;
			case 3 :
				rotationCTM = new PDFMatrix(0, -1, 1, 0, 0, 0);
				if (mirror) {
					pageOrigin[0] = rect.getHeight();
					pageOrigin[1] = rect.getWidth();
				} else {
					pageOrigin[1] = rect.getWidth();
				}
				break;
			default:
				// Orientation values outside 0..3 abort with an unchecked exception.
				throw new RuntimeException("Unknown Orientation " + rotate);
		}

		// PageOffset.
		double[] pageOffset = new double[2];
		pageOffset[0] = x_offset;
		pageOffset[1] = y_offset;
		// Only the rotation applies to PageOffset; with rotate 1 an offset (10, 0) becomes (0,
		// 10).
		rotationCTM.transform( pageOffset, 0);

		// PageOffset2.
		double[] pageOffset2 = new double[2];
		pageOffset2[0] = x_offset2;
		pageOffset2[1] = y_offset2;

		// Combine the transformations. Successively execute the transformations.
		PDFMatrix ctm = new PDFMatrix();
		// Applied in this order: mirror, rotation, origin shift, PageOffset, PageOffset2; another
		// order would move the offsets elsewhere.
		ctm.concat(mirrorCTM);
		ctm.concat(rotationCTM);
		ctm.translate(pageOrigin[0], pageOrigin[1]);
		ctm.translate(pageOffset[0], pageOffset[1]);
		ctm.translate(pageOffset2[0], pageOffset2[1]);

		ACStringBuilder sb = new ACStringBuilder(40);
		sb.appendAsInt(ctm.getA());
		sb.append(' ');
		sb.appendAsInt(ctm.getB());
		sb.append(' ');
		sb.appendAsInt(ctm.getC());
		sb.append(' ');
		sb.appendAsInt(ctm.getD());
		sb.append(' ');
		sb.appendAsInt(ctm.getE());
		sb.append(' ');
		sb.appendAsInt(ctm.getF());

		return sb.toString();
	}

	/**
	 * Sheet sheet-page<n> with a single front Surface, surface-page<n>; the IDs tie it to
	 * getElementSurface and getElementLayout.
	 */
	private Element getElementSheet(int pageNumber)
	{
		Element sheet = doc.createElement("Sheet");
		sheet.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		sheet.setAttribute("Class", "Parameter");
		sheet.setAttribute("ID", "sheet-page"+pageNumber);
		sheet.setAttribute("Status", "Available");
		Element surfaceRef = doc.createElement("SurfaceRef");
		surfaceRef.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		surfaceRef.setAttribute("rRef", "surface-page"+pageNumber);
		sheet.appendChild(surfaceRef);
		return sheet;
	}

	/**
	 * Creates a roll Media whose Dimension in points is snapped just under a whole number of
	 * device pixels. For orientations 1 and 3, width and height are swapped because the page is
	 * turned by a quarter.
	 */
	private Element getElementMedia(int pageNumber, PDFRectangle rect, int rotate)
	{
		// Get the page dimensions.
		PSArray hwResolution = parameterDict.getValue_HWResolution();
		double xRes = ((PSNumber)hwResolution.get(0)).doubleValue(); // [dpi]
		double yRes = ((PSNumber)hwResolution.get(1)).doubleValue();

		double w = rect.getWidth(); // [1/72 inch]
		double h = rect.getHeight();

		// exchange w and h if necessary
		if (rotate == 1 || rotate == 3)
		{
			double swap = w; w = h; h = swap;
		}

		// Example: 595.276 pt at 600 dpi is 4960.63 px, rounded to 4961; after subtracting 0.01 it
		// is 4960.99 px, which gives 4960.99/600*72 = 595.3188 pt.
		double pixelW = Math.round(w/72 * xRes);
		double pixelH = Math.round(h/72 * yRes);

		// Apparently, the bitmap is rendered from 0 ... pixelW-1. But the media size defined in
		// this JDF file seems to be larger: at least pixelW. Therefore, we slightly adjust the
		// media size here, so that both ends exactly match the same pixel. If the media size
		// was larger than this, it would cause surprising effects with moving text and changing
		// edges. Normally, it would be just below that, as w=pixelW/xRes*72 before subtracting
		// 0.01. All alterations are below 1/10000 inch.
		pixelW -= 0.01;
		pixelH -= 0.01;
		w = pixelW / xRes*72;
		h = pixelH / yRes*72;

		String dimension = String.valueOf(w) + " " + String.valueOf(h);

		Element media = doc.createElement("Media");
		media.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		media.setAttribute("Class", "Consumable");
		media.setAttribute("ID", "media-page"+pageNumber);
		media.setAttribute("Dimension", dimension);
		media.setAttribute("MediaUnit", "Roll");
		media.setAttribute("Status", "Available");
		return media;
	}

	/**
	 * Layout with one Signature per selected page, each holding a MediaRef and a SheetRef to
	 * sheet-page<n>.
	 */
	private Element getElementLayout(int[] selectedPages, boolean sameMedia)
	{
		Element layout = doc.createElement("Layout");
		layout.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		layout.setAttribute("Class", "Parameter");
		layout.setAttribute("ID", "inParamsLayout");
		layout.setAttribute("Automated", "false");
		layout.setAttribute("Status", "Available");

		Element mediaRef = doc.createElement("MediaRef");
		mediaRef.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		// Shared media: every Signature points at media-page1.
		if (sameMedia) mediaRef.setAttribute("rRef", "media-page1");

		for (int i = 0; i < selectedPages.length; i++)
		{
			int pageNumber = selectedPages[i]-1;

			Element signature = doc.createElement("Signature");
			signature.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
			signature.setAttribute("Name", "signature-page"+pageNumber);
			Element sheetRef = doc.createElement("SheetRef");
			sheetRef.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
			sheetRef.setAttribute("rRef", "sheet-page"+pageNumber);
			// Per-page media: the prototype's rRef is overwritten before it is cloned.
			if (!sameMedia) mediaRef.setAttribute("rRef", "media-page"+pageNumber);
			// A shallow clone copies the MediaRef with its current attributes, so each Signature
			// keeps the rRef set for its own page.
			signature.appendChild(mediaRef.cloneNode(false));
			signature.appendChild(sheetRef);
			layout.appendChild(signature);
		}
		return layout;
	}

	/**
	 * Adds input links to the first ResourceLinkPool for the Layout and for either the shared
	 * media-page1 or the dummy media-pageDefault.
	 */
	private void addMirrorRotateResourceLinks(boolean sameMedia)
	{
		// Link the layout and the shared (or dummy) media as inputs.
		String page = sameMedia ? "1" : "Default";
		NodeList nl = doc.getElementsByTagName("ResourceLinkPool");
		Node resourceLinkPool = nl.item(0);
		Element layoutLink = doc.createElement("LayoutLink");
		layoutLink.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		layoutLink.setAttribute("rRef", "inParamsLayout");
		layoutLink.setAttribute("Usage", "Input");
		resourceLinkPool.appendChild(layoutLink);
		Element mediaLink = doc.createElement("MediaLink");
		mediaLink.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
		mediaLink.setAttribute("rRef", "media-page"+page);
		mediaLink.setAttribute("Usage", "Input");
		resourceLinkPool.appendChild(mediaLink);
	}

	/**
	 * Returns the box for one-based page pageNumber: a /PageSize array in the dictionary wins and
	 * gives the same box at the origin for every page; otherwise the PDF MediaBox is turned by the
	 * page's own /Rotate. With round set and a dictionary present, RoundPageSz snaps the size to
	 * whole millimetres. A null dictionary yields the raw PDF box.
	 */
	public static PDFRectangle getMediaBoxOfPage(PDF pdf, RipParameterDict parameterDict, int pageNumber,
		boolean round) throws PDFException
	{
		PSObject pageSizeObj = null;
		if (parameterDict != null) pageSizeObj = parameterDict.getValue_PageSize();

		PDFRectangle rect;
		if (pageSizeObj != null && pageSizeObj instanceof PSArray)
		{
			PSArray pageSize = (PSArray) pageSizeObj;
			PSNumber nx = (PSNumber)pageSize.get(0);
			PSNumber ny = (PSNumber)pageSize.get(1);
			rect = new PDFRectangle(0,0,nx.doubleValue(), ny.doubleValue());
		}
		else
		{
			// All pages can have different orientations, so the Rotate value of
			// the requested page itself is applied.
			PDFPage page;
			int rotate;
			page = pdf.getPage(pageNumber);
			// 360 minus /Rotate, so /Rotate 90 passes 270 to getRotatedInstance.
			rotate = 360-(int)page.getRotate().getInt();
			rect = page.getMediaBox().getRotatedInstance(rotate);
		}

		if (round && parameterDict != null) {
			boolean roundPageSz = parameterDict.getValue_RoundPageSz().booleanValue();
			if (roundPageSz) rect = roundToMM(rect);
		}
		return rect;
	}

	/**
	 * Rounds height and width separately to the nearest millimetre by moving the upper-right
	 * corner while the lower-left stays; the passed rectangle itself is changed and returned.
	 * Example: 842 pt is 297.04 mm, rounded to 297 mm, so URY becomes LLY + 841.89 pt.
	 */
	private static PDFRectangle roundToMM(PDFRectangle in)
	{ // Round rectangle so it is an exact MM format.
		Distance h = new Distance(in.getHeight(), DistanceUnit.POINT),
		w = new Distance(in.getWidth(), DistanceUnit.POINT);

		// Take height and adapt to the nearest mm value.
		double h_mm = h.getValue(DistanceUnit.MM);
		// Sizes already on a whole millimetre are left untouched.
		if (h_mm % 1 != 0) {
			h_mm = round(h_mm, 0);
			Distance d = new Distance(h_mm, DistanceUnit.MM);
			in.setUpperRightY(d.getValue(DistanceUnit.POINT) + in.getLLY());
		}

		// Take width and adapt to the nearest mm value.
		double w_mm = w.getValue(DistanceUnit.MM);
		if (w_mm % 1 != 0) {
			w_mm = round(w_mm, 0);
			Distance d = new Distance(w_mm, DistanceUnit.MM);
			in.setUpperRightX(d.getValue(DistanceUnit.POINT) + in.getLLX());
		}

		return in;
	}

	/**
	 * Halftone path: gray output drops colorant control, any other color model rebuilds the
	 * colorant lists.
	 */
	private void PS2JDF_output(boolean inputSeparated) throws APPEException
	{
		PSName pcm = parameterDict.getValue_ProcessColorModel();
		if (pcm.equals(RipParameterDict.VALUE_DeviceGray))
		{
			PS2JDF_outputGray();
		}
		else
		{
			PS2JDF_spotColorsSeparation(inputSeparated);
		}
	}

	/**
	 * Removes the first ColorantControlLink so no colorant control applies, and flags DeviceGray
	 * in the ArtCom section.
	 */
	private void PS2JDF_outputGray()
	{
		NodeList nl = doc.getElementsByTagName("ColorantControlLink");
		Node colorantControlLink = nl.item(0);
		colorantControlLink.getParentNode().removeChild(colorantControlLink);
		setNodeACValue("DeviceGray", "true");
	}

	/**
	 * Writes ScreenDB.xml into the temporary directory from halftoneModels, which is null for
	 * contone output and can hold null slots.
	 */
	public void createScreenDB() throws IOException, APPEException {
		AppeScreenDb screenDB = new AppeScreenDb(appe.getMyTmpDir() + "ScreenDB.xml");
		screenDB.silent = true;
		screenDB.doIt(halftoneModels);
	}

	/**
	 * Appends ScreenSelector elements to the first ScreeningParams for one halftone model and
	 * returns them so the caller can tag them. A named separation of the model gets a selector
	 * when it matches an output color name; for a PDF halftone, its Mapping can redirect spot
	 * colors onto a model separation and its Angles can override angles per color. The Default
	 * screen serves unmatched colors and a catch-all 'All' selector.
	 */
	private Vector PS2JDF_halftone(HalftoneModelType5 modelType5, String sourceObjects, PDFDictionary acHalftone) throws APPEException{
		// License checks run before anything is added, so a refused screen leaves the document
		// unchanged.
		if (modelType5.getCopyProtectionForFMScreens() && !CppsProtect.CheckPackage("JFMRAST")) {
			throw new APPEException("No license for FM Rasterization found. Usage of an ArtCom FM raster is not permitted.");
		}
		if (modelType5.getCopyProtectionForXMScreens() && !CppsProtect.CheckPackage("JXMRAST")) {
			throw new APPEException("No license for XM Rasterization found. Usage of an ArtCom XM raster is not permitted.");
		}
		if (modelType5.getCopyProtectionForSandyScreens() && !CppsProtect.CheckPackage("SANDY")) {
			throw new APPEException("No license for SandyP Rasterization found. Usage of an SandyP raster is not permitted.");
		}

		NodeList nl = doc.getElementsByTagName("ScreeningParams");
		Node screeningParams = nl.item(0);

		PDFDictionary mapping = null;
		PDFDictionary angles = null;
		if (acHalftone != null)
		{
			mapping = (PDFDictionary)acHalftone.get(APPE.MAPPING);
			angles = (PDFDictionary)acHalftone.get(APPE.ANGLES);
		}

		SingleColorHalftoneModel defaultScreen = null;
		int defaultScreenIndex = -1;

		// Records which output colors received a selector, so the Default screen can serve the
		// rest.
		PSArray separationColorNames = (PSArray)parameterDict.getValue_OutputSeparationColorNames();
		boolean[] separationColorNamesAdded = new boolean[separationColorNames.length()];

		// Screen identifiers are indexed like the model's separations.
		String[] identifiers = AppeScreenDb.getScreenIdentifier(modelType5);
		int size = modelType5.getSize();
		Vector screenSelectors = new Vector(size);
		Element screenSelector = null;
		for (int i = 0; i < size; i++) {
			String separation = modelType5.getName(i);
			SingleColorHalftoneModel singleColor = modelType5.get(separation);

			boolean colorUsed = false;
			// Default is held back and emitted after all named separations.
			if (!separation.equals("Default")) {
				int separationColorNamesIndex = -1;
				// Without a mapping the search ends at the first direct match; with one, all
				// colors are scanned because several spot colors may map onto the same separation.
				for (int j = 0; (!colorUsed || mapping != null) && j < separationColorNames.length(); j++) {
					PSName colorName = (PSName)separationColorNames.get(j);
					String spotColor = colorName.getName();
					// A direct match only counts when the mapping does not redirect that color.
					if (separation.equals(spotColor) && (mapping == null || mapping.get(new PDFName(spotColor)) == null))
					{
						colorUsed = true;
						separationColorNamesIndex = j;
					}
					else if (mapping != null)
					{
						// A mapped spot color gets a selector under its own name but with this
						// separation's screen and the spot color's angle override.
						PDFName target = (PDFName)mapping.get(new PDFName(spotColor));
						if (target != null && target.getString().equals(separation))
						{
							PDFNumber angle = null;
							if (angles != null)
							{
								PDFName angleColor = new PDFName(spotColor);
								angle = (PDFNumber)angles.get(angleColor);
							}
							// Only type 1 and type 6 screens produce selectors; other kinds are
							// skipped.
							if (singleColor instanceof HalftoneModelType1) {
								HalftoneModelType1 ttype1 = (HalftoneModelType1)singleColor;

								screenSelector = getElement4HalftoneModelType1("http://www.CIP4.org/JDFSchema_1_1",
									spotColor, sourceObjects,
									ttype1, angle);
							} else if (singleColor instanceof HalftoneModelType6) {
								HalftoneModelType6 ttype6 = (HalftoneModelType6)singleColor;
								screenSelector = getElement4HalftoneModelType6("http://www.CIP4.org/JDFSchema_1_1",
									spotColor, sourceObjects,
									ttype6, identifiers[i], angle);
							}
							else screenSelector = null;
							if (screenSelector != null)
							{
								screeningParams.appendChild(screenSelector);
								screenSelectors.add(screenSelector);
								separationColorNamesAdded[j] = true;
							}
						}
					}
				}
				// The angle override is looked up under the separation's own name.
				if (colorUsed) {
					PDFNumber angle = null;
					if (angles != null)
					{
						PDFName angleColor = new PDFName(separation);
						angle = (PDFNumber)angles.get(angleColor);
					}
					if (singleColor instanceof HalftoneModelType1) {
						HalftoneModelType1 ttype1 = (HalftoneModelType1)singleColor;
						screenSelector = getElement4HalftoneModelType1("http://www.CIP4.org/JDFSchema_1_1",
							separation, sourceObjects,
							ttype1, angle);
					} else if (singleColor instanceof HalftoneModelType6) {
						HalftoneModelType6 ttype6 = (HalftoneModelType6)singleColor;
						screenSelector = getElement4HalftoneModelType6("http://www.CIP4.org/JDFSchema_1_1",
							separation, sourceObjects,
							ttype6, identifiers[i], angle);
					}
					else screenSelector = null;
					if (screenSelector != null)
					{
						screeningParams.appendChild(screenSelector);
						screenSelectors.add(screenSelector);
						if (separationColorNamesIndex >= 0) separationColorNamesAdded[separationColorNamesIndex] = true;
					}
				}
			} else {
				// The index is kept to find the Default screen's identifier later.
				defaultScreen = singleColor;
				defaultScreenIndex = i;
			}
		}
		// Only when the PDF carries halftones: each output color still without a selector gets the
		// Default screen, with its own angle override if Angles lists it.
		if (appe.acHalftones != null && appe.acHalftones.size() > 0 && defaultScreen != null)
		{
			for (int i = 0; i < separationColorNames.length(); i++)
			{
				if (!separationColorNamesAdded[i])
				{
					String spotColor = ((PSName)separationColorNames.get(i)).getName();

					PDFNumber angle = null;
					if (angles != null)
					{
						angle = (PDFNumber)angles.get(new PDFName(spotColor));
					}
					if (defaultScreen instanceof HalftoneModelType1)
					{
						HalftoneModelType1 ttype1 = (HalftoneModelType1)defaultScreen;
						screenSelector = getElement4HalftoneModelType1("http://www.CIP4.org/JDFSchema_1_1",
							spotColor, sourceObjects, ttype1, angle);
					}
					else if (defaultScreen instanceof HalftoneModelType6)
					{
						HalftoneModelType6 ttype6 = (HalftoneModelType6)defaultScreen;
						screenSelector = getElement4HalftoneModelType6("http://www.CIP4.org/JDFSchema_1_1",
							spotColor, sourceObjects, ttype6, identifiers[defaultScreenIndex], angle);
					}
					if (screenSelector != null)
					{
						screeningParams.appendChild(screenSelector);
						screenSelectors.add(screenSelector);
					}
				}
			}
		}

		// Catch-all selector for Separation 'All' using the Default screen's own angle; without a
		// Default no catch-all is written.
		if (defaultScreen != null) // If there was no default any angle will be wrong
		{
			if (defaultScreen instanceof HalftoneModelType1) {
				HalftoneModelType1 ttype1 = (HalftoneModelType1)defaultScreen;
				screenSelector = getElement4HalftoneModelType1("http://www.CIP4.org/JDFSchema_1_1",
					"All", sourceObjects,
					ttype1, null);
			} else if (defaultScreen instanceof HalftoneModelType6) {
				HalftoneModelType6 ttype6 = (HalftoneModelType6)defaultScreen;
				screenSelector = getElement4HalftoneModelType6("http://www.CIP4.org/JDFSchema_1_1",
					"All", sourceObjects,
					ttype6, identifiers[defaultScreenIndex], null);
			}
			if (screenSelector != null)
			{
				screeningParams.appendChild(screenSelector);
				screenSelectors.add(screenSelector);
			}
		}

		return screenSelectors;
	}

	/**
	 * Selector with explicit Angle, Frequency in lines per inch and SpotFunction from a type 1
	 * screen; a non-null angleReplacement replaces the screen's angle, e.g. an override of 15 on a
	 * 45 degree screen writes Angle '15.0'.
	 */
	private Element getElement4HalftoneModelType1(String xmlns, String separation, String sourceObjects,
		HalftoneModelType1 ttype1, PDFNumber angleReplacement)
	{
		double angle = ttype1.getAngle();
		if (angleReplacement != null) angle = angleReplacement.getDouble();
		double frequency = ttype1.getFrequency().getValue(DistanceUnit.INCH);
		String dotShape = ttype1.getDotShape();

		Element screenSelector = doc.createElement("ScreenSelector");
		screenSelector.setAttribute("xmlns", xmlns);
		screenSelector.setAttribute("Separation", separation);
		screenSelector.setAttribute("SourceObjects", sourceObjects);
		screenSelector.setAttribute("Angle", String.valueOf(angle));
		screenSelector.setAttribute("Frequency", String.valueOf(frequency));
		screenSelector.setAttribute("SpotFunction", dotShape);

		return screenSelector;
	}

	/**
	 * Selector naming a screening family by identifier. An angle override that differs from the
	 * screen's angle switches to the matching screen from getScreenForAngle and recomputes the
	 * identifier; if there is none the job fails. A NumberFormatException during that lookup keeps
	 * the original screen.
	 */
	private Element getElement4HalftoneModelType6(String xmlns, String separation, String sourceObjects,
		HalftoneModelType6 ttype6, String identifier, PDFNumber angleReplacement) throws APPEException
	{
		if (angleReplacement != null)
		{
			double angle = angleReplacement.getDouble();
			try
			{
				if (angle != ttype6.getAngle())
				{
					SingleColorHalftoneModel schm = ttype6.getScreenForAngle(angle, false);
					if (schm == null)
					{
						throw new APPEException("Found no threshold file matching the requested different angle " + angle+
							" and halftone model "+ttype6);
					}
					ttype6 = (HalftoneModelType6)schm;
					identifier = AppeScreenDb.getScreenIdentifier(ttype6);
				}
			}
			catch (NumberFormatException e)	{}
		}

		Element screenSelector = doc.createElement("ScreenSelector");
		screenSelector.setAttribute("xmlns", xmlns);
		screenSelector.setAttribute("Separation", separation);
		screenSelector.setAttribute("SourceObjects", sourceObjects);
		screenSelector.setAttribute("ScreeningFamily", identifier);

		return screenSelector;
	}

	/**
	 * Turns the halftones found in the PDF (appe.acHalftones, keyed by identifier) into screens.
	 * With more than one, a MetadataMap on the first RunList tags objects whose
	 * ACHalftone/Identifier matches as 'actag-<identifier>', and every selector of that halftone
	 * carries the same ObjectTags. With exactly one, its selectors apply to all objects.
	 */
	private void PS2JDF_HalftoneFromPDF() throws APPEException {
		if (appe.acHalftones == null || appe.acHalftones.isEmpty()) return;

		if (appe.acHalftones.size() > 1)
		{
			Element metaDataMap = doc.createElement("MetadataMap");
			metaDataMap.setAttribute("DataType", "NMTOKEN");
			metaDataMap.setAttribute("Name", "ObjectTags");
			metaDataMap.setAttribute("ValueFormat", "%s");
			metaDataMap.setAttribute("ValueTemplate", "ACScrTag");
			metaDataMap.setAttribute("Context", "Object");

			Enumeration e = appe.acHalftones.keys();
			while (e.hasMoreElements())
			{
				PDFString id = (PDFString)e.nextElement();
				PDFDictionary acHalftone = (PDFDictionary)appe.acHalftones.get(id);
				String identifier = id.getString();

				Element stringEvaluation = doc.createElement("StringEvaluation");
				stringEvaluation.setAttribute("Path", "ACHalftone/Identifier");
				stringEvaluation.setAttribute("RegExp", identifier);

				Element expr = doc.createElement("Expr");
				expr.setAttribute("Name", "ACScrTag");
				expr.setAttribute("Value", "actag-" + identifier);
				expr.appendChild(stringEvaluation);
				metaDataMap.appendChild(expr);
			}
			// Final Expr without a condition and with an empty value, appended after all matching
			// entries.
			Element expr = doc.createElement("Expr");
			expr.setAttribute("Name", "ACScrTag");
			expr.setAttribute("Value", "");
			metaDataMap.appendChild(expr);

			NodeList nl = doc.getElementsByTagName("RunList");
			Node runList = nl.item(0);
			runList.appendChild(metaDataMap);
		}

		// Each PDF halftone names a profile in the halftone profiles model; an unknown name aborts
		// the job.
		HalftoneProfilesModel halftoneProfilesModel = ArtRipXUtils.loadHalftoneProfileModel();
		int i = 0;
		Enumeration e = appe.acHalftones.keys();
		while (e.hasMoreElements())
		{
			PDFString id = (PDFString)e.nextElement();
			PDFDictionary acHalftone = (PDFDictionary)appe.acHalftones.get(id);

			String halftoneName = ((PDFString)acHalftone.get(APPE.HALFTONE)).getString();
			String identifier = ((PDFString)acHalftone.get(APPE.IDENTIFIER)).getString();
			HalftoneModelType5 ht = halftoneProfilesModel.getModel(halftoneName);
			if (ht == null) {
				String message = "Halftone profiles model '" + halftoneName + "' not found.";
				System.err.println(message);
				throw new APPEException(message);
			}
			// Same angle adjustment as for the dictionary screens in the constructor.
			ht.updateMeWithAppeAngles();
			Vector screenSelectors = PS2JDF_halftone(ht, "All", acHalftone);

			if (appe.acHalftones.size() > 1) {
				for (int j = 0; j < screenSelectors.size(); j++) {
					Element screenSelector = (Element)screenSelectors.get(j);
					screenSelector.setAttribute("ObjectTags", "actag-" + identifier);
				}
			}

			// Slots 0 and 1 belong to the dictionary screens, so PDF halftones start at index 2 in
			// the array sized by the constructor.
			halftoneModels[2+i++] = ht;
		}
	}

	private void PS2JDF_filename() throws APPEException
	{
		String filename = getFilename();

		setNodeValue("URL", "FileSpec", filename);
	}

	/**
	 * Copies OverprintBlack into the black overprint attributes for text and line art, and
	 * DontOverprintWhite into KnockOutCMYKWhite, of the first AutomatedOverPrintParams; only
	 * existing attribute nodes are changed, so all three have to be in the template.
	 */
	private void PS2JDF_overPrintBlack()
	{
		PSBool overPrint = parameterDict.getValue_OverprintBlack();
		PSBool doNotOverprintWhite = parameterDict.getValue_DontOverprintWhite();
		String overPrintBlack = "false";
		String overPrintWhite = "false";
		if (overPrint.booleanValue())
		{
			overPrintBlack = "true";
		}
		if (doNotOverprintWhite.booleanValue())
		{
			overPrintWhite = "true";
		}
		NodeList nl = doc.getElementsByTagName("AutomatedOverPrintParams");
		Node n = nl.item(0);
		NamedNodeMap nnm = n.getAttributes();
		n = nnm.getNamedItem("OverPrintBlackText");
		n.setNodeValue(overPrintBlack);
		n = nnm.getNamedItem("OverPrintBlackLineArt");
		n.setNodeValue(overPrintBlack);
		n = nnm.getNamedItem("KnockOutCMYKWhite");
		n.setNodeValue(overPrintWhite);
	}

	/**
	 * Writes the rendering resolution into ObjectResolution; e.g. HWResolution [600 600] with
	 * antialiasing factor 4 gives '2400.0 2400.0'.
	 */
	private void PS2JDF_resolution()
	{
		//Get resolution values of the PostScript-dictionary.
		PSArray hwResolution = parameterDict.getValue_HWResolution();
		PSObject firstElement = hwResolution.get(0);
		PSObject secondElement = hwResolution.get(1);
		// We can have both an PSInt and PSFloat value in here. So convert first to float.
		double res1 = ((PSNumber)firstElement).doubleValue();
		double res2 = ((PSNumber)secondElement).doubleValue();

		if (useArtComAntialiasing)
		{
			res1 *= parameterDict.getValue_AntialiasingFactor().intValue();
			res2 *= parameterDict.getValue_AntialiasingFactor().intValue();
		}

		String resolution = String.valueOf(res1)+" "+String.valueOf(res2);
		setNodeValue("Resolution", "ObjectResolution", resolution);
	}

	/**
	 * @return the size of the largest selected page in points. The array contains the width in the [0] position
	 * and the height in [1]. For orientations other than 0 and 2, width and height are swapped.
	 */
	private double[] maxPageSize = null;
	private double[] getMaxPageSize() throws PDFException, APPEException
	{
		// Computed once; later calls return the same array.
		if (maxPageSize != null) return maxPageSize;

		double maxWidth = 0;
		double maxHeight = 0;
		// Width and height maxima are taken independently, so the result can combine the widest
		// and the tallest page.
		int[] selectedPages = getSelectedPages();
		for (int i = 0; i < selectedPages.length; i++)
		{
			int pageNumber = selectedPages[i]-1;
			PDFRectangle rect = getMediaBoxOfPage(pdf, parameterDict, pageNumber+1, true);
			double w = rect.getWidth(); // [1/72 inch]
			double h = rect.getHeight();
			if (w > maxWidth) maxWidth = w;
			if (h > maxHeight) maxHeight = h;
		}
		double[] result = new double[2];
		int orientation = parameterDict.getValue_Orientation().intValue();
		if (orientation == 0 || orientation == 2)
		{
			result[0] = maxWidth;
			result[1] = maxHeight;
		}
		else
		{
			result[0] = maxHeight;
			result[1] = maxWidth;
		}
		maxPageSize = result;
		return maxPageSize;
	}

	/**
     * @return the required band height in pixels for the job's configured resolution, antialiasing factor and page
     * sizes or zero if the whole image should be rendered in one piece instead.
     */
	private int calculateBandHeight() throws PDFException, APPEException, IOException
	{
		// Example: 600 dpi, no antialiasing, largest page 595 x 842 pt: 4959 x 7017 pixels, plus
		// one each gives 4960 x 7018. With 10,000,000 pixels per band, ceil(10,000,000/4960) =
		// 2017 rows, so ceil(7018/2017) = 4 bands; spread evenly, ceil(7018/4) = 1755, and the
		// multiple-of-factor step raises it to 1756. As 2*1756 < 7018, bands are used.
		PSArray res = parameterDict.getValue_HWResolution();
		double resX = ((PSNumber)res.get(0)).doubleValue();
		double resY = ((PSNumber)res.get(1)).doubleValue();
		// Factor 1 when ArtCom antialiasing is off, so the multiple-of-factor step still adds one
		// row.
		int antialiasingFactor = 1;
		if (parameterDict.useArtComAntialiasing())
		{
			antialiasingFactor = parameterDict.getValue_AntialiasingFactor().intValue();
			resX *= antialiasingFactor;
			resY *= antialiasingFactor;
		}

		double[] maxPageSize = getMaxPageSize();
		int maxPixelWidth = (int)Math.ceil(maxPageSize[0]/72*resX);
		int maxPixelHeight = (int)Math.ceil(maxPageSize[1]/72*resY);

		// Object borders and non-integer resolutions can require one more row or column,
		// so allow one additional pixel in each direction.
		maxPixelWidth++; // Allow one pixel left and right.
		maxPixelHeight++; // Allow one pixel top and bottom.

		long pixelsPerBand = acrSetup.getPixelsPerBand();

		// Calculate the number of bands needed.
		int bandHeight = (int)((pixelsPerBand + maxPixelWidth-1)/maxPixelWidth);
		// Ceiling division: the number of bands that covers the tallest page.
		int maxNumberOfBands = (maxPixelHeight + bandHeight-1)/bandHeight;

		// Distribute the rows evenly over the bands.
		bandHeight = (maxPixelHeight + maxNumberOfBands-1)/maxNumberOfBands;

		// bandHeight has to be a multiple of antialiasingFactor.
		bandHeight += (antialiasingFactor - bandHeight % antialiasingFactor);
		// With two or fewer bands a frame device is used instead.
		if (2*bandHeight >= maxPixelHeight)
		{
			// Zero makes PS2JDF_renderingParams switch to a frame device. The earlier rounding
			// step adds between 1 and antialiasingFactor rows, so an exact multiple also grows by
			// a full factor.
			bandHeight = 0;
		}

		// Diagnostic output only.
		if (APPE.debug > 0)
		{
			if (bandHeight == 0)
			{
				System.err.println("Setting band height to zero and using a frame device instead.");
			}
			else
			{
				System.err.println("Using band height "+bandHeight+". This should result in "+maxNumberOfBands+
								   " bands for a maximum page height of "+maxPixelHeight+" pixels.");
			}
		}
		return bandHeight;
	}


	/**
	 * Decides whether global rasterization is enabled and records the decision and threshold on
	 * appe for later use. An explicit boolean /GlobalRasterization wins; any other value means
	 * automatic mode.
	 */
	private void PS2JDF_globalRasterization() throws APPEException, PDFException
	{
		boolean globalRasterization = false;

		PSObject gr = parameterDict.getValue_GlobalRasterization();

		if (gr instanceof PSBool)
		{
			globalRasterization =
				((PSBool)gr).booleanValue();
		}
		else
		{
			// Separation info found in the PDF counts as separated input here as well, while other
			// steps only look at appe.inputSeparations.
			boolean inputSeparated = appe.inputSeparations != null ||	appe.separationInfoFound;

			// auto

			// GlobalRasterization is enabled if the input file seems to be a printing form.
			// When we have a separated input, we can assume that a form is there.
			// The user could disable this with e.g.
			// << /GlobalRasterization false /GlobalRasterizationThreshold 65536 >>

			double[] maxPageSize = getMaxPageSize();

			// Automatic rule one: separated, non-1-bit input that is a package printing job, has a
			// DHQ resolution array, or whose largest page area in square points exceeds the fixed
			// limit.
			if (inputSeparated &&
				parameterDict.getValue_OutputBits().intValue() != 1 &&
				(parameterDict.getValue_JobType().equals(RipParameterDict.VALUE_PackagePrinting) ||
				parameterDict.getValue_DHQHWResArray() instanceof PSArray ||
				maxPageSize[0] * maxPageSize[1] > 2004641.1168)) {
				System.err.println(
					"Info: Enabling GlobalRasterization because the input file seems to be a printing form.");
				globalRasterization = true;
			} else if (parameterDict.getValue_DHQHWResArray() instanceof PSNull) {
				// noDHQ case
				double res = parameterDict.getMaximumResolution();
				// Automatic rule two, only without a DHQ array: the highest resolution times the
				// antialiasing factor below 150 enables it; e.g. 72 dpi with factor 2 gives 144.
				if (parameterDict.getValue_Antialiasing().booleanValue())
					res *= parameterDict.getValue_AntialiasingFactor().doubleValue();
				if (res < 150) {
					System.err.println(
						"Info: Enabling GlobalRasterization because the effective rasterizing resolution");
					System.err.println(
						"      (HWResolution*AntialiasingFactor) is below 150 dpi. (See issue 6037.)");
					globalRasterization = true;
				}
			}

		}

		// Recorded in every case, including false.
		appe.globalRasterizationActive = globalRasterization;
		if (globalRasterization)
		{
			setNodeValue("ADBE:GlobalRasterization", "InterpretingParams", "true");
			// The threshold is kept on appe too; changeJDFfile can later rewrite it in the saved
			// file.
			appe.globalRasterizationThreshold =
				parameterDict.getValue_GlobalRasterizationThreshold().intValue();
			setNodeValue("ADBE:GlobalRasterizationThreshold", "InterpretingParams",
						 String.valueOf(appe.globalRasterizationThreshold));
		}
	}

	/**
	 * APPEConfig decides: Default follows whether appe saw text used for clipping together with
	 * fill or stroke, Always forces conversion, Never leaves it off, and any other value is an
	 * error. Only a true result is written.
	 */
	private void PS2JDF_convertTextToOutlines() throws PDFException, APPEException
	{
		boolean convertTextToOutlines = false;

		if (APPEConfig.getConvertTextToOutlines().equals("Default"))
		{
			convertTextToOutlines = appe.textUsedForClipAndFillOrStroke;
		}
		else if (APPEConfig.getConvertTextToOutlines().equals("Always"))
		{
			convertTextToOutlines = true;
		}
		else if (! APPEConfig.getConvertTextToOutlines().equals("Never"))
			throw new APPEException("Unknown value '"+APPEConfig.getConvertTextToOutlines()+
				"' for parameter "+"ConvertTextToOutlines"+" in APPEConfig.rc");

		if (convertTextToOutlines)
		{
			setNodeValue("ADBE:ConvertTextToOutlines", "InterpretingParams", "true");
		}
	}

	/**
	 * Each value goes into the ArtCom section only when present; the file is stored with its
	 * absolute path.
	 */
	private void PS2JDF_outputIntent() {
		File outputIntentFile = appe.getOutputIntentFile();
		String outputIntentName = appe.getOutputIntentName();

		if (outputIntentFile != null) {
			setNodeACValue("OutputIntentFile", outputIntentFile.getAbsolutePath());
		}

		if (outputIntentName != null) {
			setNodeACValue("OutputIntentName", outputIntentName);
		}

	}

	/**
	 * Builds the space-separated list for ACRSuppressibleErrorHandling, always starting with
	 * IgnoreNegativeDashPhase; with both options set it reads 'IgnoreNegativeDashPhase
	 * ApplyBestEffortForFont IgnoreAll'.
	 */
	private void PS2JDF_interpretingParams()
	{
		// Apply some global restrictions to the PDF interpreter.
		String value = "IgnoreNegativeDashPhase";
		// Best-effort font handling comes from configuration or from font replacement not being
		// treated as an error.
		if (APPEConfig.getApplyBestEffortForFont().equalsIgnoreCase("YES") ||
			! parameterDict.getValue_FontReplaceError().booleanValue())
		{
			value += ' ';
			value += "ApplyBestEffortForFont";
		}
		if (APPEConfig.getIgnoreAllNonFatalErrors().equalsIgnoreCase("YES"))
		{
			value += ' ';
			value += "IgnoreAll";
		}
		setNodeValue("ADBE:ACRSuppressibleErrorHandling", "PDFInterpretingParams", value);
	}

	/**
	 * Sets interleaving and banding on RenderingParams; the band height depends on the cached
	 * selected pages and maximum page size.
	 */
	private void PS2JDF_renderingParams() throws PDFException, APPEException, IOException
	{
		// Separated or 1-bit output is never marked interleaved; the template value stays then.
		if (!parameterDict.getValue_OutputSeparated().booleanValue() &&
			parameterDict.getValue_OutputBits().intValue() != 1)
		{
			if (isInterleavedOutput())
			{
				setNodeValue("Interleaved", "RenderingParams", "true");
			}
		}

		int bandHeight = calculateBandHeight();
		if (bandHeight == 0)
		{
			setNodeValue("ADBE:Frame", "RenderingParams", "true");
		}
		else
		{
			setNodeValue("ADBE:Frame", "RenderingParams", "false");
			setNodeValue("BandHeight", "RenderingParams", Integer.toString(bandHeight));
		}
	}

	/**
	 * Enables font emulation, disables the default font, and adds one ReferenceFontDir per string
	 * entry of /FontSets plus the directory from appe.acFonts.updateCache when fonts are
	 * available; non-string entries are ignored.
	 */
	private void PS2JDF_fontPolicy() throws IOException
	{
		NodeList nl = doc.getElementsByTagName("FontPolicy");
		Node fontPolicy = nl.item(0);

		((Element)fontPolicy).setAttribute("UseFontEmulation", "true");
		((Element)fontPolicy).setAttribute("UseDefaultFont", "false");

		PSArray fontSets = parameterDict.getValue_FontSets();
		for (int i = 0; i < fontSets.length(); i++)
		{
			PSObject fontSet = fontSets.get(i);
			if (fontSet instanceof PSString)
			{
				String fontSetPath = ((PSString)fontSet).getString();
				addFontDir(fontPolicy, fontSetPath);
			}
		}
		if (appe.acFonts != null && appe.acFonts.areFontsAvailable()) {
			addFontDir(fontPolicy, appe.acFonts.updateCache());
		}
	}

	private void addFontDir(Node fontPolicy, String path){
		if (path.length() == 0) return;
		File file = new File(path);
		String url = "file://" + ArtCom.checkPath(file.getAbsolutePath());
		Element referenceFontDir = doc.createElement("ADBE:ReferenceFontDir");
		referenceFontDir.setAttribute("URL", url);
		fontPolicy.appendChild(referenceFontDir);
	}

	/**
	 * Output is interleaved only for composite, non-NT-mask jobs without separated input and not
	 * in DeviceGray, when appe reports CMYK output. Other composite jobs in format aif, tif, ppm,
	 * alf or proof are rejected with an APPEException.
	 */
	private boolean isInterleavedOutput() throws APPEException
	{
		// The checks run in this order; each early return means separate planes.
		PSBool outputSeparated = parameterDict.getValue_OutputSeparated();
		if (outputSeparated.booleanValue()) return false;
		if (ntMask) return false;
		boolean inputSeparated = appe.getInputSeparations() != null;
		if (inputSeparated) return false;
		PSName pcm = parameterDict.getValue_ProcessColorModel();
		if (pcm.equals(RipParameterDict.VALUE_DeviceGray)) return false;

		// Finally, the OutputFormat decides whether output is interleaved.
		if (appe.isCMYKOutput) return true;

		String outputFormat = parameterDict.getOutputFormat();
		if (outputFormat.equals("aif") || outputFormat.equals("tif") || outputFormat.equals("ppm")
			|| outputFormat.equals("alf") || outputFormat.equals("proof")) {
			throw new APPEException("APPE supports composite output in format " + outputFormat + " only for "
				+ "CMYK output.");
		}
		return false;
	}

	/**
	 * Picks the output profile (dictionary /OutputProfileCT, then the gray or CMYK profile in
	 * APPEConfig, then a built-in name) and writes it into the FileSpec child of
	 * ColorSpaceConversionParams. Then it adds one Untag operation per non-empty Ignore setting
	 * for Gray, CMYK and RGB, plus an RGB gray-to-black operation; each setting comes from the
	 * dictionary unless that holds null, in which case APPEConfig supplies it.
	 */
	private void PS2JDF_colorSpaceConversion() throws APPEException
	{
		// Use OutputProfileCT, or else the Gray/CMYK output profile from APPEConfig.
		String outputProfileCT = parameterDict.getValue_OutputProfileCT().getString();
		if (outputProfileCT.length() == 0)
		{
			boolean deviceGray = false;
			PSName pcm = parameterDict.getValue_ProcessColorModel();
			if (pcm.equals(RipParameterDict.VALUE_DeviceGray)) deviceGray = true;

			if (deviceGray) outputProfileCT = APPEConfig.getOutputProfileGray();
			else outputProfileCT = APPEConfig.getOutputProfileCMYK();

			if (outputProfileCT.length() == 0)
			{
				// Fall back to the built-in profiles.
				if (deviceGray) outputProfileCT = "GenericGrayProfile.icc";
				else outputProfileCT = "USWebCoatedSWOP.icc";
			}
		}

		if (outputProfileCT.charAt(0) == '/') outputProfileCT = "file://" + outputProfileCT;
		NodeList nl = doc.getElementsByTagName("ColorSpaceConversionParams");
		Node colorSpaceConversionParams = nl.item(0);

		// Only direct children are searched; a FileSpec deeper down does not count.
		nl = colorSpaceConversionParams.getChildNodes();
		boolean found = false;
		for (int i = 0; i < nl.getLength(); i++)
		{
			Node n = nl.item(i);
			String name = n.getNodeName();
			if (name != null && name.equals("FileSpec"))
			{
				Element fileSpec = (Element)n;
				fileSpec.setAttribute("URL", outputProfileCT);
				found = true;
				break;
			}
		}
		if (!found)
		{
			throw new APPEException("Error in the JDF template file: " +
			"The ColorSpaceConversionParams do not contain a FileSpec entry!");

		}

		String ignoreIccGray;
		PSObject obj = parameterDict.getValue_IgnoreIccGray();
		if (obj instanceof PSNull)
		{
			ignoreIccGray = APPEConfig.getIgnoreICCGray();
		}
		else
		{
			ignoreIccGray = ((PSString)obj).getString();
		}
		if (ignoreIccGray.length() > 0)
		{
			PS2JDF_addColorSpaceConversionOp(colorSpaceConversionParams, "Gray", "Untag", false,
				ignoreIccGray);
		}

		String ignoreIccCMYK;
		obj = parameterDict.getValue_IgnoreIccCMYK();
		if (obj instanceof PSNull)
		{
			ignoreIccCMYK = APPEConfig.getIgnoreICCCMYK();
		}
		else
		{
			ignoreIccCMYK = ((PSString)obj).getString();
		}
		if (ignoreIccCMYK.length() > 0)
		{
			PS2JDF_addColorSpaceConversionOp(colorSpaceConversionParams, "CMYK", "Untag", false,
				ignoreIccCMYK);

			// CMYK objects with blend color spaces are treated as the /Ignore... parameters require.
			setNodeValue("IgnorePDLAllBlendSpaces", "ADBE:GraphicStateParams", "true");
		}

		String ignoreIccRGB;
		obj = parameterDict.getValue_IgnoreIccRGB();
		if (obj instanceof PSNull)
		{
			ignoreIccRGB = APPEConfig.getIgnoreICCRGB();
		}
		else
		{
			ignoreIccRGB = ((PSString)obj).getString();
		}
		if (ignoreIccRGB.length() > 0)
		{
			PS2JDF_addColorSpaceConversionOp(colorSpaceConversionParams, "RGB", "Untag", false,
				ignoreIccRGB);
		}


		String rgbGrayToBlack;
		obj = parameterDict.getValue_RGBGrayToBlack();
		if (obj instanceof PSNull)
		{
			rgbGrayToBlack = APPEConfig.getRGBGrayToBlack();
		}
		else
		{
			rgbGrayToBlack = ((PSString)obj).getString();
		}
		if (rgbGrayToBlack.length() > 0)
		{
			// No source color space or operation: the op only carries RGBGray2Black for the given
			// object types.
			PS2JDF_addColorSpaceConversionOp(colorSpaceConversionParams, null, null, true,
				rgbGrayToBlack);
		}
	}

	/**
	 * Appends one ColorSpaceConversionOp; null arguments leave their attribute out, SourceObjects
	 * is always set.
	 */
	private void PS2JDF_addColorSpaceConversionOp(Node colorSpaceConversionParams,
												  String sourceCS, String operation, boolean rgbGrayToBlack,
												  String sourceObjects)
	{
		Element colorSpaceConversionOp = doc.createElement("ColorSpaceConversionOp");
		if (sourceCS != null) colorSpaceConversionOp.setAttribute("SourceCS", sourceCS);
		if (operation != null) colorSpaceConversionOp.setAttribute("Operation", operation);
		if (rgbGrayToBlack) colorSpaceConversionOp.setAttribute("RGBGray2Black", "true");
		colorSpaceConversionOp.setAttribute("SourceObjects", sourceObjects);
		colorSpaceConversionParams.appendChild(colorSpaceConversionOp);
	}

	/**
	 * Rebuilds ColorantParams (spot colors) and ColorantOrder (output order) after clearing both.
	 * Separated input keeps only Black in the order and adds no spot colors; NT-mask jobs put
	 * ACMaskChannel first in both lists and skip the dictionary order.
	 */
	private void PS2JDF_spotColorsSeparation(boolean inputSeparated) throws APPEException
	{
		NodeList nl = doc.getElementsByTagName("ColorantParams");
		Node nodeParams = nl.item(0);
		nl = doc.getElementsByTagName("ColorantOrder");
		Node nodeOrder = nl.item(0);

		// Emptying the template lists leaves only colors from the dictionary.
		while (nodeParams.hasChildNodes())
		{
			nodeParams.removeChild(nodeParams.getFirstChild());
		}
		while (nodeOrder.hasChildNodes())
		{
			nodeOrder.removeChild(nodeOrder.getFirstChild());
		}

		if (inputSeparated) {
			Element blackColor = doc.createElement("SeparationSpec");
			blackColor.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1");
			blackColor.setAttribute("Name", "Black");
			nodeOrder.appendChild(blackColor);
			return;
		}

		// Information for the NT gradation curve generator.
		if (ntMask)
		{
			Element newSpotColor = doc.createElement("SeparationSpec");
			newSpotColor.setAttribute("xmlns","http://www.CIP4.org/JDFSchema_1_1");
			newSpotColor.setAttribute("Name","ACMaskChannel");
			nodeParams.appendChild(newSpotColor);
			newSpotColor = doc.createElement("SeparationSpec");
			newSpotColor.setAttribute("xmlns","http://www.CIP4.org/JDFSchema_1_1");
			newSpotColor.setAttribute("Name","ACMaskChannel");
			nodeOrder.appendChild(newSpotColor);
		}

		PSArray separationColorNames =
			(PSArray)parameterDict.getValue_OutputSeparationColorNames();
		PSArray separationOrder =
			(PSArray)parameterDict.getValue_OutputSeparationOrder();

		for (int i = 0; i < separationColorNames.length(); i++) {
			PSName colorName = (PSName)separationColorNames.get(i);
			String spotColor = colorName.getName();
			// Process colors are not listed as spot colors in ColorantParams.
			if (!(spotColor.equals("Cyan") || spotColor.equals("Magenta") ||
				spotColor.equals("Yellow") || spotColor.equals("Black"))) {
				Element newSpotColor = doc.createElement("SeparationSpec");
				newSpotColor.setAttribute("xmlns","http://www.CIP4.org/JDFSchema_1_1");
				newSpotColor.setAttribute("Name",spotColor);
				nodeParams.appendChild(newSpotColor);
				// Names containing characters outside printable ASCII also get a ColorantAlias.
				addColorantAlias(spotColor);
			}
		}

		// Composite output allows at most Misc.getMaxChannels() colorants; separated output has no
		// such limit here.
		if (!ntMask) {
			if (separationOrder.length() > Misc.getMaxChannels() &&
				!parameterDict.getValue_OutputSeparated().booleanValue()) {
				throw new APPEException("ArtCom supports a maximum of "+Misc.getMaxChannels()+" colors for composite output.");
			}
			for (int i = 0; i < separationOrder.length(); i++) {
				PSName colorName = (PSName)separationOrder.get(i);
				String spotColor = colorName.getName();
				Element newSpotColor = doc.createElement("SeparationSpec");
				newSpotColor.setAttribute("xmlns","http://www.CIP4.org/JDFSchema_1_1");
				newSpotColor.setAttribute("Name",spotColor);
				nodeOrder.appendChild(newSpotColor);
				addColorantAlias(spotColor);
			}
		}
	}

	/**
	 * Color names that already have a ColorantAlias; key and value are the same name.
	 */
	private Hashtable colorantAliases = new Hashtable();
	/**
	 * Adds a ColorantAlias to the first ColorantControl for a name with a character below 0x20 or
	 * above 0x7E, pairing the name with its bytes in the internal encoding as hex; plain ASCII
	 * names and names seen before are skipped.
	 */
	private void addColorantAlias(String colorName) {
		// Is a special character in this name?
		boolean specialCharacterFound = false;
		for (int i = 0; i < colorName.length(); i++) {
			char c = colorName.charAt(i);
			if (c < 0x20 || c > 0x7E) {
				specialCharacterFound = true;
				break;
			}
		}
		if (!specialCharacterFound) return; // No, no alias.

		if (colorantAliases.containsKey(colorName)) return; // Was already created.

		// The alias carries the color name's bytes in the internal string encoding
		// as an upper-case hex string (RawName).
		byte[] rawNameBytes;
		try {
			// An encoding failure is reported on stderr and the alias is left out; the job
			// continues.
			rawNameBytes = colorName.getBytes(PDFLibConfig.getInternalStringEncoding());
		} catch (UnsupportedEncodingException e) {
			System.err.println("Unexpected encoding problem. Can't create an alias for color "+colorName);
			return;
		}
		ACStringBuilder sb = new ACStringBuilder(2*rawNameBytes.length);
		for (int i = 0; i < rawNameBytes.length; i++) {
			// Masking before shifting keeps negative Java bytes in range; a byte 0x5A yields '5'
			// then 'A'.
			sb.append("0123456789ABCDEF".charAt((0xF0 & rawNameBytes[i])>>4));
			sb.append("0123456789ABCDEF".charAt(0x0F & rawNameBytes[i]));
		}
		String rawName = sb.toString();

		Element colorantAlias = doc.createElement("ColorantAlias");
		colorantAlias.setAttribute("ReplacementColorantName", colorName);
		Element separationSpec = doc.createElement("SeparationSpec");
		separationSpec.setAttribute("Name", colorName);
		separationSpec.setAttribute("RawName", rawName);
		colorantAlias.appendChild(separationSpec);

		NodeList nl = doc.getElementsByTagName("ColorantControl");
		Node colorantControl = nl.item(0);
		colorantControl.appendChild(colorantAlias);

		colorantAliases.put(colorName, colorName);
	}


	/**
	 * Converts a hex-encoded curve into a space-separated list of 27 'input output' pairs, each
	 * between 0 and 1 and rounded to 7 places. Null input, or a length other than 216 hex digits
	 * after stripping the angle brackets, yields an empty string.
	 */
	protected static String decodeHexCurve(String inputCurve) {
		String outputCurve = "";
		if (inputCurve == null)
			return outputCurve;

		if (inputCurve.startsWith("<"))
			inputCurve = inputCurve.substring(1);
		if (inputCurve.endsWith(">"))
			inputCurve = inputCurve.substring(0, inputCurve.length()-1);

		if (inputCurve.length() != 216)
			return outputCurve;


		int lastPoint1 = 0; // read from beginning to end and calculate input value
		int lastPoint2 = 216; // read from end to beginnging and calculate output value

		// 'ffff' is 65535, the full scale of a 4-digit value, so 'ffff' maps to 1.0.
		double l0 = Integer.parseInt("ffff", 16);
		for (int i = 0; i < 27; i++) {
			// Read value, hex->int
			String s1 = inputCurve.substring(lastPoint1, lastPoint1+4);
			// Input values are read from the front and output values from the back, both stepping
			// 8 digits, so 27 steps cover 216 digits; step 0 reads digits 0..3 and 212..215.
			String s2 = inputCurve.substring(lastPoint2-4, lastPoint2);
			double l1 = Integer.parseInt(s1, 16)/l0;
			double l2 = Integer.parseInt(s2, 16)/l0;

			// An output of 'ffff' becomes 0.0, '0000' becomes 1.0.
			l2 = 1-l2; // Invert output value

			lastPoint1 += 8;lastPoint2 -= 8;

			// in this loop, in and out are both between 0 and 1
			outputCurve += " " + round(l1, 7) + " " + round(l2, 7);
		}
		outputCurve = outputCurve.trim();
		return outputCurve;
	}

  /**
   * Round a double value to a certain number of digits.
   *
   * @param d           the double value
   * @param decimalPlace    the number of digits
   * @return the double value rounded
   */
  private static double round(double d, int decimalPlace) {
    // Starting from the decimal string, rounding is half up away from zero: round(2.345, 2) = 2.35
    // and round(-2.5, 0) = -3.0.
    BigDecimal bd = new BigDecimal(Double.toString(d));
    bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
    return bd.doubleValue();
  }


	/**
	 * Name of the PDF that APPE renders: the NT-mask file for mask jobs, otherwise appe-ct.pdf,
	 * appe-lw.pdf or appe.pdf in the temporary directory, depending on CTLWMode.
	 */
	private String getFilename()
	{
		if (ntMask) {
			return appe.ntMaskPDFFile;
		} else {
			PSName ctlwMode = parameterDict.getValue_CTLWMode();
			if (ctlwMode.equals(RipParameterDict.VALUE_CTonly)) {
				return appe.getMyTmpDir() + "appe-ct.pdf";
			} else if (ctlwMode.equals(RipParameterDict.VALUE_LWonly)) {
				return appe.getMyTmpDir() + "appe-lw.pdf";
			} else {
				return appe.getMyTmpDir() + "appe.pdf";
			}
		}
	}

	/** Set <element value="value"/> in the ArtCom section. Empty values are skipped. */
	private void setNodeACValue(String element, String value)
	{
		if (value == null || value.length() == 0) return;
		// Stored in the value attribute; a missing element is created under the first ArtCom
		// element.
		setNodeValue("ArtCom", "value", element, value);
	}

	/** Set <element attribute="value">...</element> in the 'section' section. If element was not
	    there the value is added. */
	private void setNodeValue(String section, String attribute, String element, String value)
	{
		// Updates the first element of that name anywhere in the document; only when none exists
		// is a new one appended to the first section element.
		boolean success = setNodeValue(attribute, element, value);
		if (!success)
		{
			Element e = doc.createElement(element);
			e.setAttribute(attribute, value);
			NodeList nl = doc.getElementsByTagName(section);
			Node node = nl.item(0);
			node.appendChild(e);
		}
	}

	/** Set <element attribute="value">...</element> at its first place. Returns false if value is
			empty or element was not there. */
	private boolean setNodeValue(String attribute, String element, String value)
	{
		// Only the first matching element in document order changes; later ones keep their
		// template values.
		if (value==null || value.length() == 0) return false;
		NodeList nl = doc.getElementsByTagName(element);
		if (nl.getLength() > 0)
		{
			Element e = (Element)nl.item(0);
			e.setAttribute(attribute, value);
			return true;
		}
		return false;
	}

	/**
	 * Fills the ArtCom section with output naming, format, compression, antialiasing, separation
	 * and page data. Most values go through setNodeACValue, which overwrites an existing element
	 * or adds one; InputSeparations, OrderSeparations and FillUpOffsetPlates are always appended
	 * as new elements.
	 */
	private void PS2JDF_AC_SpecialParams()
	{
		String value =
			parameterDict.getValue_InputFile().getString();
		// Drops the text from the last dot on, e.g. 'job.v2.ps' becomes 'job.v2'; a name without a
		// dot stays whole.
		int indexOfLastPoint = value.lastIndexOf('.');
		if (indexOfLastPoint >= 0) value = value.substring(0, indexOfLastPoint);
		setNodeACValue("InputFileBaseName", value);




		setNodeACValue("OutputPath", outdir);
		PSName ctlwMode = parameterDict.getValue_CTLWMode();
		PSObject obj;
		// LWonly mode uses the line-art file name and command, every other mode the CT ones.
		if (ctlwMode.equals(RipParameterDict.VALUE_LWonly))
		{
			obj = parameterDict.getValue_OutputFileNameLW();
		}
		else
		{
			obj = parameterDict.getValue_OutputFileNameCT();
		}
		if (obj instanceof PSString)
		{
			value = ((PSString)obj).getString();
			setNodeACValue("OutputFileName", value);
		}

		if (ctlwMode.equals(RipParameterDict.VALUE_LWonly))
		{
			obj = parameterDict.getValue_OutputCommandLW();
		}
		else
		{
			obj = parameterDict.getValue_OutputCommandCT();
		}
		if (obj instanceof PSString)
		{
			value = ((PSString)obj).getString();
			if (value.length() > 0) setNodeACValue("OutputCommand", value);
		}

		// OutputStream is only set for non-LWonly jobs whose OutputStreamCT is the string '1'.
		if (!ctlwMode.equals(RipParameterDict.VALUE_LWonly))
			if (parameterDict.getValue_OutputStreamCT().getString().equals("1"))
				setNodeACValue("OutputStream", "true");

		// proof output is rendered as ppm.
		String outputFormat = parameterDict.getOutputFormat();
		if (outputFormat.equals("proof"))
		{
			setNodeACValue("OutputFormat", "ppm");
		}
		else
		{
			setNodeACValue("OutputFormat", outputFormat);
		}

		value = parameterDict.getValue_OutputFormatCTSpecial().getString();
		setNodeACValue("OutputFormatCTSpecial", value);

		// Without an explicit compression, 1-bit output defaults to CCITT4 and other depths to
		// None.
		value = parameterDict.getValue_OutputCompressionCT().getString();
		if (value.length() == 0)
		{
			if (parameterDict.getValue_OutputBits().intValue() == 1)
			{
				value = "CCITT4";
			}
			else
			{
				value = "None";
			}
		}
		setNodeACValue("OutputCompressionCT", value);

		boolean outputSeparated = parameterDict.getValue_OutputSeparated().booleanValue();
		value = Boolean.toString(outputSeparated);
		setNodeACValue("OutputSeparated", value);

		// Separation naming options are only written for separated output.
		if (outputSeparated)
		{
			boolean outputFilenameLongSepname = parameterDict.getValue_OutputFileNameLongSepName().booleanValue();
			value = Boolean.toString(outputFilenameLongSepname);
			setNodeACValue("OutputFileNameLongSepName", value);

			if (appe.sepAbbreviations != null) {
				setNodeACValue("OutputFileNameSepAbbr", appe.sepAbbreviations);
			}
		}

		boolean outputFileNameWithoutPage = parameterDict.getValue_OutputFileNameWithoutPage().booleanValue();
		value = Boolean.toString(outputFileNameWithoutPage);
		setNodeACValue("OutputFileNameWithoutPage", value);

		boolean outputFileNameWithoutSeparator = parameterDict.getValue_OutputFileNameWithoutSeparator().booleanValue();
		value = Boolean.toString(outputFileNameWithoutSeparator);
		setNodeACValue("OutputFileNameWithoutSeparator", value);

		value = parameterDict.getValue_OutputStringTagCT().getString();
		setNodeACValue("OutputStringTagCT", value);

		// Antialiasing settings are only written when ArtCom antialiasing is used.
		if (useArtComAntialiasing)
		{
			int antialiasingFactor = parameterDict.getValue_AntialiasingFactor().intValue();
			value = Integer.toString(antialiasingFactor);
			setNodeACValue("AntialiasingFactor", value);

			obj = parameterDict.getValue_AntialiasingValue();
			if (obj instanceof PSNumber)
			{
				PSNumber number = (PSNumber)obj;
				double d = number.doubleValue();
				// Numbers are clamped to -100..100, e.g. 150 becomes 100.0; a value that is not a
				// number is read as a PSString.
				if (d < -100) {
					d = -100;
				} else if (d > 100) {
					d = 100;
				}
				value = Double.toString(d);
				setNodeACValue("AntialiasingValueNumber", value);
			}
			else
			{
				PSString string = (PSString)obj;
				value = string.getString();
				setNodeACValue("AntialiasingValueString", value);
			}

			if (parameterDict.getValue_AntialiasingValueAllChannels().booleanValue())
				setNodeACValue("AntialiasingValueAllChannels", "true");

			// Thresholds outside -255..255 are not written at all.
			int antialiasingThreshold = parameterDict.getValue_AntialiasingThreshold().intValue();
			if (antialiasingThreshold >= -255 && antialiasingThreshold <= 255)
			{
				value = Integer.toString(antialiasingThreshold);
				setNodeACValue("AntialiasingThreshold", value);
			}

			value = Boolean.toString(parameterDict.getValue_AntialiasingInvGradation().booleanValue());
			setNodeACValue("AntialiasingInvGradation", value);


			// NT settings follow appe.ntMask; NTMaskOnly also needs this instance's ntMask flag.
			if (appe.ntMask)
			{
				obj = parameterDict.getValue_AntialiasingValueNT();
				if (obj instanceof PSNumber)
				{
					PSNumber number = (PSNumber)obj;
					double d = number.doubleValue();
					if (d < -100) {
						d = -100;
					} else if (d > 100) {
						d = 100;
					}
					value = Double.toString(d);
					setNodeACValue("AntialiasingValueNTNumber", value);
				}
				else if (obj instanceof PSString)
				{
					PSString string = (PSString)obj;
					value = string.getString();
					setNodeACValue("AntialiasingValueNTString", value);
				}

				int antialiasingThresholdNT = parameterDict.getValue_AntialiasingThresholdNT().intValue();
				if (antialiasingThresholdNT >= -255 && antialiasingThresholdNT <= 255)
				{
					value = Integer.toString(antialiasingThresholdNT);
					setNodeACValue("AntialiasingThresholdNT", value);
				}

				if (ntMask)
					setNodeACValue("NTMaskOnly", "true");
			}

		}
		else if (useAdobeTextAntialiasing)
		{
				setNodeValue("ADBE:TextAntiAliasing", "InterpretingParams", "true");
		}

		setNodeACValue("TempDir", appe.getMyTmpDir());

		// Written in upper case, TRUE or FALSE.
		boolean inputSeparated = appe.getInputSeparations() != null;
		value = Boolean.toString(inputSeparated).toUpperCase();
		setNodeACValue("InputSeparated", value);

		PSName pcm = parameterDict.getValue_ProcessColorModel();
		if (pcm.equals(RipParameterDict.VALUE_DeviceGray))
		{
			boolean grayToCMYK = parameterDict.getValue_GrayToCMYK().booleanValue();
			value = Boolean.toString(grayToCMYK);
			setNodeACValue("GrayToCMYK", value);
		}

		boolean adjustResolution = parameterDict.getValue_AdjustResolution().booleanValue();
		value = Boolean.toString(adjustResolution);
		setNodeACValue("AdjustResolution", value);

		// Only the non-default false is written.
		boolean acsSuffixMatchOutputFormat = parameterDict.getValue_ACSSuffixMatchOutputFormat().booleanValue();
		if (!acsSuffixMatchOutputFormat) {
			value = Boolean.toString(acsSuffixMatchOutputFormat);
			setNodeACValue("ACSSuffixMatchOutputFormat", value);
		}

		// Lists every box from appe.getMediaboxes, with width and height swapped for odd
		// orientations, joined by ';'; boxes 595 x 842 and 842 x 595 with orientation 1 give
		// '842.0 595.0;595.0 842.0'.
		if (adjustResolution) {
			int orientation = parameterDict.getValue_Orientation().intValue();
			boolean rotated = orientation % 2 == 1;
			String sizes = "";
			PDFArray mediaboxes = appe.getMediaboxes();
			for (int i = 0 ; i < mediaboxes.size() ; i++) {
				if (i > 0) {
					sizes += ";";
				}
				PDFRectangle box = (PDFRectangle)mediaboxes.get(i);
				double w = box.getWidth();
				double h = box.getHeight();
				if (rotated) {
					sizes += (h + " " + w);
				} else {
					sizes += (w + " " + h);
				}
			}
			setNodeACValue("PageSizes", sizes);
		}

		// Input separation names become attributes color0, color1 and so on of a new
		// InputSeparations element under ArtCom, followed by OrderSeparations and, when ordering
		// is on, FillUpOffsetPlates.
		if (inputSeparated) {
			Element element = doc.createElement("InputSeparations");
			String[] inputSeparations = appe.getInputSeparations();
			for (int i = 0; i < inputSeparations.length; i++)
				element.setAttribute("color"+i, inputSeparations[i]);
			NodeList nl = doc.getElementsByTagName("ArtCom");
			Node artcom = nl.item(0);
			artcom.appendChild(element);
			boolean orderSeparations = parameterDict.getValue_OrderSeparations().booleanValue();
			element = doc.createElement("OrderSeparations");
			value = Boolean.toString(orderSeparations);
			element.setAttribute("value", value);
			artcom.appendChild(element);

			if (orderSeparations) {
				boolean fillUpOffsetPlates = parameterDict.getValue_FillUpOffsetPlates().booleanValue();
				element = doc.createElement("FillUpOffsetPlates");
				value = Boolean.toString(fillUpOffsetPlates);
				element.setAttribute("value", value);
				artcom.appendChild(element);
			}
		}

		// With a DHQ array, the one-based numbers of pages flagged in appe.selectedPages are
		// written space-separated with a trailing space, e.g. '1 3 '.
		if (appe.selectedPages != null && parameterDict.getValue_DHQHWResArray() instanceof PSArray)
		{
			ACStringBuilder sb = new ACStringBuilder();
			for (int i = 0; i < appe.selectedPages.length; i++) {
				if (appe.selectedPages[i])
				{
					sb.append(i+1);
					sb.append(' ');
				}
			}
			if (sb.length() > 0)
			{
				setNodeACValue("PhysicalPageNumbers", sb.toString());
			}
		}


		// atf and i2k also need the original input location and every crop box in millimetres,
		// each coordinate rounded to 6 decimals, so 72 pt becomes 25.4; boxes are joined by ';'
		// and coordinates by spaces.
		if (outputFormat.equals("atf") || outputFormat.equals("i2k")) {
			setNodeACValue("InputPath", appe.getOriginalInputPath());
			setNodeACValue("InputFile", appe.getOriginalInputFile());
			String boxes = "";
			PDFArray trimboxes = appe.getCROPBOXes();
			for (int i = 0 ; i < trimboxes.size() ; i++) {
				if (i > 0) {
					boxes +=";";
				}
				PDFRectangle box = (PDFRectangle)trimboxes.get(i);
				double[] rect = new double[4];
				rect[0] = box.getLLX();
				rect[1] = box.getLLY();
				rect[2] = box.getURX();
				rect[3] = box.getURY();
				for (int j = 0 ; j < 4 ; j++) {
					// add rounding to avoid internal conversion errors
					boxes += Math.round(rect[j] / 72 * 25.4 *1000000)/1000000.0;
					if (j < 3) {
						boxes += " ";
					}
				}
			}
			setNodeACValue("Cropbox", boxes);
			if (parameterDict.getValue_Outline().booleanValue()) {
				String outlineParams = parameterDict.getValue_OutlineParams().getString();
				setNodeACValue("OutlineParams", outlineParams);
			}
		}

		// OpiToCMYK is TRUE only when OutputSeparationColorNames holds exactly four names, each of
		// them Cyan, Magenta, Yellow or Black.
		if (outputFormat.equals("i2k")) {
			setNodeACValue("OpiRipParam", appe.getOriginalParameterDict());
			boolean opiToCMYK = false;
			PSObject outputSeparationColorNames = parameterDict.getValue_OutputSeparationColorNames();

			if (!(outputSeparationColorNames instanceof PSNull)) {
				PSArray names = (PSArray)outputSeparationColorNames;
				if (names.length() == 4) {
					opiToCMYK = true;
					for (int i = 0 ; i < 4 && opiToCMYK; i++) {
						PSName name = (PSName)names.get(i);
						String string = name.getName();
						if (!string.equals("Cyan") && !string.equals("Magenta")
							&& !string.equals("Yellow") && !string.equals("Black")) {
							opiToCMYK = false;
						}
					}
				}
			}

			value = opiToCMYK ? "TRUE" : "FALSE";
			setNodeACValue("OpiToCMYK", value);

			setNodeACValue("PDFVersion", appe.getOriginalPDFVersion());

			boolean usesXRefStreams = appe.getUsesXRefStreams();
			value = usesXRefStreams ? "TRUE" : "FALSE";
			setNodeACValue("PDFUsesXRefStreams",value);
		}

		// alf output gets its extra flags and the line-art channel depth.
		if (outputFormat.equals("alf")) {
			boolean forceALF4Channel = parameterDict.getValue_ForceALF4Channel().booleanValue();
			value = Boolean.toString(forceALF4Channel);
			setNodeACValue("ForceALF4Channel", value);

			boolean overprintBlack = parameterDict.getValue_OverprintBlack().booleanValue();
			value = Boolean.toString(overprintBlack);
			setNodeACValue("OverprintBlack", value);

			boolean lwWhiteBecomesTransparent = parameterDict.getValue_LWWhiteBecomesTransparent().booleanValue();
			value = Boolean.toString(lwWhiteBecomesTransparent);
			setNodeACValue("WhiteBecomesTransparent", value);

			boolean alfOverprintPureBlack = parameterDict.getValue_ALFOverprintPureBlack().booleanValue();
			value = Boolean.toString(alfOverprintPureBlack);
			setNodeACValue("ALFOverprintPureBlack", value);

			int channelDepthLW = parameterDict.getValue_ChannelDepthLW().intValue();
			value = Integer.toString(channelDepthLW);
			setNodeACValue("ChannelDepthLW", value);

		}

		// CTBorder is only passed on for the CT PDF.
		if (ct) {
			boolean ctBorder = parameterDict.getValue_CTBorder().booleanValue();
			value = Boolean.toString(ctBorder);
			setNodeACValue("CTBorder", value);
		}

		// Only the non-default false is written.
		boolean escapeShellMetaChars = parameterDict.getValue_EscapeShellMetaChars().booleanValue();
		if (!escapeShellMetaChars) {
			setNodeACValue("EscapeShellMetaChars", "false");
		}

		if (RipBase.proofMode) {
			setNodeACValue("ProofMode", "true");
		}
	}

	/**
	 * Removes comments and re-indents the DOM itself before writing it as UTF-8, so call it after
	 * transformPS2JDF.
	 */
	public void save(File file) throws IOException {
		XMLUtils.removeComments(doc);
		XMLUtils.correctIndentation(doc);
		FileOutputStream fos = new FileOutputStream(file);
		XMLUtils.saveDocument(doc, fos, "UTF-8");
		fos.close();
	}

	/** Loads the JDF file named jdf, sets ADBE:GlobalRasterizationThreshold of its
	    InterpretingParams to globalRasterizationThreshold, and saves it under the same name. */
	public static void changeJDFfile(String jdf,
		int globalRasterizationThreshold) throws IOException
	{
		// Rewrites a saved JDF in place: only the first InterpretingParams gets the new threshold,
		// and a file without one is written back unchanged.
		File jdfFile = new File(jdf);
		org.w3c.dom.Document doc = XMLUtils.readDocument(jdfFile);
		NodeList nl = doc.getElementsByTagName("InterpretingParams");
		if (nl.getLength() > 0)
		{
			Element e = (Element)nl.item(0);
			e.setAttribute("ADBE:GlobalRasterizationThreshold",
				String.valueOf(globalRasterizationThreshold));
		}
		FileOutputStream fos = new FileOutputStream(jdfFile);
		XMLUtils.saveDocument(doc, fos, "UTF-8");
		fos.close();
	}

	// Testing.
	public static void main(String[] args)
	{
		// Manual test with fixed local paths: builds a minimal parameter dictionary for 8-bit gray
		// atf output and runs the APPE pipeline on it.
		String path = "/bitslib/examples/pdf/";
		String filename = "tiger.pdf";
		String outputpath = "/projects/tmp/";
		String parameterDict =
			"<<\n" +
			"/InputPath (" + path + ")\n" +
			"/InputFile (" + filename + ")\n" +
			"/OutputPathCT (" + outputpath + ")\n" +
			"/OutputFormatCT (atf)\n" +
			"/OutputBits 8\n" +
			"/Orientation 0\n" +
			"/MirrorPrint false\n" +
			"/OutputFileNameWithoutPage true\n" +
			"/OutputFileNameWithoutSeparator true\n" +
			"/ProcessColorModel /DeviceGray>>\n";


		// Parse errors, ripping errors and any other exception are reported separately through
		// ErrorManager.
		try
		{
			APPE appe = new APPE(parameterDict, 0);
			appe.run(false);
		}
		catch (ParseException e)
		{
			ErrorManager.showError("Error, probably while parsing the parameter dictionary.",
				ErrorManager.ERROR, e);
		}
		catch (APPEException e)
		{
			ErrorManager.showError("Error while ripping the input file.",
				ErrorManager.ERROR, e);
		}
		catch (Exception e)
		{
			ErrorManager.showError("Error while processing the input file.",
				ErrorManager.ERROR, e);
		}
	}
}
