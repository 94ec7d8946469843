package de.ralvimex.std.ps.filter;

import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.std.util.StreamUtils;
import de.ralvimex.tools.Jaws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes the data read from it using some build-in PostScript
 * de-code-filter with program Jaws.
 * <p>
 * The external Jaws program is started at the first <CODE>read()</CODE>,
 * after all input data has been copied into a temporary file.
 * </p>
 */
public class JawsDecodeFilter extends ExternalPSDecodeFilter
{
  /**
   * Creates a new <CODE>JawsDecodeFilter</CODE> to decode data
   * read from <CODE>in</CODE>.
   *
   * @param in the <CODE>InputStream</CODE> to read from.
   * @param psCode the PostScript-program to use for en-/decoding.
   *
   * @throws FileNotFoundException if an error occurs.
   * @throws IOException if an error occurs.
   */
  public JawsDecodeFilter(InputStream in, String psCode)
    throws FileNotFoundException, IOException
  {
    super(in, psCode);
  }

  /**
   * Creates a new <CODE>JawsDecodeFilter</CODE> to decode data
   * read from <CODE>in</CODE>.
   *
   * @param in the <CODE>InputStream</CODE> to read from.
   * @param filter the name of the de-code filter (e.g. <CODE>/FlateDecode</CODE>)
   * @param decodeParms the decode parameters, if needed.
   *
   * @throws FileNotFoundException if an error occurs.
   * @throws IOException if an error occurs.
   */
  public JawsDecodeFilter(InputStream in, String filter, PSDict decodeParms)
    throws FileNotFoundException, IOException
  {
    super(in, filter, decodeParms);
  }

  /**
   * Reads up to <code>len</code> bytes from the external PostScript
   * de-code-filter into an array of bytes.
   *
   * @param      b     the buffer into which the data is read.
   * @param      off   the start offset in array <code>b</code>
   *                   at which the data is written.
   * @param      len   the maximum number of bytes to read.
   * @return     the total number of bytes read into the buffer, or
   *             <code>-1</code> if the pipe delivered no data.
   * @throws     IOException if an I/O error occurs.
   *
   */
  @Override
  public int read(byte[] b, int off, int len) throws IOException
  {
    // Requests that would write past the end of b are rejected. For example, with b.length 10, off
    // 4 and len 8, 4 + 8 = 12 > 10, so this throws.
    if (off + len > b.length)
    {
      throw new IOException("Buffer to small: " +
                            "buffer size is " + b.length +
                            ", offset is " + off +
                            ", length is " + len);
    }

    int result;

    // the pipe is created at the first read(), after all input has been
    // copied into the temporary file.
    if (pipe == null)
    {
      // copy all input into the temporary file.
      StreamUtils.copy(in, tmpStream);
      // Closing flushes the copied input into the file before Jaws reads it. The stream is then
      // dropped, since nothing else is written to it.
      tmpStream.close();
      tmpStream = null;

      // create the pipe with the correct execution-parameters.
      String cmd = "Jaws -norip < " + tmpFile.toString();
      // The < redirection in the command makes the temporary file Jaws's standard input. The pipe
      // is opened for reading, so read() receives Jaws's output.
      pipe = new NativePipe(cmd, NativePipe.READ);

      if (pipe == null)
      {
        throw new IOException("Execution of Jaws failed.");
      }

      // retrieve the data
      result = pipe.read(b, off, len);

      // delete the temporary file
      tmpFile.delete();
      // From now on pipe is non-null, so the copy, the launch and the deletion all happen only on
      // the first read().
      tmpFile = null;
    }
    else
    {
      result = pipe.read(b, off, len);
    }

    // A read of 0 bytes is taken as end of data and reported as -1, as InputStream callers expect.
    // A request with len 0 therefore also returns -1.
    if (result == 0)
    {
      result = -1;
    }

    return result;
  }

  //
  // some special implementation stuff
  //

  /**
   * Test whether Jaws is available on this host.
   *
   * @return whether Jaws is available or not.
   */
  public static boolean isAvailable()
  {
    return Jaws.isAvailable();
  }

  /**
   * Reports whether Jaws is available, then runs the first part
   * of the test.
   *
   * @param bos Output stream to put the encoded data to.
   * @param encoder the encoder stream used for the test
   */
  public static void testPart1(ByteArrayOutputStream bos,
                               FilterOutputStream encoder)
    throws IOException
  {
    // This variant accepts any FilterOutputStream, so plain Java encoders can produce the input
    // for the decode tests.
    if (isAvailable())
    {
      System.err.println("Jaws is available and this class may be used.\n");
    }
    else
    {
      System.err.println("Jaws is not available. So this class can't be used.");
      System.err.println("We continue with the test to get some more sophisticated");
      System.err.println("error information.\n");
    }

    ExternalPSEncodeFilter.testPart1(bos, encoder);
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
      // Build hex/unhex-stream pair
      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // The Java hex encoder produces the data that the program's /ASCIIHexDecode has to reverse.
      ASCIIHexEncodeFilter encoder = new ASCIIHexEncodeFilter(bos);

      testPart1(bos, encoder);

      // Read the encoded data into the in-memory-buffer and use this for
      // the decoder.
      byte[] b = bos.toByteArray();

      // (%stdout) names the standard output file, which the pipe reads back. It does not contain
      // the token "(%s)", because "(%s" is followed by "tdout)" and not by ")".
      String psCode =
        "{ 2 dict begin\n" +
        "    /outfile (%stdout) (w) file def\n" +
        "    /buffer 10 string def\n" +
        "    currentfile /ASCIIHexDecode filter\n" +
        "    { dup buffer readstring\n" +
        "      { outfile exch writestring }\n" +
        "      { outfile exch writestring outfile closefile exit }\n" +
        "      ifelse\n" +
        "    } loop\n" +
        "  end\n" +
        "} exec\n";
      ByteArrayInputStream bis = new ByteArrayInputStream(b);
      JawsDecodeFilter decoder = new JawsDecodeFilter(bis, psCode);

      testPart2(decoder);
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
}
