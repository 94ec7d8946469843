package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Die Klasse PathConstructionHandler haengt fuer jeden Pfadkonstruktions-Operator
 * ein Pfadelement an den Pfad des aktuellen Grafischen Status an.
 */
public class PathConstructionHandler  extends AbstractCategoryHandler {

	public void handleOperator(Operator operator, ContentContext contentContext,
			PDFObject[] operands) throws PDFException {
		
		// Each construction operator is stored with its raw operands, appended in stream order to
		// the current state's path.
		PathElement element = new PathElement(operator.getName(), operands);
		contentContext.currentGState().getPath().addElement(element);
	}

}
