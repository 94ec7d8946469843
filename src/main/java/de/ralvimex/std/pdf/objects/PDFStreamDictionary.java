/*
 * Typed accessors over a stream's dictionary: setters put Length, Filter, DecodeParms and their
 * F-variants under fixed name keys, and getters read them back through the inherited get. The
 * setter overloads limit what a caller can store; Filter, for example, can only be a name, an
 * array or a reference. The getters for filters and parameters return whatever object is stored.
 * The dictionary has to stay direct, so registering it as an indirect object is rejected.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFStreamDictionary extends PDFDictionary {
    public final static PDFName KEY_DecodeParams=new PDFName("DecodeParms");
    public final static PDFName KEY_FFilter=new PDFName("FFilter");
    public final static PDFName KEY_FDecodePArams=new PDFName("FDecodeParms");
    public final static PDFName KEY_Filter=new PDFName("Filter");
    public final static PDFName KEY_Length=new PDFName("Length");
    
    public PDFStreamDictionary() {
        super();
    }
    public PDFStreamDictionary(PDFDictionary dict) {
        super(dict);
    }
    public void setLength(PDFInteger length) {
        put(KEY_Length,length);
    }
    public void setLength(PDFReference length) {
        put(KEY_Length,length);
    }
    /**
     * Wraps the plain int through PDFInteger.getInstance, so setLength(120) stores the same kind
     * of value as setLength(PDFInteger).
     */
    public void setLength(int length) {
        put(KEY_Length,PDFInteger.getInstance(length));
    }
    /**
     * Returns null when there is no Length entry. Throws when the entry exists but is not a
     * PDFNumber, so callers must handle both cases.
     */
    public PDFNumber getLength() throws PDFInvalidObjectException {
        PDFObject length=get(KEY_Length);
        if(length==null)
            return null;
        if(!(length instanceof PDFNumber))
            throw err("Length is not a number");
        return (PDFNumber)length;
    }
    public void setFilter(PDFName filter) {
        put(KEY_Filter,filter);
    }
    public void setFilter(PDFArray filter) {
        put(KEY_Filter,filter);
    }
    public void setFilter(PDFReference filter) {
        put(KEY_Filter,filter);
    }
    public PDFObject getFilter() throws PDFInvalidObjectException {
        return get(KEY_Filter);
    }
    public void setDecodeParms(PDFObject decodeParms) {
        put(KEY_DecodeParams,decodeParms);
    }
    public PDFObject getDecodeParms() throws PDFInvalidObjectException {
        return get(KEY_DecodeParams);
    }
    public PDFObject getF() throws PDFInvalidObjectException {
        return get(PDFName.F);
    }
    public void setFFilter(PDFName fFilter) {
        put(KEY_FFilter,fFilter);
    }
    public void setFFilter(PDFArray fFilter) {
        put(KEY_FFilter,fFilter);
    }
    public void setFFilter(PDFReference fFilter) {
        put(KEY_FFilter,fFilter);
    }
    public PDFObject getFFilter() throws PDFInvalidObjectException {
        return get(KEY_FFilter);
    }
    public void setFDecodeParms(PDFObject fDecodeParms) {
        put(KEY_FDecodePArams,fDecodeParms);
    }
    public PDFObject getFDecodeParms() throws PDFInvalidObjectException {
        return get(KEY_FDecodePArams);
    }
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copies through the copy constructor, so the clone is still a PDFStreamDictionary and not
        // a plain PDFDictionary.
        return new PDFStreamDictionary(this);
    }
    @Override
    public void setReference(PDFObjectTableReference v) {
        // Always throws, so a stream dictionary never gets an object-table reference and stays
        // embedded directly in its stream.
        throw new RuntimeException("Attempt to register StreamDictionary. StreamDictionaries must be direct");
    }
    
}
