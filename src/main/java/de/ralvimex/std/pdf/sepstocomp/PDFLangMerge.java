package de.ralvimex.std.pdf.sepstocomp;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.interpreter.PDFColorStateGraphics;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInfoDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;

/**
 * Merges the first page of a language pdf file onto the first page of an input pdf file.
 * The gray content of the language page is painted in a separation color.
 */
public class PDFLangMerge {
	String inputFileName;
	String outputFileName = "PDFLangMerge.pdf";
	String languageFileName;
	String separationColorName = "Black";
	boolean whiteToNone = false;
    
	/**
	 * Sets the input pdf file name.
	 */
	public void setInputFileName(String inputFileName) {
		this.inputFileName = inputFileName;
	}

	/**
	 * Sets the output file name.
	 */
	public void setOutputFileName(String outputFileName) {
		this.outputFileName = outputFileName;
	}
    
	/**
	 * Sets the language file name.
	 */
	public void setLanguageFileName(String languageFileName) {
		this.languageFileName = languageFileName;
	}
    
	/**
	 * Sets the name of the separation color.
	 */
	public void setSeparationColorName(String separationColorName) {
		this.separationColorName = separationColorName;
	}

	public String getInputFileName() {
		return inputFileName;
	}

	public String getOutputFileName() {
		return outputFileName;
	}

	public String getLanguageFileName() {
		return languageFileName;
	}

	public String getSeparationColorName() {
		return separationColorName;
	}
	/**
	 * Sets the white handling passed on to the gray to separation filter.
	 */
	public void setWhiteToNone(boolean whiteToNone) {
		this.whiteToNone = whiteToNone;
	}

	public boolean getWhiteToNone() {
		return whiteToNone;
	}
    /**
     * Falls back to an explicit tint transform when the one-argument constructor throws
     * PDFException. The calculator function "{ dup 0 0 }" turns a tint t into the four values t,
     * t, 0, 0. For example, 0.5 becomes 0.5 0.5 0 0.
     */
    private PDFSeparationColorSpace getColorSpace(PDFName sepName)
	throws PDFInvalidObjectException {
		try {
			return new PDFSeparationColorSpace(sepName);
		} catch (PDFException e) {
			return new PDFSeparationColorSpace(sepName,new PDFFunctionType4("{ dup 0 0 }",1,4));
		}
	}
    
	/**
	 * Overlays the language page onto the input page and writes the result to the output file.
	 */
	public void doIt() throws Exception {
		PDF inputPDF=new PDF(inputFileName);
		PDF languagePDF=new PDF(languageFileName);
		// Only the first page of each file is used; further pages in either file are ignored.
		PDFPage inputPage=inputPDF.getPage(1);
		PDFPage languagePage=languagePDF.getPage(1);
		
		// prepare to write the modified page 
		PDFGraphics g=inputPage.getForegroundGraphics(inputPDF);
		// The save here and the restore after processPage keep any state the replayed language
		// content sets inside this pair.
		g.gSave(); // save the graphics state
		PDFSeparationColorSpace cs=getColorSpace(new PDFName(separationColorName));
				
		// connect the page action filter
		PDFResources inputPageResources=inputPage.getResources();
		GrayToSepFilter sepFilter=new GrayToSepFilter(new PDFColorStateGraphics(g,inputPageResources),cs,inputPageResources);
		// Set before initDefaultColor so the filter has its white handling when its starting color
		// is set up.
		sepFilter.setWhiteToNone(whiteToNone);
		sepFilter.initDefaultColor();
		
		// process the language page with the filters
		PDFPageAction pa=new de.ralvimex.std.pdf.pageaction.InterpreterAction(sepFilter);
		pa.processPage(languagePDF,languagePage);
		g.gRestore(); 
		// The foreground graphics are closed before the file is written, so the overlay is
		// complete when it is saved.
		g.close();
		
		// write out the pdf
		PDFInfoDictionary info=inputPDF.getInfoDictionary();
		info.setCreator(new PDFString("Examplesoft $Id: PDFLangMerge.java,v 1.9 2013-09-27 13:31:47 dev Exp $"));
		inputPDF.writeToFile(outputFileName);
	}
	
	public static void main(String[] args) {
		PDFAppErrorDisplayDevice.initErrorManager(args,"PDFLangMerge");
		PDFLangMerge instance;
		instance=new PDFLangMerge();
		BeanCLParser.parseOptions(instance,args);		

		try {
			instance.doIt();
		} catch(Throwable t) {
			ErrorManager.showError("PDFLangMerge failed:"+t.getMessage(),ErrorManager.FATAL_EXIT,t);
			System.exit(1);
		}
		
		System.exit(0);	
	}
}
