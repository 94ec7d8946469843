package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.rules.Subject;

/**
 * This is the interface to be used as a base for all color space like objects.
 */
public interface PDFColorSpace extends Subject {

    /**
     * For a color value in this color space
     * 
     * @return the CMYK PDFArray
     */

    public PDFArray getCMYKColor(PDFObject value) throws PDFInvalidObjectException;

    /**
     * For a color value in this color space
     * 
     * @return the RGB PDFArray
     */
    public PDFArray getRGBColor(PDFObject value) throws PDFInvalidObjectException;

    /**
     * For a color value in this color space
     * 
     * @return the CIE Lab PDFArray
     */
    public PDFArray getLabColor(PDFObject value) throws PDFInvalidObjectException;
    
    /**
     * For a color value in this color space
     * 
     * @return the Gray PDFArray
     */
    public PDFArray getGrayScale(PDFObject value) throws PDFInvalidObjectException;

    /**
     * @return the number of color components
     */
    public abstract int getComponents() throws PDFInvalidObjectException;
    
    /**
     * @return the PDF array to use when creating a color value
     * @throws PDFInvalidObjectException 
     */
    public abstract PDFArray getDefaultColor() throws PDFInvalidObjectException;

    /**
     * For the color space
     * 
     * @return what is to be used as decode array for default decoding
     * @throws PDFInvalidObjectException 
     */
    public PDFArray getDefaultDecode() throws PDFInvalidObjectException;

    /**
     * @return the PostScript equivalent of this color space
     * @throws PDFException 
     */
    public PSObject getPostScriptEquivalent() throws PDFException;

    /**
     * @return true if it is possible to convert this color space to a CMYK or RGB color space
     * @throws PDFInvalidObjectException 
     */
    public boolean convertsToProcessColors() throws PDFInvalidObjectException;

    /**
     * @return true if the provided colors are CMYK or RGB
     * @throws PDFInvalidObjectException 
     */
    public boolean consistsOfProcessColors() throws PDFInvalidObjectException;

    /**
     * @return true if the this color space contains spot color which are not from the order List
     * @throws PDFInvalidObjectException 
     */
    public boolean consistsOfSpotColors() throws PDFInvalidObjectException;

    /**
     * @return true if the this color space contains only process colors or colors from the order List
     * @throws PDFInvalidObjectException 
     */
    public boolean consistsOfProcessOrArtComOrderColors() throws PDFInvalidObjectException;

    /**
     * @return true if it is not white, black or shades of gray
     * @throws PDFException 
     */
    public boolean isColored() throws PDFException;

    /**
     * @return true if this color space is pure black
     * @throws PDFException 
     */
    public abstract boolean isPureBlack() throws PDFException;

    /**
     * @return true if its a RGB Colorspace
     * @throws PDFException 
     */
    public abstract boolean isRGB() throws PDFException;

    /**
     * @return true if its a spot Colorspace
     * @throws PDFException 
     */
    public abstract boolean isSpot() throws PDFException;


    /**
     * @return displayNames like "Cyan","Yellow","Black","Orange"
     */
    public String[] getTintDisplayNames();

    /**
     * @return true, if the colorspace equals
     */
    public boolean equals(PDFColorSpace other);

}
