/*
 * Writes a one-page PDF test form of square control fields, 256 tint steps for each of four
 * separation inks. The fields flow left to right in rows that wrap near half a metre, and the ink
 * change does not reset the position. The page is then sized to the union of all the fields and
 * saved.
 */
package de.ralvimex.fmscreengen;

import de.ralvimex.dotgain.ControlField;
import de.ralvimex.std.error.ErrorManager;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFSeparationColorSpace;
import de.ralvimex.std.pdf.graphicobjects.PDFCompositeGObject;
import de.ralvimex.std.pdf.objects.ContentGenerator;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFReal;
import de.ralvimex.std.pdf.objects.PDFRectangle;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

public class TestForm {

  private static final Distance ZERO = new Distance(0, DistanceUnit.MM);
  private static final Distance WIDTH = new Distance(15, DistanceUnit.MM);
  private static final Distance FORMWIDTH = new Distance(.5, DistanceUnit.M);
  private static final String[] colors = {"Cyan", "Magenta", "Yellow", "Black"};

  public static void main(String[] args) {
    try {
      PDFCompositeGObject content = new PDFCompositeGObject();
      Distance x = ZERO;
      Distance y = ZERO;
      for (int j = 0; j < colors.length; j++) {
        PDFColorSpace colorSpace = new PDFSeparationColorSpace(new PDFName(colors[j]));
        // Each value is i/255, so i=0 gives 0, i=51 gives 0.2 and i=255 gives 1.0.
        for (int i = 0; i < 256; i++) {
          ControlField c = new ControlField();
          c.setValue(new PDFReal( i / 255d));
          c.setX(x);
          c.setY(y);
          c.setWidth(WIDTH);
          c.setHeight(WIDTH);
          c.setColorSpace(colorSpace);
          content.add(c);
          PDFRectangle bbox = c.getBoundingBox();
          // The next field starts at this field's right edge, converted from points.
          x = new Distance(bbox.getUpperRightX().getDouble(), DistanceUnit.POINT);
          // The wrap test runs after a field is placed, so a row can pass 0.5 m by up to one field
          // width.
          if (x.getValue(DistanceUnit.M) > FORMWIDTH.getValue(DistanceUnit.M)) {
            x = ZERO;
            y = new Distance(bbox.getUpperRightY().getDouble(), DistanceUnit.POINT);
          }
        }
      }
      PDF pdf = new PDF();
      ContentGenerator g = pdf.getPage(1).getForegroundGraphics(pdf);
      // The media box is taken from the combined bounding box, so every field falls on the page.
      pdf.getPage(1).setMediaBox(content.getBoundingBox());
      content.paint(g, pdf.getPage(1).getResources());
      g.close();
      pdf.writeToFile("TestForm.pdf");
    } catch (Throwable t) {
      ErrorManager.showError("TestForm failed: ", ErrorManager.FATAL_EXIT, t);
    }
  }
}
