package de.ralvimex.std.pdf.trapping;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.graphicobjects.PDFAbstractGObject;
import de.ralvimex.std.pdf.objects.PDFRectangle;

/**
* Hold objects which are processed in trapping
*/

public class ObjectToTrap
{

protected PDFAbstractGObject object;

protected PDFRectangle boundingBox;


/**
* Constructor
* @param object PDFAbstractGObject form trapping page
*/

public ObjectToTrap (PDFAbstractGObject object)
{
        this.object = object;
        boundingBox = null;
}


/**
* Get PDFAbstractGObject
*/

public PDFAbstractGObject getObject ()
{
        return object;
}


/**
* Get the boundingBox of PDFAbstractGObject
* @return boundingBox of the object
*/

public PDFRectangle getBoundingBox () throws PDFException
{
        // The box is computed on first request and cached; a null result is not cached, so it is
        // recomputed on each later call.
        if (boundingBox == null)
                boundingBox = object.getBoundingBox ();
        return boundingBox;
}

}
