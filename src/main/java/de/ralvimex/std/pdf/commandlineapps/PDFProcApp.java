/*
 * Base class for command-line tools that work on one input PDF: it adds an input option, opens
 * that file in doIt, rejects encrypted files unless the subclass allows them, and passes the
 * document to processPDF before closing it.
 */
package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;

public abstract class
  PDFProcApp
extends
  PDFApp {
  protected String input;
  
  public PDFProcApp(String[] args) {
    super(args);
  }
  
  protected CommandLineParser createCommandLineParser() {
    CommandLineParser clp = super.createCommandLineParser();
    // The default input is the application's base name with ".pdf" added.
    clp.put("input",
            "the inputfile",
            String.class,
            getBaseName() + ".pdf");
    return clp;
  }
  
  protected void parseOptions(CommandLineParser clp,
                              String[] args)
  throws CommandLineParserException, PDFException {
    super.parseOptions(clp, args);
    input = (String)clp.get("input");
  }
  
  /**
   * whether encrypted input files may be processed
   **/
  protected static boolean canHandleEncryptedPDF = false;
  /**
   * Holds the document opened by doIt, so subclasses can reach it outside processPDF.
   */
  protected PDF pdf = null;
  
  protected void doIt() throws Exception {
    pdf = new PDF(input);
    // Encrypted input fails unless a subclass has set canHandleEncryptedPDF, which is shared by
    // all instances.
    if (pdf.isEncrypted() && !canHandleEncryptedPDF) {
      throw new PDFException("This file is encrypted and can not be processed");
    }
    processPDF(pdf);
    pdf.close();
  }
  
  abstract protected void processPDF(PDF pdf) throws Exception;
}
