package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

/**
* A special PDFTextGObject to trap objects
*/

public class TrapStrokeText extends TrapText
{

/**
* Constructor
*/

public TrapStrokeText (PDFTextGObject text)
throws CloneNotSupportedException, PDFException
{
        super (text);
}


/**
* Initialization code has to be done lately
*/

public void lateInitializations () throws PDFException
{
        super.lateInitializations ();
        // Stroke mode outlines the glyphs without filling. It is set after the base setup, which
        // does not touch the rendering mode.
        setTextRenderingMode (TextRenderingMode.Stroke);
}

}
