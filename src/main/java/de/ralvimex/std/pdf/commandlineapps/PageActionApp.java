package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.AndSelector;
import de.ralvimex.std.pdf.pageaction.EvenSelector;
import de.ralvimex.std.pdf.pageaction.OddSelector;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.pdf.pageaction.PageSelector;
import de.ralvimex.std.pdf.pageaction.RangesStringSelector;

import java.util.Enumeration;

/**
 * Abstract class of command-line applications with an enumeration of
 * {@link PDFPageAction}. All the pages of an input document are processed.
 * The class implements command line arguments for an enumeration of
 * {@link PDFPageAction} and PageSelectors.
 * 
 */
public abstract class PageActionApp extends PDFModifyingApp {

//////////////////////////////////////////////////////////////////////
// member variables

    protected PageSelector select;
    
//////////////////////////////////////////////////////////////////////
// methods

    /**
     * Constructor
     * 
     * @param args Command line arguments
     */
    public PageActionApp(String[] args) {
	super(args);
    }

//----------------------------------------------------------------------
    
    /**
     * Create command line parser
     * 
     * @return CommandLineParser
     */
    protected CommandLineParser createCommandLineParser() {
	CommandLineParser clp = super.createCommandLineParser();
	clp.put("odd", 	"select only pages with odd pagenumbers",   Boolean.class);
	clp.put("even", "select only pages with even pagenumbers",  Boolean.class);
	clp.put("range","select a certain range of pages, like 10-20,42,50-",  String.class, "");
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
    protected void parseOptions(CommandLineParser clp, String[] args)
            throws CommandLineParserException, PDFException {
	super.parseOptions(clp, args);
	// The range selector is always the base. Each flag narrows it further through AndSelector, so
	// all given conditions must hold for a page.
	select = new RangesStringSelector((String)clp.get("range"));
	if(((Boolean)clp.get("even", Boolean.FALSE)).booleanValue())
	    select = new AndSelector(select, new EvenSelector());
	if(((Boolean)clp.get("odd", Boolean.FALSE)).booleanValue())
	    select = new AndSelector(select, new OddSelector());
    }
    
//----------------------------------------------------------------------

    abstract protected Enumeration getPageActions();

//----------------------------------------------------------------------

    protected void processPDF(PDF pdf) throws Exception {
	// Pages are counted from 1 in document order. The count drives both selection and the internal
	// page name, e.g. the third page becomes "3".
	int i = 0;

	// now do the processing

	Enumeration pages = pdf.getPages();
	while(pages.hasMoreElements()){
	    PDFPage page = (PDFPage) pages.nextElement();
	    i++;
	    // getPageActions is called once per page and once more for finish(). Implementations whose
	    // actions keep state across pages must therefore return the same action objects on every
	    // call.
	    Enumeration enumeration = getPageActions();
	    while(enumeration.hasMoreElements()){
		PDFPageAction action = (PDFPageAction)enumeration.nextElement();
		// Selection is checked again for each action, with the same page number and page each
		// time.
		if(select.isSelected(i,page)) {
		    trace("processing page " + i + " (" + action.getName() + ")", 0);
		    // Set internal page name to the page number
		    page.setInternalPageName(new PDFString(String.valueOf(i)));
		    action.processPage(pdf, page);
		}
	    }
	} // pages

	Enumeration enumeration = getPageActions();
	while(enumeration.hasMoreElements()){
	    PDFPageAction action = (PDFPageAction)enumeration.nextElement();
	    // finish runs once per action, after all pages and before pdf.update.
	    action.finish();
	}
	// update document infos etc before writing
	pdf.update();
	
	// report the name of the outermost (main) class
	StackTraceElement ste[] = new Exception().getStackTrace();
	// The last element is the bottom frame of the current thread. When run from main, it names the
	// launched class, e.g. "PDFWhiteToSeparation ready".
	String className = ste[ste.length-1].getClassName();
	int ii = className.lastIndexOf(".");
	if(ii != -1) className = className.substring(ii+1);
	System.err.println(className + " ready");
    }

//////////////////////////////////////////////////////////////////////
}
