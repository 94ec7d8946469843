package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.clp.CommandLineParserMissingArgumentException;
import de.ralvimex.std.clp.CommandLineParserUnknownOptionException;
import de.ralvimex.std.clp.CommandLineParserWrongArgumentTypeException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFGenFormXObject;
import de.ralvimex.std.pdf.objects.PDFPage;

import java.io.File;

/**
 * This commandline app allows the user to overlay a page with a page
 * number, nothing more nothing less :-)
 */
public class PDFOverlayPageNumber
{
	/** source filename. */
	String		inputFile;
	
	/** page number filename. */
	String		pageNumFile;
	
	/** destination filename. */
	String		outputFile;
	
	/** page number color. */
	PDFColor	color;
	
	/** public static void main. */
	public static void main(String[] args) {
		LibArtCom.getInstance();
		PDFOverlayPageNumber opn = new PDFOverlayPageNumber();
		
		CommandLineParser clp = opn.createCommandLineParser();
		try {
			// Parsing happens before any file is opened. Any parser error prints the usage text
			// and ends with exit code 1.
			clp.parse(args);

			opn.parseOptions(clp, args);
			opn.doIt();

			// Exit code 0 is reached only when doIt returns, and doIt itself exits with code 1 on
			// PDFException.
			System.exit(0);
		} catch (CommandLineParserUnknownOptionException e1) {
			opn.showMessage(e1.getMessage());
			clp.printUsage("startJava PDFOverlayPageNumber");
		} catch (CommandLineParserMissingArgumentException e2) {
			opn.showMessage(e2.getMessage());
			clp.printUsage("startJava PDFOverlayPageNumber");
		} catch (CommandLineParserWrongArgumentTypeException e3) {
			opn.showMessage(e3.getMessage());
			clp.printUsage("startJava PDFOverlayPageNumber");
		} catch (CommandLineParserException e4) {
			opn.showMessage(e4.getMessage());
			clp.printUsage("startJava PDFOverlayPageNumber");
		}
		System.exit(1);
	}

	/**
	 * execute modification.
	 */
	private void doIt() {
		// Only the first page of each file is used.
		try {
			PDF pdf1 = new PDF(inputFile);
			PDFPage page1 = pdf1.getPage(1);
			ContentObjectSequence cos1 = page1.getContentSequence();

			PDF pdf2 = new PDF(pageNumFile);
			PDFPage page2 = pdf2.getPage(1);
			ContentObjectSequence cos2 = page2.getContentSequence();

			cos2 = setTextsToWhite(cos2);

			// The page number content is wrapped in a form XObject. It is added last to page 1's
			// content, so it is drawn on top.
			PDFGenFormXObject newFormXObject = new PDFGenFormXObject(cos2.getBBox());
			newFormXObject.getPDFGraphics().close();
			newFormXObject.setContentSequence(cos2, new FlatGState());
			XObject newXObject = new XObject(newFormXObject, new FlatGState());
			cos1.add(newXObject);

			page1.setContentSequence(cos1);
			pdf1.writeCopyToFile(this.outputFile);
		} catch (PDFException e) {
			e.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * remove all non-text objects and set the fill color of the
	 * text objects to the configured color, if one is set.
	 * 
	 * @param content content to set
	 *
	 * @return modified content.
	 */
	private ContentObjectSequence setTextsToWhite(ContentObjectSequence content) {
		// Walking backwards keeps the indices of unvisited objects valid after remove(i).
		for (int i = content.size() - 1; i > -1; i--) {
			ContentObject obj = content.get(i);
			if (obj instanceof TextObject) {
				// Text objects are kept whether or not a colour is set. Only their fill colour
				// depends on -color.
				if (this.color == null) {
					continue;
				} else {
					TextObject text = (TextObject) obj;
					TextObject.TextDescriptor desc = text.getDescriptor();
				
					desc.setFillColor(this.color);
				}
			} else {
				content.remove(i);
			}
		}
		return content;
	}

	/**
	 * create command line parser instance.
	 * 
	 * @return configure parser instance.
	 */
	private CommandLineParser createCommandLineParser() {
		CommandLineParser clp = new CommandLineParser();
		clp.put("inputFile", "Name of the base file", String.class, "inputFile");
		clp.put("pageNumFile", "Name of the file containing the page number", String.class, "pageNumFile");
		clp.put("outputFile", "Name of the output file to be created", String.class, "outputFile.pdf");
		clp.put("color", "set color (cmyk) of the page numbers (optional parameter, if not set color won't be modified; eg. for white '0,0,0,0')", String.class);
		return clp;
	}

	/**
	 * parse options.
	 * 
	 * @param clp parser.
	 * @param args arguments.
	 *
	 * @exception CommandLineParserException invalid command line passed.
	 */
	private void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException {
		this.inputFile = (String) clp.get("inputFile");
		this.pageNumFile = (String) clp.get("pageNumFile");
		this.outputFile = (String) clp.get("outputFile");
		
		// optional parameter
		String colorIn = (String) clp.get("color");
		
		File f = new File(this.inputFile);
		if (!f.exists() || !f.canRead()) {
			// showError exits the process, so parsing never continues past an unreadable file.
			showError(null, "file '" + this.inputFile + "' cannot be read");
		}

		f = new File(this.pageNumFile);
		if (!f.exists() || !f.canRead()) {
			showError(null, "file '" + this.pageNumFile + "' cannot be read");
		}
		
		// parse color definition
		if (colorIn != null) {
			try {
				// Exactly four parts are read, e.g. "0,0,0,0". Fewer parts or non-numbers throw
				// and are reported. Parts after the fourth are ignored.
				String[] cmyk = colorIn.split(",");
				color =
					new PDFColor(
						Double.parseDouble(cmyk[0]),
						Double.parseDouble(cmyk[1]),
						Double.parseDouble(cmyk[2]),
						Double.parseDouble(cmyk[3]));
			} catch (Exception e) {
				showError(null, "invalid cmyk color '" + colorIn + "'");
			}
		}
	}

	/**
	 * show output message.
	 * 
	 * @param s message to emit.
	 */
	private void showMessage(String s) {
		System.out.println(s);
	}

	/**
	 * show error message.
	 * 
	 * @param e exception instance on failure case.
	 * @param s message to emit.
	 */
	private void showError(Exception e, String s) {
		// Always ends the process with exit code 1, even when both arguments are null.
		if (e != null) {
			System.err.println(e);
		}
		if (s != null) {
			System.err.println(s);
		}
		System.exit(1);
	}
}
