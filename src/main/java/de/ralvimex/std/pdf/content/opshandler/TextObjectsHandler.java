/*
 * Marks the start and end of a text object by passing beginText and endText on to the current
 * graphics state. Any other operator name raises a PDFException.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * TextObjectsHandler versetzt den grafischen Status in den 
 * anfangszustand, eventuell mit bereinigten textpositions und matrizen.
 */
public class TextObjectsHandler extends AbstractCategoryHandler {
	public void handleOperator(Operator operator, ContentContext contentContext,
			PDFObject[] operands) throws PDFException {
	
		if(operator.getName().equals("beginText")){
			contentContext.currentGState().beginText();
			
		}else if(operator.getName().equals("endText")){
			contentContext.currentGState().endText();
		}else{
			throw new PDFException( "unknown operator");
		}
	}
}
