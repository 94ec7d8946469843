/*
 * Command-line tool that rewrites a PDF so its spot colors are converted to CMYK. main declares
 * the input and output options, lets BeanCLParser set them through the bean setters, and defaults
 * the output to the input file. doIt opens the PDF, builds a ColorTable for the conversion and
 * applies it through ApplyColorTable. It then records creator, producer and application info,
 * normalizes the document and writes it. Any failure is reported as fatal.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

/**
 * This app converts all spot colors in a PDF to CMYK.
 *
 */
public class PDFSpotColorsToCMYK {

    /**
     * The ColorTable takes two dictionaries. The first lists the four process color names, each
     * with a null value. The second has a single DEFAULT entry mapped to TOCMYK.
     */
    private void mapSpotColors(PDF pdf) throws PDFException {


        // create the spotcolor dict
        PDFDictionary spotColorDict = new PDFDictionary();

        spotColorDict.put(PDFName.CYAN,     PDFNull.PDFNULL);
        spotColorDict.put(PDFName.MAGENTA,  PDFNull.PDFNULL);
        spotColorDict.put(PDFName.YELLOW,   PDFNull.PDFNULL);
        spotColorDict.put(PDFName.BLACK,    PDFNull.PDFNULL);

        // create the color map
        PDFDictionary colorMap = new PDFDictionary();

        colorMap.put(ColorTable.DEFAULT, ColorTable.TOCMYK);


        ColorTable colorTable = new ColorTable(spotColorDict, colorMap);
        
        // Applies the table to the already opened document in place; nothing is written until doIt
        // does so.
        ApplyColorTable.mapSpotColor( pdf, colorTable);
    }

    ///////////////////
    /// Classic stuff
    //////////////////
    public void doIt() throws Exception {
        // Steps run in a fixed order: map colors, add metadata, normalize, write, close. Writing
        // may target the input file itself when no output was given.
        PDF pdf = new PDF (input);
        mapSpotColors(pdf);

        pdf.setCreatorAndProducer("PDFSpotColorsToCMYK");
        BeanDictionaryUtility.addApplicationInfo(
            pdf,
            this,
            input);

        pdf.normalize(true);
        pdf.writeToFile(output);
        pdf.close();
    }



    public static void main(String parms[]) {
        PDFAppErrorDisplayDevice.initErrorManager( parms,
                                                   "PDFSpotColorsToCMYK");

        PDFSpotColorsToCMYK app = new PDFSpotColorsToCMYK();
        CommandLineParser clp = new CommandLineParser();

        clp.setUsageText("This program converts spot colors to CMYK.\n");
        clp.put("input",
                "Name of the input file.",
                String.class
                );
        clp.put("output",
                "Name of the output file. Default is to replace the input file.",
                String.class,
                "");

        // Option values reach input and output through the bean setters, matched by option name.
        BeanCLParser.parseOptions(app, parms, clp);

        // An empty output (the declared default) means the input file is overwritten.
        if (app.output.length() == 0) {
            app.output = app.input;
        }


        // Catching Throwable routes every failure, errors included, to a fatal message prefixed
        // with the tool name.
        try {
            app.doIt();
        } catch(Throwable e) {
            ErrorManager.showError("PDFSpotColorsToCMYK:" + e.getMessage(),
                ErrorManager.FATAL_EXIT,
                e);

        }
    }










    //
    // Bean methods
    //==================================================================

    private String input;
    private String output;

    public String getInput() {
        return input;
    }
    public void setInput(String input) {
        this.input = input;
    }
    public String getOutput() {
        return output;
    }
    public void setOutput(String output) {
        this.output = output;
    }

}
