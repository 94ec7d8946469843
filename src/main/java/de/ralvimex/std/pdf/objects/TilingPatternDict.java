/*
 * Wraps a PDF stream as a tiling pattern and reads and writes its dictionary entries through typed
 * accessors. Each entry has a raw getter. It returns null when the key is absent and throws
 * through err when the stored object has the wrong class. Several entries also have a richer
 * getter that converts the raw value with the target type's isInstance and getInstance, then
 * stores the converted object back. The static isInstance tests whether a stream carries a tiling
 * pattern's required entries, while getInstance wraps a stream without testing it, so callers test
 * first.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class TilingPatternDict extends PDFStream implements PatternDict {
    /**
     * Shared key names; the accessors, the building constructor and isInstance all look entries up
     * through these constants, so a name changed here changes for all of them.
     */
    public static final PDFName KEY_Type = new PDFName("Type");
    public static final PDFName KEY_PatternType = new PDFName("PatternType");
    public static final PDFName KEY_PaintType = new PDFName("PaintType");
    public static final PDFName KEY_TilingType = new PDFName("TilingType");
    public static final PDFName KEY_BBox = new PDFName("BBox");
    public static final PDFName KEY_XStep = new PDFName("XStep");
    public static final PDFName KEY_YStep = new PDFName("YStep");
    public static final PDFName KEY_Resources = new PDFName("Resources");
    public static final PDFName KEY_Matrix = new PDFName("Matrix");

    /**
     * Wraps an existing stream, such as one read from a file, by handing it to the PDFStream
     * constructor; no entry is checked here.
     */
    public TilingPatternDict(PDFStream aBase) {
        super(aBase);
    }

    /**
     * Builds a new pattern stream and fills every entry that isInstance requires, so the result
     * has all the keys that test looks for; Type and Matrix stay unset.
     */
    public TilingPatternDict(
        PatternPaintType PaintType,
        PatternTilingType TilingType,
        PDFRectangle BBox,
        PDFNumber XStep,
        PDFNumber YStep,
        PDFResources Resources) {
        super();
        // PatternType 1 is the exact value isInstance compares against, marking the stream as a
        // tiling pattern rather than another pattern kind.
        setPatternTypeAsPDFInteger(new PDFInteger(1));
        setPaintType(PaintType);
        setTilingType(TilingType);
        setBBox(BBox);
        setXStep(XStep);
        setYStep(YStep);
        setResources(Resources);
    }

    public void setTypeAsPDFName(PDFName Type) {
        put(KEY_Type, Type);
    }

    /**
     * Same lookup as getType: null when Type is missing, an error when it holds anything other
     * than a PDFName.
     */
    public PDFName getTypeAsPDFName() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Type);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFName))
            throw err("Type must be  of type PDFName");
        return (PDFName) obj;
    }

    public void setType(PDFName Type) {
        put(KEY_Type, Type);
    }

    public PDFName getType() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Type);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFName))
            throw err("Type must be  of type PDFName");
        return (PDFName) obj;
    }

    public void setPatternTypeAsPDFInteger(PDFInteger PatternType) {
        put(KEY_PatternType, PatternType);
    }

    public PDFInteger getPatternTypeAsPDFInteger()
        throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_PatternType);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFInteger))
            throw err("PatternType must be  of type PDFInteger");
        return (PDFInteger) obj;
    }

    public void setPatternType(PatternType PatternType) {
        setPatternTypeAsPDFInteger(PatternType);
    }

    /**
     * Converts the raw integer into a PatternType and puts the converted object back under the
     * key, so the next call returns it from the first instanceof branch without converting again.
     * A missing key reaches PatternType.isInstance with null.
     */
    public PatternType getPatternType() throws PDFInvalidObjectException {
        PDFObject obj = getPatternTypeAsPDFInteger();
        if (obj instanceof PatternType)
            return (PatternType) obj;
        if (PatternType.isInstance(obj)) {
            PatternType sobject = PatternType.getInstance(obj);
            setPatternType(sobject);
            return sobject;
        }
        throw err("PatternType must be  of type PatternType");
    }

    public void setPaintTypeAsPDFInteger(PDFInteger PaintType) {
        put(KEY_PaintType, PaintType);
    }

    public PDFInteger getPaintTypeAsPDFInteger()
        throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_PaintType);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFInteger))
            throw err("PaintType must be  of type PDFInteger");
        return (PDFInteger) obj;
    }

    public void setPaintType(PatternPaintType PaintType) {
        setPaintTypeAsPDFInteger(PaintType);
    }

    /**
     * Same convert-and-store path as getPatternType, here producing a PatternPaintType; a value
     * the converter rejects ends in err.
     */
    public PatternPaintType getPaintType() throws PDFInvalidObjectException {
        PDFObject obj = getPaintTypeAsPDFInteger();
        if (obj instanceof PatternPaintType)
            return (PatternPaintType) obj;
        if (PatternPaintType.isInstance(obj)) {
            PatternPaintType sobject = PatternPaintType.getInstance(obj);
            setPaintType(sobject);
            return sobject;
        }
        throw err("PaintType must be  of type PatternPaintType");
    }

    public void setTilingTypeAsPDFInteger(PDFInteger TilingType) {
        put(KEY_TilingType, TilingType);
    }

    public PDFInteger getTilingTypeAsPDFInteger()
        throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_TilingType);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFInteger))
            throw err("TilingType must be  of type PDFInteger");
        return (PDFInteger) obj;
    }

    public void setTilingType(PatternTilingType TilingType) {
        setTilingTypeAsPDFInteger(TilingType);
    }

    /**
     * Same convert-and-store path, producing a PatternTilingType from the stored integer.
     */
    public PatternTilingType getTilingType() throws PDFInvalidObjectException {
        PDFObject obj = getTilingTypeAsPDFInteger();
        if (obj instanceof PatternTilingType)
            return (PatternTilingType) obj;
        if (PatternTilingType.isInstance(obj)) {
            PatternTilingType sobject = PatternTilingType.getInstance(obj);
            setTilingType(sobject);
            return sobject;
        }
        throw err("TilingType must be  of type PatternTilingType");
    }

    public void setBBoxAsPDFArray(PDFArray BBox) {
        put(KEY_BBox, BBox);
    }

    public PDFArray getBBoxAsPDFArray() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_BBox);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFArray))
            throw err("BBox must be  of type PDFArray");
        return (PDFArray) obj;
    }

    /**
     * A PDFRectangle is stored as a plain PDFArray entry, so getBBox may later find either class
     * under the key.
     */
    public void setBBox(PDFRectangle BBox) {
        setBBoxAsPDFArray(BBox);
    }

    /**
     * Returns a stored PDFRectangle directly; a plain array that PDFRectangle.isInstance accepts
     * is converted and written back, and any other array ends in err.
     */
    public PDFRectangle getBBox() throws PDFInvalidObjectException {
        PDFObject obj = getBBoxAsPDFArray();
        if (obj instanceof PDFRectangle)
            return (PDFRectangle) obj;
        if (PDFRectangle.isInstance(obj)) {
            PDFRectangle sobject = PDFRectangle.getInstance(obj);
            setBBox(sobject);
            return sobject;
        }
        throw err("BBox must be  of type PDFRectangle");
    }

    public void setXStepAsPDFNumber(PDFNumber XStep) {
        put(KEY_XStep, XStep);
    }

    /**
     * XStep and YStep have no richer type, so the plain and AsPDFNumber accessors for each do the
     * same put and the same typed get.
     */
    public PDFNumber getXStepAsPDFNumber() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_XStep);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFNumber))
            throw err("XStep must be  of type PDFNumber");
        return (PDFNumber) obj;
    }

    public void setXStep(PDFNumber XStep) {
        put(KEY_XStep, XStep);
    }

    public PDFNumber getXStep() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_XStep);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFNumber))
            throw err("XStep must be  of type PDFNumber");
        return (PDFNumber) obj;
    }

    public void setYStepAsPDFNumber(PDFNumber YStep) {
        put(KEY_YStep, YStep);
    }

    public PDFNumber getYStepAsPDFNumber() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_YStep);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFNumber))
            throw err("YStep must be  of type PDFNumber");
        return (PDFNumber) obj;
    }

    public void setYStep(PDFNumber YStep) {
        put(KEY_YStep, YStep);
    }

    public PDFNumber getYStep() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_YStep);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFNumber))
            throw err("YStep must be  of type PDFNumber");
        return (PDFNumber) obj;
    }

    public void setResourcesAsPDFDictionary(PDFDictionary Resources) {
        put(KEY_Resources, Resources);
    }

    public PDFDictionary getResourcesAsPDFDictionary()
        throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Resources);
        if (obj == null)
            return null;
        if (!(obj instanceof PDFDictionary))
            throw err("Resources must be  of type PDFDictionary");
        return (PDFDictionary) obj;
    }

    public void setResources(PDFResources Resources) {
        setResourcesAsPDFDictionary(Resources);
    }

    /**
     * Same convert-and-store path as getBBox, turning a plain dictionary into PDFResources when
     * PDFResources.isInstance accepts it.
     */
    public PDFResources getResources() throws PDFInvalidObjectException {
        PDFObject obj = getResourcesAsPDFDictionary();
        if (obj instanceof PDFResources)
            return (PDFResources) obj;
        if (PDFResources.isInstance(obj)) {
            PDFResources sobject = PDFResources.getInstance(obj);
            setResources(sobject);
            return sobject;
        }
        throw err("Resources must be  of type PDFResources");
    }

    public void setMatrixAsPDFObject(PDFObject Matrix) {
        put(KEY_Matrix, Matrix);
    }

    /**
     * Unlike the other getters, a missing Matrix does not yield null: the identity matrix [1 0 0 1
     * 0 0] is parsed fresh on each call and returned without being stored.
     */
    public PDFObject getMatrixAsPDFObject() throws PDFInvalidObjectException {
        PDFObject obj = get(KEY_Matrix);
        if (obj == null)
            try {
                obj = PDF.parseObject("[1 0 0 1 0 0]");
            } catch (PDFFormatException fe) {
                // A failure to parse the fixed default is reported through err as an internal
                // error carrying the cause's text.
                throw err("Internal Error: Default can't be parsed " + fe);
            }
        if (!(obj instanceof PDFObject))
            throw err("Matrix must be  of type PDFObject");
        return obj;
    }

    public void setMatrix(PDFMatrix Matrix) {
        setMatrixAsPDFObject(Matrix);
    }

    /**
     * Works on the value from getMatrixAsPDFObject, so an absent key yields the parsed identity
     * default. If PDFMatrix converts that default, setMatrix stores it, and from then on the key
     * is present in the stream.
     */
    public PDFMatrix getMatrix() throws PDFInvalidObjectException {
        PDFObject obj = getMatrixAsPDFObject();
        if (obj instanceof PDFMatrix)
            return (PDFMatrix) obj;
        if (obj == null)
            return null;
        if (PDFMatrix.isInstance(obj)) {
            PDFMatrix sobject = PDFMatrix.getInstance(obj);
            setMatrix(sobject);
            return sobject;
        }
        throw err("Matrix must be  of type PDFMatrix");
    }

    /**
     * Accepts only a PDFStream whose PatternType equals integer 1 and that has PaintType,
     * TilingType, BBox, XStep, YStep and Resources. Type and Matrix are optional, and for those
     * six keys only presence is tested, not the class of the value.
     */
    public static boolean isInstance(PDFObject object) {
        if (!(object instanceof PDFStream))
            return false;
        PDFStream d = (PDFStream) object;
        if (!d.known(KEY_PatternType))
            return false;
        // A stream with PatternType 2 fails here even when every other key is present.
        if (!(new PDFInteger(1)).equals(d.get(KEY_PatternType)))
            return false;
        if (!d.known(KEY_PaintType))
            return false;
        if (!d.known(KEY_TilingType))
            return false;
        if (!d.known(KEY_BBox))
            return false;
        if (!d.known(KEY_XStep))
            return false;
        if (!d.known(KEY_YStep))
            return false;
        if (!d.known(KEY_Resources))
            return false;
        return true;
    }

    /**
     * Returns the object itself when it is already a TilingPatternDict. Otherwise it casts to
     * PDFStream without calling isInstance, so a non-stream throws ClassCastException. A stream
     * lacking required keys is still wrapped, and its absent entries surface later as null or
     * errors from the getters.
     */
    public static TilingPatternDict getInstance(Object object) {
        if (object instanceof TilingPatternDict)
            return (TilingPatternDict) object;

        return new TilingPatternDict((PDFStream) object);
    }
}
