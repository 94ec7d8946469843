/*
 * Command-line tool that applies the rule set in resources/BlackToOverprint.ruleset to every page
 * of a PDF and writes the result. BeanCLParser sets input and output through the bean setters.
 * doIt loads the rule set once and applies it page by page with each page's resources. It then
 * records creator, producer and application info, normalizes the document, writes it and closes
 * it. Any failure in doIt is reported as fatal.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.rules.PDFImproveTemplate;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.rules.RuleSet;

import java.util.Enumeration;

/**
 * This app converts all black to overprint black.
 *
 */
public class BlackToOverprint {

    ///////////////////
    /// Classic stuff
    //////////////////
    public void doIt() throws Exception {
        PDF pdf = new PDF (input);

        PDFImproveTemplate.getInstance();
        // The resource path is relative to this class's package, so the file is looked up under
        // de/ralvimex/std/pdf/commandlineapps/resources.
        RuleSet ruleSet= RuleSet.fromURL(getClass().getResource("resources/BlackToOverprint.ruleset"));

        PDFPage page;
        // Pages are visited in document order; the counter printed is 1-based.
        Enumeration en= pdf.getPages();
        int pageCounter=1;
        while (en.hasMoreElements()) {
            System.err.println("[Processing page "+(pageCounter++)+"]");
            page=(PDFPage)en.nextElement();
            // The rules see each page together with its own resource dictionary; the middle
            // argument is passed as null.
            ruleSet.apply(page,null,page.getResources());
        }

        pdf.setCreatorAndProducer("BlackToOverprint");
        BeanDictionaryUtility.addApplicationInfo(
            pdf,
            this,
            input);

        // Normalization and writing happen only after every page has been processed.
        pdf.normalize(true);
        pdf.writeToFile(output);
        pdf.close();
    }



    public static void main(String parms[]) {
        PDFAppErrorDisplayDevice.initErrorManager( parms,
                                                   "BlackToOverprint");

        BlackToOverprint app = new BlackToOverprint();

        // Options map onto the bean setters by name; unlike PDFSpotColorsToCMYK, output has no
        // default here.
        BeanCLParser.parseOptions(app, parms);

        try {
            // Every Throwable from doIt is turned into a fatal error message prefixed with the
            // tool name.
            app.doIt();
        } catch(Throwable e) {
            ErrorManager.showError("BlackToOverprint:" + e.getMessage(),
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
