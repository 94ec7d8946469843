package de.ralvimex.std.ps.filter;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.io.NativePipe;
import de.ralvimex.std.ps.PSDict;
import de.ralvimex.tools.Jaws;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Encodes the data written to it with a PostScript encode filter
 * run by Jaws.
 */
public class JawsEncodeFilter extends ExternalPSEncodeFilter
{
  /**
   * Creates a new <CODE>JawsEncodeFilter</CODE> so that it uses a
   * given PostScript-program. The program fragment {@code (%s)} is replaced
   * by the filename of a temporary file.
   *
   * @param os the <CODE>OutputStream</CODE> to write the encoded data to.
   * @param psCode the PostScript-program to use for en-/decoding.
   * @param inputLength the length of the input data, or -1 if unknown.
   *
   * @throws IOException if an error occurs.
   */
  public JawsEncodeFilter(OutputStream os, String psCode, int inputLength)
    throws IOException
  {
    super(os, psCode, inputLength);
  }

  /**
   * Creates a new <CODE>JawsEncodeFilter</CODE> so that it uses the
   * given filter and decode parameters.
   *
   * @param os the <CODE>OutputStream</CODE> to write the encoded data to.
   * @param filter the name of the de-/encode filter (e.g. <CODE>/FlateEncode</CODE>)
   * @param decodeParms the decode parameters, if needed.
   * @param inputLength the length of the input data, or -1 if unknown.
   *
   * @throws IOException if an error occurs.
   */
  public JawsEncodeFilter(OutputStream os, String filter,
                          PSDict decodeParms, int inputLength)
    throws IOException
  {
    super(os, filter, decodeParms, inputLength);
  }

  //
  // implementation of ExternalPSEncodeFilter's methods
  //

  @Override
  protected void Prepare(String psCode) throws IOException
  {
    // The program writes its output to this file, because every (%s) token below is replaced by
    // its name.
    tmpFile = ArtCom.getTempFile(".stream", this, false);

    // Replace the token (%s) with the tmpFile.
    int index = 0;

    // Each pass searches from where the last replacement began. Every occurrence is replaced.
    do
    {
      index = psCode.indexOf("(%s)", index);

      if(index >= 0)
      {
        // The 4 characters of "(%s)" are dropped and the file name goes inside new parentheses.
        // For example, "(%s)" becomes "(/tmp/x.stream)" for a file /tmp/x.stream.
        psCode = psCode.substring(0, index) +
                 '(' + tmpFile.toString() + ')' +
                 psCode.substring(index + 4, psCode.length());
      }
    }
    while(index >= 0);

    // There is no redirection here. The pipe is opened for writing, so Jaws reads the program and
    // the data from what is written to it.
    pipe = new NativePipe("Jaws -norip", NativePipe.WRITE);

    if (pipe == null)
    {
      throw new IOException("Execution of Jaws failed.");
    }

    // inject the input PS-Code
    byte[] b = psCode.getBytes();
    // The program is sent first, so currentfile inside it refers to the bytes that follow it on
    // standard input.
    pipe.write(b, b.length);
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
                               ExternalPSEncodeFilter encoder)
    throws IOException
  {
    // Availability is only reported here. The test runs either way, so a missing Jaws shows up as
    // the resulting error.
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
      // This program reads currentfile in 10-byte chunks and hex-encodes them into the (%s) file.
      // closefile on the last, shorter chunk flushes the filter before the loop exits.
      String psCode =
        "{ 2 dict begin\n" +
        "    /outfile (%s) (w) file /ASCIIHexEncode filter def\n" +
        "    /buffer 10 string def\n" +
        "    currentfile\n" +
        "    {   dup buffer readstring\n" +
        "        { outfile exch writestring }\n" +
        "        { outfile exch writestring outfile closefile exit }\n" +
        "        ifelse\n" +
        "    } loop\n" +
        "  end\n" +
        "} exec\n";

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // -1 is passed because the length of the test data is not known in advance.
      JawsEncodeFilter encoder = new JawsEncodeFilter(bos, psCode, -1);

      testPart1(bos, encoder);

      byte[] b = bos.toByteArray();
      ByteArrayInputStream bis = new ByteArrayInputStream(b);
      // The program applied /ASCIIHexEncode, so the Java hex decoder must reverse it before
      // testPart2 sees the data.
      ASCIIHexDecodeFilter decoder = new ASCIIHexDecodeFilter(bis);
      ExternalPSDecodeFilter.testPart2(decoder);
    }
    catch(IOException ioe)
    {
      ioe.printStackTrace();
    }
  }
}
