package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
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

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * For each input file and each variant, writes a PDF keeping the static layers, the variant layer
 * and every layer mapped to that variant.
 */
public class SplitOptionalContent {
    /**
     * The set of rules needed for processing the input pdf.
     */
    private RuleSet ruleSet;
    
    /**
     * names of the optional content layers that should be always contained in the file.
     */
    private PDFArray staticParts;
    /**
     * keys of the optionalcontent layers that should be controlled for duplicates. every combination of the static parts with one of the duplicated parts shall be output to a differnet file.
     */
    private PDFArray variantParts;
    /**
     * Maps names of optional content layers to the variant they are output with.
     */
    private PDFDictionary duplicatesMap;
    
    /**
     * the path where the output file should be saved in. defaulting to the current working directory.
     */
    private File outputDir = new File(System.getProperty("user.dir"));

    /**
     * Creates the set of rules to work on the input pdf. that is to keep all static optional content and nothing else.
     */
    private void createRuleSet() {
        // Static-layer rules are added first and the page rule last. For each page,
        // PageContentAction runs before ReplaceContentAction.
        ruleSet = new RuleSet();

        for (int i = 0; i < staticParts.size(); i++) {
            PDFString partName = (PDFString) staticParts.get(i);

            ruleSet.addRule(copyOptionalContentByName(partName.getString()));
        }

        Condition emptyCondition = new CompositeCondition(PDFPage.class);
        CompositeAction pageAction = new CompositeAction(PDFPage.class);

        pageAction.addAction(new PageContentAction());
        pageAction.addAction(new ReplaceContentAction());

        Rule applyandchange = new Rule(emptyCondition, pageAction);
        ruleSet.addRule(applyandchange);
    }

    private Rule copyOptionalContentByName(String optContentName) {
        // The no-layer name is compared as "" by the condition.
        if (optContentName.equals(OptionalContentManager.NO_LAYER_NAME.getString()) ) {
        	optContentName = "";
        }
        OptionalContentCondition optionalContentCondition = new OptionalContentCondition();
        optionalContentCondition.setCompareTo(optContentName);
        optionalContentCondition.setOperation(StringOperation.EQUAL);

        OutputContent outputContent = new OutputContent();

        return new Rule(optionalContentCondition, outputContent);
    }

    private RuleSet addVariant(String variant) {

        // Each variant starts from a new RuleSet built from the base set. Its own rules come after
        // the page rule.
        RuleSet result = new RuleSet(ruleSet);
        result.addRule(copyOptionalContentByName(variant));

        // Keys are layer names and values are variants. With {/LogoDE (DE)} and variant "DE",
        // layer LogoDE is kept too.
        for (Enumeration keys = duplicatesMap.keys(); keys.hasMoreElements();) {
            PDFName name = (PDFName) keys.nextElement();
            PDFString value = (PDFString) duplicatesMap.get(name);

            if (variant.equals(value.getString()))
                result.addRule(copyOptionalContentByName(name.getString()));
        }

        return result;
    }

    private void processFile(String fileName, RuleSet currentRuleSet, String variant) throws Exception {
        PDF pdf = new PDF(fileName);
        PDFPage currentPage = null;
        int pageNum = 1;
        
        for(Enumeration pages = pdf.getPages();pages.hasMoreElements();){
            // pageNum is 1-based and set before the rules run on that page.
            currentRuleSet.getVariables().put("pageNum", pageNum++);
           currentPage = (PDFPage) pages.nextElement();
          currentRuleSet.apply(currentPage, null, currentPage.getResources());
          // endRuleSet is called after every page, not once per file.
          currentRuleSet.endRuleSet();
        }
        
        
        File inputFile = new File(fileName);
        // Keeps the full input name, so "cat.pdf" with variant "DE" gives "cat.pdf_DE.pdf" in
        // outputDir.
        String outputFileName = inputFile.getName() + "_" + variant + ".pdf";
        PDFCatalog catalog = pdf.getCatalog();
        // OCProperties is removed so the output keeps no layer definitions.
        catalog.remove(PDFCatalog.KEY_OCProperties);
        
        pdf.setProducer("SplitOptionalContent");
        BeanDictionaryUtility.addApplicationInfo(pdf, this, fileName);

        pdf.normalize(true);
        pdf.writeToFile(new File(outputDir, outputFileName).toString());
        pdf.close();
    }

    public void doIt(Vector files) throws Exception {
        // Needs staticParts, variantParts and duplicatesMap to be set; createRuleSet reads
        // staticParts at once.
        createRuleSet();

        // Each file is reopened once per variant, giving files × variants outputs.
        for (int i = 0; i < files.size(); i++) {
            String fileName = (String) files.elementAt(i);

            for (int j = 0; j < variantParts.size(); j++) {
                PDFString variantString = (PDFString) variantParts.get(j);
                String variant = variantString.getString();

                processFile(fileName, addVariant(variant), variant);
            }
        }
    }

    public static void main(String[] args) {
        PDFAppErrorDisplayDevice.initErrorManager(args, "SplitOptionalContent");
        ErrorManager.addErrorDisplayDevice(new de.ralvimex.std.error.PrintStreamDisplayDevice());

        SplitOptionalContent instance = new SplitOptionalContent();
        Vector files = BeanCLParser.parseOptionsAndFileNames(instance, args);
        try {
            instance.doIt(files);
        } catch (Throwable t) {
            ErrorManager.showError("SplitOptionalContent:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }
    

    /**
     * get the value of staticParts
     * @return the staticParts
     */
    public PDFArray getStaticParts() {
        return staticParts;
    }

    /**
     * @param staticParts
     *            the staticParts to set
     */
    public void setStaticParts(PDFArray staticParts) {
        this.staticParts = staticParts;
    }

    /**
     * get the value of variantParts
     * @return the variantParts
     */
    public PDFArray getVariantParts() {
        return variantParts;
    }

    /**
     * @param variantParts
     *            the variantParts to set
     */
    public void setVariantParts(PDFArray variantParts) {
        this.variantParts = variantParts;
    }

    /**
     * get the value of duplicatesMap
     * @return the duplicatesMap
     */
    public PDFDictionary getDuplicatesMap() {
        return duplicatesMap;
    }

    /**
     * @param duplicatesMap
     *            the duplicatesMap to set
     */
    public void setDuplicatesMap(PDFDictionary duplicatesMap) {
        this.duplicatesMap = duplicatesMap;
    }

    /**
     * get the path where the output file should be store.
     */
    public File getOutputDir() {
        return outputDir;
    }

    /**
     * set the path where the output file should be store.
     */
    public void setOutputDir(File outputDir) {
        this.outputDir = outputDir;
    }
}
