package de.ralvimex.psfrontend.proof;

import de.ralvimex.psfrontend.PSTrace;
import de.ralvimex.std.ps.JawsPreviewImage;

import java.awt.Component;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Proof tree entry for a JAWS preview image file, scaled down to fit a maximum size when shown.
 */
public class PreviewImageInfo extends Info {
  private static String rcsID = "$Id: PreviewImageInfo.java,v 1.5 2010-12-07 16:37:33 dev1 Exp $";

  /** Maximum width of the preview image.             */
  private int maxWidth_m; 

  /** Maximum height of the preview image.            */
  private int maxHeight_m;

  /** Scale of the last generated image.              */
  private double scale_m;

  /*******************************************************************************/
  /****                                                                       ****/
  /****             constructors                                              ****/
  /****                                                                       ****/
  /*******************************************************************************/

  public PreviewImageInfo(String filename, int width, int height) {
    // The information object is the file name, so equals and hashCode go by file name.
    super(filename);
    setMaximumWidth(width);
    setMaximumHeight(height);
  } // new

  /*******************************************************************************/
  /****                                                                       ****/
  /****             public methods                                            ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Sets the filename for the current preview image.
   * @param filename the file name of the file for the preview image.
   */
  public void setFilename(String filename) {
    // Replaces the information object, which changes this instance's equals and hashCode.
    setInfoObject(filename);
  } // setFilename

  /*****************************************************************/
  /** Returns the filename for the current preview image.
   * @return the file name of the file for the preview image.
   */
  public String getFilename() {
    // The cast requires the information object to be a String or null.
    return ((String) getInfoObject());
  } // getFilename

  /*****************************************************************/
  /** Sets the maximum width of the preview image.
   * @param width the maximum width of the preview image.
   */
  public void setMaximumWidth(int width) {
    maxWidth_m = width;
  } // setMaximumWidth

  /*****************************************************************/
  /** Returns the maximum width of the preview image.
   * @return the maximum width of the preview image.
   */
  public int getMaximumWidth() {
    return (maxWidth_m);
  } // getMaximumWidth

  /*****************************************************************/
  /** Returns the scale of the last created image.
   * @return ratio of the last generated preview image. 1.0 means 100%.
   */
  public double getScale() {
    // 0.0 until getImage has computed a scale. If getImage fails before that point, the previous
    // value remains.
    return (scale_m);
  } // getScale

  /*****************************************************************/
  /** Sets the maximum height of the preview image.
   * @param height the maximum height of the preview image.
   */
  public void setMaximumHeight(int height) {
    maxHeight_m = height;
  } // setMaximumHeight

  /*****************************************************************/
  /** Returns the maximum height of the preview image.
   * @return the maximum height of the preview image.
   */
  public int getMaximumHeight() {
    return (maxHeight_m);
  } // getMaximumHeight

  /*****************************************************************/
  /** Returns the associated output object as visible component.<p>
   * Overwritten.
   * @return associated output as component.
   */
  @Override
  public Component getComponent() {
    String name = null;
    Image image = null;

    try {
      name = getFilename();
      PSTrace.traceln("PreviewImageInfo: " + name);

      image = getImage(name, getMaximumWidth(), getMaximumHeight());
    }
    catch (ArrayIndexOutOfBoundsException e) {
      PSTrace.traceln("PreviewImageInfo: " + "array index out of bounds");
    }

    // Null when decoding failed. getImage already traces and swallows other exceptions.
    if (image != null) {
      return (new JLabel(new ImageIcon(image)));
    }

    PSTrace.traceln("PreviewImageInfo: " + "image is null");

    // Callers must handle a null component.
    return (null);
  } // getComponent

  /*******************************************************************************/
  /****                                                                       ****/
  /****             protected methods                                         ****/
  /****                                                                       ****/
  /*******************************************************************************/

  /*****************************************************************/
  /** Returns the preview image with limited dimensions.
   * @param name filename of an JAWS image preview image. 
   * @param maxWidth the maximum desired width of the preview image.
   * @param maxHeight the maximum desired height of the preview image.
   */
  protected Image getImage(String name, int maxWidth, int maxHeight) {
    Image image = null;

    // create the image using the JAWS preview image decoder

    try {
      JawsPreviewImage preImg = new JawsPreviewImage(name);
      double width = preImg.getWidth();
      double height = preImg.getHeight();
      // Double division, since width and height are doubles. Example: an 800 x 600 image with a
      // 200 x 200 limit gives 0.25 and 0.333. The smaller, 0.25, yields 200 x 150 and keeps the
      // aspect ratio.
      double scaleW = maxWidth / width;
      double scaleH = maxHeight / height;

      scale_m = Math.min(scaleW, scaleH);

      // Images are only shrunk, never enlarged. A scale of 1.0 or more keeps the original size and
      // is recorded as 1.0.
      if (scale_m < 1.0) {
        width = width * scale_m;
        height = height * scale_m;
      }
      else {
        scale_m = 1.0;
      }

      // The trace shows both the original and the scaled sizes.
      PSTrace.traceln("PreviewImageInfo: " + name + ", WxH: "
          + preImg.getWidth() + " x " + preImg.getHeight()
          + ", scaled: WxH " + width + " x " + height);

      // The casts truncate fractions, so 150.9 becomes 150.
      image = preImg.getImage((int) width, (int) height);
    }
    catch (Exception e) {
      // Any failure, including an unreadable file, yields a null image.
      PSTrace.traceln("PreviewImageInfo: " + "cannot create preview image");
    }

    return (image);
  } // getImage

} // PreviewImageInfo
