/*
 * A colored pattern color space that is nothing more than the PDF name "Pattern", with no array or
 * dictionary behind it. Asking it for a constant CMYK, RGB, Lab or gray value throws, because a
 * pattern paints a tile or shading rather than one tint. Every classification query answers false.
 * It reports a single component, and that component's display name is a pattern dictionary.
 * Equality accepts only another instance of this class.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.ps.PSObject;

public class PDFColoredPatternColorSpace
        extends PDFName
        implements PDFColorSpace, PDFPatternColorSpace {

    /**
     * Passing "Pattern" to the name superclass makes this object the color space operand itself.
     */
    public PDFColoredPatternColorSpace() {
        super("Pattern");
    }

    /**
     * All four constant-color conversions throw PDFInvalidObjectException, so callers converting
     * arbitrary spaces must expect this exception for patterns.
     */
    public PDFArray getCMYKColor(PDFObject color) throws PDFInvalidObjectException {
        throw err(ArtCom.getClassName(getClass()) + " can not converted into a constant color");
    }

    public PDFArray getRGBColor(PDFObject color) throws PDFInvalidObjectException {
        throw err(ArtCom.getClassName(getClass()) + " can not converted into a constant color");
    }

    public PDFArray getLabColor(PDFObject color) throws PDFInvalidObjectException {
        throw err(ArtCom.getClassName(getClass()) + " can not converted into a constant color");
    }

    public PDFArray getGrayScale(PDFObject color) throws PDFInvalidObjectException {
        throw err(ArtCom.getClassName(getClass()) + " can not converted into a constant color");
    }

    /**
     * The single component is the pattern selection, which matches the one entry returned by
     * getTintDisplayNames.
     */
    public int getComponents() throws PDFInvalidObjectException {
        return 1;
    }

    public PDFArray getDefaultDecode() throws PDFInvalidObjectException {
        throw err("no implemented yet");
    }

    /**
     * The default color is an empty array, carrying no tint values.
     */
    public PDFArray getDefaultColor() throws PDFInvalidObjectException {
        return new PDFArray();
    }

    public PSObject getPostScriptEquivalent() throws PDFException {
        throw err("PostScript conversion not implemented yet");
    }

    public boolean convertsToProcessColors() throws PDFInvalidObjectException {
        return false;
    }

    public boolean consistsOfProcessColors() throws PDFInvalidObjectException {
        return false;
    }

    public boolean consistsOfSpotColors() throws PDFInvalidObjectException {
        return false;
    }

    public boolean consistsOfProcessOrArtComOrderColors() throws PDFInvalidObjectException {
        return false;
    }

    public boolean isColored() throws PDFException {
        return false;
    }

    public boolean isPureBlack() throws PDFException {
        return false;
    }

    public boolean isRGB() throws PDFException {
        return false;
    }

    public boolean isSpot() throws PDFException {
        return false;
    }

    public String[] getTintDisplayNames() {
        return new String[]{ "PatternDict" };
    }

    /**
     * The instanceof check rejects every other color space before the inherited name comparison
     * runs.
     */
    public boolean equals(PDFColorSpace cs) {
        if (!(cs instanceof PDFColoredPatternColorSpace)) {
            return false;
        }
        return super.equals(cs);
    }

}
