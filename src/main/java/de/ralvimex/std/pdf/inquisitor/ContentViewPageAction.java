/*
 * Runs a page's content streams through a PDFCopyInterpreter that forwards each drawing
 * instruction to the PDFGraphics given at construction. processPage must run first: it stores the
 * document, builds the interpreter from the page resources, then processContent passes the streams
 * to processContentStream, which decodes and executes them.
 */
package de.ralvimex.std.pdf.inquisitor;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.interpreter.PDFCopyInterpreter;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.pdf.utilities.PDFLibConfig;

/**
 * PageAction parsing the content stream and calling the
 * corresponding graphics methods accordingly to the PDF
 * content stream instruction specifications.
 */
public class ContentViewPageAction extends PDFPageAction
{
	PDFGraphics g;
	PDFCopyInterpreter interpreter;

	public ContentViewPageAction(PDFGraphics g)
	{
		this.g = g;
	}

	public void processPage(PDF pdf, PDFPage page) throws PDFException
	{
	    this.pdf = pdf;

	    PDFResources pageResources = page.getResources();

	    // A fresh interpreter is built for every page, so one page's resources never serve the
	    // next.
	    this.interpreter = new PDFCopyInterpreter( pageResources, pageResources, g );

	    processContent(page);
	}

	public PDFStream processContentStream(PDFStream content)
		throws PDFException
	{
		try
		{
			// Decoding and execution hold the lock on PDFLibConfig.class, so they never overlap
			// with other code locking that class.
			synchronized(PDFLibConfig.class)
			{
				PDFStream mappedContent = content.decode(true);

				interpreter.exec(mappedContent);
				// Only a decoded copy is freed; when decode returned the same object, the caller's
				// stream stays intact.
				if(mappedContent != content) mappedContent.free();
			}
		}
		catch(Exception e)
		{
			// PDFExceptions pass through unchanged; any other exception is printed and wrapped.
			if(e instanceof PDFException)
				throw (PDFException) e;
			else
			{
				e.printStackTrace();
				throw new PDFException("Mapping of content stream failed: "+e);
			}
		}

		// Always null; the drawing output goes to g.
		return null;
	}

	public String getName()
	{
		return "ContentViewPageAction";
	}
}
