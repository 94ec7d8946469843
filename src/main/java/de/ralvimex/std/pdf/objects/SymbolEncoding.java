package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.IACConstants;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PSResource;

/**
 * Description of class
 * <code>SymbolEncoding</code>. Stellt die Symbol-Kodierung innerhalb eines
 * PDF-Dokumentes bereit. Unterstuetzte Schluessel: <br>
 * <ul>
 * <li><b>Differences</b> Array<br>
 * </ul>
 * <i>Objektreferenzen</i><br>
 * No references to other objects.
 */
public class SymbolEncoding extends PDFEncodingDictionary implements PDFEncoding, IACConstants {

	/** Fuer getEncoding() benoetigt */
	private PDFArray encodingVector;

	// Konstruktor
	public SymbolEncoding() throws PDFInvalidObjectException {
		super();
		try {
			// Any failure, including a missing resource or a non-array result, is rethrown as
			// PDFInvalidObjectException with the cause attached.
			PSObject vector = PSResource.findResource(new PSName("Encoding"), new PSName(
				"SymbolEncoding"));
			PDFArray diffs = (PDFArray) vector.toPDF();
			this.encodingVector = (PDFArray) vector.toPDF();
			// A Differences array starts with the code of its first name, so the leading 0 places
			// the names at codes 0 upward.
			diffs.add(0, PDFInteger.ZERO);
			this.setDifferences(diffs);
		} catch (Exception e) {
			PDFInvalidObjectException pdfe = this.err("Could not create symbol encoding "
					+ e);
			pdfe.addOriginalException(e);
			throw pdfe;
		}
	}

	/**
	 * Schlage die ordinale Position einer PostScript Font-Name Repraesentation
	 * ueber die Symbol-Kodierung nach. Diese Funktion erhaelt die PostScript
	 * Font-Name Repraesentation (in AC Sprache eine Zeichenkette) und setzt
	 * diese und dessen Position innerhalb der von PS definierten Symbolmenge in
	 * Zusammenhang.
	 */
	public int getEncoding(String name) {
		// encodingVector gets no leading 0, so a name's position in it is taken as its code.
		return this.encodingVector.indexOf(new PDFName(name));
	}

}
