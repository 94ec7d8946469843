/*
 * Moves the text position in the current graphics state. Every move is a translation applied to
 * the text line matrix, and both the text matrix and the line matrix are set to the result. Later
 * moves therefore start from the start of the line, not from the point that shown text has
 * advanced the text matrix to.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;

public class TextPositioningHandler  extends AbstractCategoryHandler {
	public void handleOperator(Operator operator, ContentContext contentContext,
			PDFObject[] operands) throws PDFException {
		String name = operator.getName();
		if( name.equals("moveToNextLine")){
			double tx = ((PDFNumber)operands[0]).getDouble();
			double ty = ((PDFNumber)operands[1]).getDouble();
			moveToNextLine(contentContext, tx,  ty);
		}else if( name.equals("moveToNextLineAndSetTextLead")){
			double tx = ((PDFNumber)operands[0]).getDouble();
			double ty = ((PDFNumber)operands[1]).getDouble();
			moveToNextLine(contentContext, tx,  ty);
			// Leading is stored as the negated vertical offset. A move of (0, -14) sets the
			// leading to 14, which textMoveToNextLine turns back into a move of (0, -14).
			contentContext.currentGState().setTextLeading( -ty );
		}else if(name.equals("textMoveToNextLine")){
			double tL = contentContext.currentGState().getTextLeading();
			moveToNextLine(contentContext,  0.0,  -tL );
		}else if(name.equals("setTextMatrix")){
			PDFNumber a = (PDFNumber)operands[0];
			PDFNumber b = (PDFNumber)operands[1];
			PDFNumber c = (PDFNumber)operands[2];
			PDFNumber d = (PDFNumber)operands[3];
			PDFNumber x = (PDFNumber)operands[4];
			PDFNumber y = (PDFNumber)operands[5];
			CTM textMatrix = new CTM( a,b,c,d,x,y );
			contentContext.currentGState().setTextMatrix(textMatrix);
			// Setting the text matrix also restarts the line matrix, so the next line move is
			// measured from this new origin.
			contentContext.currentGState().setTextLineMatrix( new CTM(textMatrix));
		}else{
			throw new PDFException( "unknown operator:" + name);
		}
	}

	/**
	 * Verschiebt Text- und Textzeilenmatrix ausgehend von der Textzeilenmatrix um (tx, ty).
	 */
	public static void moveToNextLine(ContentContext contentContext, double tx, double ty) {
		// With an identity line matrix and (tx, ty) = (10, -12), the new text origin becomes (10,
		// -12).
		CTM translation = new CTM( new double[]{ 1,0,0,1,tx,  ty});
		
		CTM currentTextMatrix = contentContext.currentGState().getTextLineMatrix();
		CTM newMatrix = new CTM(currentTextMatrix);
		newMatrix.concat( translation );
		contentContext.currentGState().setTextMatrix( newMatrix );
		contentContext.currentGState().setTextLineMatrix( new CTM( newMatrix ));
	}

}
