package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.pageaction.WhiteToSeparationAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements a command line application that replaces
 * white with a given separation color. The separation color and its
 * CMYK approximation can be given.
 */
public class PDFWhiteToSeparation extends PageInfoActionApp {

    //////////////////////////////////////////////////////////////////////
    // member variables

    private String  outputName;
    private float   threshold;
    private String  separationColor;
    private String  cmykApprox;
    
    //////////////////////////////////////////////////////////////////////
    // methods

    /**
     * Constructor
     * 
     * @param args Command line arguments
     */
    public PDFWhiteToSeparation(String[] args){
	super(args);
    }

    //----------------------------------------------------------------------
    
    /**
     * Create CommandLineParser
     * 
     * @return CommandLineParser
     */
    protected CommandLineParser createCommandLineParser(){
	CommandLineParser clp = super.createCommandLineParser();
	clp.put("output", "Name of the output file without images", String.class, getBaseName() + ".pdf");
	// With the default of 0.0, only values at or below 0.0 count as white.
	clp.put("threshold", "Color values equal to or below this threshold value will be considered to be white (range: [0.0,1.0])", Float.class, new Float(0.0));
	clp.put("separationColor", "Name of the separation color white is replaced with", String.class, "NegativeBlack");
	// As a PostScript calculator function of one tint value, the default maps tint t to CMYK (0 t
	// 0 0). For example, a tint of 0.5 gives C=0, M=0.5, Y=0, K=0.
	clp.put("cmykApprox", "CMYK approximation (as a function) of the separation color white is replaced with", String.class, "{ 0 exch 0 0 }");
	return clp;
    }

    //----------------------------------------------------------------------
    
    /**
     * Parse command line options
     *
     * @param clp CommandLineParser
     * @param args Command line arguments
     * @throws CommandLineParserException
     * @throws PDFException
     */
    protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
	super.parseOptions(clp, args);
	outputName = (String)clp.get("output");
	// The cast is safe only because the option is declared with Float.class and a Float default,
	// so get never yields null here.
	threshold = ((Float)clp.get("threshold")).floatValue();
	separationColor = (String)clp.get("separationColor");
	cmykApprox= (String)clp.get("cmykApprox");
    }

    //----------------------------------------------------------------------

    Vector pageActions = null;
    
    /**
     * Return enumeration of PDF Page actions.
     * 
     * @return Enumeration of PDF Page actions
     */
    protected Enumeration getPageInfoActions(){
	// The action list is built on the first call and kept, so every later call enumerates the same
	// single action instance instead of creating a new one. It must not run before parseOptions,
	// because the action is built from the parsed fields and pdf.
	if (pageActions==null){
	    pageActions = new Vector();
	    pageActions.addElement(new WhiteToSeparationAction(pdf, outputName, threshold, separationColor, cmykApprox));
	}
	return pageActions.elements();
    }

    //----------------------------------------------------------------------

    protected void writeInfo(){
    }

    //////////////////////////////////////////////////////////////////////
    // main

    public static void main(String[] args){
        new PDFWhiteToSeparation(args);
    }

    ///////////////////////////////////////////////////////////////////////
}
