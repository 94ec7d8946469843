package de.ralvimex.std.pdf.interpreter;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFResources;

public class PDFCopyInterpreter extends PDFInterpreter{

	PDFGraphics g;

	public PDFCopyInterpreter(PDFResources resources, PDFResources pageResources, PDFGraphics g) {
		super(resources,pageResources);
		this.g=g;
		

	}
	
	public PDFGraphics getGraphics(){
		return g;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFInterpreter#createOperators(de.ralvimex.std.pdf.interpreter.PDFInterpreter)
	 */
	protected PDFOperatorDict createOperators(PDFInterpreter interpreter) {
		return new PDFCopyOperatorDict((PDFCopyInterpreter)interpreter);
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.interpreter.PDFInterpreter#createInitialGState()
	 */
	protected AbstractGState createInitialGState() {
		return new GState();
	}
	
	/**
	 * copyGState returns this same instance, so saving and restoring never create a separate state
	 * object. setInGraphics does nothing, so restoring a state sends nothing to the graphics.
	 */
	class GState extends AbstractGState{
		
		/* (non-Javadoc)
		 * @see de.ralvimex.std.pdf.interpreter.AbstractGState#copyGState()
		 */
		public AbstractGState copyGState() {
			return this;
		}
		
		/**
		 * Setzt den GState in Graphics, in diesem Falle wird nichts gemacht.
		 */
		public void setInGraphics(PDFGraphics g) throws PDFException {
			//Kein Aktion notwendig
		}
	};

}
