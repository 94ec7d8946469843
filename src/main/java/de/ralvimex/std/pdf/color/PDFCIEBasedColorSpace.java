/*
 * Abstract base for CIE-based spaces. It holds the color-space definition array, copied entry by
 * entry, with entry 1 expected to be the parameter dictionary. Unless a subclass overrides them,
 * the CMYK, RGB and gray conversions throw. By default it reports that it converts to process
 * colors, consists of neither process nor spot colors, and is never pure black.
 */
package de.ralvimex.std.pdf.color;

import de.ralvimex.std.ArtCom;
import de.ralvimex.std.pdf.PDFException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.objects.PDFAbstractDictionary;
import de.ralvimex.std.pdf.objects.PDFArray;
import de.ralvimex.std.pdf.objects.PDFObject;

// ===========================================================================
/**
 * Basis Klasse fuer CalRGB, CalGray, Lab, Photoshop-Lab, ICCCalRGB, ICCCalGray
 */
// ===========================================================================
public abstract class PDFCIEBasedColorSpace extends PDFSpecialColorSpace
{

	public PDFCIEBasedColorSpace( PDFArray cs )
	{
		// Appends every entry of the definition array in order, so its indices carry over
		// unchanged.
		for ( int i = 0; i < cs.size(); i++)
		{
			put( cs.get( i ) );
		}
	}

	public PDFAbstractDictionary getDict()
		throws PDFInvalidObjectException
	{
		// Index 1 must be a dictionary; any other object throws PDFInvalidObjectException.
		PDFObject dict = get( 1 );
		if ( !(dict instanceof PDFAbstractDictionary) )
		{
			throw err( "second member is not a dict" );
		}
		return (PDFAbstractDictionary)dict;
	}

	public PDFArray getCMYKColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		// The message carries the runtime class name, so a subclass without an override reports
		// its own name.
		throw err(
			ArtCom.getClassName( this.getClass() ) +
			" conversion not implemented yet" );
	};

	public PDFArray getRGBColor( PDFObject color )
		throws PDFInvalidObjectException
	{
		throw err(
			ArtCom.getClassName( this.getClass() ) +
			" conversion not implemented yet" );
	};

	public PDFArray getGrayScale( PDFObject color )
		throws PDFInvalidObjectException
	{
		throw err(
			ArtCom.getClassName( this.getClass() ) +
			" conversion not implemented yet" );
	};

	public boolean convertsToProcessColors()
		throws PDFInvalidObjectException
	{
		return true;
	}


	public boolean consistsOfProcessColors()
		throws PDFInvalidObjectException
	{
		return false;
	}


	public boolean consistsOfSpotColors()
		throws PDFInvalidObjectException
	{
		return false;
	}


	public boolean consistsOfProcessOrArtComOrderColors()
		throws PDFInvalidObjectException
	{
		// False here, because consistsOfProcessColors is false in this class.
		return consistsOfProcessColors();
	}


	public boolean isPureBlack() throws PDFException
	{
		return false;
	}

}

// ===========================================================================
// EOF
// ===========================================================================
