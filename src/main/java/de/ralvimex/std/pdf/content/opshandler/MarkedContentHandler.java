/*
 * Keeps the context's marked-content stack in step with the content stream. BMC and BDC push a
 * mark made from a tag and, for BDC, a property dictionary. EMC pops the latest mark.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

public class MarkedContentHandler extends AbstractCategoryHandler {

	public void handleOperator(Operator operator, ContentContext context, PDFObject[] operands) throws PDFException {
		String code = operator.getCode();
		// MP and DP build a mark but do not push it, so the stack is left as it was.
		if( code.equals("MP") ){
			new ContentMark((PDFName)operands[0]);
		}else if( code.equals("DP")){
			new ContentMark( (PDFName)operands[0], (PDFDictionary)operands[1]);
		}else if( code.equals("BMC")){
			context.getContentMarkStack().push( new ContentMark((PDFName)operands[0]));
		}else if( code.equals("BDC")){
			context.getContentMarkStack().push(
				new ContentMark( (PDFName)operands[0], (PDFDictionary)operands[1]));
		}else if( code.equals("EMC")){
			context.getContentMarkStack().pop();
		}
	}

}
