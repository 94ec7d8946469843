package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Im Gegensatz zu SimpleGState wird hier der TextState repraesentiert.
 */
public class TextStateAttribute
    extends SimpleGStateAttribute
{
    /**
     * Creates a new TextStateAttribute.
     *
     * @param name key of the GState-dictionary entry
     * @param value value of the GState-dictionary entry
     */
    public TextStateAttribute(String name, PDFObject value)
    {
        super (name, value);
    }

    /**
     * Creates a new instant of the GState-Attribute.
     *
     * @return a new instance of the GState-Attribute
     */
    public GStateAttribute copy()
    {
        try
        {
            // Overridden so a copy keeps the TextStateAttribute type; the inherited copy would
            // build a plain SimpleGStateAttribute.
            return
                new TextStateAttribute (
                    getName(), (PDFObject) getValue().clone());
        }
        catch (CloneNotSupportedException e)
        {
            ErrorManager.showError
                ("unhandled exception", ErrorManager.FATAL_EXIT, e);

            return null;
        }
    }
}
