/*
 * Reads and writes the dictionary entries of a shading stream whose ShadingType is 4; the stream
 * data itself is left to PDFStream. Each key has a raw getter (the AsPDFXxx form) that returns
 * null when the entry is absent and throws through err when the stored value has the wrong Java
 * type. Typed getters for ShadingType, ColorSpace, BBox and Function first call the raw getter,
 * then convert the value through a factory and put the converted wrapper back under the same key.
 * Later reads of that key therefore return at the first instanceof test. isInstance checks for the
 * required keys, and getInstance wraps a stream without checking.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

public class FreeGouraudShading
  extends PDFStream
  implements PDFShadingDictionary
{
  /**
   * These shared key constants are used by the accessors, and also by isInstance to test for the
   * required entries.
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
  
  public FreeGouraudShading(PDFStream base)
  {
    super(base);
  }
  
  /**
   * Writes ShadingType 4 and the five entries that isInstance requires, so a freshly built object
   * passes isInstance. Background, BBox, AntiAlias and Function are left unset.
   */
  public FreeGouraudShading(PDFColorSpace ColorSpace, PDFInteger BitsPerCoordinate, PDFInteger BitsPerComponent, PDFInteger BitsPerFlag, PDFArray Decode)
  {
    setShadingTypeAsPDFInteger(new PDFInteger(4));
    






    setColorSpace(ColorSpace);
    






    setBitsPerCoordinate(BitsPerCoordinate);
    








    setBitsPerComponent(BitsPerComponent);
    








    setBitsPerFlag(BitsPerFlag);
    








    setDecode(Decode);
  }
  
  public void setShadingTypeAsPDFInteger(PDFInteger ShadingType)
  {
    put(KEY_ShadingType, ShadingType);
  }
  
  public PDFInteger getShadingTypeAsPDFInteger()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_ShadingType);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw err("ShadingType must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }
  
  /**
   * Because the argument goes to setShadingTypeAsPDFInteger, a ShadingType is stored as the
   * PDFInteger it extends.
   */
  public void setShadingType(ShadingType ShadingType)
  {
    setShadingTypeAsPDFInteger(ShadingType);
  }
  
  /**
   * The raw getter throws first if the entry is not a PDFInteger. A plain PDFInteger read from a
   * parsed file is converted by ShadingType.getInstance and stored back in place of the plain
   * integer.
   */
  @Override
  public ShadingType getShadingType()
    throws PDFInvalidObjectException
  {
    PDFObject obj = getShadingTypeAsPDFInteger();
    if ((obj instanceof ShadingType)) {
      return (ShadingType)obj;
    }
    if (ShadingType.isInstance(obj))
    {
      ShadingType sobject = ShadingType.getInstance(obj);
      setShadingType(sobject);
      return sobject;
    }
    throw err("ShadingType must be  of type ShadingType");
  }
  
  public void setColorSpaceAsPDFObject(PDFObject ColorSpace)
  {
    put(KEY_ColorSpace, ColorSpace);
  }
  
  @Override
  public PDFObject getColorSpaceAsPDFObject()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_ColorSpace);
    if (obj == null) {
      return null;
    }
    // obj comes from get, which is already typed PDFObject, so for a non-null entry this test
    // cannot fail.
    if (!(obj instanceof PDFObject)) {
      throw err("ColorSpace must be  of type PDFObject");
    }
    return obj;
  }
  


  @Override
  public void setColorSpace(PDFColorSpace ColorSpace)
  {
    // The cast requires the colour space implementation to be a PDFObject; any other
    // implementation fails with ClassCastException.
    setColorSpaceAsPDFObject((PDFObject)ColorSpace);
  }
  
  @Override
  public PDFColorSpace getColorSpace()
    throws PDFInvalidObjectException
  {
    // ColorSpace is an arbitrary PDF object, such as a name or an array. PDFColorSpaceFactory
    // decides whether it describes a colour space and builds the wrapper, which then replaces the
    // raw entry.
    PDFObject obj = getColorSpaceAsPDFObject();
    if ((obj instanceof PDFColorSpace)) {
      return (PDFColorSpace)obj;
    }
    if (PDFColorSpaceFactory.isInstance(obj))
    {
      PDFColorSpace sobject = PDFColorSpaceFactory.getInstance(obj);
      setColorSpace(sobject);
      return sobject;
    }
    throw err("ColorSpace must be  of type PDFColorSpace");
  }
  
  public void setBackgroundAsPDFArray(PDFArray Background)
  {
    put(KEY_Background, Background);
  }
  
  public PDFArray getBackgroundAsPDFArray()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_Background);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw err("Background must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }
  


  /**
   * Writes the same entry as setBackgroundAsPDFArray, so the two setters and the two Background
   * getters are interchangeable.
   */
  @Override
  public void setBackground(PDFArray Background)
  {
    put(KEY_Background, Background);
  }
  
  @Override
  public PDFArray getBackground()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_Background);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw err("Background must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }
  
  public void setBBoxAsPDFArray(PDFArray BBox)
  {
    put(KEY_BBox, BBox);
  }
  
  public PDFArray getBBoxAsPDFArray()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_BBox);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw err("BBox must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }
  
  @Override
  public void setBBox(PDFRectangle BBox)
  {
    // The call compiles only because PDFRectangle is a PDFArray. The rectangle is stored as the
    // entry itself.
    setBBoxAsPDFArray(BBox);
  }
  
  @Override
  public PDFRectangle getBBox()
    throws PDFInvalidObjectException
  {
    // A stored PDFRectangle returns at once. The null test has to follow it because instanceof is
    // false for null; this makes BBox optional. A plain array is converted only if
    // PDFRectangle.isInstance accepts it.
    PDFObject obj = getBBoxAsPDFArray();
    if ((obj instanceof PDFRectangle)) {
      return (PDFRectangle)obj;
    }
    if (obj == null) {
      return null;
    }
    if (PDFRectangle.isInstance(obj))
    {
      PDFRectangle sobject = PDFRectangle.getInstance(obj);
      setBBox(sobject);
      return sobject;
    }
    throw err("BBox must be  of type PDFRectangle");
  }
  
  public void setAntiAliasAsPDFBoolean(PDFBoolean AntiAlias)
  {
    put(KEY_AntiAlias, AntiAlias);
  }
  
  /**
   * When AntiAlias is absent, the default false is parsed afresh on each call and returned without
   * being stored, so the dictionary still lacks the key afterwards. A parse failure is rethrown as
   * PDFInvalidObjectException carrying the parser's message.
   */
  public PDFBoolean getAntiAliasAsPDFBoolean()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_AntiAlias);
    if (obj == null)
    {
      try
      {
        obj = PDF.parseObject("false");
      }
      catch (PDFFormatException fe)
      {
        throw err("Internal Error: Default can't be parsed " + fe);
      }
    }
    if (!(obj instanceof PDFBoolean)) {
      throw err("AntiAlias must be  of type PDFBoolean");
    }
    return (PDFBoolean)obj;
  }
  


  @Override
  public void setAntiAlias(PDFBoolean AntiAlias)
  {
    put(KEY_AntiAlias, AntiAlias);
  }
  
  /**
   * Behaves exactly like getAntiAliasAsPDFBoolean, including the unstored false default.
   */
  @Override
  public PDFBoolean getAntiAlias()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_AntiAlias);
    if (obj == null)
    {
      try
      {
        obj = PDF.parseObject("false");
      }
      catch (PDFFormatException fe)
      {
        throw err("Internal Error: Default can't be parsed " + fe);
      }
    }
    if (!(obj instanceof PDFBoolean)) {
      throw err("AntiAlias must be  of type PDFBoolean");
    }
    return (PDFBoolean)obj;
  }
  
  public void setBitsPerCoordinateAsPDFInteger(PDFInteger BitsPerCoordinate)
  {
    put(KEY_BitsPerCoordinate, BitsPerCoordinate);
  }
  
  public PDFInteger getBitsPerCoordinateAsPDFInteger()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_BitsPerCoordinate);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerCoordinate must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }
  
  /**
   * Identical to setBitsPerCoordinateAsPDFInteger; no conversion or range check is applied to the
   * number of bits.
   */
  public void setBitsPerCoordinate(PDFInteger BitsPerCoordinate)
  {
    put(KEY_BitsPerCoordinate, BitsPerCoordinate);
  }
  
  /**
   * Unlike the typed getters above, this one returns the stored integer as it is, with no wrapper
   * conversion or write-back. The same holds for BitsPerComponent, BitsPerFlag and Decode.
   */
  public PDFInteger getBitsPerCoordinate()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_BitsPerCoordinate);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerCoordinate must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }
  
  public void setBitsPerComponentAsPDFInteger(PDFInteger BitsPerComponent)
  {
    put(KEY_BitsPerComponent, BitsPerComponent);
  }
  
  public PDFInteger getBitsPerComponentAsPDFInteger()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_BitsPerComponent);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerComponent must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }
  
  public void setBitsPerComponent(PDFInteger BitsPerComponent)
  {
    put(KEY_BitsPerComponent, BitsPerComponent);
  }
  
  public PDFInteger getBitsPerComponent()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_BitsPerComponent);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerComponent must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }
  
  public void setBitsPerFlagAsPDFInteger(PDFInteger BitsPerFlag)
  {
    put(KEY_BitsPerFlag, BitsPerFlag);
  }
  
  public PDFInteger getBitsPerFlagAsPDFInteger()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_BitsPerFlag);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerFlag must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }
  
  public void setBitsPerFlag(PDFInteger BitsPerFlag)
  {
    put(KEY_BitsPerFlag, BitsPerFlag);
  }
  
  public PDFInteger getBitsPerFlag()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_BitsPerFlag);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFInteger)) {
      throw err("BitsPerFlag must be  of type PDFInteger");
    }
    return (PDFInteger)obj;
  }
  
  public void setDecodeAsPDFArray(PDFArray Decode)
  {
    put(KEY_Decode, Decode);
  }
  
  public PDFArray getDecodeAsPDFArray()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_Decode);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw err("Decode must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }
  
  public void setDecode(PDFArray Decode)
  {
    put(KEY_Decode, Decode);
  }
  
  public PDFArray getDecode()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_Decode);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFArray)) {
      throw err("Decode must be  of type PDFArray");
    }
    return (PDFArray)obj;
  }
  
  public void setFunctionAsPDFObject(PDFObject Function)
  {
    put(KEY_Function, Function);
  }
  
  public PDFObject getFunctionAsPDFObject()
    throws PDFInvalidObjectException
  {
    PDFObject obj = get(KEY_Function);
    if (obj == null) {
      return null;
    }
    if (!(obj instanceof PDFObject)) {
      throw err("Function must be  of type PDFObject");
    }
    return obj;
  }
  


  @Override
  public void setFunction(PDFFunction Function)
  {
    // As with setColorSpace, the cast fails with ClassCastException for a PDFFunction
    // implementation that is not a PDFObject.
    setFunctionAsPDFObject((PDFObject)Function);
  }
  
  @Override
  public PDFFunction getFunction()
    throws PDFInvalidObjectException
  {
    // Function is optional, so absence returns null. Otherwise the raw object, whether a
    // dictionary, stream or array, is converted by PDFFunctionFactory and the result replaces the
    // entry.
    PDFObject obj = getFunctionAsPDFObject();
    if ((obj instanceof PDFFunction)) {
      return (PDFFunction)obj;
    }
    if (obj == null) {
      return null;
    }
    if (PDFFunctionFactory.isInstance(obj))
    {
      PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
      setFunction(sobject);
      return sobject;
    }
    throw err("Function must be  of type PDFFunction");
  }
  
  /**
   * Returns true only for a PDFStream whose ShadingType equals the integer 4 and which contains
   * ColorSpace, BitsPerCoordinate, BitsPerComponent, BitsPerFlag and Decode. The types of those
   * five values are not checked here. For example, a stream with ShadingType 5 fails at the equals
   * test, and one lacking Decode fails at the last test.
   */
  public static boolean isInstance(PDFObject object)
  {
    if (!(object instanceof PDFStream)) {
      return false;
    }
    PDFStream d = (PDFStream)object;
    if (!d.known(KEY_ShadingType)) {
      return false;
    }
    // The comparison is made on a fresh PDFInteger(4), so whether it matches rests on that class's
    // equals against the stored value.
    if (!new PDFInteger(4).equals(d.get(KEY_ShadingType))) {
      return false;
    }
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
    return true;
  }
  
  /**
   * An object that is already a FreeGouraudShading is returned as it is. Anything else is cast to
   * PDFStream and wrapped without running isInstance, so a non-stream argument throws
   * ClassCastException.
   */
  public static FreeGouraudShading getInstance(Object object)
  {
    if ((object instanceof FreeGouraudShading)) {
      return (FreeGouraudShading)object;
    }
    return new FreeGouraudShading((PDFStream)object);
  }
}
