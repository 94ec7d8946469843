package de.ralvimex.std.pdf.objects;

/**
 * A customized name with a special prefix to avoid collisions with the whole known set of names in the PDF universe.
 * Names of this class will always contain the prefix "APDF.".
 */
public class ArtComPDFName extends PDFName {
	private static final String prefix = "APDF.";

	/**
	 * The name for the real file name.
	 */
	public static final ArtComPDFName RealFileName = new ArtComPDFName("RealFileName");



	/**
	 * Constructs a new ArtComPDFName.
	 * @param name The real important name of this object.
	 */
	public ArtComPDFName(String name) {
		// Always prepends the prefix, e.g. "RealFileName" becomes "APDF.RealFileName".
		super(prefix + name);
	}

	/**
	 * Contructs a new ArtComPDFName
	 * @param name A name which already contains the prefix.
	 */
	private ArtComPDFName(PDFName name) {
		// Adds no prefix. It is only for names that already carry one.
		super(name.getString());
	}

	/**
	 * The name without the prefix.
	 */
	public String getArtComName() {
		// Drops the first 5 characters, e.g. "APDF.RealFileName" gives "RealFileName".
		return getString().substring(prefix.length());
	}

	/**
	 * Disambiguates this class from other name instances.
	 * @param object
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFName)) {
			return false;
		}
		return ((PDFName)object).getString().startsWith(prefix);
	}


	/**
	 * This method returns a new ArtComPDFName made from the given name object.
	 * @param object Must return true for isInstance(object).
	 */
	public static ArtComPDFName getInstance(PDFObject object) {
		// Does not check; a non-name object fails the cast.
		return new ArtComPDFName((PDFName)object);
	}
}
