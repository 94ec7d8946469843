package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

/**
 * Type definition according to PDF-Reference
 */
public interface PatternDict {
    /**
     * Implementations report an unreadable pattern type with PDFInvalidObjectException.
     */
    public PatternType getPatternType() throws PDFInvalidObjectException;
}
