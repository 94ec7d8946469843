/*
 * Matches paint operations whose constant color reports itself as white, or the opposite when the
 * not flag is set.
 */
package de.ralvimex.std.pdf.rules.paintop;

import de.ralvimex.std.pdf.content.ContentPaintOperation;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Subject;

public class IsWhite extends Condition
{
    private Boolean not = Boolean.FALSE;

    public boolean matches( Subject subject, PDFResources pageResources ) throws Exception
    {
        boolean result = false;

        ContentPaintOperation contentPaintOperation = (ContentPaintOperation) subject;

        if (contentPaintOperation.hasConstantColor())
        {
            result = contentPaintOperation.getColor().isWhite();
        }

        // The inversion comes after the constant-color check, so with the flag set, an operation
        // without a constant color matches. The flag is unboxed here, so setNot must not be given
        // null.
        if (this.not)
        {
            result = !result;
        }

        return result;
    }

    public Class subjectType()
    {
        return ContentPaintOperation.class;
    }

    public Boolean getNot()
    {
        return this.not;
    }

    public void setNot( Boolean b )
    {
        this.not = b;
    }
  
}
