package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

public class TransparencyGroup extends PDFDictionary {

    /**
     * These key constants are shared by the getters, the setters and isInstance, so a dictionary
     * written through this class is read back under the same names.
     */
    public static final PDFName KEY_Type = new PDFName("Type");
    public static final PDFName KEY_S = new PDFName("S");
    public static final PDFName KEY_CS = new PDFName("CS");
    public static final PDFName KEY_I = new PDFName("I");
    public static final PDFName KEY_K = new PDFName("K");


    /**
     * No check is made on the wrapped dictionary, so its S entry may be missing or hold another
     * value; getInstance relies on this constructor.
     */
    public TransparencyGroup(
        PDFDictionary aBase) {
        super(aBase);
    }

    /**
     * S is set here so that a new group passes isInstance.
     */
    public TransparencyGroup(
        ) {
        super();
        setSAsPDFName(new PDFName("Transparency"));
    }


    public void setTypeAsPDFName(PDFName Type) {
        put(KEY_Type, Type);
    }

    public PDFName getTypeAsPDFName() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_Type);
        if (obj == null) return null;
        if (!(obj instanceof PDFName))
            throw err("Type must be  of type PDFName");
        return (PDFName) obj;
    }

    /**
     * Writes the same Type key as setTypeAsPDFName, and getType below returns exactly what
     * getTypeAsPDFName returns.
     */
    public void setType(PDFName Type) {
        put(KEY_Type, Type);
    }

    public PDFName getType() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_Type);
        if (obj == null) return null;
        if (!(obj instanceof PDFName))
            throw err("Type must be  of type PDFName");
        return (PDFName) obj;
    }


    public void setSAsPDFName(PDFName S) {
        put(KEY_S, S);
    }

    public PDFName getSAsPDFName() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_S);
        if (obj == null) return null;
        if (!(obj instanceof PDFName))
            throw err("S must be  of type PDFName");
        return (PDFName) obj;
    }

    /**
     * Stores any name without checking it. A value other than Transparency, for example the name
     * Foo, makes isInstance return false for this dictionary afterwards.
     */
    public void setS(PDFName S) {
        put(KEY_S, S);
    }

    public PDFName getS() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_S);
        if (obj == null) return null;
        if (!(obj instanceof PDFName))
            throw err("S must be  of type PDFName");
        return (PDFName) obj;
    }


    public void setCSAsPDFObject(PDFObject CS) {
        put(KEY_CS, CS);
    }

    public PDFObject getCSAsPDFObject() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_CS);
        if (obj == null) return null;
        if (!(obj instanceof PDFObject))
            throw err("CS must be  of type PDFObject");
        return obj;
    }

    public void setCS(PDFColorSpace CS) {
        // A colour space that is not also a PDFObject fails this cast with ClassCastException.
        setCSAsPDFObject((PDFObject)CS);
    }

    public PDFColorSpace getCS() throws PDFInvalidObjectException {
        PDFObject obj = getCSAsPDFObject();
        if (obj instanceof PDFColorSpace)
            return (PDFColorSpace)obj;
        // Reached only when CS is absent, so a missing colour space returns null rather than
        // throwing.
        if (obj == null) return null;
        // A raw value accepted by the factory is replaced in the dictionary by the converted
        // colour space, so this getter can modify the group.
        if (PDFColorSpaceFactory.isInstance(obj)) {
            PDFColorSpace sobject = PDFColorSpaceFactory.getInstance(obj);
            setCS(sobject);
            return sobject;
        }
        throw err("CS must be  of type PDFColorSpace");
    }


    public void setIAsPDFBoolean(PDFBoolean I) {
        put(KEY_I, I);
    }

    public PDFBoolean getIAsPDFBoolean() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_I);
        if (obj == null) {
            try {
                obj = PDF.parseObject("false");
            } catch (PDFFormatException fe) {
                // A parse failure of the built-in default is rethrown as
                // PDFInvalidObjectException, so callers handle a single checked exception type
                // from every getter.
                throw (err("Internal Error: Default can't be parsed " + fe));
            }
        }
        if (!(obj instanceof PDFBoolean))
            throw err("I must be  of type PDFBoolean");
        return (PDFBoolean) obj;
    }

    /**
     * Writes the same key as setIAsPDFBoolean.
     */
    public void setI(PDFBoolean I) {
        put(KEY_I, I);
    }

    /**
     * Reads the same key with the same false default as getIAsPDFBoolean, so the two getters
     * return equal results.
     */
    public PDFBoolean getI() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_I);
        if (obj == null) {
            try {
                obj = PDF.parseObject("false");
            } catch (PDFFormatException fe) {
                throw (err("Internal Error: Default can't be parsed " + fe));
            }
        }
        if (!(obj instanceof PDFBoolean))
            throw err("I must be  of type PDFBoolean");
        return (PDFBoolean) obj;
    }


    public void setKAsPDFBoolean(PDFBoolean K) {
        put(KEY_K, K);
    }

    public PDFBoolean getKAsPDFBoolean() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_K);
        // Same rule as I: an absent K reads as false and is not stored.
        if (obj == null) {
            try {
                obj = PDF.parseObject("false");
            } catch (PDFFormatException fe) {
                throw (err("Internal Error: Default can't be parsed " + fe));
            }
        }
        if (!(obj instanceof PDFBoolean))
            throw err("K must be  of type PDFBoolean");
        return (PDFBoolean) obj;
    }

    public void setK(PDFBoolean K) {
        put(KEY_K, K);
    }

    /**
     * Identical to getKAsPDFBoolean: an absent K reads as false, and a non-boolean value throws.
     */
    public PDFBoolean getK() throws PDFInvalidObjectException {
        PDFObject obj = get(TransparencyGroup.KEY_K);
        if (obj == null) {
            try {
                obj = PDF.parseObject("false");
            } catch (PDFFormatException fe) {
                throw (err("Internal Error: Default can't be parsed " + fe));
            }
        }
        if (!(obj instanceof PDFBoolean))
            throw err("K must be  of type PDFBoolean");
        return (PDFBoolean) obj;
    }


    /**
     * Only S is checked; Type need not be present. A null argument returns false.
     */
    public static boolean isInstance(PDFObject object) {
        if (!(object instanceof PDFDictionary))
            return false;
        PDFDictionary d = (PDFDictionary) object;
        if (!d.known(KEY_S))
            return false;
        // known has already confirmed that S is present, so the value compared here is the stored
        // entry; any other name or a non-name value fails the test.
        if (!(new PDFName("Transparency")).equals(d.get(KEY_S)))
            return false;
        return true;
    }

    /**
     * An existing instance is returned unchanged. A non-dictionary argument throws
     * ClassCastException at the cast.
     */
    public static TransparencyGroup getInstance(Object object) {
        if (object instanceof TransparencyGroup)
            return (TransparencyGroup) object;

        // isInstance is not consulted here, so a dictionary without S set to Transparency is still
        // wrapped, and its getters then report only class mismatches.
        return new TransparencyGroup((PDFDictionary) object);
    }

}
