/*
 * Wraps a PDF dictionary as an OPI dictionary and gives typed setters and getters over its keys.
 * Each setter stores its value with put under a fixed PDFName key. Each getter except getF and
 * getInks reads the value back with get and casts it, so a value of another type under that key
 * makes the getter throw ClassCastException. getF instead accepts several forms and turns them
 * into a file specification. The no-argument constructor writes the Type entry, while the
 * constructor that takes a dictionary only passes it to the superclass.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Implements the OPI Dictionary.
 * For a detailed description please refer to:
 * <OL>
 * <LI> Open Prepress Interface (OPI)
 * Best Practice Recommendation
 * <LI>PDF Reference
 * </OL>
 */
public class PDFOPIDictionary
        extends PDFDictionary {

    public static final PDFName OPI_VERSION_1_3 = new PDFName("1.3");
    public static final PDFName OPI_VERSION_2_0 = new PDFName("2.0");

    public PDFOPIDictionary() {
        super();
        // Only new dictionaries are marked as OPI here; the dictionary-based constructor does not
        // set Type, so it relies on the given dictionary's entries.
        put(PDFName.TYPE, PDFName.OPI);
    }

    public PDFOPIDictionary(PDFDictionary dict) {
        super(dict);
    }

    public void setVersion(PDFNumber v) {
        put (PDFName.VERSION, v);
    }

    /**
     * The value is cast to PDFNumber, so a Version stored as a name would fail here.
     */
    public PDFNumber getVersion () {
        return (PDFNumber) get(PDFName.VERSION);
    }

    public void setF(PDFFileSpec f) {
        put(PDFName.F, f);
    }

    /**
     * Returns the F key as a file specification.
     * A dictionary or a string found there is wrapped in a PDFFileSpec.
     */
    public PDFFileSpec getF() {
        PDFObject fs = get(PDFName.F);

        // An entry that is already a file specification is returned as it is, so changes to it
        // affect this dictionary's entry.
        if (fs instanceof PDFFileSpec) {
            return (PDFFileSpec) fs;
        }

        // A plain dictionary is wrapped in a new PDFFileSpec on each call, so two calls return
        // different wrapper objects.
        if (fs instanceof PDFDictionary) {
            return new PDFFileSpec((PDFDictionary) fs);
        }

        // A string is taken as the short form of a file specification and becomes the F entry of a
        // newly built spec that is not stored back.
        if (fs instanceof PDFString) {
            PDFFileSpec spec = new PDFFileSpec();
            spec.setF((PDFString) fs);
            return spec;
        }

        // Any other value yields null rather than an exception, and so does a missing key, because
        // instanceof is false for null.
        return null;
    }

    public void setCropRect(PDFArray c) {
        put(PDFName.CROPRECT, c);
    }

    public PDFArray getCropRect() {
        return (PDFArray) get(PDFName.CROPRECT);
    }

    public void setColor(PDFArray c) {
        put(PDFName.COLOR, c);
    }

    public PDFArray getColor() {
        return (PDFArray) get(PDFName.COLOR);
    }

    public void setColorType(PDFName c) {
        put(PDFName.COLORTYPE, c);
    }

    public PDFName getColorType() {
        return (PDFName) get(PDFName.COLORTYPE);
    }

    public void setComments(PDFText c) {
        put(PDFName.COMMENTS, c);
    }

    public PDFText getComments() {
        return (PDFText) get(PDFName.COMMENTS);
    }

    public void setCropFixed(PDFArray c) {
        put(PDFName.CROPFIXED, c);
    }

    public PDFArray getCropFixed() {
        return (PDFArray) get(PDFName.CROPFIXED);
    }

    public void setGrayMap(PDFArray g) {
        put(PDFName.GRAYMAP, g);
    }

    public PDFArray getGrayMap() {
        return (PDFArray) get(PDFName.GRAYMAP);
    }

    public void setID(PDFString i) {
        put(PDFName.ID, i);
    }

    public PDFString getID() {
        return (PDFString) get(PDFName.ID);
    }

    public void setImageType(PDFArray i) {
        put(PDFName.IMAGETYPE, i);
    }

    public PDFArray getImageType() {
        return (PDFArray) get(PDFName.IMAGETYPE);
    }

    public void setOverprint(PDFBoolean o) {
        put(PDFName.OVERPRINT, o);
    }

    public PDFBoolean getOverprint() {
        return (PDFBoolean) get(PDFName.OVERPRINT);
    }

    public void setPosition(PDFArray p) {
        put(PDFName.POSITION, p);
    }

    public PDFArray getPosition() {
        return (PDFArray) get(PDFName.POSITION);
    }

    public void setResolution(PDFArray r) {
        put(PDFName.RESOLUTION, r);
    }

    public PDFArray getResolution() {
        return (PDFArray) get(PDFName.RESOLUTION);
    }

    public void setSize(PDFArray s) {
        put(PDFName.SIZE, s);
    }

    public PDFArray getSize() {
        return (PDFArray) get(PDFName.SIZE);
    }

    public void setTags(PDFArray t) {
        put(PDFName.TAGS, t);
    }

    public PDFArray getTags() {
        return (PDFArray) get(PDFName.TAGS);
    }

    public void setTint(PDFNumber t) {
        put(PDFName.TINT, t);
    }

    public PDFNumber getTint() {
        return (PDFNumber) get(PDFName.TINT);
    }

    public void setTransparency(PDFBoolean t) {
        put(PDFName.TRANSPARENCY, t);
    }

    public PDFBoolean getTransparency() {
        return (PDFBoolean) get(PDFName.TRANSPARENCY);
    }

    public void setIncludedImageDimensions(PDFArray i) {
        put(PDFName.INCLUDEDIMAGEDIMENSIONS, i);
    }

    public PDFArray getIncludedImageDimensions() {
        return (PDFArray) get(PDFName.INCLUDEDIMAGEDIMENSIONS);
    }

    public void setIncludedImageQuality(PDFNumber i) {
        put(PDFName.INCLUDEDIMAGEQUALITY, i);
    }

    public PDFNumber getIncludedImageQuality() {
        return (PDFNumber) get(PDFName.INCLUDEDIMAGEQUALITY);
    }

    public void setInks(PDFName i) {
        put(PDFName.INKS, i);
    }

    /**
     * Inks may hold either a name or an array, so two setters share the key and the getter returns
     * the value untyped for the caller to test.
     */
    public PDFObject getInks()
            throws PDFInvalidObjectException {
        return get(PDFName.INKS);
    }

    /**
     * Writes the same key as the name overload, so the later call of either one decides the stored
     * form.
     */
    public void setInks(PDFArray i) {
        put(PDFName.INKS, i);
    }

    /**
     * MainImage is given as a plain string, unlike F, which takes a file specification.
     */
    public void setMainImage(PDFString m) {
        put(PDFName.MAINIMAGE, m);
    }

    public PDFString getMainImage() {
        return (PDFString) get(PDFName.MAINIMAGE);
    }
}
