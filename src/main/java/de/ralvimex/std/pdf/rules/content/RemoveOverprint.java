/*
 * Strips the op, OP and OPM entries from graphics state dictionaries so content no longer
 * overprints. The PDF entry point visits each page, each page hands on its resources, and the
 * resources walk their ExtGState dictionary and then, recursively, the resources of each form
 * XObject they list, so nested forms are covered too. Everything is edited in place; main runs it
 * on a fixed file and writes a copy.
 */
package de.ralvimex.std.pdf.rules.content;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFFormXObject;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFReference;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PDFXObject;

import java.util.Enumeration;

/**
 * Removes the overprint settings (op, OP, OPM) from all graphics states
 * of the resources, descending into form XObjects.
 */
public class RemoveOverprint {

  public static void removeOverprint(PDF pdf)
  throws PDFInvalidObjectException
  {
    Enumeration pages = pdf.getPages();
    while (pages.hasMoreElements()) {
      PDFPage page = (PDFPage)pages.nextElement();
      removeOverprint(page);
    }
  }

  public static void removeOverprint(PDFPage page)
  throws PDFInvalidObjectException
  {
    PDFResources resources = page.getResources();
    removeOverprint(resources);
  }

  public static void removeOverprint(PDFResources resources)
  throws PDFInvalidObjectException
  {
    PDFDictionary gstates = resources.getExtGStateDict();
    if (gstates != null) {
      Enumeration e = gstates.keys();
      while (e.hasMoreElements()) {
        PDFName key = (PDFName) e.nextElement();
        PDFObject obj = gstates.get(key);
        // Entries may be indirect, so the reference is resolved and the keys are removed from the
        // dictionary it points to.
        if (obj instanceof PDFReference)
          obj = ((PDFReference)obj).resolve();
        // Anything other than a dictionary after resolving aborts the whole pass with an error
        // raised from that object.
        if (!(obj instanceof PDFDictionary))
          throw obj.err("ExtGState must be a dictionary.");
        PDFDictionary gs = (PDFDictionary)obj;
        gs.remove(PDFName.op);
        gs.remove(PDFName.OP);
        gs.remove(PDFName.OPM);
      }
    }

    PDFDictionary xobjects = resources.getXObjectDict();
    if (xobjects != null) {
      Enumeration e = xobjects.keys();
      while (e.hasMoreElements()) {
        PDFName key = (PDFName) e.nextElement();
        PDFXObject xobj = resources.getXObject(key);
        // Image XObjects have no resources to visit, so only forms are recursed into.
        if (xobj instanceof PDFFormXObject) {
          PDFFormXObject form = (PDFFormXObject) xobj;
          PDFResources res = form.getResources();
          removeOverprint(res);
        }
      }
    }
  }

  public static void main(String[] args) {
    try {
      PDF pdf = new PDF("/home/someuser/data/tasks/tmp/overprintWhite.pdf");
      removeOverprint(pdf);
      pdf.writeCopyToFile("/home/someuser/data/tasks/tmp/x.pdf");
      System.out.println("ok");
    }
    catch (PDFException e) {
      e.printStackTrace();
    }
  }

}
