/*
 * Holds the state shared by PDF objects that are either indirect, with a reference into an object
 * table, or direct, held inside a composite parent. setReference clears the parent, and
 * setModified reports changes to the table and, when set to true, up the parent chain. Errors and
 * trace lines carry the object number of the nearest indirect object, and writeObjectHeader builds
 * the "number generation obj" line, which it refuses to do for direct objects.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.xreftable.ObjectTable;
import de.ralvimex.std.util.ACStringBuilder;

import java.util.Hashtable;

/**
 * Super Class for all objects (composite objects aside as they are
 * not atomic).
 * <br>
 * Every Normal Object has a reference part, which describes its
 * position in the whole file.
 */
public abstract class PDFNormalObject extends PDFObject {

    PDFObjectTableReference reference;
    PDFCompositeObject parentObject;

    public PDFObjectTableReference getReference() {
        return this.reference;
    }

    /**
     * Assigning a reference clears the parent, so isDirect is false after this call;
     * setParentObject does not clear the reference in return.
     */
    public void setReference(PDFObjectTableReference ref) {
        this.reference = ref;
        // there are only (i) INDIRECT references on TOP of (ii) DIRECT objects
        this.parentObject = null;
    }

    public PDFCompositeObject getParentObject() {
        return this.parentObject;
    }

    public void setParentObject(PDFCompositeObject parent) {
        this.parentObject = parent;
    }

    public boolean isDirect() {
        return (this.parentObject != null);
    }

    public boolean isIndirect() {
        return (this.reference != null);
    }

    private boolean modified = false; // modified object

    public boolean isModified() {
        trace("modified: " + this.modified, 2);
        return this.modified;
    }

    public void setModified(boolean mod) {

        this.modified = mod;

        // also set to modified in the parent objecttable
        if (reference != null) {
            // The table is notified on every call, including when mod is false.
            reference.getObjectTable().setModified(this);
        }
        // a direct object marks its parent as modified
        if (parentObject != null && mod) {
            // Only true propagates upward: clearing a child's flag leaves the parent's flag as it
            // is.
            parentObject.setModified(mod);
        }

    }

    //
    // Normalize PDF indirection
    // PDFReferences are not atomic objects, thus do not need to be normalized
    public PDFObject normalizeIndirection(PDF pdf) throws PDFException {

        // An indirect object is returned as a clone, so the caller gets an instance separate from
        // the one reached through the table; a direct or unattached object is returned itself.
        if (isIndirect()) {
            PDFObject npo;
            try {
                npo = (PDFObject) clone();
            } catch (CloneNotSupportedException cnse) {
                throw err("Can not clone object");
            }
            return npo;
        } else {
            return this;
        }

    }

    protected void trace(String msg, int level) {
        if (level <= TRACELEVEL) {

            String cname = ArtCom.getClassName(getClass());
            if (isIndirect()) {
                System.err.println("[" + cname + "](" + this.reference.getObjNumber() + ") " + msg);
            } else {
                System.err.println("[" + cname + "] " + msg);
            }
            System.err.flush();

        }
    }

    public PDFInvalidObjectException err(String msg) {
        String cname = ArtCom.getClassName(getClass());
        if (isIndirect()) {
            return new PDFInvalidObjectException("[" + cname + "] " + msg, (int) this.reference.getObjNumber().getInt());
        } else if (isDirect()) {
            // Delegates upward, so an error in an object nested inside arrays or dictionaries
            // reports the number of the indirect object that finally contains it; a chain with no
            // indirect ancestor ends with number -1.
            return ((PDFObject) this.parentObject).err(msg);
        } else {
            return new PDFInvalidObjectException("[" + cname + "] " + msg, -1);
        }
    }

    // copy document
    public PDFObject copy(ObjectTable ot) {
        try {
            return (PDFObject) this.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new RuntimeException("this did not happen: " + cnse);
        }
    }

    // copy other document
    public PDFObject copy(Hashtable map) {
        try {
            // An object already in the map, found through equals and hashCode, reuses its mapped
            // copy, so objects shared in the source stay shared in the target; anything else is
            // cloned.
            PDFObject newObj = (PDFObject) map.get(this);
            if (newObj != null) {
                return newObj;
            }
            return (PDFObject) this.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new RuntimeException("this did not happen: " + cnse);
        }
    }

    public String writeObjectHeader() {

        if (this.isDirect()) {

            System.err.println(this);
            System.err.println(parentObject);
            // A direct object has no object number of its own to put in a header; both the object
            // and its parent are printed to stderr before failing.
            throw new RuntimeException("Trying to write a direct object");

        } else {

            ACStringBuilder sb = new ACStringBuilder();
            // For object 12 with generation 0, this builds "12 0 obj".
            sb.append(this.reference.getObjNumber().toString());
            sb.append(' ');
            sb.append(this.reference.getGenNumber().toString());
            sb.append(" obj");
            return sb.toString();

        }

    }

}
