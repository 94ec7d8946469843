/*
 * Gives typed read and write access to the entries of a shading stream dictionary for shading type
 * 6, storing each value in the underlying stream through put and get. Most entries have a raw
 * getter that returns null when the key is absent and raises err when the stored object has the
 * wrong type, plus a typed accessor pair. For ShadingType, ColorSpace, BBox and Function, the
 * typed getter converts a raw object through a factory and writes the result back, so later calls
 * return it directly. isInstance tests a stream for type 6 and the required keys, while
 * getInstance wraps a stream without that test.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

/**
 * Coons patch shading stream (shading type 6).
 */
public class CoonsPatchShading extends PDFStream implements PDFShadingDictionary {

  /**
   * Names under which each entry is stored in the stream dictionary; the accessors and isInstance
   * all look entries up through these constants.
   */
  public static final PDFName KEY_ShadingType = new PDFName(
      "ShadingType"
  );

  public static final PDFName KEY_ColorSpace = new PDFName(
      "ColorSpace"
  );

  public static final PDFName KEY_Background = new PDFName(
      "Background"
  );

  public static final PDFName KEY_BBox = new PDFName(
      "BBox"
  );

  public static final PDFName KEY_AntiAlias = new PDFName(
      "AntiAlias"
  );

  public static final PDFName KEY_BitsPerCoordinate = new PDFName(
      "BitsPerCoordinate"
  );

  public static final PDFName KEY_BitsPerComponent = new PDFName(
      "BitsPerComponent"
  );

  public static final PDFName KEY_BitsPerFlag = new PDFName(
      "BitsPerFlag"
  );

  public static final PDFName KEY_Decode = new PDFName(
      "Decode"
  );

  public static final PDFName KEY_Function = new PDFName(
      "Function"
  );

  /**
   * Konstructor wrapping an existing stream.
   * @param base
   *        base PDFStream
   */
  public CoonsPatchShading(final PDFStream base) {
    // Wraps an existing stream so that its dictionary is read through the accessors here; no check
    // for type 6 is made.
    super(base);
  }

  /**
   * Konstructor.
   */
  public CoonsPatchShading(
      final de.ralvimex.std.pdf.color.PDFColorSpace ColorSpace
    , final PDFInteger BitsPerCoordinate
    , final PDFInteger BitsPerComponent
    , final PDFInteger BitsPerFlag
    , final PDFArray Decode
  ) {
    super();
    // Sets the type to 6 plus the five other entries that isInstance requires; Background, BBox,
    // AntiAlias and Function stay unset.
    this.setShadingTypeAsPDFInteger(new PDFInteger(6));
    this.setColorSpace(ColorSpace);
    this.setBitsPerCoordinate(BitsPerCoordinate);
    this.setBitsPerComponent(BitsPerComponent);
    this.setBitsPerFlag(BitsPerFlag);
    this.setDecode(Decode);
  }

  public void setShadingTypeAsPDFInteger(final PDFInteger ShadingType) {
    this.put(KEY_ShadingType, ShadingType);
  }

  public PDFInteger getShadingTypeAsPDFInteger()
    throws PDFInvalidObjectException {
    // An absent type gives null; any stored object other than a PDFInteger is an error rather than
    // a conversion.
    PDFObject obj = this.get(KEY_ShadingType);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw this.err("ShadingType must be  of type PDFInteger");
    }
    return (PDFInteger) obj;
  }

 
  public void setShadingType(final ShadingType ShadingType) {
    // ShadingType is handed to the integer setter, so the typed value is stored under the same key
    // as a raw integer.
    this.setShadingTypeAsPDFInteger(ShadingType);
  }

  @Override
  public ShadingType getShadingType() throws PDFInvalidObjectException {

    PDFObject obj = this.getShadingTypeAsPDFInteger();

    // A stored ShadingType is returned as is. Otherwise the stored integer is converted by
    // ShadingType.getInstance and stored back, so the next call takes this first branch.
    if (obj instanceof ShadingType) {
      return (ShadingType)obj;
    }

    if (ShadingType.isInstance(obj)) {
      ShadingType sobject = ShadingType.getInstance(obj);
      this.setShadingType(sobject);
      return sobject;
    }

    throw this.err("ShadingType must be  of type ShadingType");
  }

  public void setColorSpaceAsPDFObject(final PDFObject ColorSpace) {
    this.put(KEY_ColorSpace, ColorSpace);
  }

  @Override
  public PDFObject getColorSpaceAsPDFObject()
    throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_ColorSpace);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFObject)) {
      throw this.err("ColorSpace must be  of type PDFObject");
    }
    return obj;
  }

  @Override
  public void setColorSpace(final PDFColorSpace ColorSpace) {
    // The color space is stored as the object itself, so a PDFColorSpace passed in must also be a
    // PDFObject, or the cast throws ClassCastException.
    setColorSpaceAsPDFObject((PDFObject)ColorSpace);
  }

  @Override
  public PDFColorSpace getColorSpace() throws PDFInvalidObjectException {

    PDFObject obj = this.getColorSpaceAsPDFObject();

    if (obj instanceof PDFColorSpace) {
      return (PDFColorSpace)obj;
    }

    // A raw color space object accepted by PDFColorSpaceFactory is converted and stored back in
    // place of the raw value; anything else is an error.
    if (PDFColorSpaceFactory.isInstance(obj)) {
      PDFColorSpace sobject = PDFColorSpaceFactory.getInstance(obj);
      this.setColorSpace(sobject);
      return sobject;
    }

    throw this.err("ColorSpace must be  of type PDFColorSpace");
  }

  public void setBackgroundAsPDFArray(final PDFArray Background) {
    this.put(KEY_Background, Background);
  }

  public PDFArray getBackgroundAsPDFArray()
    throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Background);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw this.err("Background must be  of type PDFArray");
    }
    return (PDFArray) obj;
  }

  @Override
  public void setBackground(final PDFArray Background) {
    // Same key and storage as setBackgroundAsPDFArray; Background is kept as a plain array with no
    // conversion.
    this.put(KEY_Background, Background);
  }

  @Override
  public PDFArray getBackground() throws PDFInvalidObjectException {

    // Reads the key directly rather than through getBackgroundAsPDFArray, with the same null and
    // type rules.
    PDFObject obj = this.get(KEY_Background);

    if (obj == null) {
      return null;
    }

    if (!(obj instanceof PDFArray)) {
      throw this.err("Background must be  of type PDFArray");
    }
    return (PDFArray) obj;
  }

  public void setBBoxAsPDFArray(final PDFArray BBox) {
    this.put(KEY_BBox, BBox);
  }

  public PDFArray getBBoxAsPDFArray() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BBox);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw this.err("BBox must be  of type PDFArray");
    }
    return (PDFArray) obj;
  }

  @Override
  public void setBBox(final PDFRectangle BBox) {
    // The rectangle is stored under BBox through a cast to PDFArray, so it lands in the dictionary
    // as an array.
    this.setBBoxAsPDFArray((PDFArray)BBox);
  }

  @Override
  public PDFRectangle getBBox() throws PDFInvalidObjectException {

    PDFObject obj = this.getBBoxAsPDFArray();

    // A stored PDFRectangle is returned first and an absent entry gives null. A plain PDFArray
    // that PDFRectangle.isInstance accepts is converted and stored back, so a second read returns
    // it through this first branch.
    if (obj instanceof PDFRectangle) {
      return (PDFRectangle)obj;
    }
    if (obj == null) {
      return null;
    }

    if (PDFRectangle.isInstance(obj)) {
      PDFRectangle sobject = PDFRectangle.getInstance(obj);
      this.setBBox(sobject);
      return sobject;
    }

    throw this.err("BBox must be  of type PDFRectangle");
  }

  public void setAntiAliasAsPDFBoolean(final PDFBoolean AntiAlias) {
    this.put(KEY_AntiAlias, AntiAlias);
  }

  public PDFBoolean getAntiAliasAsPDFBoolean()
    throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_AntiAlias);
    if (obj == null) {
      try {
        // An absent AntiAlias yields the default false, produced by parsing the literal. It is
        // returned without being stored, so the dictionary still has no AntiAlias entry
        // afterwards.
        obj = PDF.parseObject("false");
      } catch (PDFFormatException fe) {
        // A PDFFormatException from parsing the literal is reported through err, with the
        // exception text appended.
        throw this.err("Internal Error: Default can't be parsed " + fe);
      }
    }
    if (!(obj instanceof PDFBoolean)) {
      throw this.err("AntiAlias must be  of type PDFBoolean");
    }
    return (PDFBoolean) obj;
  }

  @Override
  public void setAntiAlias(final PDFBoolean AntiAlias) {
    this.put(KEY_AntiAlias, AntiAlias);
  }

  @Override
  public PDFBoolean getAntiAlias() throws PDFInvalidObjectException {

    // Same default rule as getAntiAliasAsPDFBoolean, reading the key directly.
    PDFObject obj = this.get(KEY_AntiAlias);

    if (obj == null) {
      try {
        obj = PDF.parseObject("false");
      } catch (PDFFormatException fe) {
        throw this.err("Internal Error: Default can't be parsed " + fe);
      }
    }

    if (!(obj instanceof PDFBoolean)) {
      throw this.err("AntiAlias must be  of type PDFBoolean");
    }
    return (PDFBoolean) obj;
  }

  public void setBitsPerCoordinateAsPDFInteger(final PDFInteger BitsPerCoordinate) {
    this.put(KEY_BitsPerCoordinate, BitsPerCoordinate);
  }

  public PDFInteger getBitsPerCoordinateAsPDFInteger()
    throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerCoordinate);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw this.err("BitsPerCoordinate must be  of type PDFInteger");
    }
    return (PDFInteger) obj;
  }

 
  /**
   * Both BitsPerCoordinate accessor pairs share one key and one rule: null when absent, err for a
   * non-integer. No range of bit counts is checked here.
   */
  public void setBitsPerCoordinate(final PDFInteger BitsPerCoordinate) {
    this.put(KEY_BitsPerCoordinate, BitsPerCoordinate);
  }

  public PDFInteger getBitsPerCoordinate() throws PDFInvalidObjectException {

    PDFObject obj = this.get(KEY_BitsPerCoordinate);

    if (obj == null) {
      return null;
    }

    if (!(obj instanceof PDFInteger)) {
      throw this.err("BitsPerCoordinate must be  of type PDFInteger");
    }
    return (PDFInteger) obj;
  }

  public void setBitsPerComponentAsPDFInteger(final PDFInteger BitsPerComponent) {
    this.put(KEY_BitsPerComponent, BitsPerComponent);
  }

  public PDFInteger getBitsPerComponentAsPDFInteger()
    throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerComponent);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw this.err("BitsPerComponent must be  of type PDFInteger");
    }
    return (PDFInteger) obj;
  }

 
  /**
   * BitsPerComponent follows the same rules as BitsPerCoordinate; both getter variants behave
   * alike.
   */
  public void setBitsPerComponent(final PDFInteger BitsPerComponent) {
    this.put(KEY_BitsPerComponent, BitsPerComponent);
  }

  public PDFInteger getBitsPerComponent() throws PDFInvalidObjectException {

    PDFObject obj = this.get(KEY_BitsPerComponent);

    if (obj == null) {
      return null;
    }

    if (!(obj instanceof PDFInteger)) {
      throw this.err("BitsPerComponent must be  of type PDFInteger");
    }
    return (PDFInteger) obj;
  }

  public void setBitsPerFlagAsPDFInteger(final PDFInteger BitsPerFlag) {
    this.put(KEY_BitsPerFlag, BitsPerFlag);
  }

  public PDFInteger getBitsPerFlagAsPDFInteger()
    throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerFlag);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw this.err("BitsPerFlag must be  of type PDFInteger");
    }
    return (PDFInteger) obj;
  }

 
  /**
   * BitsPerFlag follows the same rules; the value is stored as given, with no check of which flag
   * widths are allowed.
   */
  public void setBitsPerFlag(final PDFInteger BitsPerFlag) {
    this.put(KEY_BitsPerFlag, BitsPerFlag);
  }

  public PDFInteger getBitsPerFlag() throws PDFInvalidObjectException {

    PDFObject obj = this.get(KEY_BitsPerFlag);

    if (obj == null) {
      return null;
    }

    if (!(obj instanceof PDFInteger)) {
      throw this.err("BitsPerFlag must be  of type PDFInteger");
    }
    return (PDFInteger) obj;
  }

  public void setDecodeAsPDFArray(final PDFArray Decode) {
    this.put(KEY_Decode, Decode);
  }

  public PDFArray getDecodeAsPDFArray() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Decode);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw this.err("Decode must be  of type PDFArray");
    }
    return (PDFArray) obj;
  }

  public void setDecode(final PDFArray Decode) {
    // Decode is kept as a plain array; both accessor pairs use the same key and rules, and the
    // array's length is not checked against the color space.
    this.put(KEY_Decode, Decode);
  }

  public PDFArray getDecode() throws PDFInvalidObjectException {

    PDFObject obj = this.get(KEY_Decode);

    if (obj == null) {
      return null;
    }

    if (!(obj instanceof PDFArray)) {
      throw this.err("Decode must be  of type PDFArray");
    }
    return (PDFArray) obj;
  }

  public void setFunctionAsPDFObject(final PDFObject Function) {
    this.put(KEY_Function, Function);
  }

  public PDFObject getFunctionAsPDFObject()
    throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Function);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFObject)) {
      throw this.err("Function must be  of type PDFObject");
    }
    return obj;
  }

  @Override
  public void setFunction(final PDFFunction Function) {
    // The function is stored as the object itself, so a PDFFunction passed in must also be a
    // PDFObject, or the cast throws ClassCastException.
    this.setFunctionAsPDFObject((PDFObject)Function);
  }

  @Override
  public PDFFunction getFunction() throws PDFInvalidObjectException {

    PDFObject obj = this.getFunctionAsPDFObject();

    // Mirrors getBBox: a stored PDFFunction is returned directly, an absent entry gives null, and
    // a raw object accepted by PDFFunctionFactory is converted and stored back.
    if (obj instanceof PDFFunction) {
      return (PDFFunction)obj;
    }
    if (obj == null) {
      return null;
    }

    if (PDFFunctionFactory.isInstance(obj)) {
      PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
      this.setFunction(sobject);
      return sobject;
    }

    throw this.err("Function must be  of type PDFFunction");
  }

  /**
   * checks that an Object is castabel to CoonsPatchShading.
   */
  public static boolean isInstance(final PDFObject object) {
    // Only streams qualify; a plain dictionary, or null, returns false here.
    if (!(object instanceof PDFStream)) {
      return false;
    }
    PDFStream d  = (PDFStream)object;
    if (!(d.known(KEY_ShadingType))) {
      return false;
    }
    // equals is called on a new PDFInteger 6, so any other stored value or type compares false and
    // rejects the stream.
    if(!new PDFInteger(6).equals(d.get(KEY_ShadingType))) {
      return false;
    }
    // Each remaining required entry is only checked for presence, not for type; Background, BBox,
    // AntiAlias and Function are not examined.
    if (!(d.known(KEY_ColorSpace))) {
      return false;
    }
    if (!(d.known(KEY_BitsPerCoordinate))) {
      return false;
    }
    if (!(d.known(KEY_BitsPerComponent))) {
      return false;
    }
    if (!(d.known(KEY_BitsPerFlag))) {
      return false;
    }
    if (!(d.known(KEY_Decode))) {
      return false;
    }
    return true;
  }

  /**
   * gets an Instance of CoonsPatchShading.
   */
  public static CoonsPatchShading getInstance(final Object object) {
    // An existing CoonsPatchShading is returned unchanged. Anything else is cast to PDFStream and
    // wrapped without an isInstance check, so a non-stream object throws ClassCastException.
    if (object instanceof CoonsPatchShading) {
      return (CoonsPatchShading)object;
    } else {
      return new CoonsPatchShading((PDFStream) object);
    }
  }

}
