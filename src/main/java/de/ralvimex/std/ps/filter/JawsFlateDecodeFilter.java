package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.ps.PSInt;
import de.ralvimex.std.ps.PSName;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DeflaterOutputStream;

/**
 * Decodes the data read from it using the build-in PostScript
 * /FlateDecode filter and Jaws.
 */
public class JawsFlateDecodeFilter extends JawsDecodeFilter
{
   /**
    * Creates a new <CODE>JawsFlateDecodeFilter</CODE> to decode data
    * read from <CODE>in</CODE>.
    *
    * @param in the <CODE>InputStream</CODE> to read from.
    * @param parms the decode parameters, if needed.
    *
    * @throws FileNotFoundException if an error occurs.
    * @throws IOException if an error occurs.
    */
  public JawsFlateDecodeFilter(InputStream in, PSDict parms)
    throws FileNotFoundException, IOException
  {
    // The filter name is given as a PostScript name literal, with its leading slash.
    super(in, "/FlateDecode", parms);
  }

  /**
   * Creates a new <CODE>JawsFlateDecodeFilter</CODE> to decode data
   * read from <CODE>in</CODE>.
   *
   * @param in the <CODE>InputStream</CODE> to read from.
   * @param predictor the Predictor for Flate Compression
   * @param columns the Columns for Flate Compression.
   * @param colors the Colors for Flate Compression.
   * @param bitsPerComponent the BitsPerComponent for Flate Compression.
   *
   * @throws FileNotFoundException if an error occurs.
   * @throws IOException if an error occurs.
   */
  public JawsFlateDecodeFilter(InputStream in, int predictor, int columns,
                               int colors, int bitsPerComponent)
    throws FileNotFoundException, IOException
  {
    // psDict is static because it has to build the dictionary before the superclass constructor
    // runs.
    super(in, "/FlateDecode", psDict(predictor, columns, colors, bitsPerComponent));
  }

  /**
   * Generate an PS-Dictionary with the given Flate-parameters.
   *
   * @param predictor the Predictor for Flate Compression
   * @param columns the Columns for Flate Compression.
   * @param colors the Colors for Flate Compression.
   * @param bitsPerComponent the BitsPerComponent for Flate Compression.
   * @return a PostScript Dictionary
   */
  public static PSDict psDict(int predictor, int columns, int colors,
                              int bitsPerComponent)
  {
    // The capacity of 4 matches the four entries put below.
    PSDict dict = new PSDict( 4 );
    // These keys are stored without a slash. They are the PostScript parameter names for Flate
    // prediction.
    dict.put(new PSName("Predictor"), new PSInt(predictor));
    dict.put(new PSName("Columns"), new PSInt(columns));
    dict.put(new PSName("Colors"), new PSInt(colors));
    dict.put(new PSName("BitsPerComponent"), new PSInt(bitsPerComponent));

    return dict;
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
      // Build inflate/deflate-stream pair
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // Java's deflater writes the zlib format that /FlateDecode reads, so Jaws is needed only for
      // the decoding side.
      FilterOutputStream encoder = new DeflaterOutputStream(bos);

      // This resolves to JawsDecodeFilter.testPart1, which accepts the FilterOutputStream used
      // here.
      testPart1(bos, encoder);

      // Read the encoded data into the in-memory-buffer and use this for
      // the decoder.
      byte[] b = bos.toByteArray();
      ByteArrayInputStream bis = new ByteArrayInputStream(b);
      ExternalPSDecodeFilter decoder =
        new JawsFlateDecodeFilter(bis, 1, 1, 1, 1);
      // Predictor 1 means no prediction, so the values 1 for Columns, Colors and BitsPerComponent
      // leave the data unchanged.
      testPart2(decoder);
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
}
