package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Die Klasse SpecialGStateHandler behandelt Grafik-Status-beeinflussende Operatoren,
 * die den Grafik-Status nicht direkt zu aktuellen Grafik-Status schreiben, sondern ihn lediglich neu
 * erstellen. Also nicht im Klassendiagramm auftauchen.
 */
public class SpecialGStateHandler extends AbstractCategoryHandler {

	public void handleOperator(Operator operator, ContentContext contentContext,
			PDFObject[] operands) throws PDFException {
		
		String code = operator.getCode();
		// q and Q save and restore on the state stack. cm concatenates a matrix from six PDFNumber
		// operands onto the current state.
		if(code.equals("q")){
			contentContext.getGStack().gSave();
		}else if(code.equals("Q")){
			contentContext.getGStack().gRestore();
		}else if(code.equals("cm")){
			CTM ctm = new CTM( (PDFNumber)operands[0],
					(PDFNumber)operands[1],(PDFNumber)operands[2], (PDFNumber)operands[3],(PDFNumber)operands[4],
					(PDFNumber)operands[5]);
			// Other codes fall through with no effect and no error.
			contentContext.currentGState().concat(ctm);
		}
	}

}
