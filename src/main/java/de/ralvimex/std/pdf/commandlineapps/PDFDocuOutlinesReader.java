package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFCatalog;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFString;

/**
 * Prints the document outline as an indented tree: one line per entry with its title and the page
 * number of its Dest, explicit or named, or -1 when the entry has no Dest.
 */
public class PDFDocuOutlinesReader extends PDFInfoApp {

    /**
     *
     * public constructor.
     * @param theArgs program arguments.
     */
    public PDFDocuOutlinesReader(final String[] theArgs) {
        super(theArgs);
    }

    /**********************************
     * static Class members.          *
     **********************************/

    private static final PDFName NAME_D =
        new PDFName("D");
    /**
     * Only the outline keys and the name-tree keys that this reader walks are defined here.
     */
    private static final PDFName NAME_DEST =
        new PDFName("Dest");
    private static final PDFName NAME_DESTS =
        new PDFName("Dests");
    private static final PDFName NAME_FIRST =
        new PDFName("First");
    private static final PDFName NAME_KIDS =
        new PDFName("Kids");
    private static final PDFName NAME_LIMITS =
        new PDFName("Limits");
    private static final PDFName NAME_NAMES =
        new PDFName("Names");
    private static final PDFName NAME_NEXT =
        new PDFName("Next");
    private static final PDFName NAME_TITLE =
        new PDFName("Title");

    private static final String EMPTY_STRING =
        "";
    private static final String INDENTATION =
        "  ";

    /**
     * Set by checkNames and printed by display. If a destination is not found, it keeps the last
     * value set.
     */
    private int currentPageNumber =
        0;

    /**
     *
     * {@inheritDoc}
     */
    protected void processPDF(final PDF thePDF)
        throws Exception {

        // Reset for each processed file so numbers from an earlier document do not carry over.
        this.currentPageNumber =
            1;

        // get the document catalog
        PDFCatalog
            aCatalog =
                thePDF.getCatalog();

        // get the Outlines attribute
        PDFDictionary
            oOutlines =
                aCatalog.getOutlines();

        // Only the processing of this file ends here; other files are still processed.
        if (oOutlines == null) {
            System.out.println("this file doesn't contain outlines");
            return;
        }

        // The outline root has no title of its own, so printing starts at its first top-level
        // entry.
        PDFDictionary
            first =
                (PDFDictionary)oOutlines.get(PDFDocuOutlinesReader.NAME_FIRST);

        if (first != null) {
            resolveNode(thePDF, first, PDFDocuOutlinesReader.EMPTY_STRING);
        }
    }

    /**
     *
     * @param thePDF PDF
     * @param theRoot PDFDictionary
     * @param theIndent String
     * @throws PDFInvalidObjectException
     */
    private void resolveNode(final PDF thePDF,
                             final PDFDictionary theRoot,
                             final String theIndent)
        throws PDFInvalidObjectException {

        // Pre-order walk: each entry prints before its children. Children get two more spaces of
        // indentation and siblings keep the same indentation. Siblings are also reached by
        // recursion, so a long Next chain deepens the call stack as much as a deep tree does.
        display(thePDF, theRoot, theIndent);

        // process the first child
        PDFDictionary
            first =
                (PDFDictionary)theRoot.get(PDFDocuOutlinesReader.NAME_FIRST);

        if (first != null) {
            // process the first child
            resolveNode(thePDF, first, theIndent + PDFDocuOutlinesReader.INDENTATION);
        }

        PDFDictionary
            next =
                (PDFDictionary)theRoot.get(PDFDocuOutlinesReader.NAME_NEXT);

        if (next != null) {
            // process next node
            resolveNode(thePDF, next, theIndent);
        }
    }

    /**
     *
     * @param thePDF PDF
     * @param theDict PDFDictionary
     * @param theIndent String
     * @throws PDFInvalidObjectException
     */
    private void display(final PDF thePDF,
                         final PDFDictionary theDict,
                         final String theIndent)
        throws PDFInvalidObjectException {

        PDFString
            title =
                (PDFString)theDict.get(PDFDocuOutlinesReader.NAME_TITLE);
        String
            tit =
                PDFString.getJavaString(title);

        PDFObject
            dest =
                theDict.get(PDFDocuOutlinesReader.NAME_DEST);
        // A name Dest is looked up in the catalog's Dests dictionary, whose value is an explicit
        // destination or a dictionary holding one under D. An entry without Dest prints -1.
        if (dest instanceof PDFName) {
            dest =
                ((PDFDictionary)thePDF.getCatalog().get(PDFDocuOutlinesReader.NAME_DESTS)).get((PDFName)dest);
            if (dest instanceof PDFDictionary) {
                dest =
                    ((PDFDictionary)dest).get(PDFDocuOutlinesReader.NAME_D);
            }
        }
        if (dest == null) {
            System.out.println(theIndent + tit + "  " + String.valueOf(-1));
            return;
        }
        // The first element of an explicit destination array is the target page. A string Dest
        // is a named destination, found through the Names tree.
        if (dest instanceof PDFArray) {
            this.currentPageNumber =
                ((PDFPage)((PDFArray)dest).get(0)).getPageNumber(thePDF, 1);
        } else {
            String
                dest2 =
                    PDFString.getJavaString((PDFString)dest);

            // Updates currentPageNumber as a side effect; the line below prints that field.
            resolveDestination(thePDF, dest2);
        }

        System.out.println(theIndent + tit + "  " + String.valueOf(this.currentPageNumber));
    }

    /**
     *
     * @param thePDF PDF
     * @param theDestination String
     * @throws PDFInvalidObjectException
     */
    private void resolveDestination(final PDF thePDF,
                                    final String theDestination)
        throws PDFInvalidObjectException {

        // get the document catalog
        PDFCatalog
            aCatalog =
                thePDF.getCatalog();

        // get the Names attribute
        PDFDictionary
            names =
                aCatalog.getNames();

        // get the Dests attribute
        PDFDictionary
            destD =
                (PDFDictionary)names.get(PDFDocuOutlinesReader.NAME_DESTS);

        // get the Kids attribute
        PDFArray
            kids =
                (PDFArray)destD.get(PDFDocuOutlinesReader.NAME_KIDS);

        // Starts at the root Kids of /Names /Dests; a root without Kids holds the Names itself. The
        // catalog must have Names with Dests, or the lookups above fail.
        if (kids != null) {
            checkKids(thePDF, kids, theDestination);
        } else {
            checkNames(thePDF, destD, theDestination);
        }
    }

    /**
     *
     * @param thePDF PDF
     * @param theKids PDFArray
     * @param theDestination String
     * @throws PDFInvalidObjectException
     */
    private void checkKids(final PDF thePDF,
                           final PDFArray theKids,
                           final String theDestination)
        throws PDFInvalidObjectException {

        // Walks from the last kid to the first. Every kid whose low limit sorts at or before the
        // name is searched, not only the one whose range holds it. The upper limit is never read.
        for (int i = theKids.size() - 1; i > -1; i--) {
            PDFDictionary
                kid =
                    (PDFDictionary)theKids.get(i);

            PDFArray
                limits =
                    (PDFArray)kid.get(PDFDocuOutlinesReader.NAME_LIMITS);

            PDFString
                lowLimit =
                    (PDFString)limits.get(0);
            String
                low =
                    PDFString.getJavaString(lowLimit);

            // String.compareTo orders by UTF-16 code units, so the name must sort at or after the
            // low limit.
            if (theDestination.compareTo(low) >= 0) {
                PDFArray
                    k =
                        (PDFArray)kid.get(PDFDocuOutlinesReader.NAME_KIDS);
                if (k != null ) {
                    checkKids(thePDF, k, theDestination);
                }
                // Intermediate nodes usually have no Names array, and leaves have no Kids, so each
                // node is tried both ways.
                checkNames(thePDF, kid, theDestination);
            }
        }
    }

    /**
     *
     * @param thePDF PDF
     * @param theKid PDFDictionary
     * @param theDestination String
     * @throws PDFInvalidObjectException
     */
    private void checkNames(final PDF thePDF,
                            final PDFDictionary theKid,
                            final String theDestination)
        throws PDFInvalidObjectException {

        PDFArray
            names =
                (PDFArray)theKid.get(PDFDocuOutlinesReader.NAME_NAMES);

        if (names != null) {
            // A Names array alternates key and value, so the loop steps by two and the value sits
            // at ii + 1.
            for (int ii = 0; ii < names.size(); ii += 2) {
                PDFString
                    name =
                        (PDFString)names.get(ii);

                String
                    n =
                        PDFString.getJavaString(name);

                if (theDestination.equals(n)) {
                    Object
                        value =
                            names.get(ii + 1);
                    PDFArray
                        d =
                            (value instanceof PDFArray)
                                ? (PDFArray)value
                                : (PDFArray)((PDFDictionary)value).get(PDFDocuOutlinesReader.NAME_D);
                    // The first element of the D array is the target page. getPageNumber searches
                    // from the first page, as an entry may point before the one above it.
                    PDFPage
                        page =
                            (PDFPage)d.get(0);
                    this.currentPageNumber =
                        page.getPageNumber(thePDF, 1);
                }
            }
        }
    }

    /**
     *
     * @param theArgs program arguments.
     */
    public static void main(final String[] theArgs) {
        new PDFDocuOutlinesReader(theArgs);
    }

}
