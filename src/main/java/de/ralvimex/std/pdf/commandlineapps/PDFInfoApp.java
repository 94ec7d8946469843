package de.ralvimex.std.pdf.commandlineapps;

/**
 *  Abstract base class for PDF information applications.
 */
public abstract class PDFInfoApp extends PDFProcApp
{
  /**
   * Default constructor.
   *
   * @param args String[] of arguments, given through args in main.
   */
  public PDFInfoApp(String[] args)
  {
    // All argument handling is left to PDFProcApp.
    super(args);
  }
}
