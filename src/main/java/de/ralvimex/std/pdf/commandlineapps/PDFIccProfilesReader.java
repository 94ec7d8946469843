/*
 * Reports the ICC profiles used on each page through a single DisplayIccProfilesAction, then
 * prints the catalog's OutputIntents entries. The inherited application drives parsing and calls
 * processPDF. processPDF gathers one array of page results per action, calls finish on each
 * action, and then prints the output intents. The allMetadata switch must be parsed before
 * getPageInfoActions first runs, because the action captures the flag only at creation.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.DisplayIccProfilesAction;
import de.ralvimex.std.pdf.pageaction.PDFPageInfoAction;

import java.util.Enumeration;
import java.util.Vector;

public class PDFIccProfilesReader extends PDFInfoApp {

    boolean displayAllMetadata = false;

    public PDFIccProfilesReader(String[] args) {
        super(args);
    }

    @Override
    protected CommandLineParser createCommandLineParser() {
        CommandLineParser clp = super.createCommandLineParser();
        clp.put("allMetadata", "All metadata of the image should be displayed If not present only the ICCProfile of the metadata will be displayed", Boolean.class);
        return clp;
    }

    @Override
    protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
        super.parseOptions(clp, args);
        // When the option is absent, the value defaults to FALSE, so only the ICC profile part of
        // the metadata is shown.
        displayAllMetadata = ((Boolean) clp.get("allMetadata", Boolean.FALSE)).booleanValue();
    }

    Vector pageActions = null;

    /**
     * The list is created lazily on the first call, and later calls return the same action
     * instances. This lets finish run on the objects that collected the page data.
     */
    protected Enumeration getPageInfoActions() {
        if (pageActions == null) {
            pageActions = new Vector();
            pageActions.addElement(new DisplayIccProfilesAction(pdf,displayAllMetadata));
        }
        return pageActions.elements();
    }

    protected void writeInfo() {

    }

    public static void main(String[] args) {
        new PDFIccProfilesReader(args);
    }

    @Override
    protected void processPDF(PDF pdfToProcess) throws Exception {

        PDFDictionary result = new PDFDictionary();

        // Elemente des Results initialisieren
        Enumeration enumeration = getPageInfoActions();
        // Each action gets an empty array keyed by its name, and one entry per page is appended
        // below.
        while (enumeration.hasMoreElements()) {
            PDFPageInfoAction action = (PDFPageInfoAction) enumeration.nextElement();
            result.put(new PDFName(action.getName()), new PDFArray());
        }

        int i = 0;
        for (Enumeration pages = pdfToProcess.getPages(); pages.hasMoreElements(); ) {

            PDFPage page = (PDFPage)pages.nextElement();
            i++;

            // isSelected is a constant true, so every page is traced and processed.
            boolean isSelected = true;
            if (isSelected) {
                trace("processing page " + i, 0);
            }

            enumeration = getPageInfoActions();
            while (enumeration.hasMoreElements()) {
                PDFPageInfoAction action = (PDFPageInfoAction) enumeration.nextElement();
                PDFArray pagearray = (PDFArray) result.get(new PDFName(action.getName()));
                if (isSelected) {
                    // name the page by its number
                    page.setInternalPageName(new PDFString(i + ""));
                    // process page
                    pagearray.put(action.getPageInfo(pdfToProcess, page));
                } else {
                    pagearray.put(PDFNull.PDFNULL);
                }
            }
        }

        enumeration = getPageInfoActions();
        while (enumeration.hasMoreElements()) {
            PDFPageInfoAction action =(PDFPageInfoAction) enumeration.nextElement();
            // Every action is finished only after all pages are processed, so it can act on its
            // complete data.
            action.finish();
        }

        // write output
        writeInfo();
        displayOutputIntents(pdfToProcess);

        System.err.println("PDFIccProfilesReader ready");
    }

    /**
     * Prints the entries of the catalog's OutputIntents dictionaries, except DestOutputProfile.
     */
	private void displayOutputIntents (PDF inputPdf) throws PDFInvalidObjectException {
		PDFCatalog catalog = inputPdf.getCatalog();
		PDFArray outputIntents = catalog.getOutputIntents();
        if (outputIntents == null) {
        	System.out.println("*** no OutputIntents in this pdf file ***");
        }
        else {
        	Enumeration e1 = outputIntents.elements();
        	while (e1.hasMoreElements()) {
        		PDFDictionary dict = (PDFDictionary) e1.nextElement();
        		if (dict != null) {
        			// report dictionary if not null
        			System.out.println ("*** new OutputIntents dictionary in pdf catalog ***");
        			Enumeration e2 = dict.keys();
        			while (e2.hasMoreElements()) {
        				PDFName key = (PDFName) e2.nextElement(); // keys of OutputIntents dictionary
        				String keyS = key.getString();
        				// DestOutputProfile is skipped, so the profile stream itself is not
        				// printed. Values other than names or strings print as an empty string.
        				if (!(keyS.equals("DestOutputProfile"))) {
        					String valueS = "";
        					PDFObject o = dict.get (key); // values of OutputIntents dictionary
        					if (o instanceof PDFName) {
        						valueS = ((PDFName) o).getString ();
        					}
        					else {
        						if (o instanceof PDFString) {
        							valueS = ((PDFString) o).getString ();
        						}
        					}
        					System.out.println (keyS + ": " + valueS);
        				}
        			}
        		}
        	}
        }
	}

}
