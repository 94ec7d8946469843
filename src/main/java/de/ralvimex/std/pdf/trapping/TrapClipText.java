package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

/**
* A special PDFTextGObject to clip objects
*/

public class TrapClipText extends TrapText
{

/**
* Constructor
*/

public TrapClipText (PDFTextGObject text)
throws CloneNotSupportedException, PDFException
{
        super (text);
}


/**
* Initialization code has to be done lately
*/

public void lateInitializations () throws PDFException
{
        // Call only after the object has been added to its trap, because this reads parent.
        super.lateInitializations ();
        // Clip mode means the glyphs only bound later painting and are never drawn.
        setTextRenderingMode (TextRenderingMode.Clip);

        // Not necessary to make the GSave-Flag
        // in case the clipping object was clipped

        if (! (parent instanceof Trap))
                parent.setGSave (false);
}

}
