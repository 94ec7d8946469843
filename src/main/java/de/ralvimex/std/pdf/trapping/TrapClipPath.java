package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.graphicobjects.PDFPath;

/**
* A special PDFPath used to clip objects
*/

public class TrapClipPath extends PDFPath
{

/**
* Constructor
* @param path PDFPath to clip with
*/

public TrapClipPath (PDFPath path) throws CloneNotSupportedException
{
        super (path);
        setStroke (false);
        setFill (false);
        // The copy is neither filled nor stroked and only clips, keeping the source path's fill
        // rule.
        setClip (true, path.getFillMode ());
}

}
