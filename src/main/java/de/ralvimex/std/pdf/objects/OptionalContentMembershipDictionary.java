/*
 * Gives typed access to an optional content membership dictionary through the Type, OCGs, P and VE
 * keys. Getters return null for absent keys, except P, which falls back to a /AnyOn name parsed on
 * each call. A present value of the wrong type raises PDFInvalidObjectException via err. The
 * no-argument constructor writes Type /OCMD, the only entry isInstance checks, and getInstance
 * wraps a dictionary without testing it.
 */
package de.ralvimex.std.pdf.objects;

import de.ralvimex.std.pdf.PDF;
import de.ralvimex.std.pdf.PDFFormatException;
import de.ralvimex.std.pdf.PDFInvalidObjectException;

public class OptionalContentMembershipDictionary
        extends PDFDictionary
{
    public static final PDFName KEY_Type = new PDFName("Type");
	public static final PDFName KEY_OCGs = new PDFName("OCGs");
	public static final PDFName KEY_P = new PDFName("P");
	public static final PDFName KEY_VE = new PDFName("VE");

    /**
     * Wraps an existing dictionary without checking its Type.
     */
    public OptionalContentMembershipDictionary(PDFDictionary base)
    {
        super(base);
    }

    /**
     * Sets Type /OCMD so that a newly built dictionary matches what isInstance tests. OCGs, P and
     * VE are left unset.
     */
    public OptionalContentMembershipDictionary()
    {
        setTypeAsPDFName(new PDFName("OCMD"));
    }

	public void setTypeAsPDFName(PDFName Type)
	{
		put(KEY_Type, Type);
	}

	public PDFName getTypeAsPDFName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFName))
		{
			throw err("Type must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	public void setType(PDFName Type)
	{
		put(KEY_Type, Type);
	}

	public PDFName getType() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_Type);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFName))
		{
			throw err("Type must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	/**
	 * Typed as PDFObject so that either one group or an array of groups can be stored. Callers
	 * have to tell the two apart.
	 */
	public void setOCGsAsPDFObject(PDFObject OCGs)
	{
		put(KEY_OCGs, OCGs);
	}

	/**
	 * Gives the stored OCGs without a cast, or null when it is absent.
	 */
	public PDFObject getOCGsAsPDFObject() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_OCGs);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFObject))
		{
			throw err("OCGs must be  of type PDFObject");
		}

		return obj;
	}

	public void setOCGs(PDFObject OCGs)
	{
		put(KEY_OCGs, OCGs);
	}

	public PDFObject getOCGs() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_OCGs);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFObject))
		{
			throw err("OCGs must be  of type PDFObject");
		}

		return obj;
	}

	public void setPAsPDFName(PDFName P)
	{
		put(KEY_P, P);
	}

	public PDFName getPAsPDFName() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_P);
        // With no P entry the result is /AnyOn, parsed on every call and never stored. A stored
        // value such as /AllOff is returned as it is after the type check.
        if (obj == null)
        {
            try {
                obj = PDF.parseObject("/AnyOn");
            } catch (PDFFormatException fe) {
                // Rethrows a parse failure through err, so this getter throws only
                // PDFInvalidObjectException.
                throw err("Internal Error: Default can't be parsed "+fe);
            }
        }
		if (!(obj instanceof PDFName))
		{
			throw err("P must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	public void setP(PDFName P)
	{
		put(KEY_P, P);
	}

	/**
	 * Applies the same /AnyOn default and type check as getPAsPDFName. Keep the two in step.
	 */
	public PDFName getP() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_P);
        if (obj == null)
        {
            try {
                obj = PDF.parseObject("/AnyOn");
            } catch (PDFFormatException fe) {
                throw err("Internal Error: Default can't be parsed "+fe);
            }
        }
		if (!(obj instanceof PDFName))
		{
			throw err("P must be  of type PDFName");
		}

		return (PDFName)obj;
	}

	/**
	 * Takes the VE array unchecked. Its contents and its relation to P and OCGs are not enforced.
	 */
	public void setVEAsPDFArray(PDFArray VE)
	{
		put(KEY_VE, VE);
	}

	public PDFArray getVEAsPDFArray() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_VE);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("VE must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

	public void setVE(PDFArray VE)
	{
		put(KEY_VE, VE);
	}

	public PDFArray getVE() throws PDFInvalidObjectException
	{
		PDFObject obj = get(KEY_VE);

		if (obj == null)
		{
			return null;
		}
		if (!(obj instanceof PDFArray))
		{
			throw err("VE must be  of type PDFArray");
		}

		return (PDFArray)obj;
	}

    /**
     * Requires a Type entry equal to /OCMD and checks no other key. For example, a dictionary
     * holding only Type /OCMD returns true, and one with Type /OCG returns false.
     */
    public static boolean isInstance(PDFObject object)
    {
        if (!(object instanceof PDFDictionary))
        {
            return false;
        }

		PDFDictionary d = (PDFDictionary) object;
		if (!d.known(KEY_Type))
		{
			return false;
		}
		if (!new PDFName("OCMD").equals(d.get(KEY_Type)))
		{
			return false;
		}
		return true;
    }

    /**
     * Returns an existing instance unchanged; otherwise it casts to PDFDictionary and wraps. A
     * non-dictionary argument raises ClassCastException.
     */
    public static OptionalContentMembershipDictionary getInstance(Object object)
    {
        if (object instanceof OptionalContentMembershipDictionary)
        {
            return (OptionalContentMembershipDictionary)object;
        }

        return new OptionalContentMembershipDictionary((PDFDictionary)object);
    }

    
}
