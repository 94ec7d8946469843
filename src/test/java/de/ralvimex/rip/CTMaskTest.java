package de.ralvimex.rip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.content.ContentObjectSequence;
import de.ralvimex.std.pdf.content.ContentSequenceFactory;
import de.ralvimex.std.pdf.content.objects.PathObject;
import de.ralvimex.std.pdf.content.objects.ShadingObject;
import de.ralvimex.std.pdf.commandlineapps.PageAppsTest;
import de.ralvimex.std.pdf.objects.PDFDictionary;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.pdf.objects.ShadingPatternDict;
import de.ralvimex.std.pdf.objects.TilingPatternDict;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The contone mask that APPE lays over a page before it rips it. */
class CTMaskTest {

  private static final String SHADING = "<< /ShadingType 2 /ColorSpace /DeviceCMYK /Coords [0 0 10 0]"
      + " /Function << /FunctionType 2 /Domain [0 1] /C0 [1 0 0 0] /C1 [0 1 0 0] /N 1 >> >>";

  @Test
  void aShadingInATilingPatternKeepsItsColorants(@TempDir Path dir) throws Exception {
    // the cell of the mask is masked without overprinting, so its shading paints Cyan, Magenta,
    // Yellow and Black besides the mask channel
    ContentObjectSequence cell = maskCell(dir, "/Shading << /Sh1 6 0 R >>", "0 0 10 10 re W n /Sh1 sh\n", SHADING);
    assertEquals(5, ((ShadingObject) cell.get(0)).getShadingDict().getColorSpace().getComponents());
  }

  @Test
  void aShadingPatternInATilingPatternKeepsItsColorants(@TempDir Path dir) throws Exception {
    ContentObjectSequence cell = maskCell(dir, "/Pattern << /S1 6 0 R >>", "/Pattern cs /S1 scn 0 0 10 10 re f\n",
        "<< /Type /Pattern /PatternType 2 /Shading " + SHADING + " >>");
    PDFDictionary pattern = (PDFDictionary) ((PathObject) cell.get(0)).getFillColor().getColorValue().get(0);
    assertEquals(5, new ShadingPatternDict(pattern).getShading().getColorSpace().getComponents());
  }

  @Test
  void aShadingPatternWithoutAMaskSpaceStaysAsItIs(@TempDir Path dir) throws Exception {
    // RGB gets no mask colour space, so the cell paints the shading unmasked
    ContentObjectSequence cell = maskCell(dir, "/Pattern << /S1 6 0 R >>", "/Pattern cs /S1 scn 0 0 10 10 re f\n",
        "<< /Type /Pattern /PatternType 2 /Shading " + SHADING.replace("DeviceCMYK", "DeviceRGB")
            .replace("[1 0 0 0]", "[1 0 0]").replace("[0 1 0 0]", "[0 1 0]") + " >>");
    PDFDictionary pattern = (PDFDictionary) ((PathObject) cell.get(0)).getFillColor().getColorValue().get(0);
    assertEquals(3, new ShadingPatternDict(pattern).getShading().getColorSpace().getComponents());
  }

  /**
   * Masks a page filled with a tiling pattern whose cell paints the given content with the given
   * resources and sixth object, and returns the content of the cell of the mask pattern.
   */
  private static ContentObjectSequence maskCell(Path dir, String cellResources, String cellContent, String object6)
      throws Exception {
    String[] objects = {
      "<< /Type /Catalog /Pages 2 0 R >>",
      "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
      "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 100 100] /Resources << /Pattern << /P1 5 0 R >> >>"
          + " /Contents 4 0 R >>",
      stream("", "/Pattern cs /P1 scn 0 0 100 100 re f\n"),
      stream("/Type /Pattern /PatternType 1 /PaintType 1 /TilingType 1 /BBox [0 0 20 20] /XStep 20 /YStep 20"
          + " /Resources << " + cellResources + " >>", cellContent),
      object6
    };
    Path in = PageAppsTest.write(dir.resolve("tile.pdf"), objects);
    PDF pdf = new PDF(in.toString());
    RipParameterDict parameters = new RipParameterDict();
    CTMask.mask(pdf, parameters.getValue_SpecialBlendEpsilon().intValue(), new SelectPage(parameters.getValue_SelectPage()));
    Path out = dir.resolve("mask.pdf");
    pdf.writeToFile(out.toString());

    // the page paints the pattern and then its mask
    PDF mask = new PDF(out.toString());
    ContentObjectSequence page = mask.getPage(1).getContentSequence();
    assertEquals(2, page.size());
    PDFStream pattern = (PDFStream) ((PathObject) page.get(1)).getFillColor().getColorValue().get(0);
    return ContentSequenceFactory.contentFromTilingPattern(new TilingPatternDict(pattern), null,
        mask.getPage(1).getResources());
  }

  private static String stream(String entries, String content) {
    return "<< " + entries + " /Length " + content.length() + " >>\nstream\n" + content + "endstream";
  }
}
