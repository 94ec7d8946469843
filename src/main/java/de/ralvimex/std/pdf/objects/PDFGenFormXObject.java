/*
 * Form XObject whose content is written through a ContentGenerator bound to this object and its
 * resources. getResources creates and stores an empty PDFResources when none is set, so the
 * generator's initializer receives a resources object.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFException;

public class PDFGenFormXObject extends PDFFormXObject {

    protected ContentGenerator gen = new ContentGenerator(this, getResources(), null);

    public PDFGenFormXObject() throws PDFException {
        // Defaults to a unit bounding box at the origin.
        this(new PDFRectangle(0.0, 0.0, 1.0, 1.0));
    }

    public PDFGenFormXObject(final PDFRectangle bbox) throws PDFException {
        super(bbox);
    }

    public ContentGenerator getPDFGraphics() {
        return gen;
    }

    @Override
    public PDFResources getResources() {
        PDFResources resources = super.getResources();
        if (resources == null) {
            resources = new PDFResources();
            setResources(resources);
        }
        return resources;
    }
}
