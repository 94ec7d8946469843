package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.AndSelector;
import de.ralvimex.std.pdf.pageaction.EvenSelector;
import de.ralvimex.std.pdf.pageaction.OddSelector;
import de.ralvimex.std.pdf.pageaction.PDFPageInfoAction;
import de.ralvimex.std.pdf.pageaction.PageSelector;
import de.ralvimex.std.pdf.pageaction.RangesStringSelector;

import java.util.Enumeration;

/**
 * This application uses PageInfoActions to extract data from PDF documents and
 * store them in a file.
 * 
 * 
 */
public abstract class PageInfoActionApp extends PDFInfoApp {
    /**
     * a selection criterion to decide for each page to process it.
     */
    protected PageSelector select;
    /**
     * the result of the pdf analysis
     */
    protected de.ralvimex.std.pdf.objects.PDFDictionary result;

    /**
     * create new application.
     * 
     * @param args
     *            the commandline argument array.
     */
    public PageInfoActionApp(String[] args) {
        super(args);
    }

    /**
     * writes the result to the System err stream.<br>
     * you may override this method for your needs.
     */
    protected void writeInfo() {
        System.err.println(result);
    }

    /**
     * defines the command line arguments this application uses.<br>
     * {@link de.ralvimex.std.pdf.commandlineapps.PDFInfoApp#createCommandLineParser()}
     * to learn more about command line parsing in this applications.<br>
     * {@link de.ralvimex.std.clp.CommandLineParser} to learn more about
     * command line parsers in general.
     * 
     * In addition to the options defined in the superclass ({@link PDFInfoApp})
     * the options -odd, -even and -range are allowed.
     */
    protected de.ralvimex.std.clp.CommandLineParser createCommandLineParser() {
        de.ralvimex.std.clp.CommandLineParser clp = super.createCommandLineParser();
        clp.put("odd", "select only pages with odd pagenumbers", java.lang.Boolean.class);
        clp.put("even", "select only pages with even pagenumbers", java.lang.Boolean.class);
        clp.put("range", "select a certain range of pages, like 10-20,42,50-", String.class, "");
        return clp;
    }

    /**
     * parse the command line options. merge the conditions to one PageSelector
     * 
     * In addition to the functions of the superclass the "range", "odd" and
     * "even" options are parsed and reflected in the {@link PageSelector}
     */
    protected void parseOptions(de.ralvimex.std.clp.CommandLineParser clp, String[] args)
            throws de.ralvimex.std.clp.CommandLineParserException, de.ralvimex.std.pdf.PDFException {
        super.parseOptions(clp, args);

        // -range defaults to "", and -even and -odd are each ANDed onto the range selector rather
        // than replacing it. Giving both flags keeps both conditions.
        select = new RangesStringSelector((String) clp.get("range"));
        if ((Boolean) clp.get("even", Boolean.FALSE)) {
            select = new AndSelector(select, new EvenSelector());
        }
        if ((Boolean) clp.get("odd", Boolean.FALSE)) {
            select = new AndSelector(select, new OddSelector());
        }
    }

    /**
     * returns the Enumeration of {@link PDFPageInfoAction}s which need to be
     * applied to all pages in the PDF document.
     * 
     * @return the actions
     */
    protected abstract Enumeration getPageInfoActions();

    /**
     * Hook: do the actual manipulation of the pdf. iterate the pages of the
     * source pdf and applied all actions described by
     * {@link #getPageInfoActions()}.
     */
    protected void processPDF(PDF pdfToProcess) throws Exception {
        // Rebuilt on every call. It holds one array per action, keyed by the action's name, so two
        // actions with the same name share one array.
        result = new PDFDictionary();

        Enumeration enumeration = getPageInfoActions();
        while (enumeration.hasMoreElements()) {
            PDFPageInfoAction action = (PDFPageInfoAction) enumeration.nextElement();
            result.put(new PDFName(action.getName()), new PDFArray());
        }

        // Page numbers are 1-based: the counter is raised before use, so the first page is 1.
        int i = 0;
        for (Enumeration pages = pdfToProcess.getPages(); pages.hasMoreElements();) {
            PDFPage page = (PDFPage) pages.nextElement();
            i++;

            // Selection is decided once per page and shared by all actions.
            boolean isSelected = select.isSelected(i, page);
            if (isSelected) {
                trace("processing page " + i, 0);
            }
            // A fresh Enumeration is needed for each page because the earlier one is exhausted.
            // Subclasses must return the same action objects on every call, or per-action state
            // and finish() would land on different instances.
            for (Enumeration actions = getPageInfoActions(); actions.hasMoreElements();) {
                PDFPageInfoAction action = (PDFPageInfoAction) actions.nextElement();
                PDFArray pagearray = (PDFArray) result.get(new PDFName(action.getName()));
                if (isSelected) {
                    // The page number as a string is set as the internal page name before the
                    // action reads the page.
                    page.setInternalPageName(new PDFString(i + ""));
                    pagearray.put(action.getPageInfo(pdfToProcess, page));
                } else {
                    // Unselected pages get a PDFNull placeholder, so each array keeps one entry
                    // per page: index k belongs to page k+1.
                    pagearray.put(PDFNull.PDFNULL);
                }
            }

        }
        // Stop all actions
        Enumeration actions = getPageInfoActions();
        // finish() runs only after all pages are done and before writeInfo().
        while (actions.hasMoreElements()) {
            PDFPageInfoAction action = (PDFPageInfoAction) actions.nextElement();
            action.finish();
        }

        // Output results.
        writeInfo();

        // The last stack frame names the class at the bottom of the stack. For example,
        // "de.ralvimex.std.pdf.commandlineapps.RemoveImages" prints "RemoveImages ready".
        // Nothing is printed when that class is JawsExtraInfo.
        StackTraceElement[] ste = new Exception().getStackTrace();
        String className = ste[ste.length - 1].getClassName();
        int ii = className.lastIndexOf(".");
        if (ii != -1)
            className = className.substring(ii + 1);
        if (!className.equals("JawsExtraInfo"))
            System.err.println(className + " ready");
    }
}
