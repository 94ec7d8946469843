package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Utility class for PDFPage and PDFPages nodes, containing both general
 * functionality and functionality to deal with inheritance.
 */
public abstract class PDFPagesNode
        extends PDFDictionary {
    public PDFPagesNode() {
        super();
    }

    public PDFPagesNode(PDFDictionary dict) {
        super(dict);
    }

    /**
     * Sets the parent Pages node to this PageTree node.
     * This should be a reference the PageTree object.
     * @param parent parentObject (normally a PDFReference)
     */
    public void setParent(PDFReference parent) {
        put(PDFName.PARENT, parent);
    }

    /**
     * Gets the Parent node to this PageTree node.
     * @return parent object (normally a PDFPages object)
     */
    public PDFPagesNode getParent()
            throws PDFInvalidObjectException {
        PDFObject parent = get(PDFName.PARENT);

        // Only a parent already held as a PDFPagesNode passes. A missing Parent, as on the root
        // node, throws as well.
        if (!(parent instanceof PDFPagesNode)) {
            throw err("Parent is not PagesNode");
        }

        return (PDFPagesNode) parent;
    }

    /**
     * Set the MediaBox of this node. This
     * can be inherited, so it is not recommended
     * to call this method on PDFPage objects.
     * If you clip off a certain rectangle,
     * then you must also alter the CropBox.
     * @param mediaBox rectangle to set the MediaBox to.
     * @see #setCropBox
     */
    public void setMediaBox(PDFRectangle mediaBox) {
        put(PDFName.MEDIABOX, mediaBox);
    }

    /**
     * Null means the key is absent and is passed through. A wrong type is reported through obj
     * itself, so the message names obj's object number or that of its enclosing indirect object.
     */
    protected PDFRectangle getBox(PDFObject obj)
            throws PDFInvalidObjectException {
        if (obj == null) {
            return null;
        }

        if (!(PDFRectangle.isInstance(obj))) {
            throw obj.err("Box is not an rectangle");
        }

        return PDFRectangle.getInstance(obj);
    }

    /**
     * Gets the inherited MediaBox of this node.
     * @return the MediaBox as a PDFRectangle, or null if none is found.
     */
    public PDFRectangle getMediaBox()
            throws PDFInvalidObjectException {
        PDFObject obj = getAttribute(PDFName.MEDIABOX);

        return getBox(obj);
    }

    /**
     * Set the CropBox of this node. This
     * can be inherited, so it is not recommended
     * to call this method on PDFPage objects.
     * <br><br>
     * By definition, it is assumed that the CropBox
     * is some area <b>within</b> the MediaBox.
     * @param cropBox rectangle to set the CropBox to.
     * @see #setMediaBox
     */
    public void setCropBox(PDFRectangle cropBox) {
        put(PDFName.CROPBOX, cropBox);
    }

    /**
     * Gets the inherited <i>CropBox</i> of this node.
     * If the <i>CropBox</i> key is not
     * present, the <i>MediaBox</i> is returned.
     * @return the <i>CropBox</i> as a PDFRectangle.
     */
    public PDFRectangle getCropBox()
            throws PDFInvalidObjectException {

        PDFObject obj = getAttribute(PDFName.CROPBOX);

        // Falls back to the inherited MediaBox, which may itself be null when no node in the chain
        // has one.
        if (obj == null) {
            return getMediaBox();
        }

        return getBox(obj);
    }

    /**
     * Sets the Resources for this node. This method
     * will take the PDFResources object given and attach
     * it as a value to the Resources key for the Pages
     * node.
     * <br><br>
     * Any resources set at a certain point may
     * affect all sub-nodes.
     * @param resources PDFResources object to attach.
     */
    public void setResources(PDFResources resources) {
        put(PDFName.RESOURCES, resources);
    }

    public void setResources(PDFReference resources) {
        put(PDFName.RESOURCES, resources);
    }

    /**
     * Gets the inherited Resources for this
     * node. If this node does not have a Resources
     * key, it is taken from the Parent node, if it exists,
     * or from Parent's parent node and so forth. If none
     * is found, a new empty one is created and set on this node.
     * <br><br>
     * NOTE: changes on the returned PDFResources object
     * will affect all nodes <b>below</b> this node.
     * @return PDFResources belonging to this node.
     */
    public PDFResources getResources()
            throws PDFInvalidObjectException {
        PDFObject r = getAttribute(PDFName.RESOURCES);

        // A plain dictionary found anywhere up the chain is wrapped in PDFResources. A value that
        // is neither a dictionary nor null makes the cast below throw ClassCastException.
        if ((r instanceof PDFDictionary) && !(r instanceof PDFResources)) {
            r = new PDFResources((PDFDictionary) r);
        }

        PDFResources resources = (PDFResources) r;

        // With nothing inherited, an empty Resources is created and put on this node only, not on
        // the root. The warning is level 0, so it prints even when TRACELEVEL is 0.
        if (resources == null) {
            trace("Warning: Required resource key missing in page. Creating one", 0);
            resources = new PDFResources();
            setResources(resources);
        }

        return resources;
    }

    /**
     * Set the rotation value for this node.
     * The rotation value can be inherited by sub-nodes.
     * @param rotate rotation value in degrees.
     * @see #setRotate(PDFReference)
     */
    public void setRotate(PDFInteger rotate) {
        put(PDFName.ROTATE, rotate);
    }

    /**
     * Set the rotation value by means of a reference to an
     * indirect object giving the rotation value.
     * @param rotate PDFReference to a PDFInteger.
     * @see #setRotate(PDFInteger)
     */
    public void setRotate(PDFReference rotate) {
        put(PDFName.ROTATE, rotate);
    }

    /**
     * Gets the inherited rotation value of this Page Node,
     * i.e. the first Rotate key that is found when searching
     * upward the document tree.
     * If this key is not present, a PDFInteger object containing 0
     * will be returned.
     * @return inherited rotation value.
     */
    public PDFNumber getRotate()
            throws PDFInvalidObjectException {
        PDFObject rotate = getAttribute(PDFName.ROTATE);

        if (rotate == null) {
            // The returned object is the shared PDFInteger.ZERO constant, not a fresh value.
            return PDFInteger.ZERO;
        }

        if (!(rotate instanceof PDFNumber)) {
            throw err("Rotate key is not a number");
        }

        return (PDFNumber) rotate;
    }

    /**
     * Looks up name on this node and then up the parent chain.
     * A parent given as a reference is not followed.
     */
    protected PDFObject getAttribute(PDFName name) {
        // An entry on this node always wins over an inherited one.
        PDFObject result = get(name);

        if (result != null) {
            return result;
        }

        PDFObject p = get(PDFName.PARENT);

        // A Parent held as a reference ends the lookup with null, so inheritance only reaches
        // parents held as PDFPagesNode objects. A Parent of any other type throws
        // ClassCastException at the cast below.
        if (p instanceof PDFReference) {
            return null;
        } else {
            PDFPagesNode parent = (PDFPagesNode) p;

            if (parent == null) {
                return null;
            }

            // Recursion goes one level per ancestor until the key or the root is found.
            return parent.getAttribute(name);
        }
    }
}
