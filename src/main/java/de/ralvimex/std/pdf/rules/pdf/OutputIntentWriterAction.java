/*
 * Embeds an ICC profile in a PDF's catalog as a GTS_PDFX output intent. The exec method reads the
 * "icc" and "keepExistingOI" parameters and loads the profile bytes. It derives the stream's
 * channel count from the profile header and builds the intent dictionary. It then drops any
 * existing intent whose fields and profile bytes are identical before appending the new one. The
 * registerParameters method offers the current values as defaults, falling back to the profiles
 * directory for an unset or missing path.
 */
package de.ralvimex.std.pdf.rules.pdf;

import de.ralvimex.libartcom.CXRuleSet;
import de.ralvimex.std.gui.rules.FileChooserEditor;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;

import java.beans.PropertyEditorManager;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class OutputIntentWriterAction extends Action {

	private static final PDFName TYPE = new PDFName("Type");

	private static final PDFName S = new PDFName("S");

	private static final PDFName OUTPUT_CONDITION = new PDFName(
			"OutputCondition");

	private static final PDFName OUTPUT_CONDITION_IDENTIFIER = new PDFName(
			"OutputConditionIdentifier");

	private static final PDFName REGISTRY_NAME = new PDFName("RegistryName");

	private static final PDFName INFO = new PDFName("Info");

	private static final PDFName DEST_OUTPUT_PROFILE = new PDFName(
			"DestOutputProfile");

	private static final PDFName N = new PDFName("N");

	private static final PDFName PROFILE = new PDFName("Profile");

	private static final PDFName PROFILE_DESC = new PDFName("ProfileDescription");

	private static final PDFName OUTPUT_INTENT = new PDFName("OutputIntent");

	private static final PDFName GTS_PDFX = new PDFName("GTS_PDFX");

	static {
		// Lets File-typed parameters, such as the "icc" path, be edited with a file chooser.
		PropertyEditorManager.registerEditor(File.class, FileChooserEditor.class);
	}

	/**
	 * The exec method overwrites this with the fetched parameter, so getIcc, toString and the
	 * read-error message all see the last path used.
	 */
	private String icc;

	// on by default
	private Boolean keepExistingOI = Boolean.TRUE;

	private static final String ICC = "icc";

	private static final String KEEP_EXISTING = "keepExistingOI";

	public void exec(Subject subject, CTM ctm, PDFResources pageResources)
			throws Exception {
		if (subject instanceof PDF) {
			PDF pdf = (PDF) subject;
			// The fetched path is used directly in the File constructor below.
			icc = fetchParameter(ICC);

			String keepExistingValue = fetchParameter(KEEP_EXISTING);
			// An absent parameter keeps intents. Any text other than "true" in any case, such as
			// "yes", parses to false.
			Boolean keepExisting = Boolean.TRUE;

			if (keepExistingValue != null) {
				keepExisting = Boolean.valueOf(keepExistingValue);
			}

			// check icc readable
			File iccFile = new File(icc);
			// An unreadable path fails before any dictionary work, so the catalog stays untouched.
			if (!iccFile.canRead()) {
				String msg = "icc file '" + icc + "' cannot be read";
				System.err.println(msg);
				throw new PDFException(msg);
			}

			// write ICC bytestream as PDFStream write Output Intent Dictionary

			// prepare pdf dictionary

			// HARDCODED:
			PDFString outputCondition = new PDFString("");
			// These fixed empty strings are also the keys for the duplicate match below, so only
			// intents with the same empty fields and the same file name can be replaced.
			PDFString outputConditionIdentifier = new PDFString("");
			PDFString registryName = new PDFString("");
			PDFString info = new PDFString("");
			PDFString profile = new PDFString(iccFile.getName());
			PDFString profileDesc = new PDFString(iccFile.getName());

			// read stream data from selected ICC file
			byte[] iccProfile = getIccFileAsByteArray(iccFile);

			// The intent dictionary carries the descriptive strings and the embedded profile
			// stream.
			PDFDictionary dict = new PDFDictionary();

			// put stream in dictionary
			PDFStream stream = new PDFStream(iccProfile);

			// fetch profile channels:
			stream.put(N, getIccChannels(stream));

			// HARDCODED Dictionary values
			dict.put(TYPE, OUTPUT_INTENT);
			// Only GTS_PDFX intents are written.
			dict.put(S, GTS_PDFX);
			dict.put(OUTPUT_CONDITION, outputCondition);
			dict.put(OUTPUT_CONDITION_IDENTIFIER, outputConditionIdentifier);
			dict.put(REGISTRY_NAME, registryName);
			dict.put(INFO, info);
			dict.put(PROFILE, profile);
			dict.put(PROFILE_DESC, profileDesc);
			dict.put(DEST_OUTPUT_PROFILE, stream);

			// remove existing output intent if present
			PDFCatalog catalog = pdf.getCatalog();
			// This may be null when the catalog has no OutputIntents entry.
			PDFArray array = catalog.getOutputIntents();

			// start a new array if there is none or existing ones are not kept
			if (array == null || !keepExisting) {
				// Discarding the array here drops every earlier intent, and the dedupe loop then
				// has nothing to scan.
				array = new PDFArray();
			}

			// remove icc profile with same properties (Condition, Profilename, etc)

			for (int j = 0; j < array.size(); j++) {
				PDFObject obj = array.get(j);
				if (obj instanceof PDFDictionary) {
					PDFDictionary old = (PDFDictionary) obj;
					// All six string fields must match before the profile bytes are compared.
					if (outputCondition.equals(old.get(OUTPUT_CONDITION))
							&& outputConditionIdentifier
									.equals(old.get(OUTPUT_CONDITION_IDENTIFIER))
							&& registryName.equals(old.get(REGISTRY_NAME))
							&& info.equals(old.get(INFO))
							&& profile.equals(old.get(PROFILE))
							&& profileDesc.equals(old.get(PROFILE_DESC))) {

						PDFObject oldStream = old.get(DEST_OUTPUT_PROFILE);
						if (oldStream instanceof PDFStream) {
							byte[] oldIccProfile = ((PDFStream) oldStream)
									.getContentAsByteArray();

							// array comparison
							if (Arrays.equals(iccProfile, oldIccProfile)) {
								// remove old
								array.removeElementAt(j);
								// Stepping back offsets the shift after removal. For example,
								// removing index 2 moves the old index 3 into slot 2, and the next
								// iteration then checks it.
								j--;
							}
						}
					}
				}
			}

			// add new
			array.add(dict);

			// The array is stored back even when it is the existing one, which covers the newly
			// created case.
			catalog.setOutputIntents(array);
		}
	}

	/**
	 * Reads the whole file through a 4096-byte buffer into memory. A missing file or read error is
	 * reported and rethrown as PDFException, and the IOException is attached in the read-error
	 * case.
	 */
	private byte[] getIccFileAsByteArray(File f) throws PDFException {

		byte[] buffer = new byte[4096];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			InputStream is = new FileInputStream(f);
			int read = 0;
			while ((read = is.read(buffer)) != -1) {
				baos.write(buffer, 0, read);
			}
			if (is != null)
				is.close();
			if (baos != null)
				baos.close();
		} catch (FileNotFoundException notFound) {
			// The message names the icc field, which exec set to the same path as f.
			String msg = "icc file '" + icc + "' cannot be found";
			System.err.println(msg);
			throw new PDFException(msg);
		} catch (IOException ioException) {
			String msg = "error when reading icc file'" + ioException.toString()
					+ "'";
			System.err.println(msg);
			PDFException wrapped = new PDFException(msg);
			wrapped.addOriginalException(ioException);
			throw wrapped;
		}
		return baos.toByteArray();
	}

	private PDFInteger getIccChannels(PDFStream iccStream) {

		// The default is 3, so RGB, Lab, XYZ, any other space or an unreadable header all yield 3.
		PDFInteger channels = new PDFInteger(3);
		// get channels with identification of colorspace of icc profile
		// canonical input space
		String cs = getCanonicalInputSpace(iccStream);
		// check for standard canonical Input Spaces, default is 3
		if (cs != null && !cs.equals("")) {
			// An exact four-character match is needed. "GRAY" gives 1 and "CMYK" gives 4.
			if (cs.equals("GRAY")) {
				return new PDFInteger(1);
			}
			if (cs.equals("CMYK")) {
				return new PDFInteger(4);
			}
		}

		return channels;
	}

	/*
	 * The canonical input space of an icc profile is stored in bytes 16-19 of
	 * its header, e.g. "GRAY", "RGB ", "CMYK", "Lab " or "XYZ ".
	 */
	private String getCanonicalInputSpace(PDFStream iccStream) {
		// The result stays empty unless the first read fills all 20 header bytes.
		String s = "";
		try {
			InputStream is = iccStream.getContent(true);
			// Twenty bytes is just enough to reach header bytes 16 to 19.
			int bufSize = 20;
			byte[] buffer = new byte[bufSize];
			int n = is.read(buffer, 0, bufSize);
			if (n == bufSize) {
				byte[] b = new byte[4];
				// read 4 bytes from position 16 -19
				System.arraycopy(buffer, 16, b, 0, 4);
				s = new String(b);
			}
		} catch (Exception e) {
			System.err.println(e.getStackTrace());
		}
		return s;
	}

	public Class subjectType() {
		return PDF.class;
	}

	public String getIcc() {
		return icc;
	}

	public void setIcc(String icc) {
		this.icc = icc;
	}

	public Boolean getKeepExistingOI() {
		return keepExistingOI;
	}

	public void setKeepExistingOI(Boolean keepExistingOI) {
		this.keepExistingOI = keepExistingOI;
	}

	public String toString() {
		// The current path is shown; before any exec or setIcc it is null.
		return getMessage("icc", new String[] { getIcc() });
	}

	public void registerParameters(String traverseKey) {

		// The offered default is the last path used when it exists on disk.
		String dflt = getIcc();

		// A path that is not set or does not exist falls back to the profiles directory as the
		// offered default.
		if (dflt == null || !(new File(dflt).exists())) {
			dflt = CXRuleSet.getProfilesDir();
		}

		registerParameter(ICC, traverseKey, File.class, dflt);

		// The stored field only supplies this default, while exec reads the registered parameter.
		registerParameter(KEEP_EXISTING, traverseKey, Boolean.class,
				getKeepExistingOI().toString());

		super.registerParameters(traverseKey);
	}

	public String documentation() {
		return "write an icc profile into the Output Intents of a pdf file";
	}
}
