/*
 * Converts two small images with PDFImage. A JPEG written by ImageIO is turned into a PDF, which
 * is read back as text to check its header and image size. A binary greymap is checked for its
 * size in points. The null colour semantic is cast so that the constructor overload taking
 * PDFACColorSemantic is chosen.
 */
package de.ralvimex.std.image;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.ralvimex.std.pdf.PDFACColorSemantic;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PDFImageTest {

  /** A JPEG becomes a one-image PDF, as PDFImage.main does it (through the ICopy stand-in). */
  @Test
  void jpegBecomesAnImagePDF(@TempDir Path dir) throws Exception {
    BufferedImage rgb = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
    // Left half red and right half blue, so the JPEG has real content; only the 30 by 20 size is
    // checked.
    for (int x = 0; x < 30; x++)
      for (int y = 0; y < 20; y++)
        rgb.setRGB(x, y, (x < 15 ? Color.RED : Color.BLUE).getRGB());
    Path jpeg = dir.resolve("photo.jpg");
    // ImageIO.write returns false when no writer for the format exists, so this guards the rest of
    // the test.
    assertTrue(ImageIO.write(rgb, "jpeg", jpeg.toFile()));
    Path out = dir.resolve("photo.pdf");

    PDFImage img = new PDFImage(jpeg.toString(), (PDFACColorSemantic) null);
    img.getPDF(jpeg.toString()).writeToFile(out.toString());

    // ISO-8859-1 maps each byte to one char, so binary stream data cannot break the string and the
    // dictionary keys can be matched as text.
    String pdf = new String(Files.readAllBytes(out), StandardCharsets.ISO_8859_1);
    assertTrue(pdf.startsWith("%PDF"), pdf.substring(0, 20));
    // (?s) lets .* run across line breaks, and \b keeps /Width 30 from matching a longer number
    // such as 300.
    assertTrue(pdf.matches("(?s).*/Width 30\\b.*") && pdf.matches("(?s).*/Height 20\\b.*"), "image size");
  }

  /** A .ppm is read directly; one without resolution comments is taken at 72 dpi, a pixel a point. */
  @Test
  void ppmWithoutResolutionIsTakenAt72Dpi(@TempDir Path dir) throws Exception {
    Path ppm = dir.resolve("plain.ppm");
    // Binary greymap header P5, 4 by 2 pixels with a maximum of 255, followed by eight zero bytes,
    // one per pixel.
    Files.write(ppm, "P5\n4 2\n255\n\0\0\0\0\0\0\0\0".getBytes(StandardCharsets.ISO_8859_1));

    PDFImage img = new PDFImage(ppm.toString(), (PDFACColorSemantic) null);

    // At 72 dpi a pixel is 1/72 inch, which is one point, so 4 by 2 pixels give 4 by 2 points.
    assertEquals(4.0, img.getWidthPoints(), 1e-9);
    assertEquals(2.0, img.getHeightPoints(), 1e-9);
  }
}
