/*
 * Represents the three device color spaces, plus the names CalGray, CalRGB and Lab, as a PDF name
 * that also acts as a color space. Each constructor sets the channel count, default color and tint
 * display names from the name. The conversion methods then dispatch on the channel count, with Lab
 * told apart by name among the 3-channel spaces. Three shared instances serve as constants for
 * DeviceGray, DeviceRGB and DeviceCMYK.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.libartcom.SClMatch2;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFInteger;
import de.ralvimex.std.pdf.objects.PDFName;
import de.ralvimex.std.pdf.objects.PDFNumber;
import de.ralvimex.std.pdf.objects.PDFObject;
import de.ralvimex.std.ps.PSObject;

// ===========================================================================
/**
 * Allgemeine Klasse fuer die drei Device-ColorSpaces.
 * Der Farbraum wird durch einen von drei names angegeben:
 * <ul>
 * <li>DEVICEGRAY</li>
 * <li>DEVICERGB</li>
 * <li>DEVICECMYK</li>
 * </ul>
 */
// ===========================================================================
public class PDFBaseColorSpace
	extends PDFName
	implements PDFColorSpace
{
	/**
	 * Set by the constructor to 1, 3 or 4; an unknown name throws before construction completes.
	 */
	private int      	Channels     = -1;
	/**
	 * Holds one zero per channel, except that DeviceCMYK ends with 1, giving [0 0 0 1].
	 */
	private PDFArray 	defaultColor = new PDFArray();

	private String[] tintDisplayNames;

	/**
	 * Shared instances built through the private constructor.
	 */
	public static PDFBaseColorSpace DEVICEGRAY   = new PDFBaseColorSpace( "DeviceGray" );
	public static PDFBaseColorSpace DEVICERGB    = new PDFBaseColorSpace( "DeviceRGB"  );
	public static PDFBaseColorSpace DEVICECMYK   = new PDFBaseColorSpace( "DeviceCMYK" );

	// -----------------------------------------------------------------------
	/**
	 * Konstruktor
	 * Nur notwendig, um eine statische Instance von
	 * DEVICEGRAY, DEVICERGB uns DEVICECMYK zur Verfuegung zu stellen
	 */
	// -----------------------------------------------------------------------
	private PDFBaseColorSpace( String name )
	{
		super( name );

		// Accepts only the three device names; anything else throws an unchecked RuntimeException.
		if ( name.equals( "DeviceGray" ) )
		{
			initGray();
		}
		else if ( name.equals( "DeviceRGB"  ) )
		{
			initRGB();
		}
		else if ( name.equals( "DeviceCMYK" ) )
		{
			initCMYK();
		}
		else
		{
			throw new RuntimeException(
				"This is not a ColorSpace name: " + name );
		}
	}
	// -----------------------------------------------------------------------
	/**
	 * Konstruktor
	 * Bei ungueltigen oder nicht definierten Werten kommt eine
	 * PDFInvalidObjectException zurueck.
	 */
	// -----------------------------------------------------------------------
	public PDFBaseColorSpace( PDFName name )
		throws PDFInvalidObjectException
	{
		// The name string is kept as given, so a CalGray instance keeps its own name but is set up
		// like DeviceGray. Unsupported names throw PDFInvalidObjectException.
		super( name.getString() );

		if ( name.equals( PDFName.DEVICEGRAY ) )
		{
			initGray();
		}
		else if ( name.equals( PDFName.CALGRAY ) )
		{
			initGray();
		}
		else if ( name.equals( PDFName.DEVICERGB ) )
		{
			initRGB();
		}
		else if ( name.equals( PDFName.CALRGB ) )
		{
			initRGB();
		}
		else if ( name.equals( PDFName.LAB ) )
		{
			// Lab has three channels with a default color of 0, 0, 0.
			Channels = 3;
			defaultColor.put( PDFInteger.ZERO );
			defaultColor.put( PDFInteger.ZERO );
			defaultColor.put( PDFInteger.ZERO );
			tintDisplayNames = new String[] { "L", "a", "b" };
		}
		else if ( name.equals( PDFName.DEVICECMYK ) )
		{
			initCMYK();
		}
		else
		{
			throw err( "Colorspace not supported" );
		}
	}

	private void initGray()
	{
		Channels = 1;
		defaultColor.put( PDFInteger.ZERO );
		tintDisplayNames = new String[] { "Gray" };
	}

	private void initRGB()
	{
		Channels = 3;
		defaultColor.put( PDFInteger.ZERO );
		defaultColor.put( PDFInteger.ZERO );
		defaultColor.put( PDFInteger.ZERO );
		tintDisplayNames = new String[] { "Red", "Green", "Blue" };
	}

	private void initCMYK()
	{
		Channels = 4;
		defaultColor.put( PDFInteger.ZERO );
		defaultColor.put( PDFInteger.ZERO );
		defaultColor.put( PDFInteger.ZERO );
		defaultColor.put( PDFInteger.ONE  );
		tintDisplayNames = new String[] { "Cyan", "Magenta", "Yellow", "Black" };
	}

	public boolean isDeviceColorSpace()
	{
		if ( this.equals( DEVICEGRAY ) )
		{
			return true;
		}
		else if ( this.equals( DEVICERGB  ) )
		{
			return true;
		}
		else if ( this.equals( DEVICECMYK ) )
		{
			return true;
		}
		return false;
	}

	public boolean isColored() throws PDFException
	{
		// Every space except DeviceGray counts as colored.
		return !(this.equals( DEVICEGRAY ));
	}

	public boolean isPureBlack() throws PDFException
	{
		return this.equals( DEVICEGRAY );
	}

	public boolean isRGB() throws PDFException
	{
		return this.equals( DEVICERGB );
	}

	public boolean isSpot() throws PDFException
	{
		return false;
	}

	public PDFArray getCMYKColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		trace( "getCMYKColor", 2 );
		// Dispatch is on channel count; of the 3-channel spaces only Lab is converted by the color
		// management, the others take the RGB route. color must be a PDFArray.
		if (Channels == 1)
		{
			// In every branch color must be a PDFArray; otherwise the cast throws.
			return PDFSpecialColorSpace.convertGray2CMYK( (PDFArray)color );
		}
		else if (Channels == 3 && equals( PDFName.LAB ))
		{
			PDFArray lab = (PDFArray)color;
			// A null result from SClMatch2.LabToCMYK is turned into a PDFInvalidObjectException.
			float[] cmyk = SClMatch2.LabToCMYK(
				(float)((PDFNumber)lab.get( 0 )).getDouble(),
				(float)((PDFNumber)lab.get( 1 )).getDouble(),
				(float)((PDFNumber)lab.get( 2 )).getDouble(), null );
			if ( cmyk == null )
			{
				throw err( "conversion of Lab colors not available" );
			}
			return new PDFArray( cmyk );
		}
		else if (Channels == 3)
		{
			return PDFSpecialColorSpace.convertRGB2CMYK( (PDFArray)color );
		}
		else if (Channels == 4)
		{
			// CMYK input is returned as the same array object.
			return (PDFArray)color;
		}
		else
		{
			throw err( "Colorspace not supported" );
		}
	}


	public PDFArray getRGBColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		if (Channels == 1)
		{
			return PDFSpecialColorSpace.convertCMYK2RGB(
				PDFSpecialColorSpace.convertGray2CMYK( (PDFArray)color ) );
		}
		else if (Channels == 3 && equals( PDFName.LAB ))
		{
			// Lab reaches RGB through CMYK, so it depends on the same SClMatch2 conversion.
			return PDFSpecialColorSpace.convertCMYK2RGB( getCMYKColor( color ) );
		}
		else if (Channels == 3)
		{
			return (PDFArray)color;
		}
		else if (Channels == 4)
		{
			return PDFSpecialColorSpace.convertCMYK2RGB( (PDFArray)color );
		}
		else
		{
			throw err( "Colorspace not supported" );
		}
	}


	public PDFArray getLabColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		// Returns null for every base space.
		return null;
	}


	public PDFArray getGrayScale( PDFObject color )
		throws PDFInvalidObjectException
	{
		PDFArray grayScale;

		if ( Channels == 1 )
		{
			grayScale = (PDFArray) color;
		}
		else if ( Channels == 3 )
		{
			// 3-channel spaces reach gray through getCMYKColor, so Lab uses SClMatch2 and RGB uses
			// convertRGB2CMYK.
			PDFArray cmyk = getCMYKColor( color );
			grayScale = PDFSpecialColorSpace.convertCMYK2Gray( cmyk );
		}
		else if ( Channels == 4 )
		{
			grayScale = PDFSpecialColorSpace.convertCMYK2Gray( (PDFArray)color );
		}
		else
		{
			throw err( "Colorspace not supported" );
		}
		return grayScale;
	}


	public int getComponents()
		throws PDFInvalidObjectException
	{
		return Channels;
	}


	public PDFArray getDefaultColor()
		throws PDFInvalidObjectException
	{
		return defaultColor;
	}


	public PDFArray getDefaultDecode()
		throws PDFInvalidObjectException
	{
		// Appends one 0,1 pair per component, e.g. DeviceCMYK gives [0 1 0 1 0 1 0 1].
		PDFArray a = new PDFArray();
		for (int i = 0; i < getComponents(); i++)
		{
			a.put( PDFInteger.ZERO );
			a.put( PDFInteger.ONE  );
		}
		return a;
	}


	public PSObject getPostScriptEquivalent()
		throws PDFException
	{
		return toPS();
	}


	public static boolean isInstance( PDFName name )
	{
		try
		{
			// Probes by constructing a throwaway instance; only PDFInvalidObjectException counts
			// as "not a base space".
			new PDFBaseColorSpace( name );
		}
		catch (PDFInvalidObjectException pdfe1)
		{
			return false;
		}
		return true;
	}


	public boolean convertsToProcessColors()
		throws PDFInvalidObjectException
	{
		return true;
	}


	public boolean consistsOfProcessColors()
		throws PDFInvalidObjectException
	{
		// Gray and CMYK count as process colors; any 3-channel space, including RGB, CalRGB and
		// Lab, does not.
		return Channels != 3;
	}


	public boolean consistsOfSpotColors()
		throws PDFInvalidObjectException
	{
		return false;
	}


	public boolean consistsOfProcessOrArtComOrderColors()
		throws PDFInvalidObjectException
	{
		return consistsOfProcessColors();
	}


	public String[] getTintDisplayNames()
	{
		return tintDisplayNames;
	}


	public boolean equals( PDFColorSpace cs )
	{
		if ( !(cs instanceof PDFBaseColorSpace) )
		{
			return false;
		}
		else
		{
			PDFBaseColorSpace bcs = (PDFBaseColorSpace)cs;
			// Compares only channel counts, so a CalGray instance equals DEVICEGRAY.
			return bcs.Channels == Channels;
		}
	}

}

// ===========================================================================
// EOF
// ===========================================================================
