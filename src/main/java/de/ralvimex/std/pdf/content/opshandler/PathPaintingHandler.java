/*
 * Turns the path collected in the current graphics state into a painted path object when a
 * painting operator arrives. The first letter of the code selects stroke, fill or both. Lower-case
 * s and b close the path first, and a trailing asterisk selects even-odd filling. The n operator
 * discards the path without painting anything.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.PathElement;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFObject;

public class PathPaintingHandler extends AbstractCategoryHandler {

	public void handleOperator(Operator operator, ContentContext context,
			PDFObject[] operands) throws PDFException {
		
		String code = operator.getCode();
		if(code.equals("n")){
			context.currentGState().setPath(null);
			return;
		}
		
		PathObject pathObject = new PathObject();
		pathObject.setPath(context.currentGState().getPath());
		
		// Example: "B*" ends with an asterisk, so it gives even-odd fill, and it starts with B, so
		// it also strokes. "f" gives a non-zero fill only.
		int fillMode = ContentObject.WIND_NON_ZERO;
		if(code.endsWith("*")){
			fillMode=ContentObject.WIND_EVEN_ODD;
		}
		if(code.startsWith("s")){
			// The close element is appended to the path object still held by the graphics state,
			// before the state drops it.
			pathObject.getPath().addElement(PathElement.CLOSEPATH);
			pathObject.setStroke(true);
		}else if(code.startsWith("S")){
			pathObject.setStroke(true);
		}else if(code.startsWith("F")){
			pathObject.setFill(true);
		}else if(code.startsWith("f")){
			pathObject.setFill(true);
		}else if(code.startsWith("B")){
			pathObject.setFill(true);
			pathObject.setStroke(true);
		}else if(code.startsWith("b")){
			pathObject.getPath().addElement(PathElement.CLOSEPATH);
			pathObject.setFill(true);
			pathObject.setStroke(true);
		}else{
			// Any code not starting with one of these letters ends the call before the path is
			// detached from the state.
			throw new PDFException( "unhandled pathpainting operator: " + operator);
		}
		
		pathObject.setFillMode(fillMode);
		// The path is cleared before the state copy, so the stored state has no path; the path
		// lives only in pathObject. The object is handed on with its state, which receivers read.
		context.currentGState().setPath(null);
		pathObject.setGState(context.currentGState().copy());
		context.addObject(pathObject);
	}

}
