/*
 * Splits one PDF into one output file per distinct halftone used in its graphics states. doIt
 * opens the input and collectHalftones walks every page's content, descending into form XObjects,
 * to gather the halftones into collectedHalftones. For each halftone, copyObjects reopens the
 * input and keeps only the content objects whose halftone matches, and the result is saved under a
 * name built by getFilename. Dictionary halftones are matched structurally by halftonesEqual.
 * input must be set, as main does through BeanCLParser, before doIt runs.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;
import de.ralvimex.std.util.ACStringBuilder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SplitHalftones {

    /**
     * Name of the input pdf.
     */
    protected String input = null;

    /**
     * Each distinct halftone is stored as both key and value, so whether two halftones count as
     * duplicates here depends on the equals and hashCode of the PDFObject. Filled by
     * collectHalftones and iterated by doIt.
     */
    Hashtable collectedHalftones = new Hashtable();

    void collectHalftones(PDF pdf)
        throws PDFException {
        // Pages are numbered from 1 up to and including pagecount.
        int pagecount = pdf.getPageCount();
        for (int i = 1; i <= pagecount; i++) {
            PDFPage page = pdf.getPage(i);
            ContentObjectSequence content = page.getContentSequence();
            collectHalftones(content, page.getResources());
        }
    }

    void collectHalftones(ContentObjectSequence content, PDFResources pageResources)
        throws PDFException {
        ContentObject object;
        XObject xobj;
        for (int i = 0; i < content.size(); i++) {
            object = content.get(i);
            // A form XObject is not examined itself. Its content is parsed against the page
            // resources and walked recursively, so halftones set inside nested forms are collected
            // too.
            if (object instanceof XObject && (xobj = (XObject) object).isForm()) {
                XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xobj.getDescriptorBean();
                ContentObjectSequence formContent = descriptor.getContentSequence(pageResources);
                collectHalftones(formContent, pageResources);
            } else {
                FlatGState gs = object.getGState();
                PDFObject halftone = gs.getHalftone();
                // Objects with no halftone in their graphics state add nothing.
                if (halftone == null) {
                    continue;
                }
                // The first instance seen is kept, and later equal ones are skipped.
                if (collectedHalftones.containsKey(halftone)) {
                    continue;
                }
                collectedHalftones.put(halftone, halftone);
            }
        }
    }

    /**
     * Builds the output name from input with a four-character extension cut off when a dot sits in
     * that position. For example, "scan.pdf" with a cyan entry of Angle 15 and Frequency 150 gives
     * "scan-cyan-A15.0-F150.0.pdf". A halftone that is not a dictionary gives
     * "unexpectedHalftoneObject.pdf", without the input name.
     */
    String getFilename(PDFObject halftone) {
        ACStringBuilder result = new ACStringBuilder();
        if (halftone instanceof PDFDictionary) {
            if (input.charAt(input.length() - 4) == '.') {
                result.append(input.substring(0, input.length() - 4));
            } else {
                result.append(input);
            }
            PDFDictionary halftoneDict = (PDFDictionary) halftone;
            PDFDictionary cyan = (PDFDictionary) halftoneDict.get(PDFName.CYAN);
            if (cyan != null) {
                // Angle and Frequency are optional. A missing one simply leaves its part out of
                // the name.
                PDFNumber angle = (PDFNumber) cyan.get(new PDFName("Angle"));
                result.append("-cyan");
                if(angle != null){
                	result.append("-A" + angle.getDouble());
                }
                PDFNumber frequency = (PDFNumber) cyan.get(new PDFName("Frequency"));
                if(frequency != null){
                	result.append("-F" + frequency.getDouble());
                }
            } else {
                result.append("-nocyan");
            }
        } else {
            System.err.println("Unexpected halftone object.");
            result.append("unexpectedHalftoneObject");
        }
        result.append(".pdf");
        return result.toString();
    }

    PDF copyObjects(PDFObject halftone)
        throws PDFException {
        boolean contentCopied = false;
        // The input is reopened for every halftone, so each output starts from the unmodified
        // document rather than from an earlier filtered copy.
        PDF pdf = new PDF(input);
        int pagecount = pdf.getPageCount();
        for (int i = 1; i <= pagecount; i++) {
            PDFPage page = pdf.getPage(i);
            ContentObjectSequence content = page.getContentSequence();
            ContentObjectSequence newContent = copyObjects(halftone, content, page.getResources());

            if (newContent != null) {
                content = newContent;
                contentCopied = true;
            } else {
                // The page keeps its resources but gets empty content.
                content = new ContentObjectSequence(page.getResources());
            }
            // A page with no matching object gets an empty content sequence.
            page.setContentSequence(content);
        }
        // When no page kept any object, the document is closed and null is returned, and doIt then
        // skips writing the file.
        if (contentCopied) {
            return pdf;
        } else {
            pdf.close();
            return null;
        }
    }

    /**
     * Returns a new sequence holding only the objects whose halftone matches, or null when nothing
     * matched, so callers can tell "empty" from "filtered".
     */
    ContentObjectSequence copyObjects(PDFObject halftone, ContentObjectSequence content, PDFResources pageResources)
        throws PDFException {
        boolean contentCopied = false;
        ContentObject object;
        XObject xobj;
        ContentObjectSequence newContent = new ContentObjectSequence(pageResources);
        for (int i = 0; i < content.size(); i++) {
            object = content.get(i);
            if (object instanceof XObject && (xobj = (XObject) object).isForm()) {
                XObject.FormXObjectDescriptor descriptor = (XObject.FormXObjectDescriptor) xobj.getDescriptorBean();
                ContentObjectSequence formContent = descriptor.getContentSequence(pageResources);
                // A form is kept only when its own filtered content is non-null. In that case its
                // descriptor's content is replaced in place with the filtered sequence before the
                // form is added.
                formContent = copyObjects(halftone, formContent, pageResources);
                if (formContent != null) {
                    descriptor.setContentSequence(formContent);
                    contentCopied = true;
                    newContent.add(object);
                }
            } else {
                FlatGState gs = object.getGState();
                PDFObject h = gs.getHalftone();
                // Dictionaries are compared structurally, other halftones with equals. An object
                // without a halftone never matches a non-null halftone.
                boolean same = (h instanceof PDFDictionary && halftone instanceof PDFDictionary)
                    ? halftonesEqual((PDFDictionary) h, (PDFDictionary) halftone)
                    : (h == null ? halftone == null : h.equals(halftone));
                if (same) {
                    newContent.add(object);
                    contentCopied = true;
                }
            }
        }
        if (contentCopied) {
            return newContent;
        } else {
            return null;
        }
    }

    /**
     * Two dictionaries are equal when they have the same size and every key of h1 exists in h2
     * with a value of the same class that is equal in turn. Nested dictionaries are compared
     * recursively, and all other values use equals. Because the sizes must match, checking h1's
     * keys against h2 covers both directions.
     */
    boolean halftonesEqual(PDFDictionary h1, PDFDictionary h2) {
        if (h1 == h2) {
            return true;
        }
        if (h1 == null || h2 == null) {
            return false;
        }
        if (h1.size() != h2.size()) {
            return false;
        }
        Enumeration e = h1.keys();
        while (e.hasMoreElements()) {
            PDFName key = (PDFName) e.nextElement();
            PDFObject value1 = h1.get(key);
            PDFObject value2 = h2.get(key);
            if (value2 == null) {
                return false;
            }
            // Comparing the classes first guarantees that the cast to PDFDictionary in the
            // recursive call holds for both values.
            if (value1.getClass() != value2.getClass()) {
                return false;
            }
            if (value1 instanceof PDFDictionary) {
                if (!halftonesEqual((PDFDictionary) value1, (PDFDictionary) value2)) {
                    return false;
                }
            } else {
                if (!value1.equals(value2)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Save the result as PDF file.
     */
    public void doIt()
        throws PDFException, IOException {
        // This copy is used only to collect the halftones. It stays open until every output has
        // been written.
        PDF originalPDF = new PDF(input);

        collectHalftones(originalPDF);

        Enumeration e = collectedHalftones.keys();
        // Outputs are produced in the Hashtable's key order, not in the order the halftones appear
        // in the document.
        while (e.hasMoreElements()) {
            PDFObject halftone = (PDFObject) e.nextElement();
            String output = getFilename(halftone);
            PDF pdf = copyObjects(halftone);
            if (pdf == null) {
                System.err.println("File " + output + " would have no content. Omit writing the file.");
                continue;
            }

            pdf.setProducer("SplitHalftones");
            // Records this application and the input name in the output document.
            BeanDictionaryUtility.addApplicationInfo(pdf, this, input);

            System.err.println("saving output file " + output);
            // Each output document is written and then closed before the next halftone is
            // processed.
            pdf.writeToFile(output);
            pdf.close();
        }
        originalPDF.close();

        System.err.println("SplitHalftones ready");
    }

    /**
     * get the name of the inputPDF
     */
    public String getInput() {
        return input;
    }

    /**
     * set the input file name.
     */
    public void setInput(String input) {
        this.input = input;
    }

    public static void main(String[] args) {
        // Error reporting is set up before parsing, so that option errors are reported through the
        // ErrorManager.
        PDFAppErrorDisplayDevice.initErrorManager(args, "SplitHalftones");
        SplitHalftones instance = new SplitHalftones();
        // Fills bean properties such as input from the command-line arguments.
        BeanCLParser.parseOptions(instance, args);
        ArtCom.createAndUseTempSubDir("SplitHalftones", instance, false);
        try {
            instance.doIt();
        } catch (Throwable t) {
            // Any Throwable from doIt, including runtime errors, is reported as a fatal error.
            ErrorManager.showError("SplitHalftones failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }
}
