package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.gstate.FlatGState;
import de.ralvimex.std.pdf.content.objects.ContentObject;
import de.ralvimex.std.pdf.content.objects.XObject;
import de.ralvimex.std.pdf.objects.PDFGenFormXObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.util.Enumeration;

/**
 * Wrap the content of every page of a PDF into a single form XObject, then save it to the destination location
 */
public class UnFlattenPDF
{
    protected String input = null;
    protected String output = "unflatted.pdf";

    /**
     * UnFlatten a content sequence
     * @param content The content sequence
     * @param pageResources The resources of the page for which the sequence is generated
     * @return the unflatted sequence
     */
    public static ContentObjectSequence unFlattenContentSequence (ContentObjectSequence content, PDFResources pageResources) throws PDFException
    {
        // An empty sequence, or one holding only a single form XObject, is returned unchanged, so
        // running the tool again does not nest another form.
        if (content.size () == 0) return content;
        if (content.size () == 1)
        {
            ContentObject obj = content.get (0);
            if (obj instanceof XObject)
            {
                if (((XObject)obj).isForm ()) return content;  // A single XForm object is already unflatted
            }
        }
        // The form takes the bounding box of the whole content, and both the form content and the
        // placing XObject start from a fresh FlatGState. The returned sequence is built on the
        // page resources.
        PDFGenFormXObject newFormXObject = new PDFGenFormXObject (content.getBBox ());
        newFormXObject.getPDFGraphics ().close ();
        newFormXObject.setContentSequence (content, new FlatGState ());
        XObject newXObject = new XObject (newFormXObject, new FlatGState ());
        ContentObjectSequence result = new ContentObjectSequence (pageResources);
        result.add (newXObject);
        return result;
    }  // unFlattenContentSequence

    /**
     * Execute the tool.
     */
    public void doIt () throws PDFException
    {
      PDF pdf = new PDF(input);

      //Unflatten every page
      Enumeration pages = pdf.getPages();
      // Used only for the progress messages, starting at 1.
      int pageCount = 1;
      while (pages.hasMoreElements())
      {
          System.err.println ("UnFlattening page " + pageCount++);
          PDFPage page = (PDFPage)pages.nextElement();
          ContentObjectSequence content = page.getContentSequence ();
          content = unFlattenContentSequence (content, page.getResources ());
          page.setContentSequence (content);
      }

      //Set the producer
      pdf.setProducer("UnFlattenPDF");

      // All pages have their content replaced before the document is normalized and written.
      BeanDictionaryUtility.addApplicationInfo (pdf, this, input);

      //Normalize the input file
      pdf.normalize(true);

      //Write it out
      pdf.writeToFile(output);

      //Close the open file
      pdf.close();
      System.err.println ("UnFlattenPDF ready");
    }

    /**
     * Entry point.
     * @param args the command line arguments.
     */
    public static void main(String[] args)
    {
        PDFAppErrorDisplayDevice.initErrorManager(args, "UnFlattenPDF");

        UnFlattenPDF instance = new UnFlattenPDF();
        // Options are parsed outside the try, so a parse failure is not reported through
        // ErrorManager.
        BeanCLParser.parseOptions(instance, args);
        try
        {
            instance.doIt ();
        }
        catch (Throwable t)
        {
            ErrorManager.showError("UnFlattenPDF failed: " + t.getMessage(), ErrorManager.FATAL_EXIT, t);
        }
    }  // main


    public String getInput ()
    {
        return this.input;
    }  // getInput

    public void setInput(String pdfInput)
    {
        this.input = pdfInput;
    }

    public String getOutput ()
    {
        return output;
    }

    public void setOutput (String output)
    {
        this.output = output;
    }

}
