/*
 * Wraps a PDF dictionary as a type 1 (function-based) shading and gives checked, typed access to
 * each of its entries. Every entry has a raw getter that checks the stored class and, for
 * AntiAlias, Domain and Matrix, supplies a default parsed from a literal when the key is absent.
 * For ShadingType, ColorSpace, BBox, Domain, Matrix and Function, a typed getter builds on the raw
 * one, converts the raw object through an isInstance/getInstance pair or a factory, and writes the
 * result back with the setter. A typed read can therefore change the dictionary, and later raw
 * reads see the converted object. The static isInstance decides whether a dictionary qualifies,
 * and getInstance wraps one.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;
import de.ralvimex.std.pdf.color.PDFColorSpace;
import de.ralvimex.std.pdf.color.PDFColorSpaceFactory;

@SuppressWarnings("all")
public class FunctionBasedShading extends PDFDictionary
	implements PDFShadingDictionary
{

	/**
	 * Shared key names used by every accessor and by isInstance, so reads, writes and the validity
	 * test always address the same entries.
	 */
	public static final PDFName KEY_ShadingType = new PDFName("ShadingType");

	public static final PDFName KEY_ColorSpace = new PDFName("ColorSpace");

	public static final PDFName KEY_Background = new PDFName("Background");

	public static final PDFName KEY_BBox = new PDFName("BBox");

	public static final PDFName KEY_AntiAlias = new PDFName("AntiAlias");

	public static final PDFName KEY_Domain = new PDFName("Domain");

	public static final PDFName KEY_Matrix = new PDFName("Matrix");

	public static final PDFName KEY_Function = new PDFName("Function");


	/**
	 * Nothing is validated in this constructor; isInstance is the place that checks the type
	 * number and the required keys.
	 */
	public FunctionBasedShading(PDFDictionary base)
	{
		super(base);
	}

	/**
	 * Sets exactly the three entries that isInstance requires, so a dictionary built here always
	 * passes it.
	 */
	public FunctionBasedShading(
		PDFColorSpace ColorSpace
	  , PDFFunction Function
	)
	{
		// The type is stored as a plain PDFInteger 1, the exact value isInstance compares with;
		// getShadingType converts it to a ShadingType on its first call.
		setShadingTypeAsPDFInteger(new PDFInteger(1));
		setColorSpace(ColorSpace);
		setFunction(Function);
	}

	public void setShadingTypeAsPDFInteger(PDFInteger ShadingType)
	{
		put(KEY_ShadingType, ShadingType);
	}

	/**
	 * Returns null when ShadingType is absent; a stored object of any class other than PDFInteger
	 * throws instead of being converted.
	 */
	public PDFInteger getShadingTypeAsPDFInteger()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_ShadingType);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFInteger))
			throw err("ShadingType must be  of type PDFInteger");
		return (PDFInteger) obj;
	}

	/**
	 * ShadingType is a PDFInteger subtype, since it is passed straight to the raw setter, so the
	 * typed value lands under the same key unchanged.
	 */
	public void setShadingType(ShadingType ShadingType)
	{
		setShadingTypeAsPDFInteger(ShadingType);
	}

	@Override
	public ShadingType getShadingType()
		throws PDFInvalidObjectException
	{
		PDFObject obj = getShadingTypeAsPDFInteger();
		// An already converted value is returned at once, so the conversion and write-back below
		// run at most once for each stored raw integer.
		if (obj instanceof ShadingType)
			return (ShadingType) obj;
		if (ShadingType.isInstance(obj))
		{
			// The converted object replaces the raw integer in the dictionary, so a plain read
			// changes what later get(KEY_ShadingType) returns.
			ShadingType sobject = ShadingType.getInstance(obj);
			setShadingType(sobject);
			return sobject;
		}
		// Reached when the stored integer is not accepted by ShadingType.isInstance; the raw entry
		// is left as it was.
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
		// Any stored class is accepted, because a colour space may be given either as a name or as
		// an array; only an absent key gives null.
		PDFObject obj = get(KEY_ColorSpace);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFObject))
			throw err("ColorSpace must be  of type PDFObject");
		return obj;
	}

	@Override
	public void setColorSpace(PDFColorSpace ColorSpace)
	{
		// The cast hands the colour space to the raw setter; an implementation that is not a
		// PDFObject would fail here with ClassCastException.
		setColorSpaceAsPDFObject((PDFObject) ColorSpace);
	}

	@Override
	public PDFColorSpace getColorSpace()
		throws PDFInvalidObjectException
	{
		PDFObject obj = getColorSpaceAsPDFObject();
		if (obj instanceof PDFColorSpace)
			return (PDFColorSpace) obj;
		// PDFColorSpaceFactory decides which colour space class the raw name or array becomes, and
		// setColorSpace then replaces the raw entry with that object.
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
		if (obj == null)
			return null;
		if (!(obj instanceof PDFArray))
			throw err("Background must be  of type PDFArray");
		return (PDFArray) obj;
	}

	/**
	 * Background has no conversion step, so this setter and setBackgroundAsPDFArray store the same
	 * thing under the same key.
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
		// Behaves exactly like getBackgroundAsPDFArray: null when absent, an exception for any
		// non-array, and no write-back.
		PDFObject obj = get(KEY_Background);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFArray))
			throw err("Background must be  of type PDFArray");
		return (PDFArray) obj;
	}

	public void setBBoxAsPDFArray(PDFArray BBox)
	{
		put(KEY_BBox, BBox);
	}

	public PDFArray getBBoxAsPDFArray()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_BBox);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFArray))
			throw err("BBox must be  of type PDFArray");
		return (PDFArray) obj;
	}

	@Override
	public void setBBox(PDFRectangle BBox)
	{
		// PDFRectangle is a PDFArray subtype, so the rectangle is stored as is under the BBox key.
		setBBoxAsPDFArray(BBox);
	}

	@Override
	public PDFRectangle getBBox()
		throws PDFInvalidObjectException
	{
		PDFObject obj = getBBoxAsPDFArray();
		if (obj instanceof PDFRectangle)
			return (PDFRectangle) obj;
		// An absent BBox returns null instead of throwing, because BBox is optional, unlike
		// ColorSpace and Function.
		if (obj == null)
			return null;
		if (PDFRectangle.isInstance(obj))
		{
			// A plain array accepted by PDFRectangle.isInstance is wrapped and stored back, so the
			// next read takes the instanceof shortcut above.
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

	public PDFBoolean getAntiAliasAsPDFBoolean()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_AntiAlias);
		// The default false is parsed on every call and never stored, so an absent AntiAlias entry
		// stays absent.
		if (obj == null)
			try
			{
				obj = PDF.parseObject("false");
			}
			catch (PDFFormatException fe)
			{
				// A failure to parse the constant literal is rethrown as
				// PDFInvalidObjectException, the only checked exception this getter declares.
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		if (!(obj instanceof PDFBoolean))
			throw err("AntiAlias must be  of type PDFBoolean");
		return (PDFBoolean) obj;
	}

	@Override
	public void setAntiAlias(PDFBoolean AntiAlias)
	{
		put(KEY_AntiAlias, AntiAlias);
	}

	@Override
	public PDFBoolean getAntiAlias()
		throws PDFInvalidObjectException
	{
		// Same result as getAntiAliasAsPDFBoolean: an absent key yields a freshly parsed false and
		// nothing is written back.
		PDFObject obj = get(KEY_AntiAlias);
		if (obj == null)
			try
			{
				obj = PDF.parseObject("false");
			}
			catch (PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		if (!(obj instanceof PDFBoolean))
			throw err("AntiAlias must be  of type PDFBoolean");
		return (PDFBoolean) obj;
	}

	public void setDomainAsPDFArray(PDFArray Domain)
	{
		put(KEY_Domain, Domain);
	}

	public PDFArray getDomainAsPDFArray()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Domain);
		// An absent Domain yields [0.0 1.0 0.0 1.0], meaning x in 0..1 and y in 0..1. It is not
		// stored here.
		if (obj == null)
			try
			{
				obj = PDF.parseObject("[0.0 1.0 0.0 1.0]");
			}
			catch (PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		if (!(obj instanceof PDFArray))
			throw err("Domain must be  of type PDFArray");
		return (PDFArray) obj;
	}

	/**
	 * PDFRange is a PDFArray subtype, so the range goes to the raw setter and is stored under
	 * Domain unchanged.
	 */
	public void setDomain(PDFRange Domain)
	{
		setDomainAsPDFArray(Domain);
	}

	public PDFRange getDomain()
		throws PDFInvalidObjectException
	{
		PDFObject obj = getDomainAsPDFArray();
		if (obj instanceof PDFRange)
			return (PDFRange) obj;
		if (obj == null)
			return null;
		if (PDFRange.isInstance(obj))
		{
			// When the default from getDomainAsPDFArray is converted, setDomain writes it into the
			// dictionary, so reading Domain can add an entry that was absent.
			PDFRange sobject = PDFRange.getInstance(obj);
			setDomain(sobject);
			return sobject;
		}
		throw err("Domain must be  of type PDFRange");
	}

	public void setMatrixAsPDFObject(PDFObject Matrix)
	{
		put(KEY_Matrix, Matrix);
	}

	public PDFObject getMatrixAsPDFObject()
		throws PDFInvalidObjectException
	{
		// Any class is accepted when Matrix is present; only absence triggers the parsed identity
		// default.
		PDFObject obj = get(KEY_Matrix);
		if (obj == null)
			try
			{
				// The default [1 0 0 1 0 0] is the identity transform.
				obj = PDF.parseObject("[1 0 0 1 0 0]");
			}
			catch (PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		if (!(obj instanceof PDFObject))
			throw err("Matrix must be  of type PDFObject");
		return obj;
	}

	/**
	 * PDFMatrix is a PDFObject, so the matrix is stored through the raw setter without conversion.
	 */
	public void setMatrix(PDFMatrix Matrix)
	{
		setMatrixAsPDFObject(Matrix);
	}

	public PDFMatrix getMatrix()
		throws PDFInvalidObjectException
	{
		PDFObject obj = getMatrixAsPDFObject();
		if (obj instanceof PDFMatrix)
			return (PDFMatrix) obj;
		if (obj == null)
			return null;
		if (PDFMatrix.isInstance(obj))
		{
			PDFMatrix sobject = PDFMatrix.getInstance(obj);
			// As in getDomain, the first read of an absent Matrix can write the default matrix
			// into the dictionary.
			setMatrix(sobject);
			return sobject;
		}
		throw err("Matrix must be  of type PDFMatrix");
	}

	public void setFunctionAsPDFObject(PDFObject Function)
	{
		put(KEY_Function, Function);
	}

	public PDFObject getFunctionAsPDFObject()
		throws PDFInvalidObjectException
	{
		// Any class is accepted, since a shading function may be a dictionary, a stream or an
		// array of them; only an absent key gives null.
		PDFObject obj = get(KEY_Function);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFObject))
			throw err("Function must be  of type PDFObject");
		return obj;
	}

	@Override
	public void setFunction(PDFFunction Function)
	{
		setFunctionAsPDFObject((PDFObject) Function);
	}

	@Override
	public PDFFunction getFunction()
		throws PDFInvalidObjectException
	{
		PDFObject obj = getFunctionAsPDFObject();
		if (obj instanceof PDFFunction)
			return (PDFFunction) obj;
		// PDFFunctionFactory decides which function class the raw object becomes, and setFunction
		// replaces the raw entry with the result.
		if (PDFFunctionFactory.isInstance(obj))
		{
			PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
			setFunction(sobject);
			return sobject;
		}
		throw err("Function must be  of type PDFFunction");
	}

	public static boolean isInstance(PDFObject object)
	{
		if (!(object instanceof PDFDictionary))
			return false;

		PDFDictionary d = (PDFDictionary) object;

		// Only key presence and ShadingType 1 are tested. The classes of ColorSpace and Function
		// are checked only when their getters run.
		if (!d.known(KEY_ShadingType))
			return false;
		// The value is compared with a new PDFInteger 1, so a dictionary with ShadingType 2 fails
		// here even when ColorSpace and Function are both present.
		if (!new PDFInteger(1).equals(d.get(KEY_ShadingType)))
			return false;

		if (!d.known(KEY_ColorSpace))
			return false;

		if (!d.known(KEY_Function))
			return false;

		// Reached only when ShadingType equals 1 and both ColorSpace and Function keys exist.
		return true;
	}

	public static FunctionBasedShading getInstance(Object object)
	{
		// No isInstance check is made here. Any PDFDictionary is wrapped, and any other non-null
		// object fails with ClassCastException.
		if (object instanceof FunctionBasedShading)
			return (FunctionBasedShading) object;

		// The new wrapper is built over the given dictionary through the base constructor.
		return new FunctionBasedShading((PDFDictionary) object);
	}

}
