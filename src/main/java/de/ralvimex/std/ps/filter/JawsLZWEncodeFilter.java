package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSDict;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the data written to it using the build-in PostScript
 * /LZWEncode filter and Jaws.
 */
public class JawsLZWEncodeFilter extends JawsEncodeFilter
{
  /**
   * Creates a new <CODE>JawsLZWEncodeFilter</CODE> to encode data
   * written to it.
   *
   * @param os the <CODE>OutputStream</CODE> to write the encoded data to.
   * @param parms the decode parameters, if needed.
   * @param inputLength the length of the input data, or -1 if unknown.
   *
   * @throws IOException if an error occurs.
   */
  public JawsLZWEncodeFilter(OutputStream os, PSDict parms,
                             int inputLength)
    throws IOException
  {
    // The filter name is given as a PostScript name literal. parms becomes its parameter
    // dictionary.
    super(os, "/LZWEncode", parms, inputLength);
  }

  /**
   * Creates a new <CODE>JawsLZWEncodeFilter</CODE> to encode data
   * written to it.
   *
   * @param os the <CODE>OutputStream</CODE> to write the encoded data to.
   * @param predictor the Predictor parameter.
   * @param columns the Columns parameter.
   * @param colors the Colors parameter.
   * @param bitsPerComponent the BitsPerComponent parameter.
   * @param inputLength the length of the input data, or -1 if unknown.
   *
   * @throws IOException if an error occurs.
   */
  public JawsLZWEncodeFilter(OutputStream os, int predictor,
                             int columns, int colors,
                             int bitsPerComponent,
                             int inputLength)
    throws IOException
  {
    // The Flate helper is reused here. /LZWEncode accepts the same Predictor, Columns, Colors and
    // BitsPerComponent keys.
    super(os, "/LZWEncode",
          JawsFlateDecodeFilter.psDict(predictor, columns, colors, bitsPerComponent),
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
      // Build LZW encode/decode-stream pair
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      ExternalPSEncodeFilter encoder =
        new JawsLZWEncodeFilter(bos, 1, 1, 1, 1, -1);

      // This resolves to JawsEncodeFilter.testPart1, which reports whether Jaws is available
      // before running the test.
      testPart1(bos, encoder);

      // Read the encoded data into the in-memory-buffer and use this for
      // the decoder.
      byte[] b = bos.toByteArray();
      ByteArrayInputStream bis = new ByteArrayInputStream(b);
      // The Java LZW decoder can be used because Predictor 1 adds no prediction step that it would
      // have to undo.
      LZWDecodeFilter decoder = new LZWDecodeFilter(bis);

      ExternalPSDecodeFilter.testPart2(decoder);
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
}
