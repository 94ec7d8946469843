package de.ralvimex.std.pdf.jawsinfo;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PDFCutAtMark;
import de.ralvimex.std.pdf.commandlineapps.PageInfoActionApp;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.BoundingBoxesPageAction;
import de.ralvimex.std.pdf.pageaction.DeviceColorantPageAction;
import de.ralvimex.std.pdf.pageaction.SpotColorInfoPageAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Writes Info for JAWS to stdout
 */
public class JawsExtraInfo extends PageInfoActionApp {

	/**
	 * Filled by parseOptions and handed out by getPageInfoActions. It stays null until
	 * parseOptions has run.
	 */
	Vector actions = null;

	/**
	 * Each flag is true when the matching result entry was not produced. writeInfo reads these
	 * flags to decide which result entries it post-processes.
	 */
	boolean noSizes, noSpotColors, noSepColors, apInfo, intent;

	boolean findCutMarks;

	public JawsExtraInfo(String[] args) {
		super(args);
	}

	/**
	 * Also adds the options noSizes, noSpotColors, noSepColors, apInfo, intent and findCutMarks
	 */
	protected CommandLineParser createCommandLineParser() {
		CommandLineParser clp = super.createCommandLineParser();

		clp.put("noSizes", "Don't return a sizes entry.", Boolean.class);
		clp.put("noSpotColors", "Don't return a SpotColors or SpotColorPageArray entry.", Boolean.class);
		clp.put("noSepColors", "Don't return a SepColors entry.", Boolean.class);
		clp.put("apInfo", "Also show the entry " + BeanDictionaryUtility.applicationInfo
				+ " from the document catalog. In this entry most ArtCom PDF tools store information how the file has been processed.",
				Boolean.class);
		clp.put("intent",
				"Adds an entry /OutputIntent to the returned dictionary, with info about the output intent from the document catalog. The info will be null if there is no output intent, or if no suitable info was found, or if there are more than one output intents.",
				Boolean.class);
		clp
				.put(
						"findCutMarks",
						"Tries to find the CutMarks specified in Issue 6803."
								+ "This enters the additional entry /CutMark into each page info dict, containing an array holding the X-coordinates in postscript point for the marks on all selected pages, or null if no cut mark was found or"
								+ "if there is more than one cut mark on the page. "
								+ "ATTENTION: This feature affords a lot of computation effort. So don't use this switch if you don't need the information!",
						Boolean.class);

		return clp;
	}

	/**
	 * Parses also the options noSizes, noSpotColors, noSepColors, apInfo, intent and findCutMarks
	 */
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
		// Parse standard options
		super.parseOptions(clp, args);

		// The order of additions here is the order in which the page actions are enumerated. That
		// order is bounding boxes, spot colors, device colorants, then cut marks.
		actions = new Vector();

		// Start from "not produced". A flag is cleared only when its page action is added, so
		// writeInfo never casts an entry that no action filled in.
		noSizes = true;
		noSpotColors = true;
		noSepColors = true;
		apInfo = false;
		intent = false;
		if (!((Boolean) clp.get("noSizes", Boolean.FALSE)).booleanValue()) {
			actions.addElement(new BoundingBoxesPageAction());
			noSizes = false;
		}
		if (!((Boolean) clp.get("noSpotColors", Boolean.FALSE)).booleanValue()) {
			actions.addElement(new SpotColorInfoPageAction());
			noSpotColors = false;
		}
		if (!((Boolean) clp.get("noSepColors", Boolean.FALSE)).booleanValue()) {
			actions.addElement(new DeviceColorantPageAction());
			noSepColors = false;
		}
		if (((Boolean) clp.get("findCutMarks", Boolean.FALSE)).booleanValue()) {
			actions.addElement(new PDFCutAtMark.FindCutMarkPageAction());
		}
		if (((Boolean) clp.get("apInfo", Boolean.FALSE)).booleanValue()) {
			apInfo = true;
		}
		if (((Boolean) clp.get("intent", Boolean.FALSE)).booleanValue()) {
			intent = true;
		}
	}

	protected void writeInfo() {
		// Remove SepColor entry if necessary
		if (!noSepColors) {
			// SepColors is expected whenever DeviceColorantPageAction ran. The cast assumes it is
			// an array.
			PDFArray sepColors = (PDFArray) result.get(new PDFName("SepColors"));
			// Remove, if it contains no color names
			boolean sepColorsEmpty = true;
			// The array counts as empty unless at least one element is a name. An array holding
			// only non-name objects is removed as well.
			Enumeration enumeration = sepColors.elements();
			while (enumeration.hasMoreElements()) {
				PDFObject next = (PDFObject) enumeration.nextElement();
				if (next instanceof PDFName) {
					sepColorsEmpty = false;
					break;
				}
			}
			if (sepColorsEmpty) {
				result.remove(new PDFName("SepColors"));
			}
		}

		// Split up SpotColorPagearray and correct false writing encodings if necessary
		if (!noSpotColors) {
			// Each element that is a dictionary maps color names to values for one page. Elements
			// of any other kind are skipped.
			PDFArray spotColorPageArray = (PDFArray) result.get(new PDFName("SpotColorPageArray"));
			PDFDictionary spotColors = new PDFDictionary();
			Enumeration enumeration = spotColorPageArray.elements();
			while (enumeration.hasMoreElements()) {
				PDFObject next = (PDFObject) enumeration.nextElement();
				if (next instanceof PDFDictionary) {
					PDFDictionary pageDict = (PDFDictionary) next;
					// Colors that have to be replaced in this dict
					Vector colorNamesChanged = new Vector();
					Enumeration keys = pageDict.keys();
					while (keys.hasMoreElements()) {
						PDFName color = (PDFName) keys.nextElement();
						String original = color.getString();
						String guessed = color.getStringWithGuessedEncoding();
						// If the same: no switch necessary, insert this spot color into spot color dict
						if (original.equals(guessed)) {
							// All pages are merged into one dictionary. A name that occurs on
							// several pages keeps the value put last.
							spotColors.put(color, pageDict.get(color));
						}
						// Else: correct this Spotcolor, but mark single entry to be changed in this page dict
						else {
							// Only names whose guessed encoding differs get a new name. Both the
							// merged dictionary and the page dictionary end up with the corrected
							// name.
							PDFName colorWithGuessedEncoding = new PDFName(guessed);
							colorNamesChanged.add(color);
							colorNamesChanged.add(colorWithGuessedEncoding);
							spotColors.put(colorWithGuessedEncoding, pageDict.get(color));
						}
					}
					// Change, if there are colors to be renamed
					for (int i = 0; i < colorNamesChanged.size(); i += 2) {
						PDFName original = (PDFName) colorNamesChanged.get(i);
						PDFName changed = (PDFName) colorNamesChanged.get(i + 1);
						PDFObject value = pageDict.remove(original);
						pageDict.put(changed, value);
					}
				}
			}
			// Now setup new spot colors instead of old spotcolors
			result.put(new PDFName("SpotColors"), spotColors);
		}

		// Try to get the document info dictionary
		try {
			// One try covers Info, version and the xref flag. A PDFException in an earlier step
			// skips the later entries of this block.
			PDFInfoDictionary info = pdf.getInfoDictionary();
			info = info.getStandardKeys();
			if (info != null) {
				result.put(new PDFName("Info"), info);
			}

			// The PDF version of the input file
			PDFName version = pdf.getVersion();
			if (version != null) {
				result.put(new PDFName("PDFFileFormatVersion"), version);
			}

			// XrefStream or not
			PDFBoolean xrefStreams = PDFBoolean.getConstant(!pdf.isXRefTable());
			result.put(new PDFName("PDFUsesXRefStreams"), xrefStreams);
		} catch (PDFException e) {
			// Ignore
		}

		// Copy application info, if necessary
		try {
			// Separate try blocks keep a failure here from dropping the other entries.
			if (apInfo) {
				PDFCatalog catalog = pdf.getCatalog();
				PDFObject applicationInfo = catalog.get(BeanDictionaryUtility.applicationInfo);
				if (applicationInfo != null) {
					result.put(BeanDictionaryUtility.applicationInfo, applicationInfo);
				}
			}
		} catch (PDFException e) {
			// ignore
		}

		// Copy output intent info, if necessary
		try {
			if (intent) {
				PDFCatalog catalog = pdf.getCatalog();
				// With -intent the key is always written. PDFNull stands for "no usable output
				// intent". The key is missing only if an exception occurs.
				String oi = catalog.getOutputIntent();
				if (oi == null) {
					result.put(new PDFName("OutputIntent"), PDFNull.PDFNULL);
				} else {
					result.put(new PDFName("OutputIntent"), new PDFString(oi));
				}
			}
		} catch (Exception e) {
			// ignore
		}

		// The whole result dictionary is printed in PostScript syntax as one line on stdout.
		String psDict = result.toPS().toString();
		// Write the result dictionary to stdout
		System.out.println(psDict);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.commandlineapps.PageInfoActionApp#getPageInfoActions()
	 */
	protected Enumeration getPageInfoActions() {
		// Requires parseOptions to have run, otherwise actions is null.
		return actions.elements();
	}

	public static void main(String[] args) {
		// Constructing the instance is the whole run. The object is not used afterwards.
		new JawsExtraInfo(args);
	}

	/**
	 * Writes the message to the progress file, if the level is not above TRACELEVEL.
	 *
	 * @param msg message
	 * @param level level
	 */
	protected void trace(String msg, int level) {
		if (level <= TRACELEVEL) { // Say something,
			// Make the name of the current class part of msg
			String cname = this.getBaseName();
			// Prefixes the message with the class base name, e.g. "[JawsExtraInfo] message".
			msg = "[" + cname + "] " + msg;
			// Without a progress file the message is dropped. Nothing goes to stdout, which
			// carries the result.
			if (ArtCom.getProgressFile() != null) {
				// Also trace file
				try {
					// The stream is opened without append, so each call replaces the file content.
					// The file holds only the latest message, with no line break.
					Writer f = new OutputStreamWriter(new FileOutputStream(ArtCom.getProgressFile()));
					f.write(msg);
					f.close();
				} catch (IOException ioe) {
					System.err.println(ioe);
				}
			}
		}
	}
}
