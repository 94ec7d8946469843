/*
 * Reads an output intent dictionary from a PDF and exposes its text entries and its embedded ICC
 * profile, and also looks for ICC profiles in the profiles directory reported by CXRuleSet. The
 * array constructor keeps the first intent that either has no embedded profile or has one with
 * four components. If no intent qualifies, outputIntent stays null and the instance accessors
 * return null or false, or do nothing. findICCProfile builds a file name from the condition
 * identifier and rejects paths that resolve outside the profiles directory. readNameFromICCProfile
 * writes the embedded profile to a temporary file through saveICCProfile and reads the profile
 * name from that copy.
 */
package de.ralvimex.std.pdf.cmm;

import de.ralvimex.libartcom.CXRuleSet;
import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.util.StreamUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Output Intent in PDF
 */
public class PDFOutputIntent {

	/**
	 * May be null after the array constructor; every accessor checks for that before use.
	 */
	protected PDFDictionary outputIntent;

	/**
	 * Constructor
	 * 
	 * @param outputIntent
	 */
	public PDFOutputIntent(final PDFDictionary outputIntent) {
		this.outputIntent = outputIntent;
	}

	/**
	 * Constructor
	 * 
	 * @param intents
	 */
	public PDFOutputIntent(final PDFArray intents) {
		// A null array leaves outputIntent null.
		if (intents == null) {
			return;
		}
		// Entries are cast to PDFDictionary, so a non-dictionary entry throws ClassCastException.
		for (int i = 0; i < intents.size(); i++) {
			final PDFDictionary intent = (PDFDictionary) intents.get(i);
			final PDFName subtype = (PDFName) intent.get(PDFName.S);
			final PDFStream destOutputProfile = (PDFStream) intent.get(new PDFName("DestOutputProfile"));
			if (destOutputProfile != null) {
				// An embedded profile whose N is not 4 skips this intent. An intent without an
				// embedded profile is accepted at once. With intents [profile N=3, profile N=4],
				// the second one is chosen.
				final PDFInteger numComponents = (PDFInteger) destOutputProfile.get(PDFName.N);
				if (numComponents.getInt() != 4) {
					continue;
				}
			}
			this.outputIntent = intent;
			return;
		}
	}

	/**
	 * Get string
	 *
	 * @param key
	 * @return string
	 */
	private String getString(final PDFName key) {
		if (this.outputIntent == null) {
			return null;
		}
		PDFObject obj = this.outputIntent.get(key);
		if (obj == null) {
			return null;
		}
		// The entry must be a PDFString; any other type throws ClassCastException.
		String value = ((PDFString) obj).getString();
		// Surrounding whitespace is trimmed first. Any control character that is still left
		// rejects the whole value, so "A\tB" yields null while " A " yields "A".
		value = value.trim();
		for (int i = 0; i < value.length(); i++) {
			final char c = value.charAt(i);
			if (c < 32) {
				return null;
			}
		}
		return value;
	}

	/**
	 * @return output condition identifier
	 */
	public String getOutputConditionIdentifier() {
		return this.getString(new PDFName("OutputConditionIdentifier"));
	}

	/**
	 * @return info
	 */
	public String getInfo() {
		return this.getString(PDFName.INFO);
	}

	/**
	 * @return output condition
	 */
	public String getOutputCondition() {
		return this.getString(new PDFName("OutputCondition"));
	}

	/**
	 * @return outputIntent
	 */
	public PDFDictionary getOutputIntent() {
		return this.outputIntent;
	}

	/**
	 * @return TRUE, if OutputIntent ICC profile is embedded
	 */
	public boolean isEmbedded() {
		if (this.outputIntent == null) {
			return false;
		}
		// Tests only whether the entry is present, not whether it holds a usable profile.
		final PDFStream destOutputProfile = (PDFStream) this.outputIntent.get(new PDFName("DestOutputProfile"));
		return (destOutputProfile != null);
	}

	/**
	 * Save embedded ICC profile in OutputIntent
	 * 
	 * @param file
	 * @throws IOException
	 * @throws PDFIOException
	 * @throws PDFInvalidObjectException
	 */
	public void saveICCProfile(final File file) throws IOException, PDFIOException, PDFInvalidObjectException {
		if (this.outputIntent == null) {
			return;
		}
		final PDFStream destOutputProfile = (PDFStream) this.outputIntent.get(new PDFName("DestOutputProfile"));
		if (destOutputProfile == null) {
			return;
		}
		// Copies the stream content byte for byte into the file, replacing any existing contents.
		final InputStream is = destOutputProfile.getContent(true);
		final FileOutputStream fos = new FileOutputStream(file);
		StreamUtils.copy(is, fos);
		fos.close();
		is.close();
	}

	/**
	 * Get a list of all installed ICC profiles
	 *
	 * @return list of all installed ICC profiles
	 */
	public static String[] findICCProfiles() {
		// Stays null when the directory is missing, cannot be listed or holds no matching profile;
		// the end of the method turns that into an empty array, so callers never get null.
		String[] result = null;
		final String profilesDirPathname = CXRuleSet.getProfilesDir();
		final File dir = new File(profilesDirPathname);
		if (dir.isDirectory()) {
			final File[] files = dir.listFiles();
			if (files != null) {
				int count = 0;
				final String[] tmpResult = new String[files.length];
				for (int i = 0; i < files.length; i++) {
					final File file = files[i];
					final String fileName = file.getName();
					// The extension test is case-sensitive, so "x.ICC" is not considered.
					if ((fileName.endsWith(".icc") || fileName.endsWith(".icm")) && file.canRead()) {
						final SClMatch2.ProfileInfo profileInfo = SClMatch2.ProfileInfo
								.readProfileInfo(file.getAbsolutePath());
						// readProfileInfo may return null for a file it cannot parse; such files
						// are skipped before their class and color space are inspected.
						if ((profileInfo != null) && ((profileInfo.getProfileClass() == SClMatch2.PROFILECLASS_outputDevice)
								&& (profileInfo.getClrSpace() == SClMatch2.COLORSPACE_cmyk) || (profileInfo.getClrSpace() == SClMatch2.COLORSPACE_monochrome))) {
							tmpResult[count++] = file.getName();
						}
					}
				}
				// The matches are copied into an exactly sized array and sorted in natural String
				// order.
				if (count > 0) {
					result = new String[count];
					System.arraycopy(tmpResult, 0, result, 0, count);
					Arrays.sort(result);
				}
			}
		}
		if (result == null) {
			return new String[0];
		}
		return result;
	}

	/**
	 * Find corresponding ICC profile
	 * 
	 * @return ICC profile, null, if ICC profile not found
	 */
	public File findICCProfile() {
		final String profilesDirPathname = CXRuleSet.getProfilesDir();
		// The directory string is concatenated directly, so it must already end in a separator. A
		// missing identifier produces the name "null.icc".
		final String profilePathname = profilesDirPathname + this.getOutputConditionIdentifier() + ".icc";
		final File profile = new File(profilePathname);
		// The identifier comes from the document, so a value such as "../x" that resolves outside
		// the directory is rejected here.
		if (!isInsideDirectory(profile, profilesDirPathname)) {
			return null;
		}
		if (!profile.isFile() || !profile.canRead()) {
			return null;
		}
		return profile;
	}

	/**
	 * Check whether a file lies within a directory
	 * 
	 * @param file
	 * @param dirPathname
	 * @return TRUE, if file lies within the directory
	 */
	private static boolean isInsideDirectory(final File file, final String dirPathname) {
		try {
			final String base = new File(dirPathname).getCanonicalPath();
			// The trailing separator keeps a sibling such as "/profiles2/a.icc" from matching the
			// base "/profiles".
			final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return file.getCanonicalPath().startsWith(prefix);
		} catch (final IOException e) {
			// A path that cannot be canonicalized is treated as lying outside the directory.
			return false;
		}
	}

	/**
	 * Read name from embedded ICC profil
	 * 
	 * @return name
	 * @throws IOException
	 * @throws PDFIOException
	 * @throws PDFInvalidObjectException
	 */
	public String readNameFromICCProfile() throws IOException, PDFIOException, PDFInvalidObjectException {
		final File tmpFile = ArtCom.getTempFile(".icc", this, false);
		// saveICCProfile writes nothing when there is no embedded profile, so the existence check
		// below is what reports that case.
		this.saveICCProfile(tmpFile);
		if (!tmpFile.exists()) {
			return null;
		}
		final String profileName = SClMatch2.getProfileName(tmpFile.getAbsolutePath());
		// The temporary copy is deleted only after the name has been read from it.
		tmpFile.delete();
		return profileName;
	}
}
