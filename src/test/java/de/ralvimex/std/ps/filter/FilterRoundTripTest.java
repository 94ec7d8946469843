package de.ralvimex.std.ps.filter;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;
import org.junit.jupiter.api.Test;

/**
 * Checks the PostScript encode and decode filters against one another, against fixed expected
 * encodings, and against java.util.zip. Each check writes a sample through an encoder into memory,
 * reads it back through the matching decoder, and compares the bytes. Encoder and Decoder let a
 * constructor reference or lambda stand for any filter.
 */
class FilterRoundTripTest {

  interface Encoder { OutputStream open(OutputStream os) throws Exception; }
  interface Decoder { InputStream open(InputStream is) throws Exception; }

  /** runs, every byte value, a zero group (ASCII85 'z') and text: 3 rows of 100 bytes */
  static byte[] sample() {
    byte[] b = new byte[300];
    // Bytes 0 to 255 cover every value once, the 24 sevens at 256 to 279 form a run, and the 20
    // text bytes fill 280 to 299.
    for (int i = 0; i < 256; i++) b[i] = (byte) i;
    for (int i = 256; i < 280; i++) b[i] = 7;
    byte[] t = "Man is distinguished".getBytes();
    System.arraycopy(t, 0, b, 280, t.length);
    return b;
  }

  static byte[] encode(Encoder e, byte[] data) throws Exception {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    OutputStream os = e.open(bos);
    // The first 100 bytes (or all of them, if there are fewer) go out in one array write, and the
    // rest one byte at a time, so both write paths are used.
    int n = Math.min(100, data.length);
    os.write(data, 0, n);                         // in pieces, as the PDF writer does
    for (int i = n; i < data.length; i++) os.write(data[i]);
    // Closing the encoder lets it write any held-back data and its end marker, so the result is
    // read from the buffer only after that.
    os.close();
    return bos.toByteArray();
  }

  static byte[] decode(Decoder d, byte[] data) throws Exception {
    // The decoder is read to its end and closed even if reading fails.
    try (InputStream is = d.open(new ByteArrayInputStream(data))) {
      return is.readAllBytes();
    }
  }

  static void roundTrip(Encoder e, Decoder d) throws Exception {
    byte[] data = sample();
    assertArrayEquals(data, decode(d, encode(e, data)));
  }

  @Test
  void asciiFiltersWriteTheStandardEncodings() throws Exception {
    byte[] man = "Man is distinguished".getBytes("ISO-8859-1");
    assertEquals("9jqo^BlbD-BleB1DJ+*+F(f,q~>",
        new String(encode(ASCII85EncodeFilter::new, man), "ISO-8859-1").replaceAll("\\s", ""));
    // Four zero bytes are expected to encode as a single z followed by the end marker.
    assertEquals("z~>", new String(encode(ASCII85EncodeFilter::new, new byte[4]), "ISO-8859-1").trim());
    // The case is not fixed, so the hex output is lower-cased before it is compared.
    assertEquals("4d616e>", new String(encode(ASCIIHexEncodeFilter::new, "Man".getBytes()), "ISO-8859-1").trim().toLowerCase());
    // The decoder is expected to skip the space and newline between hex digits.
    assertArrayEquals("Man".getBytes(), decode(ASCIIHexDecodeFilter::new, "4D 61\n6e>".getBytes()));
  }

  @Test
  void encodedDataDecodesToTheOriginal() throws Exception {
    roundTrip(ASCII85EncodeFilter::new, ASCII85DecodeFilter::new);
    roundTrip(ASCIIHexEncodeFilter::new, ASCIIHexDecodeFilter::new);
    roundTrip(AdobeRunLengthEncodeFilter::new, AdobeRunLengthDecodeFilter::new);
    roundTrip(LZWEncodeFilter::new, LZWDecodeFilter::new);
    // Each pair runs on the same 300-byte sample, so a loss or change in any filter shows as an
    // array mismatch.
    roundTrip(os -> new LZWEncodeFilter(os, 0), is -> new LZWDecodeFilter(is, 0));
    // TIFF prediction on rows of 50 RGB-like pixels of two bytes
    roundTrip(os -> new PredictorEncodeFilter(os, 2, 8, 2, 50),
              is -> new PredictorDecodeFilter(is, 2, 8, 2, 50));
  }

  @Test
  void lzwEndOfDataAfterTheCodesGrowTo10Bits() throws Exception {
    // the entry the decoder adds for the last code of these 255 bytes widens the codes, so the
    // end-of-data code after it has to be 10 bits wide
    byte[] data = new byte[255];
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    assertArrayEquals(data, decode(is -> new LZWDecodeFilter(is, 0), encode(os -> new LZWEncodeFilter(os, 0), data)));
  }

  @Test
  void runLengthLiteralsMayArriveInPieces() throws Exception {
    // as from a pipe: one byte a read call, so the literal record "abc" comes in three reads
    InputStream pipe = new FilterInputStream(new ByteArrayInputStream(new byte[] { 2, 'a', 'b', 'c', (byte) 128 })) {
      public int read(byte[] b, int off, int len) throws IOException {
        // Each read returns at most one byte, however many are asked for.
        return super.read(b, off, Math.min(len, 1));
      }
    };
    assertArrayEquals("abc".getBytes(), new AdobeRunLengthDecodeFilter(pipe).readAllBytes());
  }

  @Test
  void eightBitSamplesReadToTheirEndHaveNoMore() throws Exception {
    // without a decode array the bytes are copied through, with [1 0] each sample is inverted
    PS8BitSampleInputStream plain = new PS8BitSampleInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }));
    PS8BitSampleInputStream inverted = new PS8BitSampleInputStream(new ByteArrayInputStream(new byte[] { 1, 2 }), new double[] { 1, 0 });
    assertArrayEquals(new byte[] { 1, 2 }, plain.readAllBytes());
    // With the decode array [1 0], a sample s becomes 255 - s, so 1 gives 254 and 2 gives 253.
    assertArrayEquals(new byte[] { (byte) 254, (byte) 253 }, inverted.readAllBytes());
    assertFalse(plain.hasMoreSamples());
    assertFalse(inverted.hasMoreSamples());
  }

  @Test
  void ghostscriptFlateMatchesJavasZlib() throws Exception {
    // Each direction mixes filters: Ghostscript encoding is read back by the JDK inflater, and JDK
    // deflate output by the Ghostscript decoder, so both must use the same zlib stream format.
    roundTrip(os -> new GhostscriptFlateEncodeFilter(os, 1, 1, 1, 1, -1), InflaterInputStream::new);
    roundTrip(DeflaterOutputStream::new, is -> new GhostscriptFlateDecodeFilter(is, 1, 1, 1, 8));
  }
}
