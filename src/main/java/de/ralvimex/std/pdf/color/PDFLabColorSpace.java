package de.ralvimex.std.pdf.color;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * This class is used to manage a Lab base color space.
 * 
 */
public class PDFLabColorSpace extends PDFCIEBasedColorSpace {

  public PDFLabColorSpace(PDFArray cs) {
    super(cs);
  }
  
  @Override
  public int getComponents() throws PDFInvalidObjectException {
    return 3;
  }

  /**
   * Returns the decode array: L from 0 to 100, a and b from the Range entry
   * or from -100 to 100 if there is none.
   * 
   * @return The default decode array.
   */
  @Override
  public PDFArray getDefaultDecode() throws PDFInvalidObjectException {

    PDFArray result = new PDFArray(6);
    // L always decodes over 0 to 100. a and b take the first four Range values, or -100 to 100
    // when there is no Range.
    PDFArray range = (PDFArray) getDict().get(PDFName.RANGE);

    result.put(PDFInteger.ZERO);
    result.put(PDFInteger.ONEHUNDRED);

    if (range != null) {
      result.put(range.get(0));
      result.put(range.get(1));
      result.put(range.get(2));
      result.put(range.get(3));
    } else {
      result.put(PDFInteger.getInstance(-100));
      result.put(PDFInteger.getInstance(100));
      result.put(PDFInteger.getInstance(-100));
      result.put(PDFInteger.getInstance(100));
    }

    return result;
  }
  
  @Override
  public boolean isColored() throws PDFException {
    return true;
  }
  
  @Override
  public boolean isRGB() {
    return true;
  }

  /** @copydoc PDFColorSpace::isSpot() */
  @Override
  public boolean isSpot() {
    return false;
  }
  
  /**
   * This method tries to convert a color value into the GRAY color space.
   * Please recognize that this will only succeed with a valid ArtCom
   * library licence!
   * 
   * @param colorvalue The color value.
   * 
   * @return The corresonding color value in the GRAY color space. 
   */
  @Override
  public PDFArray getGrayScale(PDFObject colorvalue) throws PDFInvalidObjectException {
    
    PDFArray value = (PDFArray) colorvalue;
    
    // Exactly three values L, a and b are required. Extra or missing values are rejected before
    // any conversion.
    if (value.size() != 3) {
      throw err(ArtCom.getClassName(getClass()) + " a Lab color must have 3 values");
    }
    
    float L = (float) ((PDFNumber) value.get(0)).getDouble();
    float a = (float) ((PDFNumber) value.get(1)).getDouble();
    float b = (float) ((PDFNumber) value.get(2)).getDouble();
    
    // Try to get the ArtCom CMYK values.
    float[] cmyk = SClMatch2.LabToCMYK(L, a, b, null);
    
    // Fail if the conversion is not available.
    if (cmyk == null) {
      throw err(ArtCom.getClassName(getClass()) + 
          " conversion of Lab colors supported only with ArtCom license package \"ACMM\"");
    }
    
    // And convert it into a gray value...
    double g = convertCMYK2Gray(cmyk[0], cmyk[1], cmyk[2], cmyk[3]);
    
    PDFArray result = new PDFArray(1);
    
    result.put(PDFNumber.get(g));
        
    return result;
  }

  @Override
  public PDFArray getLabColor(PDFObject color) throws PDFInvalidObjectException {
    // Lab values are already in this space and are returned as given.
    return (PDFArray) color;
  }
  
  /**
   * This method returns the names of the tint components.
   * 
   * @return The tint names.
   */
  @Override
  public String[] getTintDisplayNames() {
    return new String[] { "L", "a", "b" };
  }
}
