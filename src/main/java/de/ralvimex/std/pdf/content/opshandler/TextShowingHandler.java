/*
 * Emits text objects for the text-showing operators and keeps the text matrix moving with them.
 * Each shown string becomes a text object holding a copy of the current graphics state. It may be
 * registered as clip text, is added to the context unless its mode is invisible, and then advances
 * the text matrix by its width. Glyph-positioning arrays mix strings with numeric adjustments. The
 * line-moving variants first step down by the text leading through TextPositioningHandler.
 */
package de.ralvimex.std.pdf.content.opshandler;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.gstate.TextStateAttribute;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.ops.Operator;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.objects.TextRenderingMode;

public class TextShowingHandler extends AbstractCategoryHandler {

	public void handleOperator(Operator operator, ContentContext context,
			PDFObject[] operands) throws PDFException {
		String name = operator.getName();
		if( name.equals("showText") ){
			PDFString text = (PDFString)operands[0];
			addTextObject( text, context );
		}else if( name.equals("showTextWithGlyphPositioning") ){
			PDFArray operandArray = (PDFArray)operands[0];
			FlatGState gs = context.currentGState();
			
				double fontSize = gs.getFontSize();
				// Scaling is stored as a percentage, so 100 becomes a factor of 1.0.
				double horizontalTextScaling = gs.getHorizontalTextScaling() / 100;
			for( int i = 0; i < operandArray.size(); i++){
				PDFObject object  = operandArray.get(i);
				if(object instanceof PDFString){	
					PDFString text = (PDFString) object;
					addTextObject( text, context );
				}else if( object instanceof PDFNumber){
					PDFNumber correction = (PDFNumber) object;
					// Verschiebung in x: -Korrektur/1000 * Schriftgroesse * horizontale Skalierung
					double c = -correction.getDouble();
					c/=1000.0;
					c*=fontSize;
					c*=horizontalTextScaling;
					CTM currentTextMatrix = gs.getTextMatrix();
					CTM matrix = new CTM(new double[]{1.0, 0.0, 0.0, 1.0, c, 0.0} );
					currentTextMatrix.concat( matrix );
					gs.setTextMatrix(currentTextMatrix);
				}
			}
		}else if( name.equals("moveToNextLineAndShowText")){
			double tL = context.currentGState().getTextLeading();
			TextPositioningHandler.moveToNextLine( context,  0.0,  -tL );
			PDFString text = (PDFString)operands[0];
			addTextObject( text, context );
		}else if( name.equals("moveToNextLineAndShowTextWithNewSpacing") ){
			PDFNumber aw = (PDFNumber)operands[0];
			PDFNumber ac = (PDFNumber)operands[1];
			PDFString text = (PDFString)operands[2];
			// The spacings are set before the move and the showing, so the copied state of the
			// text object already holds them.
			TextStateAttribute wordSpacing = new TextStateAttribute( "setWordSpacing", aw );
			context.currentGState().setAttribute(wordSpacing);
			TextStateAttribute characterSpacing = new TextStateAttribute( "setCharacterSpacing", ac );
			context.currentGState().setAttribute(characterSpacing);
			
			double tL = context.currentGState().getTextLeading();
			TextPositioningHandler.moveToNextLine( context,  0.0,  -tL );
			addTextObject( text, context );
		}else{
			throw new PDFException( "unknown TextShowingOperator");
		}
		
	}
	
	private void addTextObject( PDFString text, ContentContext context ) throws PDFException{
		FlatGState currentGS = context.currentGState();
		FlatGState gState =  currentGS.copy();
		TextObject textObject = new TextObject(text,gState);
		int textRenderingMode = (int) gState.getTextRenderingMode().getInt();
		
		// Modes at or above FillClip are lowered by 4 in the copied state, so 6 becomes 2. The
		// object is also recorded as clip text of the current state.
		if( textRenderingMode  >= TextRenderingMode.FillClip.getInt() ){
			gState.setTextRenderingMode( 	TextRenderingMode.getInstance( new PDFInteger(textRenderingMode - 4)) );
			currentGS.getCurrentClipText().addClipText( textObject ) ;
		}
		
		// Modes 3 and 7 are not added to the context, but they still advance the text position
		// below.
		if( textRenderingMode != 3 && textRenderingMode != 7)	
			context.addObject(textObject);
		
		
		double width = textObject.getWidth();
		
		// The width comes from the object built on the copied state. The advance is applied to the
		// current state's matrix, so the next string starts after this one.
		CTM currentTextMatrix = currentGS.getTextMatrix();

		//Translation mit Breite.
		CTM advance = new CTM( new double[]{ 1.0,  0.0,  0.0,  1.0,  width,  0.0});
		currentTextMatrix.concat( advance );
		currentGS.setTextMatrix(currentTextMatrix );
	}
}
