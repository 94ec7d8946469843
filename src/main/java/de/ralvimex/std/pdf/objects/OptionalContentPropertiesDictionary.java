/*
 * Wraps a PDF dictionary with typed accessors for its OCGs, D and Configs entries. Each getter
 * reads the raw entry with get, returns null when the key is absent, and throws the exception
 * built by err when the stored object has the wrong type. Setters put the value unchanged. getD
 * also turns a plain dictionary that passes OptionalContentConfigurationDictionary.isInstance into
 * that typed wrapper and stores it back, so later calls take the direct cast path. isInstance and
 * getInstance let callers recognise and wrap a generic dictionary.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * the optionalContentProperties objecttype is a PDFDictionary
 * and known by several keys
 * OCGs     is a PDFArray of optional content groups
 * D        is a PDFDictionary of type OptionalContentConfigurationDictionary
 * Configs  is a PDFArray of optional content configurations
 */
public class OptionalContentPropertiesDictionary extends PDFDictionary {
    /**
     * Key names shared by the accessors and isInstance; OCGs is the only key isInstance requires.
     */
    public static final PDFName KEY_OCGs = new PDFName("OCGs");
    public static final PDFName KEY_D = new PDFName("D");
    public static final PDFName KEY_Configs = new PDFName("Configs");

    public OptionalContentPropertiesDictionary(PDFDictionary base) {
        super(base);
    }

    /**
     * Sets only the OCGs entry, which is enough for the result to pass isInstance.
     */
    public OptionalContentPropertiesDictionary(PDFArray OCGs) {
        setOCGs(OCGs);
    }

    public void setOCGsAsPDFArray(PDFArray OCGs) {
        put(KEY_OCGs, OCGs);
    }

    public PDFArray getOCGsAsPDFArray() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_OCGs);
        if (obj == null) return null;
        if (!(obj instanceof PDFArray))
            throw err("OCGs must be " + " of type PDFArray");
        return (PDFArray) obj;
    }

    public void setOCGs(PDFArray OCGs) {
        put(KEY_OCGs, OCGs);
    }

    /**
     * Behaves exactly like getOCGsAsPDFArray: missing gives null, a non-array throws.
     */
    public PDFArray getOCGs() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_OCGs);
        if (obj == null) return null;
        if (!(obj instanceof PDFArray))
            throw err("OCGs must be " + " of type PDFArray");
        return (PDFArray) obj;
    }

    public void setDAsPDFDictionary(PDFDictionary D) {
        put(KEY_D, D);
    }

    /**
     * Any PDFDictionary subclass passes this check, so getD must still decide whether the value is
     * the typed wrapper.
     */
    public PDFDictionary getDAsPDFDictionary() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_D);
        if (obj == null) return null;
        if (!(obj instanceof PDFDictionary))
            throw err("D must be " + " of type PDFDictionary");
        return (PDFDictionary) obj;
    }

    public void setD(OptionalContentConfigurationDictionary D) {
        setDAsPDFDictionary(D);
    }

    public OptionalContentConfigurationDictionary getD() throws PDFInvalidObjectException {
        PDFObject obj = getDAsPDFDictionary();
        // The instanceof test is false for null, so a missing D falls through to the null branch
        // and returns null.
        if (obj instanceof OptionalContentConfigurationDictionary) {
            return (OptionalContentConfigurationDictionary) obj;
        } else if (obj == null) {
            return null;
        } else if (OptionalContentConfigurationDictionary.isInstance(obj)) {
            OptionalContentConfigurationDictionary converted = OptionalContentConfigurationDictionary.getInstance(obj);
            // Writing the converted wrapper back replaces the plain dictionary, so the next getD
            // call returns the same object without converting again.
            setD(converted);
            return converted;
        } else {
            throw err("D must be " + " of type OptionalContentConfigurationDictionary");
        }
    }

    public void setConfigsAsPDFArray(PDFArray Configs) {
        put(KEY_Configs, Configs);
    }

    public PDFArray getConfigsAsPDFArray() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Configs);
        if (obj == null) return null;
        if (!(obj instanceof PDFArray))
            throw err("Configs must be " + " of type PDFArray");
        return (PDFArray) obj;
    }

    public void setConfigs(PDFArray Configs) {
        put(KEY_Configs, Configs);
    }

    public PDFArray getConfigs() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Configs);
        if (obj == null) return null;
        if (!(obj instanceof PDFArray))
            throw err("Configs must be " + " of type PDFArray");
        return (PDFArray) obj;
    }

    public static boolean isInstance(PDFObject object) {
        if (!(object instanceof PDFDictionary)) return false;
        PDFDictionary dictionary = (PDFDictionary) object;
        // Checks only that OCGs is present, not its type: a dictionary holding D and Configs but
        // no OCGs yields false.
        if (!dictionary.known(KEY_OCGs)) return false;
        return true;
    }

    public static OptionalContentPropertiesDictionary getInstance(Object object){
        if (object instanceof OptionalContentPropertiesDictionary) return (OptionalContentPropertiesDictionary) object;
        // Does no check of its own; any argument that is not a PDFDictionary fails this cast with
        // ClassCastException, so call isInstance first.
        return new OptionalContentPropertiesDictionary((PDFDictionary) object);
    }
}
