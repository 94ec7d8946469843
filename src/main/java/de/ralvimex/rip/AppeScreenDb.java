package de.ralvimex.rip;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.ps.HalftoneModelType5;
import de.ralvimex.std.ps.HalftoneModelType6;
import de.ralvimex.std.ps.PSFile;
import de.ralvimex.std.ps.SingleColorHalftoneModel;
import de.ralvimex.std.ps.ThresholdInfo;
import de.ralvimex.std.util.ACStringBuilder;
import de.ralvimex.std.util.XMLUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes JDF file for APPE containing a screen database. Since release 20.3 the predefined database file is no longer used;
 * instead a temporary file containing exactly (and only) the screens required for the current job is written each time.
 */
public class AppeScreenDb {

	/**
	 * Default name of the ScreenDB file to be created
	 */
	public static final String SCREENURL_FILE_DEFAULT = "artcom-screenDB.xml"; //$NON-NLS-1$

	/**
	 * Name of the screen database file
	 */
	private String outputFileName;

	/**
	 * When this flag is NOT set (default is false) a confirmation message at the end of doIt(HalftoneModelType5[]) will be
	 * printed.
	 */
	public boolean silent;

	/**
	 * Store all already added screen identifiers to avoid duplicates
	 */
	private Hashtable alreadyAdded;

	/**
	 * @param outputFileName filename for the output file, may not be null
	 */
	public AppeScreenDb(final String outputFileName) {
		this.outputFileName = outputFileName;
	}

	/**
	 * @return default output filename for the database file
	 */
	public static String getDefaultFileName() {
		return ArtCom.getCustomPath() + "appe/" + SCREENURL_FILE_DEFAULT; //$NON-NLS-1$
	}

	/**
	 * @param args command line parameters. If some are provided the usage will be printed. Otherwise an AppeScreenDb is
	 *            created with the default file name and its doIt() method is called to create the screen database.
	 */
	public static void main(final String args[]) {
		// usage() calls System.exit(0), so passing any argument ends the program before any file
		// is generated.
		if (args.length > 0) {
			usage();
		}

		try {
			String fileName = AppeScreenDb.getDefaultFileName();
			AppeScreenDb instance = new AppeScreenDb(fileName);
			instance.doIt();
		} catch (Exception e) {
			System.err.println("AppeScreenDb failed: " + e); //$NON-NLS-1$
			System.exit(1);
		}
		System.exit(0);
	}

	/**
	 * Prints the usage info
	 */
	public static void usage() {
		System.out.println();
		System.out.println("When called on the command line without parameters, AppeScreenDb will"); //$NON-NLS-1$
		System.out.println("create a screen database file '" + AppeScreenDb.getDefaultFileName()); //$NON-NLS-1$
		System.out.println("for the use with APPE which lists all available screens."); //$NON-NLS-1$
		System.out.println("Since ArtCom release 20.3 this file is obsolete and will not be"); //$NON-NLS-1$
		System.out.println("used any more. Instead a temporary screen database file will be"); //$NON-NLS-1$
		System.out.println("automatically created each time the APPE is called. This temporary"); //$NON-NLS-1$
		System.out.println("file lists exactly those screens which are used by the current job."); //$NON-NLS-1$
		System.out.println("This should increase performance and avoid problems with old"); //$NON-NLS-1$
		System.out.println("database files."); //$NON-NLS-1$
		System.exit(0);
	}

	/**
	 * Writes the JDF file for the given halftone models.
	 * 
	 * @param models the models for which the screen info should be created
	 * @throws IOException if the file could not be written
	 * @throws APPEException if a model is not a type 6 halftone model
	 */
	public void doIt(HalftoneModelType5[] models) throws IOException, APPEException {
		Document doc = XMLUtils.createDocument("JDF"); //$NON-NLS-1$
		setRootAttributes(doc, false);

		Element screenDatabase = createScreenDbElement(doc, false);

		// A null array and null entries are skipped. With no models at all, a database with no
		// screen technologies is still written.
		if (models != null) {
			for (int i = 0; i < models.length; i++) {
				if (models[i] != null) {
					addScreenTechnologyElements(doc, screenDatabase, models[i]);
				}
			}
		}
		// The root JDF element is the document's first child. In doIt() it already holds the root
		// comment, so the database follows that comment.
		doc.getFirstChild().appendChild(screenDatabase);

		OutputStream os = new FileOutputStream(outputFileName);
		XMLUtils.saveDocument(doc, os, "ISO-8859-1"); //$NON-NLS-1$
		os.close();
		if (!silent) {
			System.err.println("Screen database file generated successfully."); //$NON-NLS-1$
		}
	}

	/**
	 * Produces a screen identifier that uniquely identifies the given halftoneModel.
	 * 
	 * @param model6
	 * @return a unique identifier for the given halftone model
	 */
	public static String getScreenIdentifier(HalftoneModelType6 model6) {
		String identifier = model6.getFile().getName();
		if (identifier.endsWith(".thd")) //$NON-NLS-1$
		{
			// Drops the 4-character ".thd" extension; "Foo.thd" with transfer function id "T1"
			// becomes "Foo_T1".
			identifier = identifier.substring(0, identifier.length() - 4);
		}
		identifier += '_';
		// The transfer function id is part of the identifier, so one threshold file used with two
		// different transfer functions gives two separate entries.
		String tfid = model6.getUniqueTransferFunctionIdentifier();
		identifier += tfid;

		return identifier;
	}

	/**
	 * Produces a screen identifier for each separation of the given halftoneModel. Entries for separations that are not type
	 * 6 models stay null.
	 * 
	 * @param model5
	 * @return the unique identifiers for the given halftone model
	 * @throws APPEException
	 */
	public static String[] getScreenIdentifier(HalftoneModelType5 model5) throws APPEException {
		// The array has one slot per separation, in separation order. Slots for separations that
		// are not type 6 models stay null.
		String[] identifier = new String[model5.getSize()];

		for (int i = 0; i < model5.getSize(); i++) {
			SingleColorHalftoneModel model = model5.get(i);
			if (model instanceof HalftoneModelType6) {
				HalftoneModelType6 model6 = (HalftoneModelType6) model;
				identifier[i] = getScreenIdentifier(model6);
			}
		}

		return identifier;
	}

	/**
	 * Add the screen technology entry for the given halftone model to the given document. If there are different halftones for
	 * each color separation one screen technology entry is added for each color separation.
	 * 
	 * @param doc
	 * @param screenDatabase
	 * @param model5
	 * @throws APPEException if a separation is not a type 6 halftone model
	 */
	private void addScreenTechnologyElements(Document doc, Element screenDatabase, HalftoneModelType5 model5)
		throws APPEException {
		// The set lives as long as this instance, so a screen written by an earlier
		// doIt(HalftoneModelType5[]) call on the same object is skipped in later calls.
		if (alreadyAdded == null) {
			alreadyAdded = new Hashtable();
		}

		// Identifiers are built before the type check below. Null entries for non type 6
		// separations are never used, because the loop throws on them first.
		String[] identifiers = getScreenIdentifier(model5);

		for (int i = 0; i < model5.getSize(); i++) {
			SingleColorHalftoneModel model = model5.get(i);
			if (!(model instanceof HalftoneModelType6)) {
				throw new APPEException("Only type 6 halftone models are supported."); //$NON-NLS-1$
			}
			HalftoneModelType6 model6 = (HalftoneModelType6) model;
			model6.getFile().getName();

			// Hashtable.contains searches values, not keys; it still works because every entry is
			// stored with the identifier as both key and value.
			if (!alreadyAdded.contains(identifiers[i])) {
				Element e = createScreenTechnologyElement(doc, null, identifiers[i], model6);
				screenDatabase.appendChild(e);
				// The identifier is stored as both key and value, which is what makes the contains
				// check above work.
				alreadyAdded.put(identifiers[i], identifiers[i]);
			}
		}
	}

	/**
	 * Writes the JDF file
	 * 
	 * @throws IOException if the file could not be written
	 */
	public void doIt() throws java.io.IOException {
		// The returned instance is not used; only the call itself matters here.
		ThresholdInfo.getInstance();

		Document doc = XMLUtils.createDocument("JDF"); //$NON-NLS-1$
		setRootAttributes(doc, true);

		Element screenDatabase = createScreenDbElement(doc, true);

		String[] screens = HalftoneModelType6.getAvailableScreens();
		// With no screens, nothing is written, and FM rasters are not checked either.
		if ((screens == null) || (screens.length == 0)) {
			System.err.println("No screens found. The output file won't be generated."); //$NON-NLS-1$
			return;
		}

		for (int i = 0; i < screens.length; i++) {
			String screen = screens[i];
			// A screen named "Standard" is never written to the database.
			if (screen.equals("Standard")) { //$NON-NLS-1$
				continue;
			}
			// The cast assumes getModel returns a type 6 model for every listed screen name.
			HalftoneModelType6 model = (HalftoneModelType6) HalftoneModelType6.getModel(screen, null);
			Element e = createScreenTechnologyElement(doc, null, screen, model);
			screenDatabase.appendChild(e);
		}
		// FM rasters are appended after the named screens. Every entry has Default="false", so the
		// first screen technology is the implicit default, and an FM raster only gets that role
		// when no named screen was written.
		checkFM_Rasters(doc, screenDatabase);
		doc.getFirstChild().appendChild(screenDatabase);
		OutputStream os = new FileOutputStream(outputFileName);
		XMLUtils.saveDocument(doc, os, "ISO-8859-1"); //$NON-NLS-1$
		os.close();
		System.err.println("Screen database file " + outputFileName + " generated successfully."); //$NON-NLS-1$ //$NON-NLS-2$
		System.err.println("Be aware that beginning with ArtCom release 20.3 this file will"); //$NON-NLS-1$
		System.err.println("not be used any more by the APPE. Instead a temporary screen");
		System.err.println("database file will be created dynamically on each call of the RIP.");
	}

	private static void setRootAttributes(Document doc, boolean addComment) {
		Element e = (Element) doc.getFirstChild();
		e.setAttribute("xmlns", "http://www.CIP4.org/JDFSchema_1_1"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("schemaLocation", "http://www.CIP4.org/JDFSchema_1_1"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("Type", "ADBE:ScreenDatabase");///$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("ID", "ID001"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("Version", "1.2"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("Status", "Ready"); //$NON-NLS-1$ //$NON-NLS-2$

		if (addComment) {
			Comment c = doc.createComment(getRootComment());
			e.appendChild(c);
		}
	}

	private static Element createScreenDbElement(Document doc, boolean addComment) {
		Element e = doc.createElement("ADBE:ScreenDatabase");///$NON-NLS-1$
		e.setAttribute("xmlns:ADBE", "http://ns.adobe.com/JDF"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("Version", "1.0"); //$NON-NLS-1$ //$NON-NLS-2$
		if (addComment) {
			Comment c = doc.createComment(getComments());
			e.appendChild(c);
		}
		return e;
	}

	private static Element createScreenTechnologyElement(Document doc, Element screen, String screenName,
		HalftoneModelType6 model) {
		Element e = doc.createElement("ADBE:ScreenTechnology");///$NON-NLS-1$
		e.setAttribute("xmlns:ADBE", "http://ns.adobe.com/JDF"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("Name", screenName); //$NON-NLS-1$
		e.setAttribute("Default", "false"); //$NON-NLS-1$ //$NON-NLS-2$

		// FM rasters pass a prebuilt screen and a null model. Any other caller passing a null
		// screen must pass a non-null model.
		if (screen == null) {
			screen = createScreenElement(doc, model);
		}

		// FM rasters are passed without a model and have no transfer function
		String tfText = (model != null) ? model.getTransferFunction() : null;
		if ((tfText != null) && (tfText.length() > 0)) {
			String linearization = PS2JDF.decodeHexCurve(tfText);
			// The Linearization attribute is only set when the decoded curve is not empty; an
			// empty result leaves the screen without one.
			if (linearization.length() > 0) {
				screen.setAttribute("Linearization", linearization); //$NON-NLS-1$
			}
		}

		e.appendChild(screen);
		return e;
	}

	/**
	 * Substitutes the bitslib placeholder at the start of the given string by the bitslib path. If the string does not start
	 * with the placeholder it is returned unchanged.
	 * 
	 * @param fileName
	 * @return the file string with the placeholder substituted by the bitslib path
	 */
	public static String replaceBitslib(String fileName) {
		// Only a leading placeholder is replaced. PLACEHOLDER + "/a.thd" becomes bitslibPath +
		// "/a.thd", and a placeholder in the middle of the string stays as it is.
		if (fileName.startsWith(PSFile.BITSLIB_PLACEHOLDER)) {
			String bitslibPath = ArtCom.getBitslibPath();
			fileName = bitslibPath + fileName.substring(PSFile.BITSLIB_PLACEHOLDER.length());
		}

		return fileName;
	}

	private static Element createScreenElement(Document doc, HalftoneModelType6 model) {
		Element e = createScreenElementEmpty(doc);
		String fileName = model.getFile().toString();
		fileName = replaceBitslib(fileName);
		e.setAttribute("URL", fileName); //$NON-NLS-1$

		// Size1 is width and height separated by a space, e.g. 256 x 256 gives "256 256".
		String size1 = model.getWidth() + " " + model.getHeight(); //$NON-NLS-1$
		e.setAttribute("Size1", size1); //$NON-NLS-1$

		return e;
	}

	private static Element createScreenElementEmpty(Document doc) {
		Element e = doc.createElement("ADBE:Screen");///$NON-NLS-1$
		e.setAttribute("xmlns:ADBE", "http://ns.adobe.com/JDF"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("Separation", "All"); //$NON-NLS-1$ //$NON-NLS-2$
		e.setAttribute("Is16Bit", "false"); //$NON-NLS-1$ //$NON-NLS-2$
		return e;
	}

	private static String getRootComment() {
		ACStringBuilder sb = new ACStringBuilder();
		sb.append("\n\t\tFile automatically generated on "); //$NON-NLS-1$
		// The newline and tab in the pattern are not pattern letters, so they are copied into the
		// output unchanged.
		sb.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss z\n\t").format(new Date())); //$NON-NLS-1$
		return sb.toString();
	}

	private static String getComments() {
		ACStringBuilder sb = new ACStringBuilder();
		sb.append("The default will be used also when the specified ScreeningFamily in the jdf is not found:\n"); //$NON-NLS-1$
		sb.append("\t\t\tit seems that it is not possible to stop the job if the screen is not found (Understanding JDF Print Processor, page 177),\n"); //$NON-NLS-1$
		sb.append("\t\t\tSettingsPolicy=\"MustHonor\" has no effect on this.\n"); //$NON-NLS-1$

		sb.append("\t\tIf the database does not contain an explicit default, the implicit default is first screen technology in the database."); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Adds a screen technology entry for each of the fixed FM threshold files that exists in the fixed threshold directory.
	 * 
	 * @param doc
	 * @param root
	 */
	private static void checkFM_Rasters(Document doc, Element root) {
		// Each call passes a width and height for one fixed threshold file. Only files that exist
		// in the fixed threshold directory get an entry.
		checkFM_Raster(doc, root, "NewsPaper1C.thd", "432", "432"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "NewsPaper1M.thd", "456", "456"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "NewsPaper1Y.thd", "480", "480"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "NewsPaper1K.thd", "504", "504"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		checkFM_Raster(doc, root, "NewsPaper2C.thd", "416", "416"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "NewsPaper2M.thd", "450", "450"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "NewsPaper2Y.thd", "484", "484"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "NewsPaper2K.thd", "518", "518"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		checkFM_Raster(doc, root, "Paperclass1C.thd", "240", "240"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "Paperclass1M.thd", "244", "244"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "Paperclass1Y.thd", "248", "248"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "Paperclass1K.thd", "252", "252"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		checkFM_Raster(doc, root, "Paperclass3C.thd", "240", "240"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "Paperclass3M.thd", "244", "244"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "Paperclass3Y.thd", "248", "248"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		checkFM_Raster(doc, root, "Paperclass3K.thd", "252", "252"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static void checkFM_Raster(Document doc, Element root, String shortName, String screenWidth,
		String screenHeight) {
		File threshFile = new File(ThresholdInfo.FIXEDTHRESHOLDDIR, shortName);
		// A missing threshold file is skipped without any message.
		if (threshFile.exists() == false) {
			return;
		}

		Element screen = createScreenElementEmpty(doc);

		screen.setAttribute("URL", threshFile.toString()); //$NON-NLS-1$

		String size1 = screenWidth + " " + screenHeight; //$NON-NLS-1$
		screen.setAttribute("Size1", size1); //$NON-NLS-1$

		// The screen name is the file name with its ".thd" extension kept, unlike the identifiers
		// built by getScreenIdentifier.
		Element e = createScreenTechnologyElement(doc, screen, shortName, null);
		root.appendChild(e);
	}
}
