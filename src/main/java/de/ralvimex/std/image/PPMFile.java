/*
 * Parses the text header of a PPM-style stream and leaves the rest of that stream as the pixel
 * data; it also builds such headers for writing. The constructor reads the magic line, which sets
 * channels and color space, and then "#" comment lines that may set per-centimetre resolutions.
 * Next it reads a "width height" line and a maximum-value line, which gives the bit depth and, for
 * "PF", the channel count. The getters only return what the constructor stored, and getPPMHeader
 * writes the same layout back so that its output can be parsed again.
 */
package de.ralvimex.std.image;

import de.ralvimex.std.io.IOUtility;
import de.ralvimex.std.util.DistanceUnit;
import de.ralvimex.std.util.Resolution;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.StringTokenizer;

/**
 * This class handles P5, P6, Pf and PF image formats.
 */
public class PPMFile {
  private int channels;
  private String colorSpace;
  private int width;
  private int height;
  private Resolution horizontalResolution = new Resolution(72, DistanceUnit.INCH);
  private Resolution verticalResolution = new Resolution(72, DistanceUnit.INCH);
  /**
   * Set from the maximum sample value; a maximum other than 255, 16 or 1 leaves it 0.
   */
  private int bitsPerPixel;
  private InputStream pixelData;



  public PPMFile(InputStream ppmFile) throws IOException {
    // Header lines are read as ISO-8859-1 text from the same stream whose remainder getPixelData
    // later returns.
    String header = IOUtility.readLine(ppmFile, "ISO-8859-1");

    if (header == null)
      throw new IOException("ppmHeader can not be read");

    if (header.equals("P5")) {
      channels = 1;
      colorSpace = "DeviceGray";
    } else if (header.equals("P6")) {
      channels = 3;
      colorSpace = "DeviceRGB";
    } else if (header.equals("Pf")) {
      channels = 4;
      colorSpace = "DeviceCMYK";
    } else if (header.equals("PF")) {
      // For "PF" the magic line does not imply a channel count; it is read later as the second
      // token of the maximum-value line.
      colorSpace = "DeviceN";

    } else {
      throw new IOException("Unknown ppmHeader :" + header);
    }

    String pixres = null;
    String comment = null;
    // The first line that does not start with "#" ends this loop and is kept as the size line.
    while ((comment = IOUtility.readLine(ppmFile, "ISO-8859-1")) != null
      && comment.startsWith("#")) {

       // Tokens are split on spaces and "=" and taken in key/value pairs: "# lineResX=118.11
       // lineResY=118.11" sets both resolutions. Unknown keys are skipped, and a lone trailing
       // token ends the line.
       StringTokenizer st =new StringTokenizer(comment.substring(1)," =");
       while(st.hasMoreTokens())
       {
        String key = st.nextToken();
        String value;
        if(st.hasMoreTokens())
        {
          value = st.nextToken();
          if(key.equals("lineResX"))
          {
            double dValue = new Double(value).doubleValue();
            // Values are per centimetre. Without these comments both resolutions stay 72 per inch.
            horizontalResolution =
              new Resolution(dValue, DistanceUnit.CM);
          }
          else if(key.equals("lineResY"))
          {
            double dValue = new Double(value).doubleValue();
            verticalResolution =
              new Resolution(dValue, DistanceUnit.CM);
          }
        }
        else
          break;

       }


    }

    pixres = comment;
    
    StringTokenizer st = new StringTokenizer(pixres, " ");

    if (st.hasMoreTokens())
      width = Integer.parseInt(st.nextToken());
    else
      throw new IOException("ppmHeader wrong: " + comment);

    if (st.hasMoreTokens())
      height = Integer.parseInt(st.nextToken());
    else
      throw new IOException("ppmHeader wrong: " + comment);

    String depth = IOUtility.readLine(ppmFile, "ISO-8859-1");
    st = new StringTokenizer(depth, " ");

    int max;

    if (st.hasMoreTokens())
      max = Integer.parseInt(st.nextToken());
    else
      throw new IOException("ppmHeader wrong: " + depth);

    // For example, a maximum of "255" gives 8 bits, "16" gives 4 and "1" gives 1.
    if (max == 255)
      bitsPerPixel = 8;
    else if (max == 16)
      bitsPerPixel = 4;
    else if (max == 1)
      bitsPerPixel = 1;

    if(colorSpace.equals("DeviceN")) {
      if(st.hasMoreTokens())
        channels = (Integer.parseInt(st.nextToken()));
      else
        throw new IOException("ppmHeader wrong: " + depth);

    }
    // getPixelData returns this same stream, so the pixel bytes are whatever follows the last
    // header line read.
    pixelData = ppmFile;

  }


  public PPMFile(String filename) throws IOException
  {
    this(new FileInputStream(filename));
  }

  public int getChannels()
  {
    return channels;
  }

  public int getWidth()
  {
    return width;
  }

  public String getColorSpace()
  {
    return colorSpace;
  }

  public int getHeight()
  {
    return height;
  }

  public Resolution getHorizontalResolution()
  {
    return horizontalResolution;
  }

  public Resolution getVerticalResolution()
  {
    return verticalResolution;
  }

  public int getBitsPerPixel()
  {
    return bitsPerPixel;
  }

  public InputStream getPixelData()
  {
    return pixelData;
  }

  /**
   * Inverse of the constructor: 1, 3 and 4 channels map to "P5", "P6" and "Pf", and any other
   * count maps to "PF" with the count appended to the maximum line. For example, 5 channels at
   * 100x50 with 8 bits give "PF\n100 50\n255 5\n". An unsupported bit depth throws
   * RuntimeException, and no resolution comments are written, so a reader of this header sees 72
   * per inch.
   */
  public static byte[] getPPMHeader(
                  int numChannels,
                  int width,
                  int height,
                  int bitsPerPixel)
  {
    String channels;
    String nChans = "";
    switch (numChannels)
    {
      case 1 :
        channels = "P5";
        break;
      case 3 :
        channels = "P6";
        break;
      case 4 :
        channels = "Pf";
        break;
      default :
        channels = "PF";
        nChans = " "+numChannels;
    }

    String max;

    if (bitsPerPixel == 8)
      max = "255";
    else if (bitsPerPixel == 4)
      max = "16";
    else if (bitsPerPixel == 1)
      max = "1";
    else
      throw new RuntimeException(
        "this bit depth is not supported by ppm:"
          + bitsPerPixel);

    String ppmHeader =
      channels
        + "\n"
        + width
        + " "
        + height
        + "\n"
        + max + nChans + "\n";

    return ppmHeader.getBytes();
  }
}
