/*
 * Collects the spot colors a PDF uses, both per page and for the whole document, while PDFTraverse
 * walks the page tree with this visitor. onKey limits the walk to page Resources and the children
 * of Pages nodes, and passes each ColorSpace entry to checkColorSpace. checkColorSpace fills
 * colors_m with CMYK approximations and colors_Lab with Lab approximations, both keyed by colorant
 * name. onIndex treats each new PDFPage as the end of the previous one: it merges that page's maps
 * into the document dictionaries and appends them to the per-page arrays. finish does the same
 * once for the last page; the getters call it, so they belong after traversal, and main prints the
 * result as a PostScript dictionary.
 */
package de.ralvimex.std.pdf;

import de.ralvimex.std.pdf.color.PDFDeviceNColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNormalObject;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPages;
import de.ralvimex.std.pdf.objects.PDFString;
import de.ralvimex.std.pdf.pageaction.BoundingBoxesPageAction;
import de.ralvimex.std.pdf.pageaction.PDFPageInfoAction;

import java.util.Enumeration;

/**
 * Ein Visitor welche Spotfarb-Inbfos aus einem PDF ausliest.
 */

public class SpotColorInfoVisitor extends PDFBaseVisitor {
    /**
     * Separation names with special meaning in PDF color spaces; they are removed from the CMYK
     * maps before merging and from the document maps before these are returned.
     */
    private static PDFName ALL =  new PDFName("All");
    private static PDFName NONE = new PDFName("None");

    private PDF pdf_m;
    /**
     * Working maps for the page being visited: colorant name to a CMYK approximation array (or
     * PDFNull when none could be derived), and colorant name to a Lab approximation.
     */
    private PDFDictionary colors_m;
    private PDFDictionary colors_Lab;
    /**
     * One dictionary per flushed page, appended in page-visit order.
     */
    private PDFArray pageColors_m;
    private PDFArray pageColors_Lab;


    /**
     * Union over all flushed pages; a name seen on several pages keeps the value from the last
     * page flushed.
     */
    private PDFDictionary documentColors_m;
    private PDFDictionary documentColors_Lab;

    /**
     * Count of PDFPage entries seen so far; 0 means no page is open yet, so the first page has
     * nothing to flush.
     */
    private int currentPage;

    /**
     * Seeds a page's CMYK map with the four process colorants mapped to PDFNull, so every page
     * entry and the document map list Cyan, Magenta, Yellow and Black even when no color space
     * names them.
     */
    private PDFDictionary newColors() {
        trace("newColors" + colors_m, 4);
        PDFDictionary h = new PDFDictionary();
        h.put(PDFName.CYAN, PDFNull.PDFNULL);
        h.put(PDFName.MAGENTA, PDFNull.PDFNULL);
        h.put(PDFName.YELLOW, PDFNull.PDFNULL);
        h.put(PDFName.BLACK, PDFNull.PDFNULL);
        return h;
    }

    public SpotColorInfoVisitor(PDF pdf) {
        super(pdf);
        pdf_m = pdf;
        colors_m = newColors();
        colors_Lab = new PDFDictionary();

        documentColors_m = new PDFDictionary();
        documentColors_Lab = new PDFDictionary();
        pageColors_m = new PDFArray();
        pageColors_Lab = new PDFArray();
        currentPage = 0;
    }

    /**
     * Callback-Methode. Wird gerufen, wenn ein index besucht wird.
     */
    public int onIndex(int index, PDFArray array) throws PDFException {
        PDFObject entry = array.get (index);

        if (entry==null) {
            trace("on index: null", 3);
        } else {
            trace("on index:" + entry.getClass().toString(), 3);
        }

        if (entry instanceof PDFPage) {
            PDFPage p = (PDFPage) entry;

            // The page's Resources value is stored back through a new reference from pdf_m before
            // the traversal reaches that key; the cast requires getResources to return a
            // PDFNormalObject.
            if (p.known(PDFName.RESOURCES)) {
                PDFObject resources = p.getResources();
                trace("resources : " + resources, 2);
                if (resources != null) {
                    p.put(PDFName.RESOURCES, pdf_m.createNewReference((PDFNormalObject)resources));
                }
            }

            // Reaching page n+1 closes page n: its maps are merged and appended. For three pages
            // this runs at the second and the third, and finish flushes the third.
            if (currentPage!=0) {
                colors_m.remove(ALL);
                colors_m.remove(NONE);

                for (Enumeration e = colors_m.keys() ; e.hasMoreElements() ;) {
                    PDFName k = (PDFName)e.nextElement();
                    documentColors_m.put(k, colors_m.get(k));
                }
                for (Enumeration e = colors_Lab.keys() ; e.hasMoreElements() ;) {
                    PDFName k = (PDFName)e.nextElement();
                    documentColors_Lab.put(k, colors_Lab.get(k));
                }

                pageColors_m.put(colors_m);
                pageColors_Lab.put(colors_Lab);
            }
            currentPage++;
            trace("CurrentPage = " + currentPage,4);

            // Fresh maps for the page just reached; the old ones are now held by the page arrays,
            // so they must be replaced rather than cleared in place.
            colors_m = newColors();
            colors_Lab = new PDFDictionary();
        }
        return CONTINUE;
    }

    /**
     * Callback-Methode. Wird gerufen, wenn ein key besucht wird.
     */
    public  int onKey(PDFName key, PDFAbstractDictionary dict) throws PDFException {
        trace("on key:" + key, 3);

        // Returning SKIP stops descent into that entry: on a Page only Resources is followed, and
        // on a Pages node Resources is skipped so the walk goes on through the children.
        if (dict instanceof PDFPage && !key.equals(Const.RESOURCES)) {
            return SKIP;  // nur Resources
        }
        if (dict instanceof PDFPages && key.equals(Const.RESOURCES)) {
            return SKIP; // nur Kinder
        }

        // grundsätzlich nicht anfassen:

        if (key.equals(PDFName.PARENT)
                || key.equals(PDFName.CONTENTS)
                || key.equals(PDFName.FONT)
                || key.equals(PDFName.PROCSET)
                || key.equals(PDFName.EXTGSTATE)
                || key.equals(PDFName.THUMB)) {
            // Parent points back up the tree; the other keys are not searched for color spaces.
            return SKIP;
        }

        // A ColorSpace resource is either a dictionary of named color spaces or a single color
        // space array; it is analysed here, and SKIP keeps the traversal from descending into it
        // again.
        if (key.equals(Const.COLORSPACE)) {
            trace("key.equals(COLORSPACE)", 2);
            PDFObject o = dict.get(key);

            // Bestimmen der Farben aus dem Colorspace

            if (o instanceof PDFDictionary) {
                getSpotColors((PDFDictionary)o);
            }
            if (o instanceof PDFArray) {
                checkColorSpace(o);
            }
            return SKIP;
        }
        return CONTINUE;
    }

    /**
     * Resolves cso and records the colorants of a Separation or DeviceN array in the current page
     * maps, following Indexed arrays to their base space; names such as DeviceRGB and arrays
     * shorter than two add nothing.
     */
    private void checkColorSpace(PDFObject cso) {
        trace("checkColorSpace:",2);
        cso = pdf_m.resolve(cso);
        if ( cso instanceof PDFArray ) {
            PDFArray cs = (PDFArray)cso;
            if ( cs.size() > 1 && (cs.get(0) instanceof PDFName)) {
                if (cs.get(0).equals(Const.SEPARATION)) {
                    try {
                        trace("separation color Space:", 2);
                        PDFSeparationColorSpace scs = new PDFSeparationColorSpace(cs);
                        PDFName spotname = scs.getSeparationName();
                        trace("spotname =" + spotname, 2);

                        // A missing Lab approximation is ignored so that the CMYK approximation is
                        // still recorded.
                        try {
                            PDFArray aproxLab = scs.getLabApproximation();
                            if (aproxLab !=null) {
                                colors_Lab.put(spotname,aproxLab);
                            }
                        } catch (PDFException e) {

                        }

                        PDFArray aproxCMYK = scs.getCMYKApproximation();
                        colors_m.put(spotname, aproxCMYK);
                    } catch (PDFException e) {

                        // When the approximation cannot be built, the raw second element is
                        // recorded as the name with PDFNull, so [/Separation /Gold ...] yields
                        // Gold mapped to null.
                        colors_m.put((PDFName)cs.get(1), PDFNull.PDFNULL);

                    }


                } else if (cs.get(0).equals(Const.DEVICEN)) {
                    try {
                        trace("DeviceN color Space:", 2);
                        PDFDeviceNColorSpace dncs = new  PDFDeviceNColorSpace(cs);
                        // Each colorant gets its own Lab and CMYK approximation from the shared
                        // DeviceN definition.
                        Enumeration colors = dncs.getSeparationNames().elements();
                        while (colors.hasMoreElements()) {
                            PDFName color = (PDFName)colors.nextElement();
                            trace("DeviceN color Space:" + color ,2);
                            try {
                                PDFArray aproxLab = dncs.getLabApproximation(color);
                                if (aproxLab !=null) {
                                    colors_Lab.put(color,aproxLab);
                                }
                            } catch (PDFException e) {

                            }

                            PDFArray aproxCMYK = dncs.getCMYKApproximation(color);

                            colors_m.put(color, aproxCMYK);
                        }

                    } catch (PDFException e) {

                        // Fallback puts PDFNull for every name in the colorant array, including
                        // names that already received a CMYK value earlier in the loop before the
                        // failure.
                        if (cs.get(1) instanceof PDFArray) {
                            PDFArray dncols = (PDFArray)cs.get(1);
                            for (int i=0; i<dncols.size(); i++){
                                if (dncols.get(i) instanceof PDFName) {
                                    colors_m.put(new PDFName(((PDFName)dncols.get(i)).getString()), PDFNull.PDFNULL);
                                }
                            }
                        }



                    }


                } else if (cs.get(0).equals(Const.INDEXED)) {
                    // An Indexed array is [/Indexed base hival lookup]; only the base can hold
                    // colorants, so element 1 is checked recursively.
                    trace("indexed color Space:", 2);
                    checkColorSpace(cs.get(1));
                }
            }
        }
    }

    /**
     * Each entry of a ColorSpace resource dictionary is checked on its own; the keys are resource
     * names, not colorant names.
     */
    private void getSpotColors(PDFDictionary colorspaces) {


        for (Enumeration e = colorspaces.keys(); e.hasMoreElements();) {
            PDFName key = (PDFName)e.nextElement();
            PDFObject value = colorspaces.get(key);
            checkColorSpace(value);
        }
    }


    /**
     * Guards finish so that repeated getter calls append the last page only once.
     */
    private boolean finished = false;
    private void finish() {
        trace("finish" + colors_m, 4);
        if (!finished) {
            // Flushes the last page, which no later onIndex call closes; if no page was visited,
            // the appended entry holds only the four process names.
            colors_m.remove(ALL);
            colors_m.remove(NONE);
            colors_Lab.remove(ALL);
            colors_Lab.remove(NONE);



            for (Enumeration e = colors_m.keys() ; e.hasMoreElements() ;) {
                PDFName k = (PDFName)e.nextElement();
                documentColors_m.put(k, colors_m.get(k));
            }
            for (Enumeration e = colors_Lab.keys() ; e.hasMoreElements() ;) {
                PDFName k = (PDFName)e.nextElement();
                documentColors_Lab.put(k, colors_Lab.get(k));
            }

            pageColors_m.put(colors_m);
            pageColors_Lab.put(colors_Lab);


            colors_m = newColors();
            colors_Lab = new PDFDictionary();
            finished = true;
        }

    }

    /**
     * Returns the visitor's own dictionary, so changes made by the caller show up in later calls.
     */
    public PDFDictionary getColors() {
        finish();
        documentColors_m.remove(ALL);
        documentColors_m.remove(NONE);
        return documentColors_m;
    }

    public PDFDictionary getColorsLab() {
        finish();
        documentColors_Lab.remove(ALL);
        documentColors_Lab.remove(NONE);
        return documentColors_Lab;
    }

    /**
     * Entries are in page-visit order, one per flushed page.
     */
    public PDFDictionary getPageColors(int pageNum) {
        finish();
        return (PDFDictionary)pageColors_m.get(pageNum);
    }

    public PDFDictionary getPageColorsLab(int pageNum) {
        finish();
        return (PDFDictionary)pageColors_Lab.get(pageNum);
    }

    public PDFArray getPageColors() {
        finish();
        return pageColors_m;
    }

    public PDFArray getPageColorsLab() {
        finish();
        return pageColors_Lab;
    }

    private static final int TRACELEVEL=0;

    /**
     * With TRACELEVEL 0 only level-0 messages print; every call in this class passes a level from
     * 1 to 4.
     */
    private static void trace(String msg, int level){
        if(level<=TRACELEVEL) {
            System.out.println("[SpotColorInfoVisitor] " + msg);
            System.out.flush();
        }
    }

    /**
     * Command-line entry: prints one PostScript dictionary describing the file, or prints an error
     * and exits with code 1.
     */
    public static void main(String args[]) {
        int exitCode = 0;
        if (args.length<1) {
            System.err.println("usage: SpotColorInfoVisitor <pdf>");
            System.exit(1);
        }

        try {
            PDF pdf = new PDF(args[0]);
            if ( pdf.isEncrypted() )
            throw new PDFException("This file is encrypted and can not be processed");
            trace(args[0] + " offen\n" ,1);
            PDFInfoProvider p = new PDFInfoDefaultProvider(pdf);
            PDFDictionary resultdict = new PDFDictionary();

            // A composite file is walked for spot colors; otherwise each physical page is taken as
            // one separation, and its colorant name is listed in page order.
            if (p.isComposite()) {
                pdf.getPageCount();
                SpotColorInfoVisitor visitor = new SpotColorInfoVisitor(pdf);
                PDFTraverse.traverseRootPages(pdf, visitor);

                resultdict.put(new PDFName("SpotColorPageArray"), visitor.getPageColors());
                resultdict.put(new PDFName("SpotColors"), visitor.getColors());

            } else {
                PDFArray pdfarray = new PDFArray();
                int pagenum = p.getNumberOfPhysicalPages();
                int anonymcolor = 0;
                for (int page=0; page<pagenum; page++) {
                    try {
                        PDFPage pageobj = pdf.getPage(page+1);
                        String color = p.getDeviceColorant(pageobj);
                        pdfarray.add(new PDFString(color));
                    } catch (PDFException e) {
                        // Pages whose colorant cannot be read get numbered placeholders; the
                        // counter advances only on failures, so failing pages 2 and 5 become #0
                        // and #1.
                        pdfarray.add(new PDFString("UnnamedSpotColor#"+(anonymcolor++)));
                    }
                }
                resultdict.put(new PDFName("SepColors"), pdfarray);
            }

            // Page sizes from BoundingBoxesPageAction are added for every page in both modes.
            PDFArray sizes = new PDFArray();
            PDFPageInfoAction action = new BoundingBoxesPageAction();
            Enumeration enumeration = pdf.getPages();
            while (enumeration.hasMoreElements()) {
                PDFPage page = (PDFPage)enumeration.nextElement();
                sizes.put(action.getPageInfo(pdf, page));
            }
            resultdict.put(new PDFName("Sizes"), sizes);

            PDFDictionary info = pdf.getInfoDictionary();
            if (info!=null) {
                resultdict.put(new PDFName("Info"), info);
            }

            PDFName version = pdf.getVersion();
            if (version!=null) {
                resultdict.put(new PDFName("PDFFileFormatVersion"), version);
            }

            System.out.println(resultdict.toPS());


        }catch (PDFException pe) {
            System.err.println("Error: parsing pdf file " + args[0]);
            System.err.println(pe.getMessage());
            exitCode = 1;
        }
        System.exit(exitCode);
    }

}
