/*
 * Extends the ALF conversion with a "ct" option, default "default.aif", naming an image that is
 * painted across the whole page before the base class draws its own content on top.
 */
package de.ralvimex.std.pdf.alftopdf;

import de.ralvimex.std.clp.CommandLineParser;
import de.ralvimex.std.clp.CommandLineParserException;
import de.ralvimex.std.image.PDFImage;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.objects.ContentGenerator;

import java.io.IOException;

public class PDFHrCombi extends ALFToPDF {
  private String ctname;

  public PDFHrCombi(String[] args) {
    super(args);
  }

  @Override
  protected CommandLineParser createCommandLineParser() {
    CommandLineParser clp = super.createCommandLineParser();
    clp.put("ct", "the ct file", String.class, "default.aif");
    return clp;
  }

  @Override
protected void parseOptions(CommandLineParser clp, String[] args) throws CommandLineParserException, PDFException {
    super.parseOptions(clp, args);
    ctname = (String) clp.get("ct");
  }

  @Override
protected void generateContent(ContentGenerator g) throws Exception {
    // A colour semantic is attached only if one is known for the image and it loads; an
    // IOException falls back to none.
    String acsname = PDFACColorSemantic.getACSNameForImage(ctname);
    PDFACColorSemantic acsct;
    if (acsname == null)
      acsct = null;
    else try
    {
      acsct =  new PDFACColorSemantic(acsname);
    } catch (IOException ioe)
    {
      acsct = null;
    }
    PDFImage ct = new PDFImage(ctname, acsct);
    g.gSave();
    // Image XObjects fill the unit square, so this scale stretches the image to the page;
    // gSave/gRestore confine the scale to it.
    g.scale(alf.getWidthPoints(), alf.getHeightPoints());
    g.setXObject(ct);
    g.gRestore();
    super.generateContent(g);
  }

  public static void main(String[] args) {
    new PDFHrCombi(args);
  }
}
