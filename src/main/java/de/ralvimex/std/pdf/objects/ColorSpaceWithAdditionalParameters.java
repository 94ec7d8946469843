package de.ralvimex.std.pdf.objects;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The enumeration that represents the names of the color spaces that have
 * additional parameters.
 * @pattern enumeration
 * @precondition none
 */
public class ColorSpaceWithAdditionalParameters extends PDFNameEnum {
  /**
   * Must stay above the constants: static fields initialize in textual order, so the constructors
   * would otherwise add to a null vector.
   */
  private static Vector vector = new Vector();
  /**
   * The name  /Indexed of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters Indexed = new ColorSpaceWithAdditionalParameters("Indexed");
  /**
   * The name  /Separation of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters Separation = new ColorSpaceWithAdditionalParameters("Separation");
  /**
   * The name  /DeviceN of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters DeviceN = new ColorSpaceWithAdditionalParameters("DeviceN");
  /**
   * The name  /Pattern of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters Pattern = new ColorSpaceWithAdditionalParameters("Pattern");
  /**
   * The name  /CalGray of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters CalGray = new ColorSpaceWithAdditionalParameters("CalGray");
  /**
   * The name  /CalRGB of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters CalRGB = new ColorSpaceWithAdditionalParameters("CalRGB");
  /**
   * The name  /Lab of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters Lab = new ColorSpaceWithAdditionalParameters("Lab");
  /**
   * The name  /ICCBased of a color space.
   */
  public static final ColorSpaceWithAdditionalParameters ICCBased = new ColorSpaceWithAdditionalParameters("ICCBased");


  private ColorSpaceWithAdditionalParameters(String value) {
    super(value);
    // Each constant registers itself in construction order, and elements() returns that order.
    // Pattern is registered here and, with its own constant, in ColorSpaceWOAdditionalParameters
    // too.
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
   * Returns the ColorSpaceWithAdditionalParameters Object that is encapsulated by or represented by this
   * framework PDF object.
   * checked via isInstance
   * @precondition _object_ is in the valid domain specified by _isInstance(object)_
   */
  public static ColorSpaceWithAdditionalParameters getInstance(PDFObject object) {
    // Returns the shared registered constant; an unregistered object makes indexOf return -1 and
    // elementAt throw ArrayIndexOutOfBoundsException.
    return (ColorSpaceWithAdditionalParameters) vector.elementAt(vector.indexOf(object));
  }

  public static Enumeration elements() {
    return vector.elements();
  }
}
