/*
 * Wraps a PDF dictionary as a type 1 halftone, a screen described by frequency, angle and spot
 * function, with a setter and getter for each entry. For Type, HalftoneType, Frequency, Angle and
 * SpotFunction the setters put the value and the getters return null when the key is absent and
 * throw when the stored class is wrong. The HalftoneName, AccurateScreens and TransferFunction
 * getters supply a parsed default instead of null. Only getTransferFunction converts its value and
 * writes the result back. isInstance checks the type number and the required keys, while
 * getInstance wraps without checking.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

@SuppressWarnings("all")
public class HalftoneType1 extends PDFDictionary
{

	public static final PDFName KEY_Type = new PDFName("Type");

	public static final PDFName KEY_HalftoneType = new PDFName("HalftoneType");

	public static final PDFName KEY_HalftoneName = new PDFName("HalftoneName");

	public static final PDFName KEY_Frequency = new PDFName("Frequency");

	public static final PDFName KEY_Angle = new PDFName("Angle");

	public static final PDFName KEY_SpotFunction = new PDFName("SpotFunction");

	public static final PDFName KEY_AccurateScreens = new PDFName("AccurateScreens");

	public static final PDFName KEY_TransferFunction = new PDFName("TransferFunction");


	/**
	 * Wraps an existing dictionary without validating it; isInstance is the check for the type
	 * number and required keys.
	 */
	public HalftoneType1(PDFDictionary base)
	{
		super(base);
	}

	/**
	 * Sets HalftoneType 1 plus Frequency, Angle and SpotFunction, the entries isInstance requires.
	 * Type is left unset, and isInstance never asks for it.
	 */
	public HalftoneType1(
		PDFReal Frequency
	  , PDFReal Angle
	  , PDFObject SpotFunction
	)
	{
		// HalftoneType is stored as plain PDFInteger 1, the value isInstance compares with.
		setHalftoneTypeAsPDFInteger(new PDFInteger(1));
		setFrequency(Frequency);
		setAngle(Angle);
		setSpotFunction(SpotFunction);
	}

	public void setTypeAsPDFName(PDFName Type)
	{
		put(KEY_Type, Type);
	}

	/**
	 * Returns null when Type is absent; no default name is supplied.
	 */
	public PDFName getTypeAsPDFName()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("Type must be  of type PDFName");
		return (PDFName) obj;
	}

	public void setType(PDFName Type)
	{
		put(KEY_Type, Type);
	}

	/**
	 * Same behaviour as getTypeAsPDFName, with no conversion and no write-back.
	 */
	public PDFName getType()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFName))
			throw err("Type must be  of type PDFName");
		return (PDFName) obj;
	}

	public void setHalftoneTypeAsPDFInteger(PDFInteger HalftoneType)
	{
		put(KEY_HalftoneType, HalftoneType);
	}

	public PDFInteger getHalftoneTypeAsPDFInteger()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneType);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFInteger))
			throw err("HalftoneType must be  of type PDFInteger");
		return (PDFInteger) obj;
	}

	/**
	 * There is no typed HalftoneType class, so any integer may be written; storing 5 makes
	 * isInstance return false for this dictionary.
	 */
	public void setHalftoneType(PDFInteger HalftoneType)
	{
		put(KEY_HalftoneType, HalftoneType);
	}

	public PDFInteger getHalftoneType()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneType);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFInteger))
			throw err("HalftoneType must be  of type PDFInteger");
		return (PDFInteger) obj;
	}

	public void setHalftoneNameAsPDFString(PDFString HalftoneName)
	{
		put(KEY_HalftoneName, HalftoneName);
	}

	public PDFString getHalftoneNameAsPDFString()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneName);
		// The default literal string (HalftoneScreen) is parsed on each call and not stored, so
		// the key stays absent.
		if (obj == null)
			try
			{
				obj = PDF.parseObject("(HalftoneScreen)");
			}
			catch (PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		if (!(obj instanceof PDFString))
			throw err("HalftoneName must be  of type PDFString");
		return (PDFString) obj;
	}

	public void setHalftoneName(PDFString HalftoneName)
	{
		put(KEY_HalftoneName, HalftoneName);
	}

	/**
	 * Same behaviour as getHalftoneNameAsPDFString: the default is parsed again on each call and
	 * never stored.
	 */
	public PDFString getHalftoneName()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_HalftoneName);
		if (obj == null)
			try
			{
				obj = PDF.parseObject("(HalftoneScreen)");
			}
			catch (PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		if (!(obj instanceof PDFString))
			throw err("HalftoneName must be  of type PDFString");
		return (PDFString) obj;
	}

	public void setFrequencyAsPDFReal(PDFReal Frequency)
	{
		put(KEY_Frequency, Frequency);
	}

	public PDFReal getFrequencyAsPDFReal()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Frequency);
		if (obj == null)
			return null;
		// Only a PDFReal is accepted here. Any other stored class throws rather than being
		// converted.
		if (!(obj instanceof PDFReal))
			throw err("Frequency must be  of type PDFReal");
		return (PDFReal) obj;
	}

	public void setFrequency(PDFReal Frequency)
	{
		put(KEY_Frequency, Frequency);
	}

	/**
	 * Returns null when Frequency is absent, even though isInstance treats the key as required.
	 */
	public PDFReal getFrequency()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Frequency);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFReal))
			throw err("Frequency must be  of type PDFReal");
		return (PDFReal) obj;
	}

	public void setAngleAsPDFReal(PDFReal Angle)
	{
		put(KEY_Angle, Angle);
	}

	public PDFReal getAngleAsPDFReal()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Angle);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFReal))
			throw err("Angle must be  of type PDFReal");
		return (PDFReal) obj;
	}

	public void setAngle(PDFReal Angle)
	{
		put(KEY_Angle, Angle);
	}

	/**
	 * Angle has no default: absence gives null, and a stored value that is not a PDFReal throws.
	 */
	public PDFReal getAngle()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Angle);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFReal))
			throw err("Angle must be  of type PDFReal");
		return (PDFReal) obj;
	}

	public void setSpotFunctionAsPDFObject(PDFObject SpotFunction)
	{
		put(KEY_SpotFunction, SpotFunction);
	}

	/**
	 * Any class is accepted, since a spot function may be given as a name or as a function object;
	 * only absence gives null.
	 */
	public PDFObject getSpotFunctionAsPDFObject()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_SpotFunction);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFObject))
			throw err("SpotFunction must be  of type PDFObject");
		return obj;
	}

	/**
	 * Stored as given; unlike TransferFunction, no function conversion is applied to SpotFunction.
	 */
	public void setSpotFunction(PDFObject SpotFunction)
	{
		put(KEY_SpotFunction, SpotFunction);
	}

	public PDFObject getSpotFunction()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_SpotFunction);
		if (obj == null)
			return null;
		if (!(obj instanceof PDFObject))
			throw err("SpotFunction must be  of type PDFObject");
		return obj;
	}

	public void setAccurateScreensAsPDFBoolean(PDFBoolean AccurateScreens)
	{
		put(KEY_AccurateScreens, AccurateScreens);
	}

	public PDFBoolean getAccurateScreensAsPDFBoolean()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_AccurateScreens);
		// AccurateScreens defaults to false without writing the key.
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
			throw err("AccurateScreens must be  of type PDFBoolean");
		return (PDFBoolean) obj;
	}

	public void setAccurateScreens(PDFBoolean AccurateScreens)
	{
		put(KEY_AccurateScreens, AccurateScreens);
	}

	/**
	 * Same behaviour as getAccurateScreensAsPDFBoolean: false when absent, with nothing written.
	 */
	public PDFBoolean getAccurateScreens()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_AccurateScreens);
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
			throw err("AccurateScreens must be  of type PDFBoolean");
		return (PDFBoolean) obj;
	}

	public void setTransferFunctionAsPDFObject(PDFObject TransferFunction)
	{
		put(KEY_TransferFunction, TransferFunction);
	}

	public PDFObject getTransferFunctionAsPDFObject()
		throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_TransferFunction);
		// A missing TransferFunction yields the name /Identity. Nothing is stored by this getter.
		if (obj == null)
			try
			{
				obj = PDF.parseObject("/Identity");
			}
			catch (PDFFormatException fe)
			{
				throw err("Internal Error: Default can't be parsed " + fe);
			}
		if (!(obj instanceof PDFObject))
			throw err("TransferFunction must be  of type PDFObject");
		return obj;
	}

	/**
	 * The cast lets a PDFFunction go to the raw setter; an implementation that is not a PDFObject
	 * would fail with ClassCastException.
	 */
	public void setTransferFunction(PDFFunction TransferFunction)
	{
		setTransferFunctionAsPDFObject((PDFObject) TransferFunction);
	}

	public PDFFunction getTransferFunction()
		throws PDFInvalidObjectException
	{
		// The /Identity default goes through the same conversion as a stored value. If
		// PDFFunctionFactory converts it, setTransferFunction stores the result, so this getter
		// can add the key. If not, it throws.
		PDFObject obj = getTransferFunctionAsPDFObject();
		if (obj instanceof PDFFunction)
			return (PDFFunction) obj;
		if (obj == null)
			return null;
		if (PDFFunctionFactory.isInstance(obj))
		{
			PDFFunction sobject = PDFFunctionFactory.getInstance(obj);
			setTransferFunction(sobject);
			return sobject;
		}
		throw err("TransferFunction must be  of type PDFFunction");
	}

	public static boolean isInstance(PDFObject object)
	{
		if (!(object instanceof PDFDictionary))
			return false;

		PDFDictionary d = (PDFDictionary) object;

		// Only key presence and HalftoneType 1 are tested. Frequency and Angle are required to be
		// PDFReal only when their getters are called.
		if (!d.known(KEY_HalftoneType))
			return false;
		// A dictionary with HalftoneType 5 fails here even when Frequency, Angle and SpotFunction
		// are all present.
		if (!new PDFInteger(1).equals(d.get(KEY_HalftoneType)))
			return false;

		if (!d.known(KEY_Frequency))
			return false;

		if (!d.known(KEY_Angle))
			return false;

		if (!d.known(KEY_SpotFunction))
			return false;

		// Reached only when HalftoneType equals 1 and the Frequency, Angle and SpotFunction keys
		// all exist.
		return true;
	}

	public static HalftoneType1 getInstance(Object object)
	{
		// Unlike isInstance, this accepts any PDFDictionary. A non-dictionary, non-null object
		// fails with ClassCastException.
		if (object instanceof HalftoneType1)
			return (HalftoneType1) object;

		// The new wrapper is built over the given dictionary through the base constructor.
		return new HalftoneType1((PDFDictionary) object);
	}

}
