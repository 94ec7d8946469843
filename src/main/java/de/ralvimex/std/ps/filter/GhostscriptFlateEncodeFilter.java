package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSDict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.InflaterInputStream;

/**
 * Encodes the data written to it using the build-in PostScript
 * /FlateEncode filter and Ghostscript.
 */
public class GhostscriptFlateEncodeFilter extends GhostscriptEncodeFilter
{
  /**
   * Creates a new <CODE>GhostscriptFlateEncodeFilter</CODE> to encode data
   * written to it.
   *
   * @param os the <CODE>OutputStream</CODE> to write the encoded data to.
   * @param parms the decode parameters, if needed.
   * @param inputLength the length of the input data, or -1 if unknown.
   *
   * @throws IOException if an error occurs.
   */
  public GhostscriptFlateEncodeFilter(OutputStream os, PSDict parms,
                                      int inputLength) throws IOException
  {
    // Despite the parameter name, parms becomes the parameter dictionary of /FlateEncode.
    super(os, "/FlateEncode", parms, inputLength);
  }

  /**
   * Creates a new <CODE>GhostscriptFlateEncodeFilter</CODE> to encode data
   * written to it.
   *
   * @param os the <CODE>OutputStream</CODE> to write the encoded data to.
   * @param predictor the Predictor for Flate Compression
   * @param columns the Columns for Flate Compression.
   * @param colors the Colors for Flate Compression.
   * @param bitsPerComponent the BitsPerComponent for Flate Compression.
   * @param inputLength the length of the input data, or -1 if unknown.
   *
   * @throws IOException if an error occurs.
   */
  public GhostscriptFlateEncodeFilter(OutputStream os, int predictor,
                                      int columns, int colors,
                                      int bitsPerComponent,
                                      int inputLength) throws IOException
  {
    // The decode filter's helper is reused because /FlateEncode takes the same four keys as
    // /FlateDecode.
    super(os, "/FlateEncode",
          GhostscriptFlateDecodeFilter.psDict(predictor, columns, colors, bitsPerComponent),
          inputLength);
  }

  /**
   * Simple test-method.
   *
   * @param args command-line parameters
   */
  public static void main(String[] args)
  {
    // Test it
    try
    {
      // Build deflate/inflate-stream pair
      ByteArrayOutputStream bos = new ByteArrayOutputStream();

      // Attention: no guarantee that the needed predictor, columns, colors
      // and bits-per-component parameters are correctly.
      // Just to run the test properly they are set to defaults.
      ExternalPSEncodeFilter encoder =
        new GhostscriptFlateEncodeFilter(bos, 1, 1, 1, 1, -1);

      // This resolves to GhostscriptEncodeFilter.testPart1, which reports whether Ghostscript is
      // available before running the test.
      testPart1(bos, encoder);

      // Read the encoded data into the in-memory-buffer and use this for
      // the decoder.
      byte[] b = bos.toByteArray();
      ByteArrayInputStream bis = new ByteArrayInputStream(b);
      // With Predictor 1, the output of /FlateEncode is a plain zlib stream, which Java's inflater
      // can read back.
      InflaterInputStream decoder = new InflaterInputStream(bis);

      ExternalPSDecodeFilter.testPart2(decoder);
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
}
