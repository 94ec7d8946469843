/*
 * Command-line runner that traps each PDF named on the command line in place. For each file it
 * sets the inherited input and output to that same name and runs ArtTrap's doIt. A failing file is
 * reported through ErrorManager.
 */
package de.ralvimex.std.pdf.trapping;

import de.ralvimex.libartcom.LibArtCom;
import de.ralvimex.std.clp.BeanCLParser;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.commandlineapps.PDFAppErrorDisplayDevice;

import java.util.Enumeration;
import java.util.Vector;

public class ArtTrapFiles extends ArtTrap
{
  public ArtTrapFiles()
  {
    // These placeholders stand until doIt(String) sets both fields to the current file.
    input="None, input will be ignored!";
    output="None, output will be ignored!";
  }

  public void doIt(String pdfFileName)
  {
    try
    {
      System.err.println("ArtTrapping file "+pdfFileName);
      input=pdfFileName;
      output=pdfFileName;

      doIt();
    }
    catch (Throwable t)
    {
      ErrorManager.showError("ArtTrap failed: "+t.getMessage(), ErrorManager.FATAL_EXIT, t);
    }
  }

  public static void main (String[] args)
  {
    PDFAppErrorDisplayDevice.initErrorManager(args, "ArtTrapFiles");
    LibArtCom.getInstance();

    ArtTrapFiles instance = new ArtTrapFiles ();
    // The parser returns the arguments that remain as file names, which are processed in order
    // with the one instance.
    Vector files=BeanCLParser.parseOptionsAndFileNames (instance, args);

    for (Enumeration enumeration=files.elements(); enumeration.hasMoreElements();)
    {
      String fileName=(String)enumeration.nextElement();
      instance.doIt(fileName);
      System.err.println();
    }
  }
}
