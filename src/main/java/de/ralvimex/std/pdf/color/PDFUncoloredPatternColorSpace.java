/*
 * Models an uncolored pattern color space as an array of the Pattern name followed by an optional
 * base color space. A color value in this space holds the base space's components followed by the
 * pattern as its last element, and getPattern and getBaseColor split it at that last position.
 * Conversions to a constant color are refused, while the color, spot and display-name queries are
 * answered by the base space.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFObject;

/**
 * Uncolored pattern color space: the Pattern name followed by the base color space.
 */
public class PDFUncoloredPatternColorSpace extends PDFSpecialColorSpace implements
		PDFPatternColorSpace
{

	private static final PDFName KEY_Pattern = new PDFName("Pattern");

	/**
	 * The source array is copied whole, including its Pattern name at index 0, so the base space
	 * ends up at index 1.
	 */
	public PDFUncoloredPatternColorSpace(PDFArray cs)
	{
		for (int i = 0; i < cs.size(); i++)
			put(cs.get(i));
	}
	
	public PDFUncoloredPatternColorSpace(PDFColorSpace baseColorSpace)
	{
		put(KEY_Pattern);
		put((PDFObject)baseColorSpace);
	}

	public PDFColorSpace getBaseSpace() throws PDFInvalidObjectException
  {
    PDFObject o = get(1);
    
    // A missing base space gives null rather than an exception; getComponents relies on this.
    if(o == null)
    {
    	return null;
    }
    else
    {
    	return PDFColorSpaceFactory.createColorSpace(o);
    }
   }

 	public PDFObject getPattern(PDFColor color)
 	{
 		PDFArray array = color.getColorValue();
 		// The pattern is always the last element of the color value.
 		return array.get(array.size() - 1);
 	}

 	public PDFColor getBaseColor(PDFColor color) throws PDFInvalidObjectException
 	{
 		PDFColorSpace bcs = getBaseSpace();
 		PDFArray array = color.getColorValue();
 		PDFArray baseArray = new PDFArray();
 		// Every element except the last goes into the base color, so a value of r g b followed by
 		// a pattern gives a three-component color in the base space.
 		for (int i = 0; i < array.size() - 1; i++)
 		{
 			baseArray.add(array.get(i));
 		}
 		return new PDFColor(bcs, baseArray);
 	}

 	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#getCMYKColor(PDFObject)
	 */
	public PDFArray getCMYKColor(PDFObject color) throws PDFInvalidObjectException
	{
		// A pattern has no single color value, so every conversion throws instead of approximating
		// one.
		throw err(ArtCom.getClassName(getClass()) + " can not convert into a constant color");
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#getRGBColor(PDFObject)
	 */
	public PDFArray getRGBColor(PDFObject color) throws PDFInvalidObjectException
	{
		throw err(ArtCom.getClassName(getClass()) + " can not convert into a constant color");
	}
	
	public PDFArray getLabColor(PDFObject color) throws PDFInvalidObjectException
	{
		throw err(ArtCom.getClassName(getClass()) + " can not convert into a constant color");
	}

	public PDFArray getGrayScale(PDFObject color) throws PDFInvalidObjectException
	{
		throw err(ArtCom.getClassName(getClass()) + " can not convert into a constant color");
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#getComponents()
	 */
	public int getComponents() throws PDFInvalidObjectException
	{
		final PDFColorSpace base = getBaseSpace();
		if (base == null)
			return 1;
		
		// One more than the base space for the trailing pattern; with a DeviceRGB base this is 4,
		// and with no base it is 1.
		return base.getComponents() + 1;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#convertsToProcessColors()
	 */
	public boolean convertsToProcessColors() throws PDFInvalidObjectException
	{
		// Pattern spaces report false for all four of these classification queries, whatever the
		// base space is.
		return false;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#consistsOfProcessColors()
	 */
	public boolean consistsOfProcessColors() throws PDFInvalidObjectException
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#consistsOfSpotColors()
	 */
	public boolean consistsOfSpotColors() throws PDFInvalidObjectException
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#consistsOfProcessOrArtComOrderColors()
	 */
	public boolean consistsOfProcessOrArtComOrderColors()
		throws PDFInvalidObjectException
	{
		return false;
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#isColored()
	 */
	public boolean isColored() throws PDFException
	{
		// Unlike the classification queries above, these four queries are passed to the base
		// space.
		return getBaseSpace().isColored();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#isPureBlack()
	 */
	public boolean isPureBlack() throws PDFException
	{
		return getBaseSpace().isPureBlack();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#isRGB()
	 */
	public boolean isRGB() throws PDFException
	{
		return getBaseSpace().isRGB();
	}

	/* (non-Javadoc)
	 * @see de.ralvimex.std.pdf.color.PDFColorSpace#isSpot()
	 */
	public boolean isSpot() throws PDFException
	{
		return getBaseSpace().isSpot();
	}
	
  /**
   * (non-Javadoc)
   * @see de.ralvimex.std.pdf.color.PDFSpecialColorSpace#getTintDisplayNames()
   */
	public String[] getTintDisplayNames()
	{
		try
		{
			// The base space's names come first and "Pattern" is added last, matching the layout
			// of the color value; a Separation base named Cyan gives Cyan, Pattern.
			String[] tintDisplayNames = getBaseSpace().getTintDisplayNames();
			String[] result = new String[tintDisplayNames.length + 1];
			for (int i = 0; i < tintDisplayNames.length; i++)
			{
				String displayName = tintDisplayNames[i];
				result[i] = displayName;
			}
			result[tintDisplayNames.length] = "Pattern";
			return result;
		}
		catch (PDFInvalidObjectException e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
}
