package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.graphicobjects.PDFPath;

/**
* A special PDFPath used to trap objects
*/

public class TrapStrokePath extends PDFPath
{

/**
* Constructor
* @param path PDFPath to trap with
*/

public TrapStrokePath (PDFPath path) throws CloneNotSupportedException
{
        super (path);
        // The copy is drawn as an outline only, so just the stroke spreads into the neighbour.
        setStroke (true);
        setFill (false);
}

}
