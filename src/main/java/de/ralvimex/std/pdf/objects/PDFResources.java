/*
 * Wraps a resource dictionary. It reads named resources by category, and each typed getter passes
 * the raw entry to the factory for its kind. putResource adds an object under a category, creating
 * the category dictionary if it is missing. It reuses the existing name when the object is already
 * there and search is set or the resources are read-only, and otherwise makes a fresh name from a
 * per-category prefix. normalize tidies the dictionary before output by removing unlisted optional
 * content groups and then the categories that have become empty.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;
import de.ralvimex.std.pdf.utilities.TypeCheck;

import java.util.Enumeration;
import java.util.Vector;

/**
 * PDFResources is the mantle class for a resource dictionary (PDF Reference, 3.7.2): one
 * sub-dictionary per category, each mapping resource names to objects.
 */
public class PDFResources extends PDFDictionary {

	public static final PDFName KEY_ColorSpace = new PDFName("ColorSpace");
	public static final PDFName KEY_ExtGState = new PDFName("ExtGState");
	public static final PDFName KEY_Font = new PDFName("Font");
	public static final PDFName KEY_Pattern = new PDFName("Pattern");
	public static final PDFName KEY_Properties = new PDFName("Properties");
	public static final PDFName KEY_Shading = new PDFName("Shading");
	public static final PDFName KEY_XObject = new PDFName("XObject");

	/** read-only resources get no second entry for an object they hold already */
	private boolean readOnly = false;

	public PDFResources() {
	}

	public PDFResources(PDFDictionary base) {
		super(base);
	}

	/**
	 * Any dictionary can serve as a resource dictionary.
	 */
	public static boolean isInstance(PDFObject object) {
		// No key is required, so any dictionary is accepted as resources.
		return object instanceof PDFDictionary;
	}

	public static PDFResources getInstance(PDFObject object) {
		if (object instanceof PDFResources)
			return (PDFResources) object;
		// A non-dictionary fails the cast here.
		return new PDFResources((PDFDictionary) object);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	/**
	 * Gets the sub-dictionary of a category, null if there is none.
	 */
	private PDFDictionary getCategory(PDFName category) throws PDFInvalidObjectException {
		return TypeCheck.asPDFDictionary(get(category), null);
	}

	/**
	 * Gets the sub-dictionary of a category, adding an empty one when there is none.
	 */
	private PDFDictionary getOrCreateCategory(PDFName category) {
		PDFObject dict = get(category);
		// A missing entry, or one that is not a dictionary, is replaced by a new empty dictionary.
		if (!(dict instanceof PDFDictionary)) {
			dict = new PDFDictionary();
			put(category, dict);
			// The entry is read back after the put, so the caller works on the object the
			// dictionary actually holds.
			dict = get(category);
		}
		return (PDFDictionary) dict;
	}

	/**
	 * Gets the object of the named resource, null if there is none.
	 */
	public PDFObject getResource(PDFName category, PDFName name) throws PDFInvalidObjectException {
		PDFDictionary dict = getCategory(category);
		if (dict == null)
			return null;
		// A missing category and a missing name within it both give null.
		return dict.get(name);
	}

	/**
	 * Adds an object as a resource and returns its name; an object the category holds already
	 * keeps its name.
	 */
	public PDFName putResource(PDFName category, PDFObject object) {
		return putResource(category, object, true);
	}

	/**
	 * Adds an object as a resource and returns the name used. Device and pattern color spaces
	 * are named by themselves and not added. With search set, or for read-only resources, an
	 * object the category holds already keeps its name; otherwise it gets a new one.
	 */
	public PDFName putResource(PDFName category, PDFObject object, boolean search) {
		// Any name given as a color space is returned unchanged and nothing is added, for example
		// DeviceRGB. A named space like this needs no ColorSpace entry.
		if (KEY_ColorSpace.equals(category) && object instanceof PDFName)
			return (PDFName) object;
		PDFDictionary dict = getOrCreateCategory(category);
		// Without search, a writable resource dictionary always gets a new entry, even for an
		// object it already holds under another name.
		if (search || readOnly) {
			PDFName name = findResource(dict, object);
			if (name != null)
				return name;
		}
		PDFName name = newName(dict, category);
		dict.put(name, object);
		return name;
	}

	/**
	 * Sets the object of a named resource.
	 */
	public void setResource(PDFName category, PDFName name, PDFObject object) {
		getOrCreateCategory(category).put(name, object);
	}

	private static PDFName findResource(PDFDictionary dict, PDFObject object) {
		// A reference is resolved before comparing, so it matches an entry that holds the
		// referenced object directly.
		PDFObject target = object;
		if (object instanceof PDFReference)
			target = ((PDFReference) object).resolve();
		for (Enumeration keys = dict.keys(); keys.hasMoreElements();) {
			PDFName key = (PDFName) keys.nextElement();
			PDFObject value = dict.get(key);
			// A match is either the same instance or an equal value. The first matching key in
			// enumeration order is returned.
			if (value == target || (value != null && value.equals(target)))
				return key;
		}
		return null;
	}

	private static PDFName newName(PDFDictionary dict, PDFName category) {
		String prefix;
		if (KEY_ColorSpace.equals(category))
			prefix = "CS";
		else if (KEY_ExtGState.equals(category))
			prefix = "GS";
		else if (KEY_Font.equals(category))
			prefix = "F";
		else if (KEY_Pattern.equals(category))
			prefix = "P";
		else if (KEY_Shading.equals(category))
			prefix = "Sh";
		else if (KEY_XObject.equals(category))
			prefix = "X";
		else if (KEY_Properties.equals(category))
			prefix = "MC";
		else
			prefix = "R";
		// Counting starts at the category's current size and goes up until a free name is found.
		// For example, if Font holds F1 and F2, the size is 2, F2 is taken, so the result is F3.
		int i = dict.size();
		PDFName name;
		do {
			name = new PDFName(prefix + i++);
		} while (dict.known(name));
		return name;
	}

	/**
	 * Gets a color space by its name in a content stream: device and pattern color spaces by
	 * themselves, all others from the ColorSpace dictionary.
	 */
	public PDFColorSpace getColorSpace(PDFName name) throws PDFInvalidObjectException {
		// These four names are standard color spaces that are never looked up in the ColorSpace
		// dictionary.
		if (name.equals(PDFName.DEVICEGRAY) || name.equals(PDFName.DEVICERGB)
				|| name.equals(PDFName.DEVICECMYK) || name.equals(PDFName.PATTERN)) {
			return PDFColorSpaceFactory.getInstance(name);
		}
		PDFObject cs = getResource(KEY_ColorSpace, name);
		if (cs == null)
			throw err("ColorSpace " + name.getString() + " not found in resources");
		return PDFColorSpaceFactory.getInstance(cs);
	}

	public PDFXObject getXObject(PDFName name) throws PDFInvalidObjectException {
		PDFObject xobject = getResource(KEY_XObject, name);
		return xobject == null ? null : PDFXObjectFactory.getInstance(xobject);
	}

	public PatternDict getPattern(PDFName name) throws PDFInvalidObjectException {
		PDFObject pattern = getResource(KEY_Pattern, name);
		return pattern == null ? null : PatternFactory.getInstance(pattern);
	}

	public PDFFont getFont(PDFName name) throws PDFInvalidObjectException {
		PDFObject font = getResource(KEY_Font, name);
		return font == null ? null : PDFFontFactory.getInstance(font);
	}

	public PDFExtGState getExtGState(PDFName name) throws PDFInvalidObjectException {
		PDFObject gstate = getResource(KEY_ExtGState, name);
		return gstate == null ? null : PDFExtGState.getInstance(gstate);
	}

	public PDFShadingDictionary getShading(PDFName name) throws PDFInvalidObjectException {
		PDFObject shading = getResource(KEY_Shading, name);
		return shading == null ? null : PDFShadingFactory.getInstance(shading);
	}

	public PDFDictionary getProperties(PDFName name) throws PDFInvalidObjectException {
		return TypeCheck.asPDFDictionary(getResource(KEY_Properties, name), null);
	}

	public PDFDictionary getColorSpaceDict() throws PDFInvalidObjectException {
		return getCategory(KEY_ColorSpace);
	}

	/**
	 * Returns the same ColorSpace category dictionary as getColorSpaceDict.
	 */
	public PDFDictionary getColorSpace() throws PDFInvalidObjectException {
		return getColorSpaceDict();
	}

	public PDFDictionary getXObjectDict() throws PDFInvalidObjectException {
		return getCategory(KEY_XObject);
	}

	public PDFDictionary getPatternDict() throws PDFInvalidObjectException {
		return getCategory(KEY_Pattern);
	}

	public void setPatternDict(PDFDictionary patterns) {
		put(KEY_Pattern, patterns);
	}

	public PDFDictionary getFontDict() throws PDFInvalidObjectException {
		return getCategory(KEY_Font);
	}

	public PDFDictionary getExtGStateDict() throws PDFInvalidObjectException {
		return getCategory(KEY_ExtGState);
	}

	public PDFName addColorSpace(PDFColorSpace colorSpace) {
		return putResource(KEY_ColorSpace, (PDFObject) colorSpace);
	}

	public PDFName addXObject(PDFObject xobject) {
		return putResource(KEY_XObject, xobject);
	}

	public PDFName addPattern(PatternDict pattern) {
		return putResource(KEY_Pattern, (PDFObject) pattern);
	}

	public PDFName addFont(PDFObject font) {
		return putResource(KEY_Font, font);
	}

	public PDFName addExtGState(PDFObject gstate) {
		return putResource(KEY_ExtGState, gstate);
	}

	public PDFName addShading(PDFShadingDictionary shading) {
		return putResource(KEY_Shading, (PDFObject) shading);
	}

	public PDFName addProperties(PDFObject properties) {
		return putResource(KEY_Properties, properties);
	}

	/**
	 * Drops the empty categories and, where the document lists its optional content groups,
	 * the Properties entries naming a group that is not listed.
	 */
	public void normalize(PDFArray ocgs) throws PDFInvalidObjectException {
		PDFDictionary properties = getCategory(KEY_Properties);
		// The group check runs only when the caller passes the list of groups. Without it, all
		// Properties entries are kept.
		if (properties != null && ocgs != null) {
			// The keys are collected first and removed after the loop, so the dictionary is not
			// changed while its keys are being enumerated.
			Vector unknown = new Vector();
			for (Enumeration keys = properties.keys(); keys.hasMoreElements();) {
				PDFName key = (PDFName) keys.nextElement();
				PDFObject value = properties.get(key);
				// Only entries that are optional content groups are checked. Other property lists
				// are never removed here.
				if (OptionalContentGroup.isInstance(value) && !containsResolved(ocgs, value))
					unknown.addElement(key);
			}
			for (int i = 0; i < unknown.size(); i++)
				properties.remove((PDFName) unknown.elementAt(i));
		}
		// This pass runs after the Properties cleanup, so a Properties dictionary that the first
		// pass emptied is removed as well.
		Vector empty = new Vector();
		for (Enumeration keys = keys(); keys.hasMoreElements();) {
			PDFName key = (PDFName) keys.nextElement();
			PDFObject value = get(key);
			if (value instanceof PDFDictionary && ((PDFDictionary) value).size() == 0)
				empty.addElement(key);
		}
		for (int i = 0; i < empty.size(); i++)
			remove((PDFName) empty.elementAt(i));
	}

	private static boolean containsResolved(PDFArray array, PDFObject object) {
		for (int i = 0; i < array.size(); i++) {
			// An element matches if it is the same instance or an equal value.
			if (array.get(i) == object || object.equals(array.get(i)))
				return true;
		}
		return false;
	}

	/**
	 * Removes the Metadata streams of the XObjects and tells whether one was removed.
	 */
	public boolean removeMetadata() throws PDFInvalidObjectException {
		boolean change = false;
		PDFDictionary xobjects = getXObjectDict();
		if (xobjects == null)
			return false;
		for (Enumeration keys = xobjects.keys(); keys.hasMoreElements();) {
			PDFObject xobject = xobjects.get((PDFName) keys.nextElement());
			// Only dictionary XObjects that hold a Metadata key are changed.
			if (xobject instanceof PDFAbstractDictionary
					&& ((PDFAbstractDictionary) xobject).known(PDFName.METADATA)) {
				((PDFAbstractDictionary) xobject).remove(PDFName.METADATA);
				change = true;
			}
		}
		return change;
	}

	public Object clone() throws CloneNotSupportedException {
		// The copy wraps this dictionary as its base.
		return new PDFResources(this);
	}
}
