package de.ralvimex.std.pdf.commandlineapps;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.pdf.PDFException;

/**
 * Superclass for command line apps that produce a PDF file
 */
public abstract class PDFMakerApp extends PDFApp
{

  /**
   * The output PDF file specified in commandline option "output"
   */
  protected String output;

  /**
   * The constructor for this app
   * 
   * @param args
   *          the command line arguments
   */
  public PDFMakerApp(String[] args)
  {
    super(args);
  }


  /**
   * Install basic options for this command line application
   * 
   * @return the newly created options
   */
  @Override
  protected CommandLineParser createCommandLineParser()
  {
    CommandLineParser clp = super.createCommandLineParser();
    // The default output name is the base name plus ".pdf". Subclasses read the chosen name from
    // the output field after parseOptions.
    clp.put("output", "the outputfile", String.class, getBaseName() + ".pdf");
    return clp;
  }


  /**
   * Extracts the common options for this command line application.
   * 
   * @param clp
   *          the command line parser that was installed by {@link #createCommandLineParser()}
   * @param args
   *          the command line arguments as delivered to the main function
   * @throws CommandLineParserException
   *           if there is something wrong with the command line arguments.
   * @throws PDFException
   *           if the superclass fails to process its options
   */
  @Override
  protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException
  {
    super.parseOptions(clp, args);
    output = (String) clp.get("output");
  }


  /**
   * Creates the PDF file by calling {@link #createPDF()}.
   * 
   * @throws Exception
   *           if the PDF cannot be created
   */
  @Override
  protected void doIt() throws Exception
  {
    // Subclasses put their work in createPDF rather than overriding doIt, so every maker app runs
    // through this one path.
    createPDF();
  }

  
  /**
   * The essential producer method: creates the outputfile based on the given arguments.
   * 
   * @throws Exception
   *           if anything goes wrong.
   */
  protected abstract void createPDF() throws Exception;
}
