/*
 * A filter graphics that forwards calls to the wrapped g while tracking whether a text object is
 * open and which marked-content sections are open. Operators not allowed inside a PDF text object
 * (concat, gSave, gRestore) first close any open text object. checkMarkedContent ends or begins
 * sections so the open ones match the object about to be painted. close ends the text object and
 * all sections before closing g.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFFilterGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Stack;

/**
 * Dieser PDFFilterGraphics filtert die Aufrufe an g und führt ggf. zusätzliche Operatoren
 * folgender Art aus:
 * 
 *  - MarkedContent
 *  - Berücksichtigung des BT/ET Status. 
 *  
 * 
 */
public class GObjectStateGraphics extends PDFFilterGraphics
{
	public GObjectStateGraphics(PDFGraphics g,PDFResources pageResources)
	{
		super(g,pageResources);
	}
	
	private boolean inText = false;
	private Stack markedContentStack = new Stack();
	
//Routinen, die den MarkedContent Status auf ein bestimmtes Objekt zurückbringen.
	public void checkMarkedContent(PDFAbstractGObject gobject) throws PDFException
	{
		MarkedContent markedContent = gobject.getMarkedContent();
		if(markedContent == null)
		{
			// An object without marked content ends every open section, innermost first.
			while(markedContentStack.size() != 0)
			{
				((MarkedContent)markedContentStack.pop()).paintEnd(g);
			}
		}
		else if(markedContentStack.contains(markedContent))
		{
			// Ends the sections above a matching open section until it is on top; matching uses
			// equals. E.g. with stack A, B, C and an object whose content equals B, C is ended and
			// B stays open.
			while(!markedContentStack.peek().equals(markedContent))
			{
				((MarkedContent)markedContentStack.pop()).paintEnd(g);
			}
		}
		else
		{
			// A new section begins nested inside any sections still open.
			markedContentStack.push(markedContent);
			markedContent.paintStart(g);
		}
	}	
	
	@Override
	public void endText() throws PDFException
	{
		inText = false;
		g.endText();
	}
		
	@Override
	public void beginText() throws PDFException
	{
		inText = true;
		g.beginText();
	}
		
	@Override
	public void concat(PDFNumber a, PDFNumber b, PDFNumber c, PDFNumber d, PDFNumber x, PDFNumber y) throws PDFException
	{
		if(inText)
		{
			endText();
		}
		g.concat(a,b,c,d,x,y);
	}
	
	@Override
	public void gSave() throws PDFException
	{
		if(inText)
		{
			endText();
		}
		g.gSave();
	}
	
	@Override
	public void gRestore() throws PDFException
	{
		if(inText)
		{
			endText();
		}
		g.gRestore();
	}
		
	public void setInText(boolean inText)
	{
		// Changes only the flag; no BT or ET operator is written.
		this.inText = inText;
	}
	
	public boolean isInText()
	{
		return inText;
	}
	
	
	
	@Override
	public void close() throws PDFException
	{
		if(inText)
		{
			endText();
		}
		// Sections end in stack order, innermost first, after the text object is closed.
		while(markedContentStack.size() != 0)
		{
			((MarkedContent)markedContentStack.pop()).paintEnd(g);
		}
		g.close();
	}
	
	
	
}
