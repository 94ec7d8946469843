package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.xreftable.ObjectTable;

import java.util.Hashtable;

/**
 * This absctract class is the parent for all PDFObject which are converted to one common object intance.
 *
 */
public abstract class PDFConstantObject extends PDFObject {

    /**
     * getReference - returns the object reference
     * conastant obbjects will allways return null
     *
     * @return the object reference
     */
    public PDFObjectTableReference getReference() {
        // Constant objects are shared instances and never get an object table entry. There is
        // therefore no reference to return, and setReference ignores its argument.
        return (null);
    }

    /**
     * setReference - set the object reference
     * constant objects will allways ignore this
     *
     * @param v the new reference
     */
    public void setReference(PDFObjectTableReference v) {
    }

    /**
     * method to test if object is loaded via a indirect reference or alocated direct in the construction process
     * constant objects are never indirect
     *
     * @return false always
     */
    @Override
    public boolean isIndirect() {
        return false;
    }

    /**
     * modified state - a modified object will be written as indirect
     * constant objects are never modified
     *
     * @return false always
     */
    @Override
    public boolean isModified() {
        return false;
    }

    /**
     * constant objects are used as they are
     *
     * @param pdf the pdf object
     * @return this object
     */
    @Override
    public PDFObject normalizeIndirection(PDF pdf) throws PDFException {
        // Returning this keeps constants inline. Dictionaries would otherwise turn them into new
        // indirect references.
        return this;
    }

    /**
     * trace - output the message to stderr
     *
     * @param msg   the message to trace
     * @param level the tracelevel
     */
    @Override
    protected void trace(String msg, int level) {
        // Only messages at or below TRACELEVEL are printed. The flush makes each line appear at
        // once.
        if (level <= TRACELEVEL) {
            String cname = ArtCom.getClassName(getClass());
            System.err.println("[" + cname + "] " + msg);
            System.err.flush();
        }
    }

    /**
     * err
     *
     * @param msg the msg for the exception
     * @return a new exception instance
     */
    @Override
    public PDFInvalidObjectException err(String msg) {
        String cname = ArtCom.getClassName(getClass());
        return new PDFInvalidObjectException("[" + cname + "] " + msg, -1);
    }

    /**
     * constant objects are shared instead of copied
     *
     * @param ot the object table to be used
     * @return this object
     */
    @Override
    public PDFObject copy(ObjectTable ot) {
        // The shared instance is returned, and nothing is added to the translation table. Every
        // copy points at the same object.
        return this;
    }

    /**
     * constant objects are shared instead of copied
     *
     * @param map the object map to be used
     * @return this object
     */
    @Override
    public PDFObject copy(Hashtable map) {
        return this;
    }

}
