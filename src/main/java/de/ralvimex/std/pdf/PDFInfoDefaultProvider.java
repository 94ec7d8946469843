/*
 * Answers questions about a loaded PDF: its bounding box, physical and logical page counts,
 * whether it is composite or separated, device colorants, colour count and cut mark. Most answers
 * are read from the first page only. Logical pages of a separated file are counted by walking the
 * page tree from the root Kids array. PlateColor files are counted by grouping pages until a
 * colorant repeats. SeparationInfo files are counted by marking every page listed in a visited
 * page's Pages array. Both counts share _countPP and the vectors, which each count resets before
 * walking.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.commandlineapps.PDFCutAtMark;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPages;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFString;

import java.util.Vector;

/**
 * is syntatic sugar for the library PDF
 */
public class PDFInfoDefaultProvider implements PDFInfoProvider {

    private PDF _pdf;

    public PDFInfoDefaultProvider(PDF pdf) throws PDFException  {
        _pdf = pdf;
    }

    public PDF getPdf () {
        return _pdf;
    }

    @Override
    public double[] getBBox() throws PDFException {
        PDFPage page = getFirstPage();
        PDFRectangle mbox = page.getMediaBox();
        if (mbox != null) {
            // The media box is rotated by the page's Rotate value before its corners are read, and
            // the array is ordered lower-left x, lower-left y, upper-right x, upper-right y.
            int rotate = (int) page.getRotate().getInt();
            mbox = mbox.getRotatedBBoxInstance(rotate);
            return new double[] {
                    mbox.getLowerLeftX().getDouble(),
                    mbox.getLowerLeftY().getDouble(),
                    mbox.getUpperRightX().getDouble(),
                    mbox.getUpperRightY().getDouble()};
        }
        // Reached only when the first page yields no media box.
        throw new PDFException("Cannot provide bounding box.");
    }

    @Override
    public int getNumberOfPhysicalPages() throws PDFException {
        try {
            return _pdf.getPageCount();
        } catch (Exception e) {
            // Any failure from the page count is rewrapped, keeping only its message.
            throw new PDFException(e.getMessage());
        }
    }

    @Override
    public int getNumberOfLogicalPages() throws PDFException {
        try {
            // A composite file has one logical page per physical page; otherwise the first page's
            // entries decide the counting method, with PlateColor taking precedence over
            // SeparationInfo.
            if (isComposite()) return getNumberOfPhysicalPages();
            PDFPage page = getFirstPage();
            if (hasPlateColor(page)) return getPlateColorNOLP();
            return getSepInfoDictNOLP();
        } catch (PDFException e) {
            throw new PDFException(e.getMessage());
        }
    }

    @Override
    public boolean isComposite() throws PDFException {
        try {
            PDFPage page = getFirstPage();
            // Only the first page is inspected, so a file counts as composite when that page has
            // neither a PlateColor nor a SeparationInfo entry.
            if (hasPlateColor(page) || hasSeparationInfoDict(page))
                return false;
            return true;
        } catch (PDFException e) {
            throw new PDFException(e.getMessage());
        }
    }

    public PDFPage getFirstPage() throws PDFException {
        return _pdf.getPage(1);
    }

    /** Returns kid-array of dictionary assigned to the root entry */
    public PDFArray getRootPagesKids() throws PDFException {
        PDFPages dict = _pdf.getRootPages();
        // Kids is cast directly, so a Kids value that is not an array raises a ClassCastException.
        return (PDFArray)dict.get(PDFName.KIDS);
    }

    /**  tells whether a page has a platecolor entry. Not all pages need to have one */
    public boolean hasPlateColor (PDFPage page) throws PDFException {
        return page.get(PDFName.PLATECOLOR)!=null;
    }

    /** tells whether a page contains a SeparationInfo dictionary */
    public boolean hasSeparationInfoDict (PDFPage page) throws PDFException {
        return page.get(PDFName.SEPARATIONINFO)!=null;
    }
    /**
     * returns the Devicecolorant for a pdfpage.
     */
    @Override
    public String getDeviceColorant (Object obj) throws PDFException {
        // Dispatches on the runtime type; any other argument, including null, raises a
        // PDFException.
        if (obj instanceof PDFReference) return getDeviceColorant((PDFReference) obj);
        if (obj instanceof PDFPage) return getDeviceColorant((PDFPage) obj);
        throw new PDFException("getDeviceColorant: argument of wrong type: " + (obj!=null?obj.getClass().getName():"null"));
    }

    protected String getDeviceColorant (PDFReference ref) {
        return getDeviceColorant((PDFPage)ref.resolve());
    }

    protected String getDeviceColorant (PDFPage sepPage) {
        // it doesn't hurt to look for these entries in this order!
        PDFObject obj = sepPage.get(PDFName.SEPARATIONINFO);
        // When SeparationInfo is a dictionary, only its DeviceColorant is used, with no fallback
        // to PlateColor, so a missing DeviceColorant yields null.
        if (obj instanceof PDFAbstractDictionary) {
            // deviceColorant
            obj = ((PDFAbstractDictionary)obj).get(PDFName.DEVICECOLORANT);
        } else {
            // plateColor
            obj = sepPage.get(PDFName.PLATECOLOR);
        }
        if (obj instanceof PDFString) return ((PDFString)obj).getString();
        if (obj instanceof PDFName) return ((PDFName)obj).getString();
        // Values that are neither strings nor names give null.
        return null;
    }

/*
 * traverses the pagetree entry SeparationInfo. All "real" pages are contained in this entry. One real page consists
 * of several dummy pages. If more than one real page define a colorant with the same name it is presumed, that they
 * belong to different real pages.
 */

    private Vector _vecMark = new Vector();
    private Vector _vecSepName = new Vector();

    private int _countPP = 0;

    private int getPlateColorNOLP () throws PDFException {

        // Starts at 1 because the first page opens the first logical page.
        _countPP = 1;
        _vecSepName.removeAllElements();
        visitPlateColorEntries(getRootPagesKids());
        return _countPP;
    }

    private void visitPlateColorEntries (PDFArray array) throws PDFException {

        PDFObject obj = null;
        for (int i=0; i<array.size(); i++) {
            obj = array.get(i);


            if ( obj instanceof PDFPage )
            {

                String name = getDeviceColorant((PDFPage)obj);
                // A colorant already seen closes the current logical page. For colorants C, M, Y,
                // K, C, M the second C raises the count to 2 and resets the list to [C], giving 2.
                // Vector.indexOf also matches null, so two pages without a colorant in one group
                // also start a new page.
                if (_vecSepName.indexOf(name) != -1) {
                    _countPP ++;
                    _vecSepName.removeAllElements();
                    // the repeated colorant opens the next logical page
                    _vecSepName.addElement(name);
                } else {
                    _vecSepName.addElement(name);
                }
            }
            else if ( obj instanceof PDFPages )
            {

                PDFArray a = ((PDFPages)obj).getKids();

                visitPlateColorEntries(a);
            }
            else
            {

                throw new PDFException("Kids type '"+obj.getClass().getName()+"' not of type page or pages");
            }
        }
    }

    /**
       get number of logical pages
     */
    private int getSepInfoDictNOLP () throws PDFException {

        // Starts at 0 because each unmarked page adds one.
        _countPP = 0;
        _vecMark.removeAllElements();
        visitSeparationInfoDict(getRootPagesKids());
        return _countPP;
    }

    private void visitSeparationInfoDict (PDFArray array) throws PDFException {
        for (int i=0; i<array.size(); i++) {
            PDFObject obj = array.get(i);
            if ( obj instanceof PDFPage )
            {
                // Kids P1 to P4, where P1's SeparationInfo Pages lists P1 and P2 and P3's lists P3
                // and P4: P1 counts and marks P1 and P2, P2 is skipped, P3 counts and marks P4,
                // giving 2.
                if (!isVisited((PDFPage)array.get(i))) {
                    visitPage((PDFPage)obj);
                    _countPP ++;
                }
            }
            else if ( obj instanceof PDFPages )
            {
                PDFArray a = ((PDFPages)obj).getKids();
                visitSeparationInfoDict(a);
            }
            else
            {
                throw new PDFException("Kids type '"+obj.getClass().getName()+"' not of type page or pages");
            }

        }

    }

    private void visitPage (PDFPage page) throws PDFException {
        PDFDictionary dict = page.getSeparationInfo();
        // The page's SeparationInfo must hold a Pages array of pages; the casts fail otherwise.
        PDFArray array = (PDFArray)dict.get(PDFName.PAGES);
        for (int i=0; i<array.size(); i++) {
            markVisit((PDFPage)array.get(i));
        }
    }

    private void markVisit (PDFPage page) {
        // The check keeps each page in the mark list once, however many SeparationInfo arrays name
        // it.
        if (!isVisited(page)) {
            _vecMark.addElement(page);
        }
    }

    private boolean isVisited (PDFPage page) {
        return _vecMark.contains(page);
    }

    /**
     * gets the number of colors used on the first page.
     */
    @Override
    public int getNumberOfColors() throws PDFException {
        SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(_pdf);
        // Only page 1 is traversed, and the colour list stored at index 0 is the one counted.
        PDFTraverse.traversePage(_pdf, 1, visitor);
        return visitor.getPageColors(0).size();
    }

    /**
     * gets the cut mark position of the first page.
     */
    @Override
    public Double getCutMarkPosition() throws PDFException {
        PDFPage page = _pdf.getPage(1);
        // The cut mark search is delegated for page 1 only; its result is returned unchanged.
        return PDFCutAtMark.findCutMark(_pdf, page);
    }
}
