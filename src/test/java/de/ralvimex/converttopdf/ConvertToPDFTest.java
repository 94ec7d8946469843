/*
 * Draws a 300 by 200 pixel image and writes it as a TIFF whose metadata sets the pixel size for
 * 150 dpi. It converts the TIFF with ConvertToPDF and checks the PDF text for the page size in
 * points and an image object.
 */
package de.ralvimex.converttopdf;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ConvertToPDF puts a raster image on a page of the image's size.
 */
class ConvertToPDFTest {

    @TempDir
    Path dir;

    @Test
    void tiffBecomesAPageOfItsSize() throws Exception {
        // The blue rectangle on white only keeps the image from being blank; the size checks do
        // not depend on it.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 300, 200);
        g.setColor(Color.BLUE);
        g.fillRect(30, 30, 240, 140);
        g.dispose();
        // 150 dpi: 300 x 200 pixels are 144 x 96 points
        File tif = dir.resolve("image.tif").toFile();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
        IIOMetadata meta = writer.getDefaultImageMetadata(
            ImageTypeSpecifier.createFromRenderedImage(image), writer.getDefaultWriteParam());
        IIOMetadataNode size = new IIOMetadataNode("HorizontalPixelSize");
        // The standard metadata gives the pixel size in millimetres: 25.4 / 150 is about 0.169 mm.
        // 300 pixels are 2 inches, which is 144 points, and 200 pixels are 96 points.
        size.setAttribute("value", String.valueOf(25.4 / 150));
        IIOMetadataNode vsize = new IIOMetadataNode("VerticalPixelSize");
        vsize.setAttribute("value", String.valueOf(25.4 / 150));
        IIOMetadataNode dimension = new IIOMetadataNode("Dimension");
        dimension.appendChild(size);
        dimension.appendChild(vsize);
        IIOMetadataNode root = new IIOMetadataNode("javax_imageio_1.0");
        root.appendChild(dimension);
        // mergeTree adds the dimension node to the writer's default metadata in the standard
        // format, so that format must be supported.
        meta.mergeTree("javax_imageio_1.0", root);
        ImageOutputStream out = ImageIO.createImageOutputStream(tif);
        writer.setOutput(out);
        writer.write(new IIOImage(image, null, meta));
        // Closing the stream flushes the TIFF before ConvertToPDF reads it.
        out.close();

        File pdf = dir.resolve("image.pdf").toFile();
        ConvertToPDF.run(new String[] { "-o", pdf.getPath(), tif.getPath() });

        // ISO-8859-1 decodes any bytes, so binary stream data can't break the text checks.
        String text = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(text.startsWith("%PDF-"));
        // the page's own MediaBox, after the A4 default of the page tree
        assertTrue(text.matches("(?s).*/MediaBox \\[ 0 0 144\\.0000\\d* 96\\.0000\\d* \\].*"), "a page of 144 x 96 points");
        // Both the spaced and the unspaced form of the subtype entry are accepted.
        assertTrue(text.contains("/Subtype /Image") || text.contains("/Subtype/Image"));
    }
}
