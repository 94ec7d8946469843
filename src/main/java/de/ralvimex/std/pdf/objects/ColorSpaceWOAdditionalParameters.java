package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The enumeration that represents the names of the color spaces that do not have
 * additional parameters.
 * @pattern enumeration
 * @precondition none
 */
public class ColorSpaceWOAdditionalParameters extends PDFNameEnum {
  /**
   * Must stay above the constants: static fields initialize in textual order, so the constructors
   * would otherwise add to a null vector.
   */
  private static Vector vector = new Vector();
  /**
   * The name  /DeviceGray of a color space.
   */
  public static final ColorSpaceWOAdditionalParameters DeviceGray = new ColorSpaceWOAdditionalParameters("DeviceGray");
  /**
   * The name  /DeviceRGB of a color space.
   */
  public static final ColorSpaceWOAdditionalParameters DeviceRGB = new ColorSpaceWOAdditionalParameters("DeviceRGB");
  /**
   * The name  /DeviceCMYK of a color space.
   */
  public static final ColorSpaceWOAdditionalParameters DeviceCMYK = new ColorSpaceWOAdditionalParameters("DeviceCMYK");
  /**
   * The name  /Pattern of a color space.
   */
  public static final ColorSpaceWOAdditionalParameters Pattern = new ColorSpaceWOAdditionalParameters("Pattern");


  private ColorSpaceWOAdditionalParameters(String value) {
    super(value);
    vector.addElement(this);
  }

  public static boolean isInstance(PDFObject object) {
    if (object == null) {
      return false;
    }
    // Vector.contains compares with equals, so matching depends on PDFName equality, not identity.
    return vector.contains(object);
  }

  /**
   * Returns the ColorSpaceWOAdditionalParameters Object that is encapsulated by or represented by this
   * framework PDF object.
   * checked via isInstance
   * @precondition _object_ is in the valid domain specified by _isInstance(object)_
   */
  public static ColorSpaceWOAdditionalParameters getInstance(PDFObject object) {
    // Returns the shared registered constant; an unregistered object makes indexOf return -1 and
    // elementAt throw ArrayIndexOutOfBoundsException.
    return (ColorSpaceWOAdditionalParameters) vector.elementAt(vector.indexOf(object));
  }

  public static Enumeration elements() {
    return vector.elements();
  }
}
