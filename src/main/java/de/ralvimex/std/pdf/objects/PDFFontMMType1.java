/*
 * Gives typed access to a PDF font dictionary whose Subtype is MMType1, storing every value as an
 * entry keyed by the PDFName constants below, through the inherited put and get. Each plain getter
 * returns null when its key is absent and throws the error built by err when the stored object has
 * the wrong class. The Subtype, Encoding, FontDescriptor and Resources getters also turn a generic
 * stored object into a richer wrapper and write that wrapper back, so later reads return it
 * directly. isInstance checks that a dictionary has the shape of this font, and getInstance wraps
 * one without checking it.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class PDFFontMMType1 extends PDFFont implements PDFFontWithMetrics
{
	/**
	 * Shared by the accessors and by isInstance, so a key is spelled in one place; each constant
	 * names the dictionary entry it reads or writes.
	 */
	public static final PDFName KEY_Type = new PDFName( "Type" );
	public static final PDFName KEY_Subtype = new PDFName( "Subtype" );
	public static final PDFName KEY_Name = new PDFName( "Name" );
	public static final PDFName KEY_BaseFont = new PDFName( "BaseFont" );
	public static final PDFName KEY_Encoding = new PDFName( "Encoding" );
	public static final PDFName KEY_FirstChar = new PDFName( "FirstChar" );
	public static final PDFName KEY_LastChar = new PDFName( "LastChar" );
	public static final PDFName KEY_Widths = new PDFName( "Widths" );
	public static final PDFName KEY_FontDescriptor = new PDFName( "FontDescriptor" );
	public static final PDFName KEY_Resources = new PDFName( "Resources" );
	public static final PDFName KEY_ToUnicode = new PDFName( "ToUnicode" );

	/**
	 * Wraps an existing dictionary as it stands, with no validation; callers normally run
	 * isInstance first.
	 */
	public PDFFontMMType1( final PDFDictionary base )
	{
		super( base );
	}

	/**
	 * Sets Type to Font and Subtype to MMType1, then fills BaseFont, Encoding, FirstChar, LastChar
	 * and Widths, the five other keys isInstance requires, so a dictionary built here passes that
	 * check as long as no argument is null; Name, FontDescriptor, Resources and ToUnicode stay
	 * unset.
	 */
	public PDFFontMMType1( final PDFName BaseFont,
	                       final PDFEncoding Encoding,
	                       final PDFInteger FirstChar,
	                       final PDFInteger LastChar,
	                       final PDFArray Widths )
	{
		this.setTypeAsPDFName( new PDFName( "Font" ) );
		this.setSubtypeAsPDFName( new PDFName( "MMType1" ) );
		this.setBaseFont( BaseFont );
		this.setEncoding( Encoding );
		this.setFirstChar( FirstChar );
		this.setLastChar( LastChar );
		this.setWidths( Widths );
	}

	/**
	 * setTypeAsPDFName and setType write the same key and are interchangeable.
	 */
	public void setTypeAsPDFName( final PDFName Type )
	{
		this.put( KEY_Type, Type );
	}

	/**
	 * Shows the read pattern used by every plain getter: null when absent, an error when the entry
	 * has another class, otherwise the entry cast to the expected type.
	 */
	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Type );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFName ) )
		{
			throw this.err( "Type must be  of type PDFName" );
		}

		return (PDFName)obj;
	}

	public void setType( final PDFName Type )
	{
		this.put( KEY_Type, Type );
	}

	public PDFName getType() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Type );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFName ) )
		{
			throw this.err( "Type must be  of type PDFName" );
		}

		return (PDFName)obj;
	}

	public void setSubtypeAsPDFName( final PDFName Subtype )
	{
		this.put( KEY_Subtype, Subtype );
	}

	public PDFName getSubtypeAsPDFName() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Subtype );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFName ) )
		{
			throw this.err( "Subtype must be  of type PDFName" );
		}

		return (PDFName)obj;
	}

	public void setSubtype( final PDFFontType Subtype )
	{
		this.setSubtypeAsPDFName( Subtype );
	}

	/**
	 * Unlike most getters there is no explicit null check, so an absent Subtype reaches
	 * PDFFontType.isInstance as null, and its result decides between converting and throwing.
	 * After a conversion the wrapper is stored back, so the next call takes the instanceof branch.
	 */
	public PDFFontType getSubtype() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.getSubtypeAsPDFName();
		if ( obj instanceof PDFFontType )
		{
			return (PDFFontType)obj;
		}

		if ( PDFFontType.isInstance( obj ) )
		{
			final PDFFontType sobject = PDFFontType.getInstance( obj );
			this.setSubtype( sobject );
			return sobject;
		}

		throw this.err( "Subtype must be  of type PDFFontType" );
	}

	/**
	 * Name has two setter and getter pairs that read and write the same entry.
	 */
	public void setNameAsPDFName( final PDFName Name )
	{
		this.put( KEY_Name, Name );
	}

	public PDFName getNameAsPDFName() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Name );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFName ) )
		{
			throw this.err( "Name must be  of type PDFName" );
		}

		return (PDFName)obj;
	}

	public void setName( final PDFName Name )
	{
		this.put( KEY_Name, Name );
	}

	public PDFName getName() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Name );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFName ) )
		{
			throw this.err( "Name must be  of type PDFName" );
		}

		return (PDFName)obj;
	}

	/**
	 * BaseFont is one of the keys isInstance requires.
	 */
	public void setBaseFontAsPDFName( final PDFName BaseFont )
	{
		this.put( KEY_BaseFont, BaseFont );
	}

	public PDFName getBaseFontAsPDFName() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_BaseFont );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFName ) )
		{
			throw this.err( "BaseFont must be  of type PDFName" );
		}

		return (PDFName)obj;
	}

	public void setBaseFont( final PDFName BaseFont )
	{
		this.put( KEY_BaseFont, BaseFont );
	}

	public PDFName getBaseFont() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_BaseFont );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFName ) )
		{
			throw this.err( "BaseFont must be  of type PDFName" );
		}

		return (PDFName)obj;
	}

	public void setEncodingAsPDFObject( final PDFObject Encoding )
	{
		this.put( KEY_Encoding, Encoding );
	}

	/**
	 * Because obj is already declared as PDFObject, the instanceof test holds for every non-null
	 * entry, so this getter returns whatever is stored under Encoding.
	 */
	public PDFObject getEncodingAsPDFObject() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Encoding );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFObject ) )
		{
			throw this.err( "Encoding must be  of type PDFObject" );
		}

		return obj;
	}

	public void setEncoding( final PDFEncoding Encoding )
	{
		// The cast lets an encoding be stored through the generic PDFObject setter.
		this.setEncodingAsPDFObject( (PDFObject)Encoding );
	}

	/**
	 * Follows the same steps as getSubtype, with PDFEncodingFactory deciding whether the stored
	 * object can be converted; an absent Encoding is passed to the factory as null.
	 */
	public PDFEncoding getEncoding() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.getEncodingAsPDFObject();
		if ( obj instanceof PDFEncoding )
		{
			return (PDFEncoding)obj;
		}

		if ( PDFEncodingFactory.isInstance( obj ) )
		{
			final PDFEncoding sobject = PDFEncodingFactory.getInstance( obj );
			this.setEncoding( sobject );
			return sobject;
		}

		throw this.err( "Encoding must be  of type PDFEncoding" );
	}

	/**
	 * FirstChar and LastChar are stored as given; this class does not relate them to each other or
	 * to the length of Widths.
	 */
	public void setFirstCharAsPDFInteger( final PDFInteger FirstChar )
	{
		this.put( KEY_FirstChar, FirstChar );
	}

	public PDFInteger getFirstCharAsPDFInteger() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_FirstChar );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFInteger ) )
		{
			throw this.err( "FirstChar must be  of type PDFInteger" );
		}

		return (PDFInteger)obj;
	}

	public void setFirstChar( final PDFInteger FirstChar )
	{
		this.put( KEY_FirstChar, FirstChar );
	}

	public PDFInteger getFirstChar() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_FirstChar );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFInteger ) )
		{
			throw this.err( "FirstChar must be  of type PDFInteger" );
		}

		return (PDFInteger)obj;
	}

	public void setLastCharAsPDFInteger( final PDFInteger LastChar )
	{
		this.put( KEY_LastChar, LastChar );
	}

	public PDFInteger getLastCharAsPDFInteger() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_LastChar );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFInteger ) )
		{
			throw this.err( "LastChar must be  of type PDFInteger" );
		}

		return (PDFInteger)obj;
	}

	public void setLastChar( final PDFInteger LastChar )
	{
		this.put( KEY_LastChar, LastChar );
	}

	public PDFInteger getLastChar() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_LastChar );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFInteger ) )
		{
			throw this.err( "LastChar must be  of type PDFInteger" );
		}

		return (PDFInteger)obj;
	}

	/**
	 * Widths is kept as a raw PDFArray; its elements are not checked here.
	 */
	public void setWidthsAsPDFArray( final PDFArray Widths )
	{
		this.put( KEY_Widths, Widths );
	}

	public PDFArray getWidthsAsPDFArray() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Widths );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFArray ) )
		{
			throw this.err( "Widths must be  of type PDFArray" );
		}

		return (PDFArray)obj;
	}

	public void setWidths( final PDFArray Widths )
	{
		this.put( KEY_Widths, Widths );
	}

	public PDFArray getWidths() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Widths );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFArray ) )
		{
			throw this.err( "Widths must be  of type PDFArray" );
		}

		return (PDFArray)obj;
	}

	/**
	 * The AsPDFDictionary form stores any dictionary; setFontDescriptor below narrows the argument
	 * to a FontDescriptor.
	 */
	public void setFontDescriptorAsPDFDictionary( final PDFDictionary FontDescriptor )
	{
		this.put( KEY_FontDescriptor, FontDescriptor );
	}

	public PDFDictionary getFontDescriptorAsPDFDictionary() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_FontDescriptor );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFDictionary ) )
		{
			throw this.err( "FontDescriptor must be  of type PDFDictionary" );
		}

		return (PDFDictionary)obj;
	}

	public void setFontDescriptor( final FontDescriptor FontDescriptor )
	{
		this.setFontDescriptorAsPDFDictionary( FontDescriptor );
	}

	/**
	 * Order matters here: the instanceof test comes first, then null is returned for an absent
	 * entry, and only then is a plain dictionary converted. For example, on a parsed file the
	 * first call replaces the stored dictionary with a FontDescriptor wrapper, and the second call
	 * returns that same wrapper at once.
	 */
	public FontDescriptor getFontDescriptor() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.getFontDescriptorAsPDFDictionary();
		if ( obj instanceof FontDescriptor )
		{
			return (FontDescriptor)obj;
		}

		if ( obj == null )
		{
			return null;
		}

		if ( FontDescriptor.isInstance( obj ) )
		{
			final FontDescriptor sobject = FontDescriptor.getInstance( obj );
			this.setFontDescriptor( sobject );
			return sobject;
		}

		throw this.err( "FontDescriptor must be  of type FontDescriptor" );
	}

	public void setResourcesAsPDFDictionary( final PDFDictionary Resources )
	{
		this.put( KEY_Resources, Resources );
	}

	public PDFDictionary getResourcesAsPDFDictionary() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_Resources );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFDictionary ) )
		{
			throw this.err( "Resources must be  of type PDFDictionary" );
		}

		return (PDFDictionary)obj;
	}

	public void setResources( final PDFResources Resources )
	{
		this.setResourcesAsPDFDictionary( Resources );
	}

	/**
	 * Mirrors getFontDescriptor for Resources: an existing wrapper is returned as is, an absent
	 * entry gives null, and a convertible dictionary is wrapped and written back.
	 */
	public PDFResources getResources() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.getResourcesAsPDFDictionary();
		if ( obj instanceof PDFResources )
		{
			return (PDFResources)obj;
		}

		if ( obj == null )
		{
			return null;
		}

		if ( PDFResources.isInstance( obj ) )
		{
			final PDFResources sobject = PDFResources.getInstance( obj );
			this.setResources( sobject );
			return sobject;
		}

		throw this.err( "Resources must be  of type PDFResources" );
	}

	/**
	 * ToUnicode is kept as a plain PDFStream, with no wrapper conversion on read.
	 */
	public void setToUnicodeAsPDFStream( final PDFStream ToUnicode )
	{
		this.put( KEY_ToUnicode, ToUnicode );
	}

	public PDFStream getToUnicodeAsPDFStream() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_ToUnicode );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFStream ) )
		{
			throw this.err( "ToUnicode must be  of type PDFStream" );
		}

		return (PDFStream)obj;
	}

	public void setToUnicode( final PDFStream ToUnicode )
	{
		this.put( KEY_ToUnicode, ToUnicode );
	}

	public PDFStream getToUnicode() throws PDFInvalidObjectException
	{
		final PDFObject obj = this.get( KEY_ToUnicode );
		if ( obj == null )
		{
			return null;
		}

		if ( !( obj instanceof PDFStream ) )
		{
			throw this.err( "ToUnicode must be  of type PDFStream" );
		}

		return (PDFStream)obj;
	}

	/**
	 * Accepts only a dictionary whose Type equals Font and whose Subtype equals MMType1, and which
	 * contains BaseFont, Encoding, FirstChar, LastChar and Widths. For those five keys only their
	 * presence is tested, not their class. Name, FontDescriptor, Resources and ToUnicode are
	 * optional.
	 */
	public static boolean isInstance( final PDFObject object )
	{
		if ( !( object instanceof PDFDictionary ) )
		{
			return false;
		}
		final PDFDictionary d = (PDFDictionary)object;

		// Testing known first means an absent key returns false before get is reached.
		if ( !d.known( KEY_Type ) )
		{
			return false;
		}
		// The comparison relies on PDFName equality rather than identity, because the stored name
		// is a different object from this new one.
		if ( !new PDFName( "Font" ).equals( d.get( KEY_Type ) ) )
		{
			return false;
		}

		if ( !d.known( KEY_Subtype ) )
		{
			return false;
		}
		if ( !new PDFName( "MMType1" ).equals( d.get( KEY_Subtype ) ) )
		{
			return false;
		}

		// The remaining required keys are checked one at a time, and the first one missing returns
		// false.
		if ( !d.known( KEY_BaseFont ) )
		{
			return false;
		}
		if ( !d.known( KEY_Encoding ) )
		{
			return false;
		}
		if ( !d.known( KEY_FirstChar ) )
		{
			return false;
		}
		if ( !d.known( KEY_LastChar ) )
		{
			return false;
		}
		if ( !d.known( KEY_Widths ) )
		{
			return false;
		}

		return true;
	}

	/**
	 * Returns the argument itself when it is already this type; otherwise it is cast to
	 * PDFDictionary and wrapped without any isInstance check, so a non-dictionary argument raises
	 * ClassCastException.
	 */
	public static PDFFontMMType1 getInstance( final Object object )
	{
		if ( object instanceof PDFFontMMType1 )
		{
			return (PDFFontMMType1)object;
		}
		return new PDFFontMMType1( (PDFDictionary)object );
	}
}
