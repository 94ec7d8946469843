/*
 * Command-line check of content extraction. It loads the PDF named by inputFileName, repaints each
 * page's content sequence onto a new page with the same media box, and outlines each object's
 * bounding box in a color chosen by its kind. The result is written to ContentTest.pdf.
 */
package de.ralvimex.std.pdf.content;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.error.PrintStreamDisplayDevice;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.TextObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.interpreter.PDFGraphics;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;

import java.util.Enumeration;

public class ContentTest
{
    private String inputFileName = null;

    /**
     * The first result page comes from getPage(1) and is reused for input page one; after each
     * page resultPage is reset to null, so every later page is created and appended.
     */
    public void doIt() throws PDFException
    {
        PDF pdf = new PDF(inputFileName);
        Enumeration e = pdf.getPages();

        PDF result = new PDF();
        PDFPage resultPage = result.getPage(1);

        int pCount = 0;
        while (e.hasMoreElements())
        {
            PDFPage page = (PDFPage)e.nextElement();
            pCount++;
            System.err.println("[page: " + pCount + "]");
            // The counter is raised before this check, so the loop stops on the 200th page without
            // drawing it; at most 199 pages are copied.
            if (pCount==200) {break;}
            if (resultPage == null)
            {
                resultPage = new PDFPage();
                result.appendPage(resultPage);
            }
            resultPage.setMediaBox(page.getMediaBox());

            ContentObjectSequence content = page.getContentSequence();
            PDFGraphics g = resultPage.getForegroundGraphics(result);
            content.paint(g);

            // Width zero requests the thinnest line the output device can draw, so outlines do not
            // hide content.
            g.setLineWidth(PDFInteger.ZERO);
            for (int i = 0; i < content.size(); i++)
            {
                ContentObject cObject = content.get(i);
                // Each color call receives its own new, empty resource dictionary.
                PDFResources r = new PDFResources();
                // Colors by kind: text is red (1,0,0), paths are green (0,1,0), XObjects are blue
                // (0,0,1), and any other kind uses gray 1, which is white.
                if (cObject instanceof TextObject)
                {
                    g.setStrokingRGBColor(r, PDFInteger.ONE, PDFInteger.ZERO, PDFInteger.ZERO);
                }
                else if (cObject instanceof PathObject)
                {
                    g.setStrokingRGBColor(r, PDFInteger.ZERO, PDFInteger.ONE, PDFInteger.ZERO);
                }
                else if (cObject instanceof XObject)
                {
                    g.setStrokingRGBColor(r, PDFInteger.ZERO, PDFInteger.ZERO, PDFInteger.ONE);
                } 
                else
                {
                    g.setStrokingGray(r, PDFInteger.ONE);
                }

                PDFRectangle bbox = content.get(i).getBBox();
                // Objects without a bounding box get no outline.
                if (bbox != null) {
                    g.appendRectangle(bbox.getLowerLeftX(),bbox.getLowerLeftY(), new PDFReal(bbox.getWidth()), new PDFReal(bbox.getHeight()));
                    g.stroke();
                }
            }

            g.close();

            resultPage = null;
        }

        result.setProducer("ContentTest");
        result.writeToFile("ContentTest.pdf");
    }

    /**
     * The error manager is set up before parsing, so option errors can already be reported.
     * BeanCLParser fills inputFileName through the setter below.
     */
    public static void main(String[] args)
    {
        PDFAppErrorDisplayDevice.initErrorManager(args, "ContentTest");
        ErrorManager.addErrorDisplayDevice(new PrintStreamDisplayDevice());
        ContentTest instance = new ContentTest();
        BeanCLParser.parseOptions(instance, args);
        try
        {
            instance.doIt();
        }
        catch (Throwable t)
        {
            ErrorManager.showError("PDFDiff failed:" + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
	}

    public String getInputFileName() {
        return inputFileName;
    }

    public void setInputFileName(String inputFileName) {
        this.inputFileName = inputFileName;
    }
}
