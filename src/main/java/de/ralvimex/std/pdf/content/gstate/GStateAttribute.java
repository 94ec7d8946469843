package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.output.OutputContext;

/**
 * class GSTateAttribute
 * interface for GState-Attributes
 */
public interface GStateAttribute {

    /**
    * get the name of the attribute
    */
    public String getName();

    /**
    * sets the attribute into the PDF graphics object
    */
    public void setInGraphics(OutputContext oc) throws PDFException;

    /**
     * this method returns a deep copy of the attribute
     */
    public GStateAttribute copy();
    
}
