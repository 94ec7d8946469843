/*
 * Maps the spot colors of each page to numbered order colors. For every page, MapColorAction reads
 * the page's spot color names and numbers each one whose isProcessColor() is false, starting again
 * at 1. It pairs that name map with a fixed color dictionary in a ColorTable and runs a
 * MapColorsVisitor over the page's resources. A ContentStreamPageAction then runs on the page only
 * if the visitor collected indexed spaces or left a DeviceN to CMYK conversion undone.
 */
package de.ralvimex.std.pdf.colormap;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFTraverse;
import de.ralvimex.std.pdf.commandlineapps.PageActionApp;
import de.ralvimex.std.pdf.objects.ArtComOrderColorName;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.pageaction.PDFPageAction;
import de.ralvimex.std.pdf.pageaction.SpotColorInfoPageAction;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Maps spot colors to ArtCom-OrderColors page by page.
 * Every spot color name on a page is mapped to the next
 * ArtCom-OrderColor, process colors are left out of the mapping.
 */
public class MapMarkToOrderColor extends PageActionApp {

    public MapMarkToOrderColor(String[] args) {
        super(args);
    }

    protected CommandLineParser createCommandLineParser() {
        return super.createCommandLineParser();
    }

    protected void parseOptions(CommandLineParser clp, String[] args) 
        throws CommandLineParserException, PDFException 
    {
        super.parseOptions(clp, args);
    }

    /**
     * Filled on the first getPageActions() call and reused afterwards, so each later call gives a
     * new enumeration over the same single MapColorAction.
     */
    Vector pageActions = null;
    
    protected Enumeration getPageActions() {
        if (pageActions==null) {
            pageActions = new Vector();
            // the page action that performs the conversion
            pageActions.addElement(new MapColorAction());
        }
        return pageActions.elements();
    }
    
    /**
     * Only constructs the app with the raw arguments; nothing else is called here.
     */
    public static void main(String[] args) {
        new MapMarkToOrderColor(args);
    }
    
    private class MapColorAction extends PDFPageAction {
        /**
         * colors used in the mapping
         */
        private PDFDictionary colors;
        
        /**
         * Built once per action and shared by the ColorTable of every page. The same blue array
         * instance, CMYK [1 1 0 0], is stored under every order color number from
         * MIN_ORDER_COLOR_NUMBER to MAX_ORDER_COLOR_NUMBER.
         */
        public MapColorAction() {
            PDFArray blue = new PDFArray();
            blue.put(PDFInteger.ONE);
            blue.put(PDFInteger.ONE);
            blue.put(PDFInteger.ZERO);
            blue.put(PDFInteger.ZERO);
            //           [   c   m   y   k]
            // blue
            // map process colors to null and order colors to BLUE
            colors = new PDFDictionary();
            colors.put(PDFName.CYAN, PDFNull.PDFNULL);
            colors.put(PDFName.MAGENTA, PDFNull.PDFNULL);
            colors.put(PDFName.YELLOW, PDFNull.PDFNULL);
            colors.put(PDFName.BLACK, PDFNull.PDFNULL);
            for (int i=ColorTable.MIN_ORDER_COLOR_NUMBER;i<=ColorTable.MAX_ORDER_COLOR_NUMBER;i++) {
                // /ArtComOrderColor1
                colors.put(new ArtComOrderColorName(i), blue);
            }
        }
        
        private SpotColorInfoPageAction colorInfo = 
                                            new SpotColorInfoPageAction();
                                            
        public void processPage(PDF pdf, PDFPage page)
            throws PDFException 
        {
            // Anything other than a dictionary aborts the page with an error raised on the
            // returned object.
            PDFObject spots = colorInfo.getPageInfo(pdf, page);
            if (!(spots instanceof PDFDictionary)) {
                throw spots.err("Must be an PDFDictionary");
            }

            PDFDictionary spotDict = (PDFDictionary)spots;
            // one-to-one map of spot to acec
            PDFDictionary map = new PDFDictionary();
            // acec counter
            int i = 1;
            // Numbering follows key enumeration order. For keys /Cyan, /Gold and /Silver, if only
            // /Cyan is a process color, /Gold and /Silver get order colors 1 and 2 in whatever
            // order the keys come.
            Enumeration enumeration = spotDict.keys();
            while (enumeration.hasMoreElements()) {
                PDFName key = (PDFName)enumeration.nextElement();
                if (!key.isProcessColor()) {
                    map.put(key, new ArtComOrderColorName(i++));
                }
            }
            ColorTable colorTable = new ColorTable(colors, map);
            // A fresh visitor per page, so its record of converted spaces and its collected
            // indexed spaces start empty for each page.
            MapColorsVisitor mcv = new MapColorsVisitor(pdf, colorTable);
            PDFTraverse.traverseAbstractDictionary(pdf, page, mcv);
            Vector indexedSpaces = mcv.getIndexedColorSpaces();
            
            // The content stream pass needs both the collected indexed spaces and the same color
            // table used by the visitor.
            if (indexedSpaces.size() != 0 || mcv.leftDeviceNtoCMYKConversion()) {
                ContentStreamPageAction pa = new ContentStreamPageAction(indexedSpaces, colorTable);
                pa.processPage(pdf, page);
            }
        }
        
        public String getName() {
            return "MapColorAction";
        }
    }
}
