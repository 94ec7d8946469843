/*
 * Runs an interpreter action over pages with a GObjectTreeGraphics as its target, then sets
 * alternating overprint-fill flags on the collected paths, prints each flag to standard error and
 * dumps the composite.
 */
package de.ralvimex.std.pdf.graphicobjects;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PageInfoActionApp;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.pageaction.InterpreterAction;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;

import java.util.Enumeration;
import java.util.Vector;

public class GTest extends PageInfoActionApp {

	GObjectTreeGraphics tg;
	PDFPageAction pa;

	public GTest(String[] args) {
		super(args);
	}

	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
		super.parseOptions(clp, args);

		tg = new GObjectTreeGraphics(null);
		pa = new InterpreterAction(tg);
	}

	/**
	 * Built on the first call and reused after that, so every call enumerates the same single
	 * action pa, which parseOptions must have created first.
	 */
	Vector pageActions = null;
	protected Enumeration getPageInfoActions() {
		if (pageActions == null) {
			pageActions = new Vector();
			pageActions.addElement(pa);
		}
		return pageActions.elements();
	}

	protected void writeInfo() {
		try {
			tg.close();
			PDFCompositeGObject result = tg.getComposite();
		
			for (int i = 0; i < result.size(); i++) {
				PDFGraphicObject element = result.get(i);
				if (element instanceof PDFPath) {
					PDFPath path = (PDFPath) element;
					// Even indices get TRUE and odd ones FALSE, counting every element, so a path
					// at 0, a non-path at 1 and a path at 2 both get TRUE.
					path.setOverPrintFilling(i % 2 == 0 ? PDFBoolean.TRUE:PDFBoolean.FALSE);
					System.err.println(path.getOverPrintFilling());
				}
			}
			tg.getComposite().dump();
		} catch (PDFException e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		new GTest(args);
	}

}
