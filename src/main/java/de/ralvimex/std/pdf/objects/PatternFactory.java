/*
 * Resolves a PDF object to a pattern dictionary: an object that already implements PatternDict is
 * used as is, otherwise the tiling and then the shading pattern checks are tried.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Type definition according to PDF-Reference
 */
public class PatternFactory {

    private PatternFactory() {
    }

    /**
     * Tests the same three cases in the same order as getInstance.
     */
    public static boolean isInstance(PDFObject object) {
        if(object instanceof PatternDict) {
            return true;
        } else if(TilingPatternDict.isInstance(object)) {
            return true;
        } else if(ShadingPatternDict.isInstance(object)) {
            return true;
        }
        return false;
    }

    public static PatternDict getInstance(PDFObject object) throws PDFInvalidObjectException {
        if(object instanceof PatternDict) {
            return (PatternDict)object;
        } else if(TilingPatternDict.isInstance(object)) {
            return TilingPatternDict.getInstance(object);
        } else if(ShadingPatternDict.isInstance(object)) {
            return ShadingPatternDict.getInstance(object);
        }
        // Reached when no case matches; the error is built by the object itself.
        throw object.err(" is not a pattern dictionary");
    }
}
