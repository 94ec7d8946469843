package de.ralvimex.std.pdf.content;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.content.opshandler.ContentMark;
import de.ralvimex.std.pdf.content.output.OutputContext;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFXObject;

/**
 * This class paints content objects respecting their cash capability, by
 * minimizing the change in the graphic state
 */

public class ContentObjectPainter {
	protected PDFGraphics g;
	protected FlatGState initGState;
	protected OutputContext oc;
	protected CTM initCTM;
	
	public ContentObjectPainter(PDFGraphics g, FlatGState initGState) throws PDFException {
	   init(g, initGState);
	}
	
	public ContentObjectPainter(PDFGraphics g) throws PDFException {
		init(g, new FlatGState());
	}
	
	private void init(PDFGraphics g, FlatGState initGState) throws PDFException {
		this.g = g;
		this.initGState = initGState;
	    // Saves once so every later gRestore/gSave pair can return to the state at construction
	    // time; the gRestore in finish balances this save.
	    g.gSave();
	    
	    oc = new OutputContext(g);
	    oc.setGState(initGState);
	    initCTM = initGState.getCTM();
	}
	
	public void paint(ContentObject contentObject) throws PDFException {
		ContentMark.paintDifference(oc, oc.getContentMarks(), 
				contentObject.getContentMarks());
		
		FlatGState gState = contentObject.getGState();
		if (isTransparencyXObject(contentObject)) {
			// if we have a transparency form XObject, each XObject must be paint 
			// in its own context
			
			if (oc.isInText())
			    oc.setInText(false);
	
		    // Restoring and then saving at once returns to the initial state while keeping one
		    // saved level for the next reset.
		    g.gRestore();
		    g.gSave();
	
		    // The output context must be told the graphics are back at the initial state, or later
		    // differences would be computed against the wrong state.
		    oc.setGState(initGState);
	
		    gState.setInGraphics(oc, initCTM);

		    XObject xObj = (XObject) contentObject;
		    xObj.paintContentForTransparency(oc);
		    
		    // Resets again after the group so the next object starts from the initial state rather
		    // than from whatever the group left behind.
		    g.gRestore();
		    g.gSave();
		    oc.setGState(initGState);
		    return;
		}
		
		// Only a state derived from the current one can be reached by painting the difference; any
		// other state forces a full reset and is set from the initial CTM.
		if (gState.isDecendant(oc.getGState())) {
		    gState.paintDifference(oc, oc.getGState());
		} else {
		    if (oc.isInText())
		        oc.setInText(false);

		    g.gRestore();
		    g.gSave();
	
		    oc.setGState(initGState);

		    gState.setInGraphics(oc, initCTM);
		}
		
		contentObject.paintContent(oc);
	}
	
	public void finish() throws PDFException {
		if (oc.isInText())
			oc.setInText(false);

		// Passing null as the target closes every still open content mark before the final
		// restore.
		ContentMark.paintDifference(oc, oc.getContentMarks(), null);
		g.gRestore();
	}
	
	/**
	 * check if we have an form XObject with transparency group dictionary,
	 * these must be paint each in a context fo there own
	 */
	private static boolean isTransparencyXObject(ContentObject contentObject) {
		if (contentObject instanceof XObject) {
			XObject xObj = (XObject) contentObject;
			PDFXObject pdfxObj = xObj.getXObject();
			try {
				if (pdfxObj instanceof PDFFormXObject && 
				    ((PDFFormXObject) pdfxObj).getTransparencyGroup() != null)
					return true;
			}
			catch (PDFInvalidObjectException ioe) {
			    // do nothing return false anyway
			}	
		}
		
		return false;
	}
}
