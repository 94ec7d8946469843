/*
 * Command-line tool that runs a single ColorExtractionAction over the input PDF. It takes the
 * output file name, the colour to extract, horizontal and vertical scale factors and a grid switch
 * from the options. createCommandLineParser declares the options with their defaults, and
 * parseOptions reads them into fields. getPageInfoActions builds the action from those fields, so
 * the options must be parsed before the actions are requested.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFMatrix;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.pageaction.ColorExtractionAction;

import java.util.Enumeration;
import java.util.Vector;

/**
* Extracts the Cyan, Magenta, Yellow, Black or a special colour separation
* from a given input file
*/
public class PDFColorExtraction extends PageInfoActionApp { 
	private String outputName;
	private String extractionColor;
	private double x;
	private double y;
	private boolean paintGrid;
	
	public PDFColorExtraction(String[] args) {
		super(args);
	}
	
	protected CommandLineParser createCommandLineParser() {
		CommandLineParser clp = super.createCommandLineParser();
		clp.put("output", "Name of the output file", String.class, getBaseName() + ".pdf");
		clp.put("extractionColor", "Name of the color to be extracted (Cyan, Magenta, Yellow, Black or special color)", String.class, "Black");
		clp.put("x", "Scales horizontally the output pdf by the multiplicator factor of x, e.g '0.5' scales by 50%, '1.5' scales by 150%", String.class, "1.0");
		clp.put("y", "Scales vertically the output pdf by the multiplicator factor of y, e.g '0.5' scales by 50%, '1.5' scales by 150%", String.class, "1.0");
		clp.put("paintGrid", "Paint a millimeter grid over the output pdf", Boolean.class, "false");
		return clp;
	}
	
	/**
	 * Both scale strings go through PDFObject.valueOf and must yield a PDFNumber. A parse
	 * exception, or a non-number such as "/abc", ends in
	 * CommandLineParserWrongArgumentTypeException. y is only read once x has passed.
	 */
	protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
		super.parseOptions(clp, args);
		outputName = (String) clp.get("output");
		extractionColor = (String) clp.get("extractionColor");
		paintGrid = ((Boolean) clp.get("paintGrid", Boolean.FALSE)).booleanValue();
		
		String s_x = (String) clp.get("x");
		String s_y = (String) clp.get("y");
		PDFObject obj;
		try { 
			obj = PDFObject.valueOf(s_x);
		} catch (Exception e) {
			throw new CommandLineParserWrongArgumentTypeException();
		}
		if (obj instanceof PDFNumber) {
			x = ((PDFNumber) obj).getDouble();
			try { 
				obj = PDFObject.valueOf(s_y);
			} catch (Exception e) {
				throw new CommandLineParserWrongArgumentTypeException();
			}
			if (obj instanceof PDFNumber) {
				y = ((PDFNumber) obj).getDouble();
			} else {
				throw new CommandLineParserWrongArgumentTypeException();
			}
		} else {
			throw new CommandLineParserWrongArgumentTypeException();
		}
	}
	
	/**
	 * Built lazily on the first call and reused afterwards, so the action keeps the options and
	 * matrix seen on that first call.
	 */
	Vector pageActions = null;
	
	protected Enumeration getPageInfoActions() {
		PDFMatrix matrix = null;
		// A matrix is only made when a factor differs from 1.0; for x=0.5 and y=1.0 it is [0.5 0 0
		// 1 0 0], otherwise null is handed to the action.
		if (x != 1.0 || y != 1.0) {
			matrix = new PDFMatrix(x, 0.0, 0.0, y, 0.0, 0.0);
		}
		
		if (pageActions == null) {
			pageActions = new Vector();
			pageActions.addElement(new ColorExtractionAction(this.pdf,
			input, 
			outputName,
			extractionColor,
			matrix,
			paintGrid));
		}
		return pageActions.elements();
	}
	
	protected void writeInfo() {
	}
	
	public static void main(String[] args) {
		new PDFColorExtraction(args);
	}
}
