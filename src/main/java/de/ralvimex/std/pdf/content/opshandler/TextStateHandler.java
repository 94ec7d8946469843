/*
 * Stores each text-state operator as an attribute on the current graphics state, with its operands
 * wrapped into one value. If the operator has a graphics-state mapping, the mapped name is used as
 * the attribute name. For selectFont this happens only when the configured PDF format version
 * compares greater than "1.4".
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.TextStateAttribute;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

/**
 * Die Klasse TextStateHandler fuellt den Grafischen Status mit Schriftdaten.
 */

public class TextStateHandler  extends AbstractCategoryHandler {
	public void handleOperator(Operator operator, ContentContext contentContext,
			PDFObject[] operands) throws PDFException {
		PDFObject value = wrapOperands(operands);
		String name = operator.getName();
		
		
		if( operator.hasGStateMap() 
				&&  ( !name.equals("selectFont") 
						|| PDFLibConfig.getPDFFormatVersion().compareTo("1.4") > 0))
			name = operator.getGstatemap();
		
		TextStateAttribute attribute = new TextStateAttribute(name, value);
		contentContext.currentGState().setAttribute(attribute);
	}

}
