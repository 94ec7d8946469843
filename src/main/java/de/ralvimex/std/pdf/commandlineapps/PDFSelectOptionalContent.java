package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.MessageCatalogue;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.objects.OptionalContentPropertiesDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.rules.content.OptionalContentCondition;
import de.ralvimex.std.pdf.rules.content.OutputContent;
import de.ralvimex.std.pdf.rules.page.PageContentAction;
import de.ralvimex.std.pdf.rules.page.ReplaceContentAction;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.rules.CompositeAction;
import de.ralvimex.std.rules.CompositeCondition;
import de.ralvimex.std.rules.Condition;
import de.ralvimex.std.rules.Rule;
import de.ralvimex.std.rules.RuleSet;
import de.ralvimex.std.rules.StringOperation;

/**
 * Reads a PDF file and drops all layers except the specified layers.
 */
public class PDFSelectOptionalContent {

    protected String input = null;
    protected String output = null;
    protected String layers = null;
    protected String[] parts = null;

    /**
     * MessageCatalogue
     */
    private static MessageCatalogue msgCat = MessageCatalogue.msgCatForClass(PDFSelectOptionalContent.class);

    /**
     * Returns the message for key.
     */
    public static String getMessage(String key) throws RuntimeException {
        // Keys carry the class name as prefix, e.g. "NoLayers" is looked up as
        // "PDFSelectOptionalContent.NoLayers".
        key = "PDFSelectOptionalContent." + key;
        return msgCat.getMessage(key);
    }
    public String getMessage(String key, Object[] args) {
        key = "PDFSelectOptionalContent." + key;
        return msgCat.getMessage(key, args);
    }

    /**
     * Creates a RuleSet to process the PDF Document.
     */
    private RuleSet createRuleSet() {

        // create RuleSet
        RuleSet ruleSet = new RuleSet();

        // create Rule that outputs the content of the selected layers
        Rule rule = createRule();
        ruleSet.addRule(rule);

        // create Rule to apply the PageContentAction and ReplaceContentAction as the action of an empty Condition
        Condition emptyCondition = new CompositeCondition(PDFPage.class); // "empty condition"
        // Added after the selection rule. Its condition has no operands and is used to run the
        // page actions on each PDFPage.
        CompositeAction pageAction = new CompositeAction(PDFPage.class);  // CompositeAction
        pageAction.addAction(new PageContentAction());
        pageAction.addAction(new ReplaceContentAction());

        // attach the action to the condition
        Rule applyandchange = new Rule(emptyCondition, pageAction);
        // add to RuleSet and return RuleSet
        ruleSet.addRule(applyandchange);
        return ruleSet;
    }

    /**
     * Creates a Rule to Output the wanted content
     */
    private Rule createRule() {

        // create Rule
        CompositeCondition compositeCondition = new CompositeCondition(ContentObject.class);
        // Expects parts to have been set by doIt.
        for (int i = 0; i < parts.length; i++) {
            OptionalContentCondition occ = new OptionalContentCondition();
            occ.setCompareTo(parts[i]);
            occ.setOperation(StringOperation.EQUAL);
            compositeCondition.addOperand(occ);
        }
        // With "Or", content passes if it belongs to any one of the listed layers.
        compositeCondition.setOperation("Or");
        Rule rule = new Rule(compositeCondition, new OutputContent());
        rule.setId("PDFSelectOptionalContent");
        rule.setDescription("PDFSelectOptionalContent, dynamically created rule");

        // return Rule
        return rule;
    }

    /**
     * Checks whether all parts exists as layers in the input pdf.
     */
    private void checkIfLayersExist(PDFCatalog catalog) throws Exception {

        // Get the OCProperties and check the structure:
        // The Document Catalog
        // |
        // | OCProperties dictionary
        // | |
        // |  > OCGs <array>
        // |   |
        // |   | OCG <dictionary>
        // |   | |
        // |   |  > /Name <string>

        OptionalContentPropertiesDictionary ocp = catalog.getOCProperties();
        if (ocp == null) {
            throw new PDFException(getMessage("NoLayers", new Object[] {input}));
        }
        PDFArray ocgs = ocp.getOCGs();
        // An OCProperties entry without groups is treated like a document without layers.
        if (ocgs == null || ocgs.size() == 0) {
            throw new PDFException(getMessage("NoGroups", new Object[] {input}));
        }

        for (int i = 0; i < parts.length; i++) {
            boolean found = false;
            String layer = parts[i];
            // Each part is searched from the first group on. A malformed group before the match
            // aborts the whole run; groups after the match are not inspected.
            for (int j = 0; j < ocgs.size(); j++) {
                PDFObject obj = ocgs.get(j);
                if (! (obj instanceof PDFDictionary)) {
                    throw new PDFException(getMessage("DictionaryExpected"));
                }
                PDFDictionary ocg = (PDFDictionary) obj;
                obj = ocg.get(PDFName.NAME);
                if (obj == null) {
                    throw new PDFException(getMessage("OCGWithoutName"));
                }
                if (! (obj instanceof PDFString)) {
                    throw new PDFException(getMessage("OCGNameNotString"));
                }

                // Get name as string
                String ocgName = ((PDFString) obj).getString();

                // Stop if name equals part
                if (ocgName.equals(layer)) {
                    // The comparison is exact and case-sensitive.
                    found = true;
                    break;
                }
            }
            if (! found) {
                // Unlike the structural checks above, this throws a plain Exception, not a
                // PDFException.
                throw new Exception(getMessage("LayerNotFound", new Object[] {input, layer}));
            }
        }
        // All layers found, we can proceed.
        return;
    }

    /**
     * Executable method.
     */
    public void doIt() throws Exception {

        // Read the pdf
        PDF pdf = new PDF(input);

        // read layers and split them
        if (layers.length() == 0) {
            // The input PDF is opened before this check, so an unreadable input is reported first.
            throw new Exception("Parameter 'layers' must not be empty.");
        }
        // Names are not trimmed: "A, B" searches for " B". String.split drops trailing empty
        // strings, so "A,B," gives two parts, while "A,,B" gives an empty middle part.
        parts = layers.split(",");

        // Cehck all layers.
        PDFCatalog catalog = pdf.getCatalog();
        // Must run after parts is set and before any page is changed, so a missing layer aborts
        // without writing output.
        checkIfLayersExist(catalog);

        // Create the RuleSet
        RuleSet ruleSet = createRuleSet();

        // Apply RuleSet
        int pageNum = 1;
        // Pages are numbered from 1; the current number is handed to the rules as the variable
        // "pageNum".
        while (pageNum <= pdf.getPageCount()) {
            // var pageNum
            ruleSet.getVariables().put("pageNum", pageNum);
            // PDFPage
            PDFPage element = pdf.getPage(pageNum);
            // process
            ruleSet.apply(element, null, element.getResources());
            // Called once per page, after apply.
            ruleSet.endRuleSet();
            pageNum++;
        }

        // Final tasks
        // Remove the OCProperties
        catalog.remove(PDFCatalog.KEY_OCProperties);

        // Set the producer
        pdf.setProducer("PDFSelectOptionalContent");

        // Add the ApplicationInformation
        BeanDictionaryUtility.addApplicationInfo(pdf, this, input);

        // Write PDF
        pdf.writeToFile(output);
        pdf.close();
    }

    /**
     * Starts the application.
     */
    public static void main(String[] args) {

        // Initialize the error manager
        PDFAppErrorDisplayDevice.initErrorManager(args, "PDFSelectOptionalContent");

        // Also print errors to a stream
        ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());

        // Create instance
        PDFSelectOptionalContent instance = new PDFSelectOptionalContent();

        // Create CLP and inform setup
        CommandLineParser clp = new CommandLineParser();
        clp.setUsageText(
            "This program reads an input file, checks for the existance of the\n" +
            "specified layers (aka optional content), and removes all layers\n" +
            "which are not specified. The result will be saved as output file.\n" +
            "The content from unwanted layers will be effectivly removed to make\n" +
            "sure it does not cause strange effects when the output file will get\n" +
            "processed by other tools which are not aware of layers (e.G. ArtTrap).\n" +
            "It is an error if a specified layer is not mentioned in the input file.\n"
        );
        // Option names match the setters setInput, setOutput and setLayers.
        clp.put("input", "Name of the input file.", String.class);
        clp.put("output", "Name of the output file.", String.class);
        clp.put("layers", "Comma separated list of layer names.", String.class);

        // Parse CL-String
        BeanCLParser.parseOptions(instance, args, clp);

        // Go.
        try {
            // Failures go to the ErrorManager, which also prints them through the
            // PrintStreamDisplayDevice added above.
            instance.doIt();
        } catch (Throwable t) {
            ErrorManager.showError("PDFSelectOptionalContent:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }

    public String getInput() {
        return input;
    }

    public void setInput(String pdfInput) {
        input = pdfInput;
    }

    public String getOutput() {
        return output;
    }

    public void setOutput(String output) {
        this.output = output;
    }

    public String getLayers() {
        return layers;
    }

    public void setLayers(String layers) {
        this.layers = layers;
    }
}
