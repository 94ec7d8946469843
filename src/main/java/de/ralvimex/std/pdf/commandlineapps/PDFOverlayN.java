/*
 * Overlays two or more PDF files page by page: each page of the first file (the background) gets
 * the matching page of every later file (a layer) drawn on top of it, and the result is written to
 * one output PDF. main calls parseCommandLine first, which fills the option fields, settles the
 * option dependencies and builds the page selector, and then calls doIt, which reads all of these.
 * In doIt, each selected background page becomes one new output page, and a PageImposeFilter on
 * that page draws the input pages in file order, so later files end up on top. The background also
 * supplies the document info and the output page boxes.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.interpreter.PageImposeFilter;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.RangesStringSelector;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.io.IOException;
import java.util.Vector;

/**
 * Java replacement for the pdfoverlay.py script.
 * 
 * <ul>
 * 	<li>-autoadjust: not yet implemented. refer to pdfoverlay.py doc.</li>
 *  <li>-backgroundbox: see pdfoverlay.py doc. <code>-1</code> keeps all
 *  page boxes of the background.</li>
 *  <li>-layerbox: see pdfoverlay.py doc.</li>
 *  <li>-offsetx: see pdfoverlay.py doc.</li>
 *  <li>-offsety: see pdfoverlay.py doc.</li>
 *  <li>-trimbox: support for this option is currently untested and equivalent
 *  to <code>-nosamesizecheck -layerbox 3</code>.</li>
 *  <li>-cliplayer: Not yet implemented. refer to pdfoverlay.py doc.</li>
 *  <li>-nosamesizecheck: see pdfoverlays.py doc.</li>
 *  <li>-range: see see pdfoverlays.py doc.</li>
 *  <li>-verbose: only exists for compat. See pdfoverlays.py doc.</li>
 *  <li>-keep: only exists for compat. See pdfoverlays.py doc.</li>
 *  <li>blendMode: additional feature, the blend mode used for the overlay layer(s).</li>
 * </ul>
 * 
 */
public class PDFOverlayN {
		
		
	/**
	 * Option values. parseCommandLine registers options of the same names with their defaults, and
	 * doIt reads them after parsing.
	 */
	String	outputFileName					= null;
	Integer	autoadjust;
	Integer	backgroundbox;
	Integer	layerbox;
	Boolean	trimbox;
	String	cliplayer;
	Boolean	nosamesizecheck;
	String	range;
	Boolean	keep;
	Boolean	verbose;
	Double	offsetx;
	Double	offsety;
	
	String blendMode;
	
	RangesStringSelector pageSelect;

	/**
	 * Points per centimetre, about 28.35. An offset of 1.0 cm becomes about 28.35 pt.
	 */
	static final double CM2PT = 72.0 / 2.54;
	/**
	 * Tolerance in points for comparing box coordinates, so rounding differences do not fail the
	 * same-size check.
	 */
	static final double eps = 0.001;
	
	/**
	 * Maps a box number to a page box: 0 media, 1 crop, 2 bleed, 3 trim, 4 art. -1 gives null, and
	 * doIt then falls back to MediaBox. Any other number throws.
	 */
	private PDFPageBoxEnum getBoxEnum(Integer boxNumber)
		throws PDFInvalidObjectException
	{
		switch(boxNumber) {
			case -1:
				return null;
			case 0:
				return PDFPageBoxEnum.MediaBox;
			case 1:
				return PDFPageBoxEnum.CropBox;
			case 2:
				return PDFPageBoxEnum.BleedBox;
			case 3:
				return PDFPageBoxEnum.TrimBox;
			case 4:
				return PDFPageBoxEnum.ArtBox;
			default:
				throw new PDFInvalidObjectException("Unexpected number for a page box.");
		}
	}

	/**
	 * Copies creator, creation date, title, subject, keywords, author and trapped from the
	 * background's info dictionary. Each one is copied only when the background has it, so an
	 * entry the background lacks is left as the output already has it.
	 */
	private void copyInfo(PDF master, PDF output)
		throws PDFException
	{
		PDFInfoDictionary masterInfoDict = master.getInfoDictionary();
		PDFInfoDictionary outputInfoDict = output.getInfoDictionary();

		PDFString creator = masterInfoDict.getCreator();
		if (creator != null)
			outputInfoDict.setCreator(creator);
		PDFString creationDate = masterInfoDict.getCreationDate();
		if (creationDate != null)
			outputInfoDict.setCreationDate(creationDate);
		PDFString title = masterInfoDict.getTitle();
		if (title != null)
			outputInfoDict.setTitle(title);
		PDFString subject = masterInfoDict.getSubject();
		if (subject != null)
			outputInfoDict.setSubject(subject);
		PDFString keywords = masterInfoDict.getKeywords();
		if (keywords != null)
			outputInfoDict.setKeywords(keywords);
		PDFString author = masterInfoDict.getAuthor();
		if (author != null)
			outputInfoDict.setAuthor(author);
		PDFName trapped = masterInfoDict.getTrappedNormalized();
		if (trapped != null)
			outputInfoDict.setTrapped(trapped);
	}

	/**
	 * Boxes match only when all four corners agree within eps. A difference of 0.0005 pt passes,
	 * and 0.002 pt fails.
	 */
	static boolean boxesAreEqual(PDFRectangle box1, PDFRectangle box2)
	{
		if (Math.abs(box1.getLLX() - box2.getLLX()) > eps)
			return false;
		if (Math.abs(box1.getLLY() - box2.getLLY()) > eps)
			return false;
		if (Math.abs(box1.getURX() - box2.getURX()) > eps)
			return false;
		if (Math.abs(box1.getURY() - box2.getURY()) > eps)
			return false;
		return true;
	}

	public void doIt(Vector files)
		throws IOException, PDFException
	{
		// A backgroundbox of -1 still needs a box to position content, so MediaBox is used here.
		// The -1 case is handled separately after imposing.
		PDFPageBoxEnum masterBox = getBoxEnum(backgroundbox);
		if (masterBox == null)
			masterBox = PDFPageBoxEnum.MediaBox;
		PDFPageBoxEnum layerBox = getBoxEnum(layerbox);
		if (layerBox == null)
			layerBox = PDFPageBoxEnum.MediaBox;

		PDF output = new PDF();
		PDF[] inputFiles = new PDF[files.size()];
		for (int i = 0; i < files.size(); i++) {
			inputFiles[i] = new PDF((String) files.elementAt(i));
			// The output takes the highest version found among the inputs, compared as strings
			// without regard to case. With inputs at "1.4" and "1.6", the output ends at "1.6".
			if (inputFiles[i].getVersion().getString().compareToIgnoreCase(output.getVersion().getString()) > 0)
				output.setVersion(inputFiles[i].getVersion());
		}
			
		PDF master = inputFiles[0];
		// Only the background's page count decides how many output pages can be produced.
		int nPages = inputFiles[0].getPageCount();
		for (int i = 0; i < nPages; i++) {
			PDFPage masterPage = master.getPage(i + 1);
			if (pageSelect != null) {
				// Page numbers given to the selector are 1-based, like getPage.
				if (pageSelect.isSelected(i + 1, masterPage) == false) {
					System.err.println("Skipping page " + (i + 1) + " since it is not within the specified range.");
					continue;
				}
			}
			
			PDFPage outputPage = new PDFPage();
			output.appendPage(outputPage);
			
			// The chosen background box fixes the output page's size and origin. Every layer is
			// compared against this box in the same-size check.
			PDFRectangle outputBox = masterPage.fetchBoxByName(masterBox);
			// Read once per background page, because the -trimbox option places every layer at
			// this trim box's lower-left corner.
			PDFRectangle masterTrimBox = masterPage.getTrimBox();

			PageImposeFilter pif = new PageImposeFilter(output, outputPage);
			// Shifts the origin to the output box's lower-left corner. The translations for each
			// input below are added on top of this.
			pif.translate(outputBox.getLowerLeftX(), outputBox.getLowerLeftY());
			
			for (int j = 0; j < inputFiles.length; j++) {
				
				PDF inputFile = inputFiles[j];
				
				// layer files with fewer pages are repeated
				int pageIndex = (i % inputFile.getPageCount()) + 1;				
				
				System.err.println("Processing page " + pageIndex + " from input file '" + files.elementAt(j) + "'");
				PDFPage inputPage = inputFile.getPage(pageIndex);
				
				// Each input's translation stays between gSave and gRestore, so offsets from one
				// file do not carry over to the next.
				pif.gSave();
				
				PDFRectangle box;
				if (j == 0)
					box = inputPage.fetchBoxByName(masterBox);
				else {
					box = inputPage.fetchBoxByName(layerBox);
					// When the check is on, the layer box must match the background's chosen box
					// within eps, otherwise the whole run fails. The -trimbox option turns this
					// check off.
					if (!nosamesizecheck)
						if (!boxesAreEqual(box, outputBox))
							throw new PDFInvalidObjectException("The " + layerBox + " of the layer and the " + masterBox + " of the background have different sizes and can not be matched.");
				}

				// Moves the input page's box corner to the origin, so the chosen box rather than
				// the MediaBox lines up with the output box.
				double offsetX = - box.getLowerLeftX().getDouble();
				double offsetY = - box.getLowerLeftY().getDouble();
				
				
				// Offsets apply only to layers. With -trimbox, the layer's box corner lands on the
				// background's trim box corner and -offsetx/-offsety are ignored. Otherwise the
				// offsets are given in centimetres and converted to points.
				if (j != 0) {
					if (trimbox) {
						offsetX += masterTrimBox.getLLX();
						offsetY += masterTrimBox.getLLY();
					} else {				
						offsetX += CM2PT * offsetx;
						offsetY += CM2PT * offsety;
					}
				}
				
				pif.translate(offsetX, offsetY);
				
				// A blend mode is used only for layers, and only when it is neither empty nor
				// "Normal". The background, and layers under "Normal", are imposed plainly.
				if ((j != 0) && (this.blendMode != null) && (this.blendMode.length() != 0) && (!this.blendMode.equals("Normal")))
					pif.imposePage(inputFile, inputPage, new PDFName(this.blendMode));
				else
					pif.imposePage(inputFile, inputPage);
				
				pif.gRestore();
			}
			// Closes the filter once all inputs for this page are drawn, before the page boxes are
			// set.
			pif.close();

			// With -1, all five boxes are copied from the background page. Otherwise the single
			// chosen box becomes the media box.
			if (backgroundbox.intValue() == -1) {
				outputPage.setMediaBox(masterPage.getMediaBox());
				outputPage.setArtBox(masterPage.getArtBox());
				outputPage.setCropBox(masterPage.getCropBox());
				outputPage.setTrimBox(masterPage.getTrimBox());
				outputPage.setBleedBox(masterPage.getBleedBox());				
			} else
				outputPage.setMediaBox(outputBox);
		}

		copyInfo(master, output);
		output.setProducer("PDFOverlayN");

		BeanDictionaryUtility.addApplicationInfo(output, this);

		// The output must hold more than one page here. Page 1 is deleted before normalizing and
		// writing, so the file is written only when at least one page beyond the first was
		// appended. Otherwise the run fails with a hint about the range.
		if (output.getPageCount() > 1) {
			output.deletePage(1);
			output.normalize(true);
			output.writeToFile(outputFileName);
		} else
			throw new PDFException("No pages have been added to the output PDF. Check the range specified on the command line.");
	}
	
	private Vector parseCommandLine(String[] args)
		throws CommandLineParserException
	{
		CommandLineParser clp = new CommandLineParser();
		clp.setUsageText("PDFOverlayN overlays two or more pdf documents page by page by placing\n" +
					"the content of one pdf page on top of the corresponding page from the\n" +
					"previous pdf. The first file (the background) defines how many pages\n" +
					"there are, and how large the resulting pages are.\n" +
					"PDFOverlayN is meant to be used as a replacement for the script\n" +
					"pdfoverlay.py. Nevertheless PDFOverlayN may differ in some implementation\n" +
					"details. So be careful when replacing pdfoverlay.py by PDFOverlayN.");
		clp.put("autoadjust", "Not Yet Implemented! Autoadjust to pageboxes: Compute xoffset and " +
				"yoffset automatically, so that the lower left corner of the box " +
				"of the overlay(s) will be placed above the lower left corner of " +
				"the corresponding box of the background. " +
				"(-1=no autoadjust,0=media,1=crop,2=bleed,3=trim,4=art)", Integer.class, Integer.valueOf(-1));
		clp.put("backgroundbox", "Pagebox of the first input pdf (background) to use " +
				"(-1=keep all boxes,0=media,1=crop,2=bleed,3=trim,4=art). " +
				"If this is not -1, the selected box will be used for all boxes in the " +
				"output. Recommended is -1.", Integer.class, Integer.valueOf(0));
		clp.put("layerbox", "Pagebox of the overlay layer(s) (all input pdfs except the first one) " +
				"to use (0=media,1=crop,2=bleed,3=trim,4=art). ", Integer.class, Integer.valueOf(0));
		clp.put("trimbox", "Not Yet Tested! The trimbox of the overlay layer(s) (all input pdfs " +
					"except the first one) will be placed over the trimbox of the first " +
					"input pdf (background). In this case " +
					"-offsetx and -offsety will be ignored. For the background the mediabox " +
					"will be used. Implies -nosamesizecheck", Boolean.class, Boolean.FALSE);
		clp.put("cliplayer", "Not Yet Implemented! Pass a string with the format " +
				"'<num>,<num>,<num>,<num>'. This adds a clipping rectangle to the " +
				"content of the layer(s). The four numbers are llx, lly, width, " +
				"height, all in cm. " +
				"The content of the rectangle will be placed at (xoffset, yoffset).", String.class, "");
		clp.put("nosamesizecheck", "Disables the check, whether all input pdf files have same page size boxes.", Boolean.class, Boolean.FALSE);
		clp.put("range", "Select a certain range of pages, like 10-20,42,50-. If all input files " +
				"have the same number of pages, this range is applied to all input pdfs in the same way. " +
				"If the layer pdf(s) have less pages than the background pdf, this option will be ignored " +
				"for the layer pdf(s), and the layer pdf(s) are repeated as often as necessary to " +
				"get a layer page for each background page.", String.class, "");
		clp.put("verbose", "Verbose output during run. This option only exists for compatibility to pdfoverlay.py and may have no effect.",
				Boolean.class, Boolean.FALSE);
		clp.put("keep", "Keep temporary files. (Implies verbose.) This option only exists for compatibility to pdfoverlay.py and may have no effect.",
				Boolean.class, Boolean.FALSE);
		clp.put("offsetx", "The overlay layer(s) will be displaced by this number of centimeters in x " +
				"relative to the background.", Double.class, new Double(0));
		clp.put("offsety", "The overlay layer(s) will be displaced by this number of centimeters in y " +
				"relative to the background.", Double.class, new Double(0));
		clp.put("blendMode", "Here you can specify a blend mode to use when overlaying pages. " +
				"These are the supported BlendModes:\n" +
				"       Normal, Multiply, Screen, Overlay, Darken, Lighten, ColorDodge, " +
				"ColorBurn, HardLight, SoftLight, Difference, Exclusion, Hue, Saturation, " +
				"Color, Luminosity.\n " +
				"      Default is 'Normal', causing content from the overlayed page to knock out " +
				"any background without applying any transparency. The most common choice for " +
				"using transparency is 'Multiply'. You find a detailed explanation of all blend " +
				"modes in section 7.2.4 of the PDF reference (examples on plate 19 of the PDF " +
				"reference).\n" +
				"       Be aware that transparency is not allowed within PDF/X-3, and may cause " +
				"problems in later processing steps.", String.class, "Normal");

		// Fills the option fields of this object and returns the remaining arguments as input file
		// names.
		Vector files = BeanCLParser.parseOptionsAndFileNames(this, args, clp);
		
		// -trimbox overrides any -layerbox value with 3 (TrimBox) and turns the size check off.
		if(this.trimbox) {
			this.nosamesizecheck	= Boolean.TRUE;
			this.layerbox			= Integer.valueOf(3);
		}

		if (this.keep)
			this.verbose = Boolean.TRUE;

		// The selector is always built, from the raw range string whose default is empty. doIt
		// asks it about every background page.
		this.pageSelect = new RangesStringSelector((String)clp.get("range"));

		// Fewer than two files stops the program through a fatal error.
		if (files.size() < 2)
			ErrorManager.showError("Please give at least two input files", ErrorManager.FATAL_EXIT);

		return files;
	}
	
	/**
	 * Any failure, whether parsing or processing, is reported through ErrorManager as a fatal exit
	 * together with its cause.
	 */
	public static void main(String[] args)
	{
		PDFAppErrorDisplayDevice.initErrorManager(args, "PDFOverlayN");

		PDFOverlayN instance = new PDFOverlayN();

		try {
			Vector files = instance.parseCommandLine(args);
			instance.doIt(files);
		} catch (Throwable t) {
			ErrorManager.showError("PDFOverlayN failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
		}
	}
	
	public String getOutputFileName() {
		return outputFileName;
	}

	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}

	public Integer getAutoadjust() {
		return autoadjust;
	}

	public void setAutoadjust(Integer box) {
		autoadjust = box;
	}

	public Integer getBackgroundbox() {
		return backgroundbox;
	}

	public void setBackgroundbox(Integer box) {
		this.backgroundbox = box;
	}

	public Boolean getTrimbox() {
		return trimbox;
	}

	public void setTrimbox(Boolean f) {
		this.trimbox  = f;
	}

	public String getCliplayer() {
		return cliplayer;
	}

	public void setCliplayer(String clip) {
		this.cliplayer = clip;
	}

	public Boolean getKeep() {
		return keep;
	}

	public void setKeep(Boolean f) {
		this.keep  = f;
	}

	public Integer getLayerbox() {
		return layerbox;
	}

	public void setLayerbox(Integer box) {
		this.layerbox = box;
	}

	public Boolean getNosamesizecheck() {
		return nosamesizecheck;
	}

	public void setNosamesizecheck(Boolean f) {
		this.nosamesizecheck  = f;
	}

	public String getRange() {
		return range;
	}

	public void setRange(String s) {
		this.range = s;
	}

	public Boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(Boolean f) {
		this.verbose = f;
	}

	public Double getOffsetx() {
		return offsetx;
	}

	public void setOffsetx(Double d) {
		this.offsetx = d;
	}

	public Double getOffsety() {
		return offsety;
	}

	public void setOffsety(Double d) {
		this.offsety = d;
	}

	public String getBlendMode() {
		return blendMode;
	}

	public void setBlendMode(String blendMode) {
		this.blendMode = blendMode;
	}
}
