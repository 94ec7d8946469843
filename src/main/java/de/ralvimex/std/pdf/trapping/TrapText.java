package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.pdf.objects.PDFFont;

/**
* Internal class for handling text objects
*/

public abstract class TrapText extends PDFTextGObject
{

// Some initializations can be done only lately

private double initFontSize;
private PDFFont initFont;
private CTM initTextMatrix;


/**
* TrapText is like a PDFTextGObject...
*/

public TrapText (PDFTextGObject text)
throws CloneNotSupportedException, PDFException
{
        super (text);
        // The source's font, size and text matrix are saved so they can be applied later in
        // lateInitializations.
        initFontSize = text.getFontSize ();
        initFont = text.getFont ();
        initTextMatrix = text.getTextMatrix ();
}


/**
* Initialization code has to be done lately
*/

public void lateInitializations () throws PDFException
{
        // This runs after the object has been placed in its trap, and it restores the saved font,
        // size and text matrix.
        setFont (initFont, initFontSize);
        setTextMatrix (initTextMatrix);
        setEndText (true);
}

}
