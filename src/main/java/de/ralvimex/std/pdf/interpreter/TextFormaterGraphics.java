/*
 * Draws lines of text word by word into a rectangle through the underlying graphics, wrapping to a
 * new line when a word would pass the right edge. Text uses Helvetica with ISOLatin1Encoding at 12
 * pt unless the setters change it. formatText returns false once a line would start below the
 * bottom edge. All Distance arithmetic and comparisons go through points.
 */
package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFEncoding;
import de.ralvimex.std.pdf.objects.PDFFont;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPredefinedEncoding;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStandardFont;
import de.ralvimex.std.pdf.objects.PDFStandardFontName;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.util.StringTokenizer;

/**
 * A TextFormaterGraphics is a PDFFilterGraphics that passes broken lines
 * to an underlying graphics context.
 */
public class TextFormaterGraphics extends PDFFilterGraphics {
    private static final DistanceUnit POINT = DistanceUnit.POINT;

    private PDFFont font;
    private Distance fontSize;

    public TextFormaterGraphics(PDFGraphics g, PDFResources pageResources ) {
        super( g, pageResources );

        try {
            // If the standard font or encoding can't be created, the error is reported as fatal
            // through ErrorManager.
            this.font = new PDFStandardFont( PDFStandardFontName.Helvetica);
            PDFEncoding encodingObj = PDFPredefinedEncoding.createEncoding(new PDFName("ISOLatin1Encoding"));
            ((PDFStandardFont)font).setEncoding(encodingObj);
            this.fontSize = new Distance(12.0, DistanceUnit.POINT);
        } catch (PDFInvalidObjectException e) {
            ErrorManager.showError("unhandled exception", ErrorManager.FATAL_EXIT, e);
        }
    }


    public boolean formatText( PDFRectangle bbox, String[] text )
                               throws PDFException {
        Distance xMin = new Distance(bbox.getLowerLeftX().getDouble(), POINT);
        Distance yMin = new Distance(bbox.getLowerLeftY().getDouble(), POINT);
        Distance xMax = new Distance(bbox.getUpperRightX().getDouble(), POINT);
        Distance yMax = new Distance(bbox.getUpperRightY().getDouble(), POINT);
        Distance xPosition = xMin;
        // The first baseline sits one font size below the top edge; lines then step down by the
        // font size, with no extra leading.
        Distance yPosition = sub(yMax, fontSize);

        for(int i=0; i<text.length; i++) {
            String line = text[i];
            // Delimiters are returned as tokens, so spaces are drawn and advance the position like
            // words, and a space can itself cause a wrap.
            StringTokenizer st = new StringTokenizer(line, " ", true);

            while(st.hasMoreTokens()) {
                String word = st.nextToken();
                // Font width is scaled by the size in points, e.g. a width of 2.5 at 12 pt gives
                // 30 pt.
                double widthPoints = font.getWidth(word)*fontSize.getValue(POINT);
                Distance wordWidth = new Distance(widthPoints, POINT);

                // A word wraps only if it would pass xMax; ending exactly on xMax still fits.
                if(lt(xMax, add(wordWidth, xPosition))) {
                    xPosition = xMin;
                    yPosition = sub(yPosition, fontSize);

                    // Returns early; words drawn before this point stay on the page.
                    if(lt(yPosition, yMin))
                        return false;
                }
                // A fresh generator per word inside save/restore keeps each translate from adding
                // to the previous one.
                ContentGenerator cg = new ContentGenerator(g, null);
                cg.gSave();
                cg.setFont(fontSize.getValue(POINT), font);
                cg.translate(xPosition.getValue(POINT),
                             yPosition.getValue(POINT));
                cg.beginText();

                Distance availableWidth = sub(xMax, xPosition);

                // A word wider than the space left is squeezed horizontally, e.g. 50 pt left for
                // an 80 pt word gives 62.5 percent scaling, and the position then ends on xMax.
                if(lt(availableWidth, wordWidth)){
                    cg.setHorizontalTextScaling(
                          new PDFReal(100.0*availableWidth.getValue(POINT)/
                                      wordWidth.getValue(POINT)));

                    wordWidth = availableWidth;
                }
                cg.setTextPosition(0.0, 0.0);
                cg.showText(word);
                cg.endText();
                cg.gRestore();
                xPosition = add(xPosition, wordWidth);
            }
            // Each array element starts a new line.
            xPosition = xMin;
            yPosition = sub(yPosition, fontSize);

            // Also checked after the last element, so false can come back even though all text was
            // drawn.
            if(lt(yPosition, yMin))
                return false;
        }
        return true;
    }

    /**
     * Adds two distances in points and returns the sum in points.
     */
    private static Distance add(Distance a, Distance b)
    {
       DistanceUnit p = DistanceUnit.POINT;
       return new Distance(a.getValue(p) + b.getValue(p), p);
    }

    /**
     * Subtracts b from a in points and returns the difference in points.
     */
    private static Distance sub(Distance a, Distance b)
    {
       DistanceUnit p = DistanceUnit.POINT;
       return new Distance(a.getValue(p) - b.getValue(p), p);
    }

    /**
     * True only if a is strictly shorter than b, measured in points.
     */
    private static boolean lt(Distance a, Distance b)
    {
         DistanceUnit p = DistanceUnit.POINT;
         return a.getValue(p) < b.getValue(p);
    }


    //**************************************************************
    // Getter and Setter
    //**************************************************************

    /**
     * @return Returns the font.
     */
    public PDFFont getFont() {
        return font;
    }
    /**
     * @param font The font to set.
     */
    public void setFont(PDFFont font) {
        // Takes effect on the next formatText call; widths are then measured with this font.
        this.font = font;
    }

    /**
     * @return Returns the fontSize.
     */
    public Distance getFontSize() {
        return fontSize;
    }
    /**
     * @param fontSize The fontSize to set.
     */
    public void setFontSize(Distance fontSize) {
        // Sets the drawn size, the width scaling and the line step together.
        this.fontSize = fontSize;
    }
}
