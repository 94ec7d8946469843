/*
 * Appends a string of PDF content operators, given as the foreground option, to every page of each
 * PDF named on the command line, then saves it with pdf.update(). For each page a gSave goes into
 * the background stream and a gRestore opens the foreground stream, so the injected code starts
 * from the graphics state the page began with. With sepall it first selects a new /All separation
 * colour space for fill and stroke. Without foreground no page is changed, but producer and
 * application info are still written.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.interpreter.PDFBaseContentGenerator;
import de.ralvimex.std.pdf.interpreter.PDFCopyGraphics;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.utilities.BeanDictionaryUtility;

import java.util.Enumeration;
import java.util.Vector;

public class PDFInjectCode
{
  /**
   * Null means no code is injected.
   */
  private String foreground = null;
  private Boolean sepall = false;

  public void doIt(Vector files) throws Exception
    {

      for (Enumeration enumeration = files.elements(); enumeration.hasMoreElements(); )
        {
          String pdfFile = (String)enumeration.nextElement();
          PDF pdf = new PDF(pdfFile);

          int i = 0;
          for (Enumeration pages = pdf.getPages(); pages.hasMoreElements(); )
            {
              i++;

              PDFPage page = (PDFPage)pages.nextElement();

              if (foreground != null)
                {

                  // wrap existing content in gSave/gRestore so the injected code starts from a clean graphics state
                  ContentGenerator bg = page.getBackgroundGraphics(pdf);
                  bg.gSave();
                  bg.close();

                  // The background stream is closed before the foreground one is opened, so the
                  // gSave precedes all existing content and the gRestore follows it.
                  ContentGenerator fg = page.getForegroundGraphics(pdf);
                  fg.gRestore();
                  PDFCopyGraphics g = (PDFCopyGraphics)fg.getPDFGraphics();
                  PDFBaseContentGenerator bcg = g.getPDFBaseContentGenerator();


                  if (sepall)
                    {
                      // set new /All separation colorspace
                      PDFSeparationColorSpace csAll = new PDFSeparationColorSpace(PDFName.ALL);
                      PDFResources res = page.getResources();
                      PDFName csAllName = res.addColorSpace(csAll);
                      // Writes the new resource name followed by cs and CS, which set the
                      // non-stroking and stroking colour spaces before the injected code runs.
                      bcg.writeln(csAllName + " cs " + csAllName + " CS");
                    }
                  // The option text is written as one line, unchanged and unchecked.
                  bcg.writeln(foreground);
                  fg.close();
                }
            }

          // Added once per file, after all pages.
          BeanDictionaryUtility.addApplicationInfo(pdf,this);
          pdf.setProducer("PDFInjectCode");

          pdf.update();
          // Printed once for each file.
          System.err.println("PDFInjectCode ready");

        }
    }



  public static void main(String[] args)
    {
      PDFAppErrorDisplayDevice.initErrorManager(args,"PDFInjectCode");

      PDFInjectCode instance = new PDFInjectCode();
      Vector files = BeanCLParser.parseOptionsAndFileNames(instance,args);

      try
        {
          instance.doIt(files);

        } catch (Throwable t)
          {
            ErrorManager.showError("PDFInjectCode:" + t.getMessage(),ErrorManager.FATAL_EXIT,t);
          }
    }

  public String getForeground()
    {
      return foreground;
    }

  public void setForeground(String foreground)
    {
      this.foreground = foreground;
    }

  public Boolean getSepall()
    {
      return sepall;
    }

  public void setSepall(Boolean sepall)
    {
      this.sepall = sepall;
    }


}
