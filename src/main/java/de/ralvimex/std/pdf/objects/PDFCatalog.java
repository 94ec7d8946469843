/*
 * Wraps the document catalog dictionary and gives typed access to its entries. isInstance checks
 * for /Type /Catalog, and getInstance either returns an existing PDFCatalog or wraps a plain
 * dictionary. The getters return null for an absent entry. getPages and getOCProperties throw when
 * their entry has the wrong type. getOutputIntent goes through the OutputIntents array to find the
 * first output condition identifier.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.utilities.TypeCheck;

/**
 * PDFCatalog is the mantle class for the document catalog, the root of the object tree.
 */
public class PDFCatalog extends PDFDictionary {

	public static final PDFName KEY_Version = new PDFName("Version");
	public static final PDFName KEY_Pages = new PDFName("Pages");
	public static final PDFName KEY_PageLabels = new PDFName("PageLabels");
	public static final PDFName KEY_Names = new PDFName("Names");
	public static final PDFName KEY_Outlines = new PDFName("Outlines");
	public static final PDFName KEY_AcroForm = new PDFName("AcroForm");
	public static final PDFName KEY_OutputIntents = new PDFName("OutputIntents");
	public static final PDFName KEY_OCProperties = new PDFName("OCProperties");

	/**
	 * Used only inside the output intent dictionaries read by getOutputIntent, not as a catalog
	 * key.
	 */
	private static final PDFName KEY_OutputConditionIdentifier = new PDFName("OutputConditionIdentifier");

	/**
	 * Creates a catalog for the given page tree.
	 */
	public PDFCatalog(PDFPages root) {
		put(PDFName.TYPE, PDFName.CATALOG);
		put(KEY_Pages, root);
	}

	protected PDFCatalog(PDFDictionary base) {
		super(base);
	}

	/**
	 * Only a dictionary with /Type /Catalog qualifies.
	 */
	public static boolean isInstance(PDFObject object) {
		if (!(object instanceof PDFDictionary))
			return false;
		// A dictionary with no Type entry, or any other type, does not qualify.
		return PDFName.CATALOG.equals(((PDFDictionary) object).get(PDFName.TYPE));
	}

	/**
	 * An existing PDFCatalog is returned as is; any other dictionary is wrapped.
	 */
	public static PDFCatalog getInstance(PDFObject object) {
		if (object instanceof PDFCatalog)
			return (PDFCatalog) object;
		// Anything that is neither a PDFCatalog nor a PDFDictionary fails the cast with a
		// ClassCastException, so callers are expected to check isInstance first.
		return new PDFCatalog((PDFDictionary) object);
	}

	/**
	 * Gets the root of the page tree.
	 */
	public PDFPages getPages() throws PDFInvalidObjectException {
		PDFObject pages = get(KEY_Pages);
		// An entry that is not a pages dictionary makes this throw rather than return null.
		if (!PDFPages.isInstance(pages))
			throw err("Pages is not a pages dictionary");
		return PDFPages.getInstance(pages);
	}

	/**
	 * Gets the Version entry, null if there is none.
	 */
	public PDFName getVersion() throws PDFInvalidObjectException {
		return TypeCheck.asPDFName(get(KEY_Version), null);
	}

	public void setVersion(PDFName version) {
		put(KEY_Version, version);
	}

	public OptionalContentPropertiesDictionary getOCProperties() throws PDFInvalidObjectException {
		PDFObject ocp = get(KEY_OCProperties);
		// An absent entry gives null, but an entry of the wrong type throws.
		if (ocp == null)
			return null;
		if (!OptionalContentPropertiesDictionary.isInstance(ocp))
			throw err("OCProperties is not an optional content properties dictionary");
		return OptionalContentPropertiesDictionary.getInstance(ocp);
	}

	public PDFDictionary getPageLabels() throws PDFInvalidObjectException {
		return TypeCheck.asPDFDictionary(get(KEY_PageLabels), null);
	}

	public PDFArray getOutputIntents() throws PDFInvalidObjectException {
		return TypeCheck.asPDFArray(get(KEY_OutputIntents), null);
	}

	public void setOutputIntents(PDFArray outputIntents) {
		put(KEY_OutputIntents, outputIntents);
	}

	/**
	 * Returns the OutputConditionIdentifier of the first output intent that has one, null if
	 * there is none.
	 */
	public String getOutputIntent() throws PDFInvalidObjectException {
		PDFArray intents = getOutputIntents();
		if (intents == null)
			return null;
		// Entries that are not dictionaries, and identifiers that are not strings, are skipped, so
		// a later intent can still supply the result.
		for (int i = 0; i < intents.size(); i++) {
			PDFObject intent = intents.get(i);
			if (intent instanceof PDFDictionary) {
				PDFObject id = ((PDFDictionary) intent).get(KEY_OutputConditionIdentifier);
				if (id instanceof PDFString)
					return ((PDFString) id).getString();
			}
		}
		return null;
	}

	public PDFDictionary getAcroForm() throws PDFInvalidObjectException {
		return TypeCheck.asPDFDictionary(get(KEY_AcroForm), null);
	}

	public PDFDictionary getOutlines() throws PDFInvalidObjectException {
		return TypeCheck.asPDFDictionary(get(KEY_Outlines), null);
	}

	public PDFDictionary getNames() throws PDFInvalidObjectException {
		return TypeCheck.asPDFDictionary(get(KEY_Names), null);
	}

	public Object clone() throws CloneNotSupportedException {
		// Builds the copy through the protected wrapping constructor with this catalog as its
		// base.
		return new PDFCatalog((PDFDictionary) this);
	}
}
