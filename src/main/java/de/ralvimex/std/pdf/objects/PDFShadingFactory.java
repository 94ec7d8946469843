/*
 * Decides which of the seven shading classes a dictionary or stream belongs to and wraps it as
 * that class. It also copies a shading through clone and then wraps the copy again.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Turns a shading dictionary or stream into the class of its ShadingType.
 */
public class PDFShadingFactory {

    /**
     * Only static methods are used, so no instances are made.
     */
    private PDFShadingFactory() {
    }

    public static boolean isInstance(Object object) {
        // An object that already implements the interface is accepted without checking its
        // entries.
        if (object instanceof PDFShadingDictionary) {
            return true;
        }
        if (!(object instanceof PDFObject)) {
            return false;
        }
        PDFObject o = (PDFObject) object;
        return FunctionBasedShading.isInstance(o) || AxialShading.isInstance(o)
                || RadialShading.isInstance(o) || FreeGouraudShading.isInstance(o)
                || LatticeGouraudShading.isInstance(o) || CoonsPatchShading.isInstance(o)
                || TensorProductShading.isInstance(o);
    }

    public static PDFShadingDictionary getInstance(PDFObject object) throws PDFInvalidObjectException {
        // The types are tried in a fixed order and the first that accepts the object wins.
        if (object instanceof PDFShadingDictionary) {
            return (PDFShadingDictionary) object;
        } else if (FunctionBasedShading.isInstance(object)) {
            return FunctionBasedShading.getInstance(object);
        } else if (AxialShading.isInstance(object)) {
            return AxialShading.getInstance(object);
        } else if (RadialShading.isInstance(object)) {
            return RadialShading.getInstance(object);
        } else if (FreeGouraudShading.isInstance(object)) {
            return FreeGouraudShading.getInstance(object);
        } else if (LatticeGouraudShading.isInstance(object)) {
            return LatticeGouraudShading.getInstance(object);
        } else if (CoonsPatchShading.isInstance(object)) {
            return CoonsPatchShading.getInstance(object);
        } else if (TensorProductShading.isInstance(object)) {
            return TensorProductShading.getInstance(object);
        }
        // A null object cannot report its own error through err, so it gets its own exception.
        if (object == null) {
            throw new PDFInvalidObjectException("null is not a shading dictionary", -1);
        }
        throw object.err(" is not a shading dictionary");
    }

    /**
     * Returns a copy of the shading that can be changed on its own. Indirect values stay shared.
     */
    public static PDFShadingDictionary copy(PDFShadingDictionary shading) {
        try {
            // The clone is passed through getInstance again, so the copy has the same shading
            // class as the original.
            return getInstance((PDFObject) ((PDFObject) shading).clone());
        } catch (Exception e) {
            // the copy has the type of a valid shading, so this does not happen
            throw new RuntimeException(e.getMessage());
        }
    }
}
