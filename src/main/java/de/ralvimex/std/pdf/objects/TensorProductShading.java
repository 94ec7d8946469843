/*
 * Wraps a PDF stream whose dictionary describes a shading of type 7 and gives typed getters and
 * setters over its keys. The raw accessors (the ones named AsPDFInteger, AsPDFArray, AsPDFObject)
 * read the dictionary directly and reject a value of the wrong class through err. The typed
 * getters for shading type, color space, bounding box and function build on those raw accessors.
 * When a stored object only matches structurally, they convert it through the matching factory and
 * write the result back, so later calls get it directly. isInstance tests a stream for the
 * required keys, and getInstance wraps it.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

/**
 * <p>
 * <b>TensorProductShading:</b><p>
 * <p>
 * @see PDFShadingDictionary
 */
public class TensorProductShading extends PDFStream implements PDFShadingDictionary {

  /**
   * Dictionary keys used by the accessors below; isInstance requires six of them to be present:
   * ShadingType, ColorSpace, BitsPerCoordinate, BitsPerComponent, BitsPerFlag and Decode.
   */
  public static final PDFName KEY_ShadingType = new PDFName("ShadingType");

  public static final PDFName KEY_ColorSpace = new PDFName("ColorSpace");

  public static final PDFName KEY_Background = new PDFName("Background");

  public static final PDFName KEY_BBox = new PDFName("BBox");

  public static final PDFName KEY_AntiAlias = new PDFName("AntiAlias");

  public static final PDFName KEY_BitsPerCoordinate = new PDFName("BitsPerCoordinate");

  public static final PDFName KEY_BitsPerComponent = new PDFName("BitsPerComponent");

  public static final PDFName KEY_BitsPerFlag = new PDFName("BitsPerFlag");

  public static final PDFName KEY_Decode = new PDFName("Decode");

  public static final PDFName KEY_Function = new PDFName("Function");

  /**
   * Wraps an existing stream, as getInstance does; no key is checked here, so test unknown input
   * with isInstance first.
   */
  public TensorProductShading(PDFStream base) {
    super(base);
  }

  public TensorProductShading(PDFColorSpace ColorSpace, PDFInteger BitsPerCoordinate, PDFInteger BitsPerComponent, PDFInteger BitsPerFlag
      , PDFArray Decode) {
    // Starts from an empty stream and then sets the shading type plus every other key that
    // isInstance tests; Background, BBox, AntiAlias and Function stay unset.
    super();
    // The literal 7 is the same value isInstance compares against; changing one without the other
    // makes streams built here fail that check.
    this.setShadingTypeAsPDFInteger(new PDFInteger(7));
    this.setColorSpace(ColorSpace);
    this.setBitsPerCoordinate(BitsPerCoordinate);
    this.setBitsPerComponent(BitsPerComponent);
    this.setBitsPerFlag(BitsPerFlag);
    this.setDecode(Decode);
  }

  public void setShadingTypeAsPDFInteger(PDFInteger ShadingType) {
    this.put(KEY_ShadingType, ShadingType);
  }

  public PDFInteger getShadingTypeAsPDFInteger() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_ShadingType);
    // A missing key yields null rather than an error, while a present value of any other class
    // throws.
    if (obj == null)return null;
    if (!(obj instanceof PDFInteger)) {
      throw err("ShadingType must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }

  public void setShadingType(ShadingType ShadingType) {
    // Because this call accepts a ShadingType where a PDFInteger is expected, ShadingType must be
    // a PDFInteger subtype, so both setters write the same entry.
    this.setShadingTypeAsPDFInteger(ShadingType);
  }

  @Override
  public ShadingType getShadingType() throws PDFInvalidObjectException {
    PDFObject obj = this.getShadingTypeAsPDFInteger();
    if (obj instanceof ShadingType) {
      return (ShadingType)obj;
    }
    // A plain PDFInteger is converted by ShadingType.getInstance and stored back, so the next call
    // returns it through the instanceof branch above.
    if (de.ralvimex.std.pdf.objects.ShadingType.isInstance(obj)) {
      ShadingType sobject = de.ralvimex.std.pdf.objects.ShadingType.getInstance(obj);
      this.setShadingType(sobject);
      return sobject;
    }
    throw err("ShadingType must be  of type ShadingType");
  }

  public void setColorSpaceAsPDFObject(PDFObject ColorSpace) {
    this.put(KEY_ColorSpace, ColorSpace);
  }

  @Override
  public PDFObject getColorSpaceAsPDFObject() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_ColorSpace);
    if (obj == null)return null;
    if (!(obj instanceof PDFObject)) {
      throw err("ColorSpace must be  of type PDFObject");
    }
    return obj;
  }

  @Override
  public void setColorSpace(PDFColorSpace ColorSpace) {
    // The color space object itself is stored in the dictionary; one that is not a PDFObject fails
    // the cast with ClassCastException.
    this.setColorSpaceAsPDFObject((PDFObject)ColorSpace);
  }

  @Override
  public PDFColorSpace getColorSpace() throws PDFInvalidObjectException {
    // There is no null check before the factory test, so a missing ColorSpace reaches
    // PDFColorSpaceFactory.isInstance as null and the error below follows unless the factory
    // accepts it.
    PDFObject obj = this.getColorSpaceAsPDFObject();
    if (obj instanceof PDFColorSpace) {
      return (PDFColorSpace)obj;
    }
    if (PDFColorSpaceFactory.isInstance(obj)) {
      PDFColorSpace sobject = PDFColorSpaceFactory.getInstance(obj);
      // Writing the converted object back replaces the generic entry, so later reads skip the
      // factory.
      this.setColorSpace(sobject);
      return sobject;
    }
    throw err("ColorSpace must be  of type PDFColorSpace");
  }

  public void setBackgroundAsPDFArray(PDFArray Background) {
    this.put(KEY_Background, Background);
  }

  public PDFArray getBackgroundAsPDFArray() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Background);
    if (obj == null)return null;
    if (!(obj instanceof PDFArray)) {
      throw err("Background must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }

  /**
   * Writes the same Background entry as setBackgroundAsPDFArray; the two setters are
   * interchangeable.
   */
  @Override
  public void setBackground(PDFArray Background) {
    this.put(KEY_Background, Background);
  }

  /**
   * Same lookup and type check as getBackgroundAsPDFArray.
   */
  @Override
  public PDFArray getBackground() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Background);
    if (obj == null)return null;
    if (!(obj instanceof PDFArray)) {
      throw err("Background must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }

  public void setBBoxAsPDFArray(PDFArray BBox) {
    this.put(KEY_BBox, BBox);
  }

  public PDFArray getBBoxAsPDFArray() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BBox);
    if (obj == null)return null;
    if (!(obj instanceof PDFArray)) {
      throw err("BBox must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }

  @Override
  public void setBBox(PDFRectangle BBox) {
    // Fails with ClassCastException if the rectangle is not a PDFArray, because the entry is
    // stored through setBBoxAsPDFArray.
    this.setBBoxAsPDFArray((PDFArray)BBox);
  }

  @Override
  public PDFRectangle getBBox() throws PDFInvalidObjectException {
    PDFObject obj = this.getBBoxAsPDFArray();
    if (obj instanceof PDFRectangle) {
      return (PDFRectangle)obj;
    }
    // This test comes after the instanceof check, which is false for null anyway, and keeps a
    // missing BBox from reaching PDFRectangle.isInstance.
    if (obj == null)return null;
    if (PDFRectangle.isInstance(obj)) {
      PDFRectangle sobject = PDFRectangle.getInstance(obj);
      // Caching the converted rectangle means a later getBBox returns the same object from the
      // first branch.
      this.setBBox(sobject);
      return sobject;
    }
    throw err("BBox must be  of type PDFRectangle");
  }

  public void setAntiAliasAsPDFBoolean(PDFBoolean AntiAlias) {
    this.put(KEY_AntiAlias, AntiAlias);
  }

  public PDFBoolean getAntiAliasAsPDFBoolean() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_AntiAlias);
    // A missing AntiAlias defaults to false, parsed from PDF source text on every call and never
    // written into the dictionary; a parse failure is rethrown through err.
    if (obj == null) {
      try {
        obj = PDF.parseObject("false");
      } catch (de.ralvimex.std.pdf.PDFFormatException fe) {
        throw err("Internal Error: Default can't be parsed " + fe);
      }
    }
    if (!(obj instanceof PDFBoolean)) {
      throw err("AntiAlias must be  of type PDFBoolean");
    }
    return (PDFBoolean)obj;
  }

  @Override
  public void setAntiAlias(PDFBoolean AntiAlias) {
    this.put(KEY_AntiAlias, AntiAlias);
  }

  @Override
  public PDFBoolean getAntiAlias() throws PDFInvalidObjectException {
    // Same default and checks as getAntiAliasAsPDFBoolean, so both return false for a missing key.
    PDFObject obj = this.get(KEY_AntiAlias);
    if (obj == null) {
      try {
        obj = PDF.parseObject("false");
      } catch (de.ralvimex.std.pdf.PDFFormatException fe) {
        throw err("Internal Error: Default can't be parsed " + fe);
      }
    }
    if (!(obj instanceof PDFBoolean)) {
      throw err("AntiAlias must be  of type PDFBoolean");
    }
    return (PDFBoolean)obj;
  }

  public void setBitsPerCoordinateAsPDFInteger(PDFInteger BitsPerCoordinate) {
    this.put(KEY_BitsPerCoordinate, BitsPerCoordinate);
  }

  public PDFInteger getBitsPerCoordinateAsPDFInteger() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerCoordinate);
    if (obj == null)return null;
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerCoordinate must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }

  /**
   * Writes the same entry as setBitsPerCoordinateAsPDFInteger, and the matching getters read it
   * identically.
   */
  public void setBitsPerCoordinate(PDFInteger BitsPerCoordinate) {
    this.put(KEY_BitsPerCoordinate, BitsPerCoordinate);
  }

  public PDFInteger getBitsPerCoordinate() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerCoordinate);
    if (obj == null)return null;
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerCoordinate must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }

  public void setBitsPerComponentAsPDFInteger(PDFInteger BitsPerComponent) {
    this.put(KEY_BitsPerComponent, BitsPerComponent);
  }

  public PDFInteger getBitsPerComponentAsPDFInteger() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerComponent);
    if (obj == null)return null;
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerComponent must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }

  /**
   * Same entry as setBitsPerComponentAsPDFInteger.
   */
  public void setBitsPerComponent(PDFInteger BitsPerComponent) {
    this.put(KEY_BitsPerComponent, BitsPerComponent);
  }

  public PDFInteger getBitsPerComponent() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerComponent);
    if (obj == null)return null;
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerComponent must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }

  public void setBitsPerFlagAsPDFInteger(PDFInteger BitsPerFlag) {
    this.put(KEY_BitsPerFlag, BitsPerFlag);
  }

  public PDFInteger getBitsPerFlagAsPDFInteger() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerFlag);
    if (obj == null)return null;
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerFlag must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }

  /**
   * Same entry as setBitsPerFlagAsPDFInteger.
   */
  public void setBitsPerFlag(PDFInteger BitsPerFlag) {
    this.put(KEY_BitsPerFlag, BitsPerFlag);
  }

  public PDFInteger getBitsPerFlag() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_BitsPerFlag);
    if (obj == null)return null;
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerFlag must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }

  public void setDecodeAsPDFArray(PDFArray Decode) {
    this.put(KEY_Decode, Decode);
  }

  public PDFArray getDecodeAsPDFArray() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Decode);
    if (obj == null)return null;
    if (!(obj instanceof PDFArray)) {
      throw err("Decode must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }

  /**
   * Same entry as setDecodeAsPDFArray; Decode is one of the keys isInstance requires.
   */
  public void setDecode(PDFArray Decode) {
    this.put(KEY_Decode, Decode);
  }

  public PDFArray getDecode() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Decode);
    if (obj == null)return null;
    if (!(obj instanceof PDFArray)) {
      throw err("Decode must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }

  public void setFunctionAsPDFObject(PDFObject Function) {
    this.put(KEY_Function, Function);
  }

  public PDFObject getFunctionAsPDFObject() throws PDFInvalidObjectException {
    PDFObject obj = this.get(KEY_Function);
    if (obj == null)return null;
    if (!(obj instanceof PDFObject)) {
      throw err("Function must be  of type PDFObject");
    }
    return obj;
  }

  @Override
  public void setFunction(PDFFunction Function) {
    // The function object itself is stored; a PDFFunction that is not a PDFObject fails the cast.
    this.setFunctionAsPDFObject((PDFObject)Function);
  }

  @Override
  public PDFFunction getFunction() throws PDFInvalidObjectException {
    PDFObject obj = this.getFunctionAsPDFObject();
    if (obj instanceof PDFFunction) {
      return (PDFFunction)obj;
    }
    // As in getBBox, a missing Function returns null before the factory is asked.
    if (obj == null)return null;
    if (PDFFunctionFactory.isInstance(obj)) {
      PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
      // The converted function replaces the generic entry, so the next call takes the instanceof
      // branch.
      this.setFunction(sobject);
      return sobject;
    }
    throw err("Function must be  of type PDFFunction");
  }

  public static boolean isInstance(PDFObject object) {
    // Anything that is not a stream is rejected, null included, since instanceof is false for
    // null.
    if (!(object instanceof PDFStream)) {
      return false;
    }
    PDFStream d = (PDFStream)object;

    // ShadingType must be present and equal to 7
    if (!d.known(KEY_ShadingType)) {
      return false;
    }
    // Only the value 7 passes; for example, a stream with ShadingType 6 returns false here even if
    // every other key exists.
    if (!new PDFInteger(7).equals(d.get(KEY_ShadingType))) {
      return false;
    }

    // The remaining keys are tested for presence only; a value of the wrong class passes here and
    // only raises err when its getter runs.
    if (!d.known(KEY_ColorSpace)) {
      return false;
    }
    if (!d.known(KEY_BitsPerCoordinate)) {
      return false;
    }
    if (!d.known(KEY_BitsPerComponent)) {
      return false;
    }
    if (!d.known(KEY_BitsPerFlag)) {
      return false;
    }
    if (!d.known(KEY_Decode)) {
      return false;
    }

    // Background, BBox, AntiAlias and Function are optional as far as this test goes.
    return true;
  }

  public static TensorProductShading getInstance(Object object) {
    // An existing wrapper is returned unchanged; anything else is cast to PDFStream without key
    // checks, so a non-stream throws ClassCastException.
    if (object instanceof TensorProductShading) {
      return (TensorProductShading)object;
    }
    return new TensorProductShading((PDFStream)object);
  }

}
