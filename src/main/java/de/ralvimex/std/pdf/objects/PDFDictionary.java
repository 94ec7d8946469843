package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.xreftable.ObjectTable;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps PDFName keys to values. Indirect values are stored as references and resolved on get. Every
 * change marks the dictionary modified.
 */
public class PDFDictionary extends PDFNormalObject implements PDFAbstractDictionary {

    // Internal Hastable
    private Hashtable _h;

    /**
     * construct an empty Dictionary
     */
    public PDFDictionary() {
        _h = new Hashtable();
    }

    /**
     * construct an empty Dictionary
     *
     * @param expectedMaximumSize the expected maximum size
     */
    public PDFDictionary(int expectedMaximumSize) {
        // Sized so the expected entries stay below the 0.75 load factor without rehashing: 12
        // entries give capacity 17.
        int initialCapacity = (int) ((float) expectedMaximumSize / 0.75f + 1);
        _h = new Hashtable(initialCapacity, 0.75f);
    }

    /**
     * construct an dictinary by copying an other dictionary
     *
     * @param d the dictionary to copy
     */
    public PDFDictionary(PDFAbstractDictionary d) {
        this(d.size());
        for (Enumeration m = d.keys(); m.hasMoreElements(); ) {
            PDFName key = (PDFName) m.nextElement();
            // getImediate keeps references unresolved. The copy therefore shares the referenced
            // objects, while put clones the direct ones.
            PDFObject value = d.getImediate(key);
            put(key, value);
        }
    }

    /**
     * set the value of a key
     *
     * @param key   the key to set
     * @param value the new value
     */
    @Override
    public void put(PDFName key, PDFObject value) {
        // A null value is not accepted: value.isIndirect() fails first. An indirect value is
        // replaced by its reference.
        if (value.isIndirect())
            value = ((PDFNormalObject) value).getReference();
        else if (value instanceof PDFNormalObject) {
            PDFNormalObject obj = (PDFNormalObject) value;
            // A direct object owned by another dictionary is cloned, so each direct object has one
            // parent. Putting it again into this dictionary keeps the same instance.
            if ((obj.getParentObject() != null) &&
                    (obj.getParentObject() != this)) {
                try {
                    value = obj = (PDFNormalObject) value.clone();
                } catch (CloneNotSupportedException cantHappen) {
                    throw new RuntimeException("This error did not happen " + cantHappen);
                }
            }
            obj.setParentObject(this);
        }
        _h.put(key, value);
        // Marks modified on every put, even when the same value is stored again.
        setModified(true);
    }

    /**
     * gte the value of an key.
     * If an indirect reference was stored
     * it will be resolved at this time
     *
     * @param key the key to lookup
     * @return the object or null if not found
     */
    @Override
    public PDFObject get(PDFName key) {
        PDFObject result = (PDFObject) _h.get(key);
        // References are resolved on read. Use getImediate to get the stored reference itself.
        if (result instanceof PDFReference)
            result = ((PDFReference) result).resolve();
        return result;
    }

    /**
     * gte the value of an key.
     * If an indirect reference was sored
     * it will NOT be resolved at this time
     *
     * @param key the key to lookup
     * @return the object or null
     */
    @Override
    public PDFObject getImediate(PDFName key) {
        return (PDFObject) _h.get(key);
    }

    /**
     * @return the number of elements in this dictionary
     */
    @Override
    public int size() {
        return (_h.size());
    }

    /**
     * @return true if this contains the key
     */
    @Override
    public boolean containsKey(PDFName name) {
        return (_h.containsKey(name));
    }

    /**
     * @return true if this contains the key
     */
    @Override
    public boolean known(PDFName name) {
        return (_h.containsKey(name));
    }

    /**
     * get all available keys
     *
     * @return an enumeration of keys
     */
    @Override
    public Enumeration keys() {
        return (_h.keys());
    }

    /**
     * get all values stored in this dictionary
     *
     * @return an enumeration of values
     */
    @Override
    public Enumeration elements() {
        return (_h.elements());
    }

    /**
     * remove all stored entries ffrom this dictionary
     */
    @Override
    public void removeAllElements() {
        // Only a non-empty dictionary is marked modified when cleared.
        if (!_h.isEmpty()) {
            _h.clear();
            setModified(true);
        }
    }

    /**
     * remove the entry with the key from dictionary
     *
     * @param o the key to remove
     * @return the removed entry
     */
    @Override
    public PDFObject remove(PDFName o) {
        // Removing an absent key returns null and leaves the modified state unchanged.
        Object v = _h.remove(o);
        if (v != null)
            setModified(true);
        return (PDFObject) v;
    }

    /**
     * writeTo - write the objects to an stream
     *
     * @param os the outpur stream to write
     * @return number of bytes written
     * @throws IOException when an io error occured
     */
    @Override
    public long writeTo(OutputStream os) throws IOException {
        return writeTo(os, false);
    }

    public long writeTo(OutputStream os, boolean noReferences) throws IOException {
        long z = writeln(os, "<<");
        PDFName key;
        // Hashtable order: the key order in the output is unspecified and may differ between runs.
        for (Enumeration enumeration = _h.keys(); enumeration.hasMoreElements(); ) {
            key = (PDFName) enumeration.nextElement();
            PDFObject value = (PDFObject) _h.get(key);
            // optionally write the referenced object itself instead of the reference
            if (noReferences && (value instanceof PDFReference)) {
                value = ((PDFReference) value).resolve();
            }
            z += key.writeTo(os);
            z += write(os, " ");
            // A stream value is written as a string of its toString() text, not through its own
            // writeTo.
            if (value instanceof PDFStream) {
                z += new PDFString(value.toString()).writeTo(os);
            } else {
                z += value.writeTo(os);
            }
            z += writeln(os, "");
        }
        z += write(os, ">>");
        return z;
    }

    /**
     * make a deep copy of this object
     *
     * @return the deep cloned object
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Copying through put clones every direct child, because each child's parent is this
        // dictionary and not the new one. References stay shared.
        return new PDFDictionary(this);
    }

    /**
     * make a deep copy of this object
     *
     * @param ot the address translation table to be used
     * @return the new object
     */
    @Override
    public PDFObject copy(ObjectTable ot) {
        PDFDictionary d = new PDFDictionary(size() + 1);
        PDFName key;
        PDFObject value;
        for (Enumeration m = keys(); m.hasMoreElements(); ) {
            key = (PDFName) m.nextElement();
            value = getImediate(key);
            // Each value goes through copy(ot), so references are translated into the target table
            // before put attaches them.
            d.put(key, value.copy(ot));
        }
        return d;
    }

    /**
     * make a deep copy of this object
     *
     * @param map the address translation table to be used
     * @return the new object
     */
    @Override
    public PDFObject copy(Hashtable map) {
        PDFDictionary d = new PDFDictionary(size());
        PDFName key;
        PDFObject value;
        for (Enumeration m = keys(); m.hasMoreElements(); ) {
            key = (PDFName) m.nextElement();
            value = getImediate(key);
            d.put(key, value.copy(map));
        }
        return d;
    }

    /**
     * replace this dictionary by a new reference created by the pdf
     *
     * @param pdf the pdf object
     * @return the object to use in the assignment
     */
    @Override
    public PDFObject normalizeIndirection(PDF pdf) throws PDFException {
        // A dictionary that must be indirect is registered with pdf, and the new reference is used
        // in its place.
        return pdf.createNewReference(this);
    }

    /**
     * calculate a hashcode value for fast comparism
     *
     * @return the hashcode
     */
    @Override
    public int hashCode() {
        // Delegates to the Hashtable, which hashes stored values, including unresolved references.
        // This matches equals comparing unresolved values.
        return (_h.hashCode());
    }

    /**
     * compare this object with an other object for equalness
     *
     * @param o the other object
     * @return true if equal
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof PDFDictionary) {
            PDFDictionary d = (PDFDictionary) o;
            if (this.size() != d.size())
                return false;
            for (Enumeration e = this.keys(); e.hasMoreElements(); ) {
                PDFName key = (PDFName) e.nextElement();
                // A key missing in d gives null there, which makes the comparison false.
                if (!this.getImediate(key).equals(d.getImediate(key)))
                    return false;
            }
            return true;
        } else
            return false;
    }

}
