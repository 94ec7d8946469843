/*
 * Strokes the outline of one of a page's boxes onto the page's foreground graphics. The box name,
 * stroke color and line width come from rule parameters, registered with defaults of MediaBox,
 * black and 1 mm. exec parses each of them from its string form on every call.
 */
package de.ralvimex.std.pdf.rules.page;

import de.ralvimex.std.gui.rules.PDFNameEnumEditor;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFColor;
import de.ralvimex.std.pdf.graphicobjects.CTM;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFPage;
import de.ralvimex.std.pdf.objects.PDFPageBoxEnum;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.pdf.objects.PDFResources;
import de.ralvimex.std.pdf.objects.PaintOperation;
import de.ralvimex.std.rules.Action;
import de.ralvimex.std.rules.Subject;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.beans.PropertyEditorManager;

public class DrawPageBoxAction extends Action {

  private static final String WIDTH = "Width";
  private static final String COLOR = "Color";
  private static final String BOX   = "Box";
  
  static {
    // Registers PDFNameEnumEditor with java.beans as the property editor for PDFPageBoxEnum
    // values, once when the class loads.
    PropertyEditorManager.registerEditor(PDFPageBoxEnum.class, PDFNameEnumEditor.class);
  }

  private static PDFColor BLACK = new PDFColor(0, 0, 0, 1);
  private static Distance defaultLineWidth = new Distance(1, DistanceUnit.MM);

  @Override
  public void exec(Subject subject, CTM ctm, PDFResources pageResources) throws Exception {
    PDFPage page = (PDFPage) subject;
    ContentGenerator graphics = page.getForegroundGraphics(null);
    String box = fetchParameter(BOX);
    // The Box parameter string is parsed as a PDF object, mapped to a box enum, and the page's
    // rectangle for that box is fetched.
    PDFPageBoxEnum pageBoxEnum = PDFPageBoxEnum.getInstance(PDF.parseObject(box));
    PDFRectangle rectangle = page.fetchBoxByName(pageBoxEnum);
    String color = fetchParameter(COLOR);
    PDFColor pdfColor = PDFColor.valueOf(color);
    String lineWidthAsString = fetchParameter(WIDTH);
    Distance lineWidth = Distance.valueOf(lineWidthAsString);
    // gSave and gRestore enclose the color and width changes, so content drawn later on the
    // foreground graphics keeps its own state.
    graphics.gSave();
    pdfColor.set(graphics, PaintOperation.Stroke);
    graphics.setlinewidth(lineWidth.getValue(DistanceUnit.POINT));
    graphics.rectangle(rectangle);
    graphics.stroke();
    graphics.gRestore();
    // The generator is obtained anew on each call and closed here once the stroke is written.
    graphics.close();
  }

  @Override
  public Class subjectType() {
    return PDFPage.class;
  }

  @Override
  public void registerParameters(String traverseKey) {
    registerParameter(COLOR, traverseKey, PDFColor.class, BLACK.toString());
    registerParameter(BOX, traverseKey, PDFPageBoxEnum.class, PDFPageBoxEnum.MediaBox.toString());
    registerParameter(WIDTH, traverseKey, Distance.class, defaultLineWidth.toString());
    // This action's own parameters are registered before the inherited ones.
    super.registerParameters(traverseKey);
  }

  @Override
  public String toString() {
    return getMessage("displayName");
  }
}
