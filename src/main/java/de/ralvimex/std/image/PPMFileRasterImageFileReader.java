package de.ralvimex.std.image;

import de.ralvimex.std.util.DistanceUnit;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Wraps a PPM stream that is already open. The property set is always empty.
 */
public class PPMFileRasterImageFileReader
  extends AbstractRasterImageFileReader {

  private PPMFile ppmFile;
  private Properties props;

  /**
   * Reads the header at once, so the stream must start at the magic line; a bad header throws
   * IOException.
   */
  public PPMFileRasterImageFileReader(InputStream is) throws IOException {
    ppmFile = new PPMFile(is);
    props = new Properties();
  }

  public String toString() {
    return ("Ich bin froh ein PPMRasterImageFileReader zu sein");
  }

  /**
   * @param key Name of the property.
   * @return String Value of the property or NULL if property does not exist.
   */
  public String getProperty(String key) {
    return props.getProperty(key);
  }

  /**
   * @return Enumaration of this image's properties.
   */
  public Enumeration getProperties() {
    return props.keys();
  }

  /**
   * @return int Width in pixels.
   */
  public int getWidth() {
    return ppmFile.getWidth();
  }

  /**
   * @return int Height in pixels.
   */
  public int getHeight() {
    return ppmFile.getHeight();
  }

  /**
   * @return int Count of bits per pixel.
   */
  public int getBitsPerPixel() {
    return ppmFile.getBitsPerPixel();
  }

  /**
   * @return int Count of channels.
   */
  public int getChannels() {
    return ppmFile.getChannels();
  }


  /**
   * @return double Horizontal resolution.
   */
  public double getDPIX() {
    // The lineResX comment gives the value per cm, returned per inch; without it the image has 72 dpi.
    return ppmFile.getHorizontalResolution().getValue(DistanceUnit.INCH);
  }

  /**
   * @return double Vertical resolution.
   */
  public double getDPIY() {
    // The lineResY comment, converted the same way; without it 72 dpi.
    return ppmFile.getVerticalResolution().getValue(DistanceUnit.INCH);
  }

  /**
   * @return InputStream Access to the pixel data.
   */
  public InputStream getPixelData() {
    return ppmFile.getPixelData();
  }
}
