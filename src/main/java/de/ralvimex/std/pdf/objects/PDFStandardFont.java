/*
 * Wraps a Type 1 font dictionary that names one of the standard fonts and has no font descriptor.
 * The first call to getFontMetrics for a font name reads its AFM metrics. The result is kept in a
 * static table shared by all instances, and later calls for the same name return it.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.ps.fontmetrics.AdobeFontMetrics;

import java.io.IOException;
import java.util.Hashtable;

/**
 * One of the 14 standard Type 1 fonts that every reader knows and that need not be embedded. Its
 * metrics come from the AFM files of std/ps/fontmetrics.
 */
public class PDFStandardFont extends PDFFontType1 {

	/** metrics already read, by font name */
	private static final Hashtable metrics = new Hashtable();

	/**
	 * Creates a Type 1 font dictionary naming the standard font.
	 */
	public PDFStandardFont(PDFStandardFontName name) throws PDFInvalidObjectException {
		super(name);
	}

	protected PDFStandardFont(PDFDictionary base) {
		super(base);
	}

	/**
	 * A Type 1 font whose BaseFont is one of the standard names and that has no font descriptor,
	 * so no font program of its own.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!PDFFontType1.isInstance(object))
			return false;
		PDFDictionary d = (PDFDictionary) object;
		// A font with a font descriptor is treated as an ordinary Type 1 font, even when its
		// BaseFont is a standard name.
		if (d.known(KEY_FontDescriptor))
			return false;
		return PDFStandardFontName.isInstance(d.get(KEY_BaseFont));
	}

	public static PDFStandardFont getInstance(PDFObject object) {
		if (object instanceof PDFStandardFont)
			return (PDFStandardFont) object;
		// A non-dictionary fails the cast, so callers are expected to check isInstance first.
		return new PDFStandardFont((PDFDictionary) object);
	}

	/**
	 * Returns the metrics of this font, read once per font name.
	 */
	public AdobeFontMetrics getFontMetrics() throws PDFIOException, PDFInvalidObjectException {
		String name = getBaseFont().getString();
		// The lock covers both the lookup and the put, so the metrics for each name are read and
		// stored only once even when several threads ask at the same time.
		synchronized (metrics) {
			AdobeFontMetrics afm = (AdobeFontMetrics) metrics.get(name);
			if (afm == null) {
				try {
					afm = new AdobeFontMetrics(name);
				} catch (IOException e) {
					// A failed read leaves nothing in the table, so a later call tries again.
					throw new PDFIOException("no font metrics for " + name, e);
				}
				metrics.put(name, afm);
			}
			return afm;
		}
	}

	public Object clone() throws CloneNotSupportedException {
		// The copy wraps this font dictionary through the protected constructor.
		return new PDFStandardFont((PDFDictionary) this);
	}
}
