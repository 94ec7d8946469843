package de.ralvimex.std.pdf.cttopdf;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.image.AbstractRasterImageFileReader;
import de.ralvimex.std.image.ICopyRasterImageFileReader;
import de.ralvimex.std.io.PollingFilter;
import de.ralvimex.std.pdf.PDFACColorSemantic;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFIOException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.ProgressIndicator;
import de.ralvimex.std.pdf.color.PDFBaseColorSpace;
import de.ralvimex.std.pdf.objects.DecodeFilters;
import de.ralvimex.std.pdf.objects.PDFImageXObject;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFStream;
import de.ralvimex.std.util.Distance;
import de.ralvimex.std.util.DistanceUnit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class encapulates a continuous tone image.
 */
public class CTImage extends PDFImageXObject {

  public static final String NO_COMP      = "None";
  public static final String FLATE_COMP   = "Flate";
  public static final String RL_COMP      = "Runlength";
  public static final String JPG_COMP     = "JPG";
  public static final String ICC_CMYK_DEFAULT = "GenericCMYK_Webcheck.icc";
  public static final String ICC_RGB_DEFAULT = "ColorMatchRGB.icc";

  /**
   * The dpi of this image in x direction.
   */
  private double DPIX;

  /**
   * The dpi of this image in y direction.
   */
  private double DPIY;

  /**
   * A scaling factor for the image
   */
  private double scale = 1.0;

  /**
   * The color semantic to use
   */
  private PDFACColorSemantic acs;


  /**
   * Creates an CT Image from a CT data file. The created PDF image object
   * contains all bands of the image.
   *
   * @param image the AR image to convert into a PDF image
   * @param compression the type of compression to apply on the stream data
   * @param jpgquality the quality of compression applying DCT
   * @param acs the color semantic object to use
   * @param cmyk2rgb convert from CMYK to RGB
   * @param progress the progress indicator
   * @throws IOException if something goes wrong while writing the stream.
   */
  public CTImage(
      AbstractRasterImageFileReader image, String compression,
      int jpgquality, PDFACColorSemantic acs, boolean cmyk2rgb, ProgressIndicator progress
      ) throws IOException, PDFException, Exception {
    int channels = image.getChannels();
    // DCT is only used for up to 4 channels; with more, the data is written with Flate instead.
    if (compression.equals(JPG_COMP) && channels > 4) {
      compression = FLATE_COMP;
    }
    // initImage also stores the returned semantic in the acs field, which toString uses.
    acs = initImage(image, acs, cmyk2rgb);
    setColorSpace(acs.getPDFColorSpace());

    InputStream pixel = image.getPixelData();
    OutputStream stream = createOutputStream(compression, jpgquality);
    long totalBytes = 0;
    int width = image.getWidth();
    int height = image.getHeight();

    progress.setMinimumValue(0);
    // Computed as long so large images do not overflow int, e.g. 20000 x 20000 x 8 =
    // 3,200,000,000.
    progress.setMaximumValue((long) width * height * image.getChannels());

    // for backward compatibility with java 1.3
    if (System.getProperty("java.version").compareTo("1.4") < 0) {
      pixel = new PollingFilter(pixel);
    }

    if (cmyk2rgb) {
        String iccCMYK = ArtCom.getBitslibPath() + "profiles/" + ICC_CMYK_DEFAULT;
        String iccRGB  = ArtCom.getBitslibPath() + "profiles/" + ICC_RGB_DEFAULT;

        // Both profiles are loaded from the profiles folder of the bitslib path.
        SClMatch2 transformation = new SClMatch2(iccCMYK, iccRGB, 3, 0);
        // The pixel count is passed, with 4 bytes per pixel in and 3 out; initImage has already
        // rejected input without 4 channels.
        transformation.transformStream(pixel, stream, width * height, false, true, false, 4 /* input CMYK */, 3 /* output RGB */);
        transformation.destroy();
        // The transform runs as one call, so progress jumps to the full input size; with 4
        // channels this equals the maximum set above.
        totalBytes = width * height * 4;
        progress.setValue(totalBytes);
    } else {
        // Copies the pixel data unchanged in 32 KB blocks, updating progress after each block.
        byte [] out = new byte[32768];
        int bytesRead;
        while ((bytesRead = pixel.read(out)) != -1) {
          stream.write(out, 0, bytesRead);
          totalBytes += bytesRead;
          progress.setValue(totalBytes);
        }
        // The CMYK-to-RGB branch never reaches this; there the output is always RGB.
        if (! acs.isDeviceGray() && ! acs.isDeviceRGB()) {
          invert();
        }
    }

    stream.close();
    // Readers of this type are finalized explicitly once the stream is closed.
    if (image instanceof ICopyRasterImageFileReader) {
      ICopyRasterImageFileReader icopyimage = (ICopyRasterImageFileReader) image;
      icopyimage.finalize();
    }
  }


  /**
   * Creates an CT Image from a CT data file. The created PDF image object
   * contains the bands from startIndex to endIndex.
   *
   * @param image the AR image to convert into a PDF image
   * @param compression the type of compression to apply on the stream data
   * @param jpgquality the quality of compression applying DCT
   * @param acs the color semantic object to use
   * @param startIndex of first channel name
   * @param endIndex of last channel name
   * @param progress the progress indicator
   * @throws IOException if something goes wrong while writing the stream.
   */
  public CTImage(
      AbstractRasterImageFileReader image, String compression,
      int jpgquality, PDFACColorSemantic acs, int startIndex, int endIndex,
      ProgressIndicator progress
      ) throws IOException, PDFException {
    int channels = image.getChannels();
    if (compression.equals(JPG_COMP) && channels > 4) {
      compression = FLATE_COMP;
    }

    acs = initImage(image, acs, false);
    // Only the channels startIndex to endIndex go into the DeviceN color space; with 12 channels,
    // 8 to 11 give four components.
    setColorSpace(acs.getPDFDeviceNColorSpace(startIndex, endIndex));

    InputStream in = image.getPixelData();
    OutputStream s = createOutputStream(compression, jpgquality);
    byte [] out = new byte[32768];
    int bytesRead;
    long totalBytes = 0;
    progress.setMinimumValue(0);
    // The maximum counts only the selected channels, matching what ChannelSelectStream lets
    // through.
    progress.setMaximumValue((long) image.getWidth() * image.getHeight() * (endIndex - startIndex + 1));

    // for backward compatibility with java 1.3
    if (System.getProperty("java.version").compareTo("1.4") < 0) {
      in = new PollingFilter(in);
    }

    in = new ChannelSelectStream(in, channels, startIndex, endIndex);

    while ((bytesRead = in.read(out)) != -1) {
      s.write(out, 0, bytesRead);
      totalBytes += bytesRead;
      progress.setValue(totalBytes);
    }

    s.close();
    if (! acs.isDeviceGray() && ! acs.isDeviceRGB()) {
      invert();
    }
    if (image instanceof ICopyRasterImageFileReader) {
      ICopyRasterImageFileReader icopyimage = (ICopyRasterImageFileReader) image;
      icopyimage.finalize();
    }
  }


  /**
   * Writes all parameters given to some attributes of this object.
   * @param pImage the image to encode
   * @param pACS the color semantic object to use
   * @param cmyk2rgb convert from CMYK to RGB
   * @return the given or generated color semantic
   */
  private PDFACColorSemantic initImage(AbstractRasterImageFileReader pImage, PDFACColorSemantic pACS, boolean cmyk2rgb) throws PDFInvalidObjectException {
    setWidth(PDFInteger.getInstance(pImage.getWidth()));
    setHeight(PDFInteger.getInstance(pImage.getHeight()));
    DPIX = pImage.getDPIX();
    DPIY = pImage.getDPIY();

    // In the CMYK-to-RGB case the channel count becomes 3 and any given semantic is ignored.
    int channels = pImage.getChannels();
    if (cmyk2rgb) {
        if (channels != 4) {
            throw err("Conversion from CMYK to RGB requested, but input is not CMYK.");
        }
        channels = 3;
        pACS = new PDFACColorSemantic(channels);
        // Output is fixed at 8 bits per component, whatever the input depth.
        setBitsPerComponent(PDFInteger.EIGHT);
    } else {
        if (pACS == null) {
          // Without a given semantic: 1, 3 and 4 channels map directly; more than 4 build on a
          // 4-channel base, and 2 builds on a 1-channel base, both filled up to the full count.
          if (channels == 1 || channels == 3 || channels == 4) {
            pACS = new PDFACColorSemantic(channels);
          } else if (channels >= 4) {
            pACS = new PDFACColorSemantic(4);
            pACS.fillUpOrderColors(channels);
          } else {
            pACS = new PDFACColorSemantic(1);
            pACS.fillUpOrderColors(channels);
          }
        } else {
          // A given semantic must list exactly as many colors as the image has channels.
          if (pACS.size() != channels) {
            throw err("ArtCom color semantic does not match image");
          }
        }
        setBitsPerComponent(PDFInteger.getInstance(pImage.getBitsPerPixel()));
    }
    acs = pACS;
    return pACS;
  }

  /**
   * Creates an OutputStream to dump the image data.
   * @param pCompression the Compression type
   * @param pJPGQuality the quality setting for JPG compression
   * @return the image dump Stream
   * @throws IOException for I/O Errors
   */
  private OutputStream createOutputStream(String pCompression,
                                          int pJPGQuality) throws IOException, PDFIOException {
    OutputStream stream;
    if (pCompression.equals(NO_COMP)) {
      stream = createOutputStream();
    } else if (pCompression.equals(FLATE_COMP)) {
      stream = createOutputStream(DecodeFilters.FlateDecode, true);
    } else if (pCompression.equals(RL_COMP)) {
      stream = createOutputStream(DecodeFilters.RunLengthDecode, true);
    } else if (pCompression.equals(JPG_COMP)) {
      // The quality is put into the stream dictionary before the DCT stream is created.
      put(PDFStream.JPGQUALITY, PDFInteger.getInstance(pJPGQuality));
      stream = createOutputStream(DecodeFilters.DCTDecode, true);
    } else {
      // Names are compared case-sensitively against the constants above.
      throw new IllegalArgumentException("Unknown Compression: " + pCompression);
    }
    return stream;
  }

  /**
   * Sets the horizontal resolution of the image.
   * @param DPIX the horizontal resolution of the image.
   */
  public void setDPIX(double DPIX) {
    this.DPIX = DPIX;
  }

  /**
   * Sets the vertical resolution of the image.
   * @param DPIY the vertical resolution of the image.
   */
  public void setDPIY(double DPIY) {
    this.DPIY = DPIY;
  }

  /**
   * Sets the scaling factor of the image.
   * @param scale the scaling factor of the image.
   */
  public void setScale(double scale) {
    this.scale = scale;
  }

  /**
   * Gets the horizontal resolution of the image
   * @return the horizontal resolution of the image
   */
  public double getDPIX() {
    return this.DPIX;
  }

  /**
   * Gets the vertical resolution of the image
   * @return the vertical resolution of the image
   */
  public double getDPIY() {
    return this.DPIY;
  }

  /**
   * Gets the scaling factor of the image
   * @return the scaling factor of the image
   */
  public double getScale() {
    return this.scale;
  }

  /**
   * A tuning of the toString() method from Object.
   *
   * @return a tuned string.
   */
  public String toString() {
    try {
      String colorSpace;
      if (getColorSpace() instanceof PDFBaseColorSpace) {
        // A base color space is a single name; otherwise the separation order from the color
        // semantic is shown.
        colorSpace = ((PDFName) getColorSpace()).getString();
      } else {
        colorSpace = acs.getSepOrderString();
      }
      return "CT image: " + colorSpace + " [" + getWidth() + " x " + getHeight() + "]";
    } catch (PDFInvalidObjectException ioe) {
      return "CTImage" + ioe;
    }
  }

  /**
   * Gets the width of the image
   * @return the width of the image
   */
  public Distance getImageWidth() throws PDFException {
    // Pixels divided by dpi, times scale, in inches; 3000 px at 300 dpi and scale 1.0 give 10 in,
    // which is 720 pt.
    return new Distance(scale * getWidth().getDouble() / DPIX,
                        DistanceUnit.INCH);
  }

  /**
   * Gets the height of the image
   * @return the height of the image
   */
  public Distance getImageHeight() throws PDFException {
    return new Distance(scale * getHeight().getDouble() / DPIY,
                        DistanceUnit.INCH);
  }

  /**
   * Makes a clone of this Object.
   * @return a new instance of this object
   * @throws CloneNotSupportedException
   */
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }

  /**
   * Gets the names of all supported compression methods.
   * @return the names of all supported compression methods.
   */
  public static String[] getAvailableCompressions() {
    return new String[]{NO_COMP, FLATE_COMP, RL_COMP, JPG_COMP};
  }

}
