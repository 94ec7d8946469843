/*
 * Prints facts about a PDF from the command line. Each show method asks a PDFInfoProvider for a
 * value and passes it, with a label such as "bbox: ", to a PDFInfoFormat for output. The
 * one-argument constructor uses the default provider and the simple format for a parsed PDF. main
 * opens the last argument as the file and runs the options in the order they are given.
 */
package de.ralvimex.std.pdf;

public class PDFInfo {
  /**
   * Each string is both an option name, once a "-" is added, and an output label.
   */
  private static final String S_BBOX = "bbox";
  private static final String S_NOPP = "nopp";
  private static final String S_NOLP = "nolp";
  private static final String S_NOSC = "nosc";
  private static final String S_COMPOSITE = "composite";
  private static final String S_CUTMARK = "cutmark";

  private PDFInfoFormat _format;
  private PDFInfoProvider _provider;

  public PDFInfo(PDF pdf) throws PDFException {
    this(new PDFInfoDefaultProvider(pdf), new PDFInfoSimpleFormat());
  }

  /**
   * The provider and format can be replaced, which changes where values come from or how they are
   * shown.
   */
  public PDFInfo(PDFInfoProvider provider, PDFInfoFormat format) throws PDFException {
    _provider = provider;
    _format = format;
  }

  /**
   * show BBox of a pdf-file
   */
  public void showBBox() throws PDFException {
    _format.showBBox(S_BBOX + ": ", _provider.getBBox());

  }

  /**
   * show number of logical pages
   */
  public void showNumberOfLogicalPages() throws PDFException {
    _format.showNumberOfLogicalPages(S_NOLP + ": ", _provider.getNumberOfLogicalPages());
  }

  /**
   * show number of physical pages
   */
  public void showNumberOfPhysicalPages() throws PDFException {
    _format.showNumberOfPhysicalPages(S_NOPP + ": ", _provider.getNumberOfPhysicalPages());
  }

  /**
   * show if the document is composite
   */
  public void showComposite() throws PDFException {
    _format.showComposite(S_COMPOSITE + ": ", _provider.isComposite());
  }

  /**
   * show number of process colors and number of spot colors
   */
  public void showNumberOfSpotColors() throws PDFException {
    _format.showNumberOfSpotColors(S_NOSC + ": ", _provider.getNumberOfColors());
  }

  /**
   * show position of a cut mark on the first page
   */
  public void showCutMark() throws PDFException {
    _format.showCutMark(S_CUTMARK + ": ", _provider.getCutMarkPosition());
  }

  public static void main(final String[] args) {
    if (args.length == 0) {
      System.err.println("PDFInfo: " + PDFInfo.getVersion());

      System.err.println("usage: PDFInfo [options] <file.pdf>");
      System.err.println("[options]");
      System.err.println("-bbox : show bounding box.");
      System.err.println("-nolp : show number of logical pages.");
      System.err.println("-nopp : show number of physical pages.");
      System.err.println("-nosc : show number of process and spot colors for the first page.");
      System.err.println("-composite : show if the file is composite.");
      System.err.println("-cutmark : show the position of the cut mark on the first page (needs some computation time)");
      System.err.println("");

      System.exit(1);
    }
    PDF pdf = null;

    try {
      // The last argument must be the file; if it starts with "-", no file is taken to be given.
      if (args.length < 1 || args[args.length - 1].startsWith("-")) {
        System.err.println("No filename specified");
        System.exit(1);
      }
      pdf = new PDF(args[args.length - 1]);
      PDFInfo info = new PDFInfo(pdf);

      // Every argument except the last is an option and may repeat; an unknown option exits with
      // status 1 after the earlier ones have already printed.
      for (int i = 0; i < args.length - 1; i++) {
        if (args[i].equals("-" + S_BBOX))
          info.showBBox();
        else if (args[i].equals("-" + S_NOLP))
          info.showNumberOfLogicalPages();
        else if (args[i].equals("-" + S_NOPP))
          info.showNumberOfPhysicalPages();
        else if (args[i].equals("-" + S_NOSC))
          info.showNumberOfSpotColors();
        else if (args[i].equals("-" + S_COMPOSITE))
          info.showComposite();
        else if (args[i].equals("-" + S_CUTMARK))
          info.showCutMark();
        else {
          System.err.println("Unknown option '" + args[i]);
          System.exit(1);
        }
      }
    } catch (PDFException pe) {
      // Any PDFException from parsing or from a show method ends the program with its message,
      // stack trace and status 1.
      System.err.println("");
      System.err.println("Error: parsing pdf file " + args[args.length - 1]);
      System.err.println(pe.getMessage());
      pe.printStackTrace();
      System.exit(1);
    }
  }

  /**
   * A fixed revision string shown in the usage text.
   */
  private static String getVersion() {
    return "$Revision: 1.15 $";
  }

  /**
   * Writes to standard output with a prefix, unlike the other messages, which go to standard
   * error.
   */
  private void trace(String msg) {
    System.out.println("[PDFInfo] " + msg);
  }
}
