package de.ralvimex.std.pdf.color;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.ps.PSObject;

/**
 * This must be the base class for all for pdf colorspaces not directly
 * device or CIE based.
 */
public abstract class PDFSpecialColorSpace extends PDFArray implements
  PDFColorSpace
{
  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getCMYKColor(PDFObject)
   */
  public abstract PDFArray getCMYKColor(PDFObject color) throws PDFInvalidObjectException;

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getRGBColor(PDFObject)
   */
  public abstract PDFArray getRGBColor(PDFObject color) throws PDFInvalidObjectException;

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getGrayScale(PDFObject)
   */
  public abstract PDFArray getGrayScale(PDFObject color) throws PDFInvalidObjectException;

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getComponents()
   */
  public abstract int getComponents() throws PDFInvalidObjectException;

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getDefaultDecode()
   */
  public PDFArray getDefaultDecode() throws PDFInvalidObjectException
  {
    // One 0 1 pair per component, e.g. three components give 0 1 0 1 0 1.
    int components = getComponents();

    PDFArray a = new PDFArray(2 * components);

    for (int i = 0; i < components; i++)
    {
      a.put(PDFInteger.ZERO);
      a.put(PDFInteger.ONE);
    }
    return a;
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getDefaultColor()
   */
  public PDFArray getDefaultColor() throws PDFInvalidObjectException
  {
    int components = getComponents();
    
    PDFArray a = new PDFArray(components);
    
    for (int i = 0; i<components; i++)
    {
      a.put(PDFInteger.ZERO);
    }
   
    return a;
  }
 /* -------------------------------------------
   * Helper functions for conversions
   * The following functions are de.facto implementations for
   * PDF world.
   * ------------------------------------------ */

/**
 * Get the approximate under color removal value for the given black value.
 */
  public static double ucr(double k)
  {
    // Identity means full removal: the whole shared gray amount is taken out of C, M and Y.
    return k;
  }

  /**
   *Get the approximate black generation value for the given black value.
   */ 
  public static double bg(double k)
  {
    // Identity means the black gets the full shared gray amount.
    return k;
  }

  /**
   * Do a conversion from a RGB-Array into a CMYK-Array.
   */
  public static PDFArray convertRGB2CMYK(PDFArray rgb)
  {
    double r = ( (PDFNumber) rgb.get(0) ).getDouble();
    double g = ( (PDFNumber) rgb.get(1) ).getDouble();
    double b = ( (PDFNumber) rgb.get(2) ).getDouble();
    double c = 1.0 - r;
    double m = 1.0 - g;
    double y = 1.0 - b;
    // Shared gray amount. RGB 0.2 0.5 0.8 gives CMY 0.8 0.5 0.2, k 0.2, and after removal CMYK 0.6
    // 0.3 0 0.2.
    double k = Math.min(Math.min(c, m), y);

    // Results are clamped to 0 to 1 and cut to float precision.
    double c_ucr = (float) Math.min(1.0, Math.max(0.0, c - ucr(k)));
    double m_ucr = (float) Math.min(1.0, Math.max(0.0, m - ucr(k)));
    double y_ucr = (float) Math.min(1.0, Math.max(0.0, y - ucr(k)));
    double k_ucr = (float) Math.min(1.0, Math.max(0.0, bg(k)));

    PDFArray cmyk = new PDFArray(c_ucr, m_ucr, y_ucr, k_ucr);

    return cmyk;
  }

  /**
   * Convert a CMYK array to an RGB-Array
   * @return new RGB-PDFArray
   */
  public static PDFArray convertCMYK2RGB(PDFArray cmyk)
  {
    double c = ( (PDFNumber) cmyk.get(0) ).getDouble();
    double m = ( (PDFNumber) cmyk.get(1) ).getDouble();
    double y = ( (PDFNumber) cmyk.get(2) ).getDouble();
    double k = ( (PDFNumber) cmyk.get(3) ).getDouble();
    // Black adds to each ink and the sum is capped at 1, e.g. c 0.6 and k 0.2 give r 0.2.
    float r = (float) (1.0 - Math.min(1.0, c + k));
    float g = (float) (1.0 - Math.min(1.0, m + k));
    float b = (float) (1.0 - Math.min(1.0, y + k));

    PDFArray rgb = new PDFArray(3);
    rgb.put(PDFNumber.get(r));
    rgb.put(PDFNumber.get(g));
    rgb.put(PDFNumber.get(b));

    return rgb;
  }

/**
 * Convert a CMYK array to a gray-PDFArray
 */
  public static PDFArray convertCMYK2Gray(PDFArray cmyk)
  {
    double c = ( (PDFNumber) cmyk.get(0) ).getDouble();
    double m = ( (PDFNumber) cmyk.get(1) ).getDouble();
    double y = ( (PDFNumber) cmyk.get(2) ).getDouble();
    double k = ( (PDFNumber) cmyk.get(3) ).getDouble();

    double g = convertCMYK2Gray(c, m, y, k);

    PDFArray gray = new PDFArray(1);
    gray.put(PDFNumber.get(g));

    return gray;
  }

  /**
   * Convert a CMYK value to a gray value
   */
  public static double convertCMYK2Gray(double c, double m, double y, double k)
  {
    double red = 1.0 - Math.min(1.0, c + k);
    double green = 1.0 - Math.min(1.0, m + k);
    double blue = 1.0 - Math.min(1.0, y + k);

    // Weights 0.30, 0.59 and 0.11 for red, green and blue; CMYK 0 0 0 0.5 gives gray 0.5.
    float g = (float) (0.30 * red + 0.59 * green + 0.11 * blue);

    return g;
  }

 /**
  * Convert a Gray-PDFArray into a CMYK-PDFArray
  */
  public static PDFArray convertGray2CMYK(PDFArray gray)
  {
    double gr = ( (PDFNumber) gray.get(0) ).getDouble();
    // Gray is carried by K alone, e.g. gray 0.25 gives 0 0 0 0.75.
    float k = (float) (1.0 - gr);
    PDFArray cmyk = new PDFArray(PDFInteger.ZERO, PDFInteger.ZERO, PDFInteger.ZERO,
                                          PDFNumber.get(k));

    return cmyk;
  }

  public PDFObject normalizeIndirection(PDF pdf) throws PDFException
  {
		// A new reference is created on every call.
		return pdf.createNewReference(this);
  }

  /**
   * (non-Javadoc)
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getPostScriptEquivalent()
   */
  public PSObject getPostScriptEquivalent() throws PDFException
  {
		return toPS();
  }

  /**
   * (non-Javadoc)
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getTintDisplayNames()
   */
	public abstract String[] getTintDisplayNames();
	
	/**
	 * This overloads equals for PDFColorSpace and does not replace Object.equals. cs must not be
	 * null; spaces of different classes are never equal, even with equal entries.
	 */
	public boolean equals(PDFColorSpace cs)
	{
		if (getClass() != cs.getClass())
		{
			return false;
		}
		return super.equals(cs);
	}
	
}
