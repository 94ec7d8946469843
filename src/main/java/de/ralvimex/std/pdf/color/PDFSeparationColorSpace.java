/*
 * Models a PDF Separation color space as a four-element array: the Separation name, the spot color
 * name, an alternate color space and a tint transform function. A tint value passed to any of the
 * color conversions is first run through the tint transform, and the result is handed to the
 * alternate space for the final conversion. The three constructors build the array from a parsed
 * array, from a custom function, or from a standard or Pantone name for which a PostScript
 * calculator function targeting DeviceCMYK is generated. Pantone values come from a dictionary
 * file that is loaded once into a shared static field on first use.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.IACConstants;
import de.ralvimex.std.pdf.Const;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFFunction;
import de.ralvimex.std.pdf.objects.PDFFunctionFactory;
import de.ralvimex.std.pdf.objects.PDFFunctionType4;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.ps.PSArray;
import de.ralvimex.std.ps.PSName;
import de.ralvimex.std.ps.PSObject;
import de.ralvimex.std.ps.PantoneDict;
import de.ralvimex.std.util.ACStringBuilder;

/***
 * Describes a PDF colorspace SEPARATION
 */

public class PDFSeparationColorSpace extends PDFSpecialColorSpace implements
       PDFTransformableColorSpace, IACConstants
{

  /**
   * Compared case-insensitively against the start of a separation name, so "PANTONE 185 C" also
   * matches.
   */
  private static final String PANTONE = "Pantone";

  /**
	 * Constructor for PDFSeparationColorSpace.
	 * @param cs the cs description
	 */
  public PDFSeparationColorSpace(PDFArray cs) throws PDFInvalidObjectException
  {
    // Element 0 is always written here, so only elements 1 to 3 of the source array are copied
    // below.
    put(PDFName.SEPARATION);

    for (int i = 1; i < 4; i++)
      put(cs.get(i));

    // Called for its check only: it throws if element 1 is not a name.
    getSeparationName();

    PDFObject alt = (PDFObject) getAlternativeColorSpace();

    // An alternate that is itself a special space is rejected unless it is also CIE-based.
    if (alt instanceof PDFSpecialColorSpace)
      if ( !(alt instanceof PDFCIEBasedColorSpace))
        throw err("Alternative space is special color space");

    if (!PDFFunctionFactory.isInstance(get(3)))
       throw err("no tint transfer fuction ");
  }

  /**
	 * Constructor for PDFSeparationColorSpace. a custom separation color
	 * @param name the Separation name
	 * @param tintTransform the tint transform function
	 */
  public PDFSeparationColorSpace(PDFName name, PDFFunction tintTransform) throws PDFInvalidObjectException
  {
    put(Const.SEPARATION);
    put(name);

    final PDFName alternativeSpace;

    // The number of function outputs decides the device alternate: 1 gives DeviceGray, 3 gives
    // DeviceRGB, 4 gives DeviceCMYK, and any other count throws.
    if (tintTransform.getRangeOrder() == 1)
    {
      alternativeSpace = PDFName.DEVICEGRAY;
    }
    else if (tintTransform.getRangeOrder() == 3)
    {
      alternativeSpace = PDFName.DEVICERGB;
    }
    else if (tintTransform.getRangeOrder() == 4)
    {
      alternativeSpace = PDFName.DEVICECMYK;
    }
    else
      throw err("Function range incompatible");

    put(new PDFBaseColorSpace(alternativeSpace));
    put( (PDFObject) tintTransform);
  }

  /**
	 * Constructor for PDFSeparationColorSpace. standard separation
	 * @param name the Separation name
	 */
  public PDFSeparationColorSpace(PDFName name) throws PDFInvalidObjectException
  {
    String transform;

    put(Const.SEPARATION);

    // Each branch maps the single tint t on the stack to four CMYK values; for example Magenta's
    // "0 exch 0 0" turns t into 0 t 0 0, and Yellow's roll moves t into the third slot.
    if (name.equals(PDFName.NONE))
    {
      transform = "{ pop 0 0 0 0 }";
    }
    else if (name.equals(PDFName.ALL))
    {
      transform = "{ dup dup dup }";
    }
    else if (name.equals(PDFName.CYAN))
    {
      transform = "{ 0 0 0 }";
    }
    else if (name.equals(PDFName.MAGENTA))
    {
      transform = "{ 0 exch 0 0 }";
    }
    else if (name.equals(PDFName.YELLOW))
    {
      transform = "{ 0 0 3 -1 roll 0 }";
    }
    else if (name.equals(PDFName.BLACK))
    {
      transform = "{ 0 0 0 4 -1 roll }";
    }
    else if ( (transform = getPantoneFunction(name)) == null)
    {
      throw err("Not a standard Separation name " + name);
    }

    // The name is appended after the early throws, so a rejected name leaves only element 0 in
    // place.
    put(name);
    put(PDFName.DEVICECMYK);
    put(new PDFFunctionType4(transform, 1, 4));
  }

  /**
   * Returns the separation name.
   */
  public PDFName getSeparationName() throws PDFInvalidObjectException
  {
    // Element 1 holds the spot color name in every constructor's layout.
    PDFObject name = get(1);

    trace("get separation name: " + name, 2);

    if (!(name instanceof PDFName))
      throw err("Separationcolorspace contains not a name");

    return (PDFName) name;
  }

  public void setSeparationName(PDFName v)
  {
    replace(1, v);
  }

  /**
   * Returns the alternative color space.
   */
  public PDFColorSpace getAlternativeColorSpace() throws PDFInvalidObjectException
  {
    trace("get alternative space", 2);

    return PDFColorSpaceFactory.createColorSpace(get(2));
  }

  /**
	 * Sets the AlternativeColorSpace.
	 * @param v The AlternativeColorSpace to set
	 */

  public void setAlternativeColorSpace(PDFObject v)
  {
    replace(2, v);
  }

  /**
   * Returns the tint transform function.
   */
  public PDFFunction getTintTransferFunction() throws PDFInvalidObjectException
  {
    trace("get tinttransform function", 2);
    return PDFFunctionFactory.createFunction(get(3));
  }

  /**
   * Sets the tint transform function.
   */
  public void setTintTransferFunction(PDFFunction v)
  {
    replace(3, (PDFObject) v);
  }

  /**
   * Returns the CMYK color of the full tint.
   */
  public PDFArray getCMYKApproximation() throws PDFInvalidObjectException
  {
    // A tint of 1 is full coverage, so the result is the color of 100 percent of the ink.
    PDFArray max = new PDFArray(1);
    max.put(PDFInteger.ONE);
    return getCMYKColor(max);
  }

  /**
   * Returns the Lab color of the full tint.
   */
  public PDFArray getLabApproximation() throws PDFInvalidObjectException
  {
    PDFArray max = new PDFArray(1);
    max.put(PDFInteger.ONE);
    return getLabColor(max);
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getDefaultColor()
   */
  public PDFArray getDefaultColor() throws PDFInvalidObjectException
  {
    // Overrides the base class default of 0 with a tint of 1.
    PDFArray a = new PDFArray(1);
    a.put(PDFInteger.ONE);
    return a;
  }

  public PDFArray getCMYKColor(PDFObject color) throws PDFInvalidObjectException
  {
    // For All, the tint is copied straight into all four CMYK channels without calling the tint
    // transform; a tint of 0.4 gives 0.4 0.4 0.4 0.4.
    if (getSeparationName().equals(PDFName.ALL))
    {
      PDFNumber value = (PDFNumber) ( (PDFArray) color).get(0);
      return new PDFArray(value, value, value, value);
    }

    // The color must be a PDFArray holding one tint; the function output has as many components as
    // the alternate space expects.
    PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
    PDFColorSpace alt = getAlternativeColorSpace();

    return alt.getCMYKColor(transformed);
  }

  @Override
  public PDFArray getRGBColor(PDFObject color) throws PDFInvalidObjectException
  {
    PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
    PDFColorSpace alt = getAlternativeColorSpace();
    return alt.getRGBColor(transformed);
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getLabColor(PDFObject)
   */
  @Override
  public PDFArray getLabColor(PDFObject color) throws PDFInvalidObjectException
  {
    PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
    PDFColorSpace alt = getAlternativeColorSpace();
    return alt.getLabColor(transformed);
  }

  /**
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#getGrayScale(PDFObject)
	 */
  @Override
  public PDFArray getGrayScale(PDFObject color) throws PDFInvalidObjectException
  {
    PDFArray transformed = getTintTransferFunction().getValue((PDFArray) color);
    PDFColorSpace alt = getAlternativeColorSpace();
    return alt.getGrayScale(transformed);

  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getComponents()
   */
  public int getComponents() throws PDFInvalidObjectException
  {
    return 1;
  }

  private static final String PANTONEDICTFILE = ArtCom.getBitslibPath() + FSEP + "postscript" +
      FSEP + "level3" + FSEP + "PSInitFiles" + FSEP + "pantone.ps";

  /**
   * Lazily created on the first Pantone lookup and then shared by every instance; once assigned,
   * it is not created again.
   */
  private static PantoneDict _pantoneDict;

  private static String getPantoneFunction(PDFName name) throws PDFInvalidObjectException
  {
    String pan = name.getString();

    if (pan.toLowerCase().startsWith(PANTONE.toLowerCase()))
    {
      if (_pantoneDict == null)
      {
        try
        {
          _pantoneDict = new PantoneDict();
          _pantoneDict.readFromFile(PANTONEDICTFILE);
        }
        catch (Exception e)
        {
          // A load failure makes the method return null, so the caller reports the name as not a
          // standard Separation name.
          return null;
        }
      }

      // Skips the word Pantone plus the one separator character after it, so "Pantone 185 C" is
      // looked up as "185 C".
      pan = pan.substring(PANTONE.length() + 1, pan.length());
      PSArray array = (PSArray) _pantoneDict.get(new PSName(pan));
      if (array == null)
        return null;

      // The generated function scales each stored CMYK percentage by the tint; for an entry 100 50
      // 0 10 and a tint of 0.5 the stack ends as 0.5 0.25 0 0.05, with "0 index" and "exch"
      // keeping a copy of the tint below each result.
      ACStringBuilder sb = new ACStringBuilder();
      sb.append("{ 0 index ");
      sb.append(array.get(0).toString());
      sb.append(" 100 div mul");
      sb.append(" exch 0 index " );
      sb.append(array.get(1).toString());
      sb.append(" 100 div mul");
      sb.append(" exch 0 index " );
      sb.append(array.get(2).toString());
      sb.append(" 100 div mul");
      sb.append(" exch ");
      sb.append(array.get(3).toString());
      sb.append(" 100 div mul }");

      return sb.toString();
    }
    return null;
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getPostScriptEquivalent()
   */
  public PSObject getPostScriptEquivalent() throws PDFException
  {
    // Produces the PostScript form [/Separation name alternate function], converting each part
    // through its own PostScript equivalent.
    PSArray result = new PSArray();

    result.put(new PSName("Separation"));
    result.put(getSeparationName().toPS());
    result.put(getAlternativeColorSpace().getPostScriptEquivalent());
    result.put(PDFFunctionFactory.convertToPostScript(getTintTransferFunction()));

    return result;
  }

  public boolean convertsToProcessColors() throws PDFInvalidObjectException
  {
    PDFName name = getSeparationName();
    return name.isProcessColor();
  }

  public boolean consistsOfNone() throws PDFInvalidObjectException
  {
    PDFName sep = getSeparationName();

    return sep.equals(PDFName.NONE);
  }

  public boolean consistsOfProcessColors() throws PDFInvalidObjectException
  {
    PDFName sep = getSeparationName();

    // None counts as a process color here, so a None separation also gives true.
    if (sep.isProcessColor() || sep.equals(PDFName.NONE))
      return true;

    return false;
  }

  public boolean consistsOfSpotColors() throws PDFInvalidObjectException
  {
    final PDFName sep = getSeparationName();

    // Any name that is not a process color, None included, is treated as a spot.
    if (sep.isProcessColor())
      return false;

    return true;
  }

  public boolean consistsOfProcessOrArtComOrderColors() throws PDFInvalidObjectException
  {
    PDFName sep = getSeparationName();

    if (sep.isProcessColor() || sep.equals(PDFName.NONE))
      return true;

    if (sep.isArtComOrderColor())
      return true;

    return false;
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#isColored()
   */
  public boolean isColored() throws PDFException
  {
		final PDFName name = getSeparationName();

		// Every name other than Black, including None, All and the other process inks, reports as
		// colored.
		return ! name.equals(PDFName.BLACK);
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#isPureBlack()
   */
  public boolean isPureBlack() throws PDFException
  {
		final PDFName name = getSeparationName();

		return name.equals(PDFName.BLACK);
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#isRGB()
   */
  public boolean isRGB() throws PDFException
  {
		return false;
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#isSpot()
   */
  public boolean isSpot() throws PDFException
  {
		// Because None counts as a process color, a None separation is not a spot.
		return ! consistsOfProcessColors();
  }

  /**
   * @see de.ralvimex.std.pdf.color.PDFColorSpace#getDefaultDecode()
   */
  public PDFArray getDefaultDecode() throws PDFInvalidObjectException
  {
		// With one component the inherited decode array is [0 1].
		return super.getDefaultDecode();
  }

  /**
   * (non-Javadoc)
   * @see de.ralvimex.std.pdf.color.PDFSpecialColorSpace#getTintDisplayNames()
   */
	public String[] getTintDisplayNames()
	{
		try
		{
			return new String[]{getSeparationName().getString()};
		}
		catch (PDFInvalidObjectException e)
		{
			// Only the message of the checked exception is carried into the unchecked one.
			throw new RuntimeException(e.getMessage());
		}
	}

}
