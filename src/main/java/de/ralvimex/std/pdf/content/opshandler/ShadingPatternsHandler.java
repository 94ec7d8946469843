/*
 * Paints a shading for the shadingFill operator. It builds a shading dictionary from the first
 * operand through the factory and adds a shading object with a copy of the current graphics state
 * to the context. Any other operator name raises a PDFException.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFShadingDictionary;
import de.ralvimex.std.pdf.objects.PDFShadingFactory;

public class ShadingPatternsHandler extends AbstractCategoryHandler {

	public void handleOperator(Operator operator, ContentContext context,
			PDFObject[] operands) throws PDFException {
		if(operator.getName().equals("shadingFill")){
			PDFShadingDictionary shading = PDFShadingFactory.getInstance(operands[0]);
			ShadingObject shadingObject = new ShadingObject(shading, context.currentGState().copy());
			context.addObject( shadingObject);
		}else{
			throw new PDFException( "unknown shading operator");
		}
	}

}
