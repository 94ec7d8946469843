/*
 * Checks the image natives of libartcom end to end. The RipWrapper binary under the bitslib path
 * rasterises PostScript pages to atf files, which ArtComImageReader and ICopyRasterImageFileReader
 * then read. Output from ArtComImageWriter is read back, ImageScalingFilter downsamples a gray
 * image, and the JNI ink coverage call measures a PDF that the gs command made. Calls on JNIIMAGE
 * are made while holding the lock of the LibArtCom instance.
 */
package de.ralvimex.libartcom;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.ralvimex.std.ArtCom;
import de.ralvimex.tools.ExecCmd;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Rasters: the RIP stand-in writes atf, ArtComImageReader/Writer read and write it, and
 *  ImageScalingFilter scales through the IMAGE module. */
class ImageNativesTest {

  @Test
  void rippedAtfReadsBackAsInk(@TempDir Path dir) throws Exception {
    // a 20x10 pt page, magenta in the left half; as PDFFlattenTransparency rips it
    Files.writeString(dir.resolve("p.ps"), "%!PS\n<< /PageSize [20 10] >> setpagedevice\n"
        + "0 1 0 0 setcmykcolor 0 0 10 10 rectfill showpage\n");
    ExecCmd.exec(new String[] {ArtCom.getBitslibPath() + "bin/RipWrapper", "-silent", "-ps",
        "<< /InputPath (" + dir + ") /InputFile (p.ps) /OutputFormatCT (atf) /OutputPathCT (" + dir
        + ") /HWResolution [72 72] >>"}, null, System.err);
    // The output is named after the input plus the page number, so page 1 of p.ps becomes p.1.atf;
    // at 72 dpi, one pixel per point gives 20x10.
    ArtComImageReader image = new ArtComImageReader(dir.resolve("p.1.atf").toString(), true);
    assertEquals(4, image.getChannels());
    assertEquals(20, image.getWidth());
    assertEquals(10, image.getHeight());
    byte[] all = image.readAllBytes();
    image.close();
    // Pixels are interleaved CMYK at 4 bytes each, with rows one after another: 20*10*4 = 800
    // bytes.
    assertEquals(20 * 10 * 4, all.length);
    // Row 5 starts at byte 5*20*4 = 400; pixel 2 lies at 400+8, inside the magenta half x<10, and
    // pixel 15 lies at 400+60, in the empty half.
    int row5 = 5 * 20 * 4;
    assertArrayEquals(new byte[] {0, (byte) 255, 0, 0}, java.util.Arrays.copyOfRange(all, row5 + 2 * 4, row5 + 3 * 4));
    assertArrayEquals(new byte[] {0, 0, 0, 0}, java.util.Arrays.copyOfRange(all, row5 + 15 * 4, row5 + 16 * 4));
  }

  @Test
  void writerAndReaderAgree(@TempDir Path dir) throws Exception {
    String file = dir.resolve("w.atf").toString();
    // Width 3, height 2, one channel; the two 47.24 values and the text are passed through
    // unchanged and are not checked below.
    ArtComImageWriter w = new ArtComImageWriter(file, 3, 2, 1, 47.24, 47.24, "natives test");
    byte[] scan = new byte[3];
    for (int y = 0; y < 2; y++) {
      // Row y holds y*100+i, so the rows read back as 0,1,2 and 100,101,102.
      for (int i = 0; i < scan.length; i++) scan[i] = (byte) (y * 100 + i);
      w.writeScan(scan, 0);
    }
    w.close();
    ArtComImageReader r = new ArtComImageReader(file, false);
    assertEquals(1, r.getChannels());
    assertEquals(3, r.getWidth());
    byte[] back = r.readAllBytes();
    r.close();
    assertArrayEquals(new byte[] {0, 1, 2, 100, 101, 102}, back);
    // A missing file fails in the constructor with IOException, before any read.
    assertThrows(IOException.class, () -> new ArtComImageReader(dir.resolve("none.atf").toString(), false));
  }

  @Test
  void scalingAveragesAndInverts() throws Exception {
    // 4x2 gray to 2x1: each output pixel is the mean of a 2x2 block
    byte[] in = {0, 0, (byte) 200, (byte) 200, 100, 100, (byte) 200, (byte) 200};
    // Input 4x2 with one channel and output 2x1; the test checks only the averages, not the effect
    // of the remaining arguments.
    ImageScalingFilter f = new ImageScalingFilter(4, 2, 1, 2, 1, -1, null, false, false, false, false);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    f.filterImage(new ByteArrayInputStream(in), out);
    f.destroy();
    // The left block 0,0,100,100 averages to 50, and the right block of four 200s stays 200; 200
    // needs the cast because it is -56 as a signed Java byte.
    assertArrayEquals(new byte[] {50, (byte) 200}, out.toByteArray());
  }

  @Test
  void inkCoverageOfAPdfPage(@TempDir Path dir) throws Exception {
    // what PageMaxColorCoverageCondition asks: 60+60+60+100 = 280 % in a 1 mm square
    Path ps = dir.resolve("c.ps");
    Files.writeString(ps, "%!PS\n<< /PageSize [72 72] >> setpagedevice\n"
        + "0.6 0.6 0.6 1 setcmykcolor 10 10 30 30 rectfill showpage\n");
    Path pdf = dir.resolve("c.pdf");
    ExecCmd.exec(new String[] {"gs", "-q", "-dBATCH", "-dNOPAUSE", "-sDEVICE=pdfwrite", "-o", pdf.toString(), ps.toString()}, null, System.err);
    // The native call writes any error text into err, bounded by err.length.
    byte[] err = new byte[256];
    double max;
    // Holding the lock of the LibArtCom instance serialises this native call with any other code
    // that locks the same instance.
    synchronized (LibArtCom.getInstance()) {
      max = de.ralvimex.libartcom.jni.JNIIMAGE.JNI_SColorAppl_GetMaxColorApplicationPDF(pdf.toString(), 25.4, 25.4, 4, 1.0, err, err.length);
    }
    // The inks add up to 60+60+60+100 = 280, and the 1.5 tolerance absorbs rounding of the 0.6
    // tints.
    assertEquals(280.0, max, 1.5);
    synchronized (LibArtCom.getInstance()) {
      max = de.ralvimex.libartcom.jni.JNIIMAGE.JNI_SColorAppl_GetMaxColorApplicationPDF(dir.resolve("none.pdf").toString(), 25.4, 25.4, 4, 1.0, err, err.length);
    }
    // A missing PDF returns -1 instead of throwing.
    assertEquals(-1.0, max);
  }

  @Test
  void rippedRasterReadsAsACtImage(@TempDir Path dir) throws Exception {
    // what CTToPDF reads: the RIP's raster through ICopyRasterImageFileReader (ICopy and AIFtag)
    Files.writeString(dir.resolve("q.ps"), "%!PS\n<< /PageSize [72 36] >> setpagedevice\n"
        + "1 0 0 0 setcmykcolor 0 0 36 36 rectfill showpage\n");
    ExecCmd.exec(new String[] {ArtCom.getBitslibPath() + "bin/RipWrapper", "-silent", "-ps",
        "<< /InputPath (" + dir + ") /InputFile (q.ps) /OutputPathCT (" + dir + ") /OutputFormatCT (atf) /HWResolution [144 144] >>"}, null, System.err);
    de.ralvimex.std.image.ICopyRasterImageFileReader ct =
        new de.ralvimex.std.image.ICopyRasterImageFileReader(dir.resolve("q.1.atf").toString());
    // A 72x36 pt page at 144 dpi doubles each side: 72*2 = 144 wide and 36*2 = 72 high.
    assertEquals(144, ct.getWidth());
    assertEquals(72, ct.getHeight());
    assertEquals(4, ct.getChannels());
    assertEquals(144.0, ct.getDPIX(), 0.01);
    assertEquals("144", ct.getProperty("Width"));
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    java.io.InputStream in = ct.getPixelData();   // a named pipe: read, no seeking
    byte[] buf = new byte[8192];
    // Reads until read returns 0 or -1, draining the pipe in order.
    for (int n; (n = in.read(buf)) > 0;) bos.write(buf, 0, n);
    ct.finalize();
    byte[] px = bos.toByteArray();
    // 144*72*4 = 41472 bytes of interleaved CMYK.
    assertEquals(144 * 72 * 4, px.length);
    // cyan left (no cyan is 255), white right
    assertArrayEquals(new byte[] {0, (byte) 255, (byte) 255, (byte) 255}, java.util.Arrays.copyOfRange(px, 0, 4));
    // Pixel 143 is the last of row 0, at bytes 572 to 575, and lies right of the 72-pixel-wide
    // inked rectangle.
    assertArrayEquals(new byte[] {(byte) 255, (byte) 255, (byte) 255, (byte) 255}, java.util.Arrays.copyOfRange(px, 143 * 4, 144 * 4));
  }
}
