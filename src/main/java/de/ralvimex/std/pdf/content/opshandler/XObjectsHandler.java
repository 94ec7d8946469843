/*
 * Turns the "doXObject" content operator into an XObject content object that pairs the first
 * operand with a copy of the context's current graphics state, and adds it to the context; any
 * other operator name throws PDFException.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFXObject;
import de.ralvimex.std.pdf.objects.PDFXObjectFactory;

/** handler for xobjects */
public class XObjectsHandler extends AbstractCategoryHandler {

    public void handleOperator(Operator operator, ContentContext context, PDFObject[] operands) throws PDFException {
        if (operator.getName().equals("doXObject")) {
            // Only operands[0] is read, so an empty operand array fails here with
            // ArrayIndexOutOfBoundsException.
            PDFXObject xObject = PDFXObjectFactory.getInstance(operands[0]);
            XObject contentXObject = new XObject(xObject, context.currentGState().copy());
            context.addObject(contentXObject);
        } else {
            throw new PDFException("unknown xobject operator");
        }
    }
}
