package de.ralvimex.std.pdf.content.gstate;

import de.ralvimex.std.pdf.PDFException;

import java.util.Stack;

public class FlatGStateStack {
	
	// Note: The bottom of the gStack is set in the constructor
	// and must never be removed!
	
	private Stack gStack = new Stack();
	
	public FlatGStateStack() {
		gStack.push(new FlatGState());
	}

	public FlatGStateStack(FlatGState initState) {
		gStack.push(initState);
	}
	

	public FlatGState currentGState() {
		return (FlatGState)gStack.peek();
	}
	
	public void gSave() {
		// Pushes a copy, so changes made after the save leave the saved state untouched.
		gStack.push(this.currentGState().copy());
	}
	
	public void gRestore() throws PDFException {
		// Popping would expose or remove the bottom state, so a restore at depth one is rejected.
		if (gStack.size() <= 1) throw new PDFException("invalid grestore");
		gStack.pop();
		// clear the current path of the restored gState
		if (gStack.size() > 0) {
			FlatGState f = (FlatGState)gStack.get(gStack.size()-1);
			// The current path is not part of the saved state; the restored state starts with an
			// empty path.
			f.setPath(new Path());
		}
	}
}
