/*
 * Marks near-black painting on a page to overprint and rewrites the page with the result.
 * processPage interprets the page's content into a graphics-object tree and walks that tree
 * recursively. For each path or text object that is filled or stroked in a colour counted as
 * black, it sets the matching overprint flag together with overprint mode 1. The changed tree is
 * then painted through a ContentGenerator into a fresh content array and a fresh resource
 * dictionary, and these replace the page's contents and resources.
 */
package de.ralvimex.std.pdf.pageaction;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGState;
import de.ralvimex.std.pdf.graphicobjects.GObjectTreeGraphics;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.graphicobjects.PDFPath;
import de.ralvimex.std.pdf.graphicobjects.PDFTextGObject;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.interpreter.PDFInterpreter;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFBoolean;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNull;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Vector;

/**
 * All Black objects are set to overprint
 */

public class OverprintBlackPageAction extends
        de.ralvimex.std.pdf.pageaction.PDFPageInfoAction
{
    PDFInterpreter interpreter;

    public OverprintBlackPageAction()
    {
    }

    @Override
    public void processPage(PDF pdf, PDFPage page) throws PDFException
    {
        // Process the inherit attribute nodes so you get an updated copy of the
        // resources
        PDFResources page_resources = page.getResources();

        // create the internal GraphicTree.
        GObjectTreeGraphics tg = new GObjectTreeGraphics(page_resources);

        // process the complete page to internal list.
        InterpreterAction pa = new InterpreterAction(tg);
        pa.processPage(pdf, page);
        tg.close();

        // now process the list to convert all black color to OverPrint
        overprintBlack(tg.getComposite());

        // now convert the resulting structure back to content stream
        PDFCompositeGObject objectList = tg.getComposite();
        PDFArray newContent = new PDFArray();
        // R is the resource directory.
        PDFResources r = new PDFResources();
        // Painting goes through PDFCopyGraphics, which is given newContent, r and the original
        // page_resources. The page's contents and resources are replaced only after cg has been
        // closed.
        ContentGenerator cg = new ContentGenerator(new PDFCopyGraphics(
                newContent, r, page_resources), page_resources);
        objectList.paint(cg);
        cg.close();
        page.setContents(newContent);
        page.setResources(r);
    }

    @Override
    protected PDFObject getInfo()
    {
        return PDFNull.PDFNULL;
    }

    @Override
    public String getName()
    {
        return "OverprintBlackPageAction";
    }

    /**
     * A colour counts as black within a tolerance of 0.01. In DeviceCMYK it is black when K is at
     * least 0.99 (e.g. 0.2/0.1/0/1.0) or when C, M and Y are all at least 0.99 (e.g. 1/1/1/0). In
     * DeviceGray the grey value must be at most 0.01, and in DeviceRGB all three values must be at
     * most 0.01. Any other colour space returns false. The casts expect the value array to hold
     * numbers, with at least as many entries as the space has components.
     */
    private boolean isBlack(PDFColor color) throws PDFException
    {
        PDFColorSpace cs = color.getColorSpace();
        if (cs.equals(PDFBaseColorSpace.DEVICECMYK)) {
            PDFArray cmyk = color.getColorValue();
            double c = ((PDFNumber) cmyk.get(0)).getDouble();
            double m = ((PDFNumber) cmyk.get(1)).getDouble();
            double y = ((PDFNumber) cmyk.get(2)).getDouble();
            double k = ((PDFNumber) cmyk.get(3)).getDouble();
            if (k >= 0.99)
                return true; // we have an optimized black
            if (c >= 0.99 && m >= 0.99 && y >= 0.99)
                return true; // we have rich black
        } else if (cs.equals(PDFBaseColorSpace.DEVICEGRAY)) {
            PDFArray grey = color.getColorValue();
            double g = ((PDFNumber) grey.get(0)).getDouble();
            if (g <= 0.01)
                return true;
        } else if (cs.equals(PDFBaseColorSpace.DEVICERGB)) {
            PDFArray rgb = color.getColorValue();
            double r = ((PDFNumber) rgb.get(0)).getDouble();
            double g = ((PDFNumber) rgb.get(1)).getDouble();
            double b = ((PDFNumber) rgb.get(2)).getDouble();
            if (r <= 0.01 && g <= 0.01 && b <= 0.01)
                return true;
        }

        return false;
    }

    private void overprintPath(PDFPath path) throws PDFException
    {
        // Fill and stroke are checked separately, so a path filled in black but stroked in another
        // colour overprints only its fill. Overprint mode 1 is set with either flag; in that mode,
        // zero CMYK components leave the colour underneath unchanged instead of knocking it out.
        if (path.isFill()) {
            GObjectTreeGState gState = path.getGState();
            PDFColor color = (PDFColor) gState.fetchAttribute("FillColor");
            if (isBlack(color)) {
                path.setOverPrintFilling(PDFBoolean.TRUE);
                path.setOverPrintMode(PDFInteger.ONE);
            }
        }
        if (path.isStroke()) {
            GObjectTreeGState gState = path.getGState();
            PDFColor color = (PDFColor) gState.fetchAttribute("StrokeColor");
            if (isBlack(color)) {
                path.setOverPrintStroking(PDFBoolean.TRUE);
                path.setOverPrintMode(PDFInteger.ONE);
            }
        }
    }

    /**
     * Applies the same rule as overprintPath to a text object's fill and stroke colours.
     */
    private void overprintText(PDFTextGObject text) throws PDFException
    {
        int mode = (int) (text.getTextRenderingMode().getInt());

        if (text.isFill()) {
            GObjectTreeGState gState = text.getGState();
            PDFColor color = (PDFColor) gState.fetchAttribute("FillColor");
            if (isBlack(color)) {
                text.setOverPrintFilling(PDFBoolean.TRUE);
                text.setOverPrintMode(PDFInteger.ONE);
            }
        }
        if (text.isStroke()) {
            GObjectTreeGState gState = text.getGState();
            PDFColor color = (PDFColor) gState.fetchAttribute("StrokeColor");
            if (isBlack(color)) {
                text.setOverPrintStroking(PDFBoolean.TRUE);
                text.setOverPrintMode(PDFInteger.ONE);
            }
        }
    }

    /**
     * Recurses into nested composites, so objects at any depth are reached. Only paths and text
     * objects are changed; every other kind of leaf object is left as it is.
     */
    private void overprintBlack(PDFCompositeGObject comp) throws PDFException
    {
        // copy the children of the PDFCompositeGObject before walking them
        Vector objects = new Vector();
        int i;
        for (i = 0; i < comp.sizeLocal(); i++)
            objects.addElement(comp.getLocal(i));

        for (i = 0; i < objects.size(); i++) {
            Object gobj = objects.elementAt(i);
            if (gobj instanceof PDFCompositeGObject)
                overprintBlack((PDFCompositeGObject) gobj);
            else if (gobj instanceof PDFPath)
                overprintPath((PDFPath) gobj);
            else if (gobj instanceof PDFTextGObject)
                overprintText((PDFTextGObject) gobj);
        }
    }
}
